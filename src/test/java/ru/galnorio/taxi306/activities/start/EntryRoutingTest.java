/*
 * Robolectric tests of the app's start routing. The GPS state, the city of a fix and a saved order
 * decide between the map, the city list and a prompt to open location settings. The Geocoder
 * shadow answers every reverse lookup with the locality a test sets beforehand. startWithFix
 * starts the app and sends one GPS fix once the app listens. poll steps the order on the server
 * the way the map's polling does.
 */
package ru.galnorio.taxi306.activities.start;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.galnorio.taxi306.AppRun;
import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.models.City;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow covers every Geocoder the app creates during these tests.
 */
@Config(shadows = EntryRoutingTest.CityGeocoder.class)
public class EntryRoutingTest extends AppTest {

    /** Answers every reverse lookup with an address in {@link #locality}. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so that every Geocoder instance sees it; each test sets it before starting the
         * app.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            // Only the locality is set, so the city is the only detail the app can learn from the
            // lookup.
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void gps(boolean enabled) {
        // The GPS feature is always declared; only the provider's enabled state changes, so "off"
        // means present but disabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    private static List<String> storedCities() {
        List<String> names = new ArrayList<>();
        // Reads the locally stored cities blockingly and keeps only their names.
        for (City city : City.citiesObservable().toBlocking().single()) names.add(city.name);
        return names;
    }

    /** Asks the server for the order's status, as the map does; each ask moves it one step on. */
    private static Order.Status poll(Session s) {
        // Blocks until the server answers.
        return ModelManager.getOrderStatus(s.order, s.user).toBlocking().single().status;
    }

    @Test
    public void savedOrderIsKeptUntilTaximeterThenFinishedIntoHistory() {
        Session s = signedUp(ROSTOV);
        s.order.newRefId();
        s.order.fromAddress.street = "Пушкинская";
        s.order.fromAddress.house = "10";
        ModelManager.createOrder(s.order, s.user).toBlocking().single();
        String refId = s.order.refId;
        // The first poll's step is discarded; the second poll must read OrderConfirmation.
        poll(s);
        assertEquals(Order.Status.OrderConfirmation, poll(s));
        // After confirmation, two more polls bring the order to CarGoesToCustomer, and that status
        // is then saved locally.
        ModelManager.confirmOrder(s.order).toBlocking().single();
        poll(s);
        assertEquals(Order.Status.CarGoesToCustomer, poll(s)); // the next answer: "Авто стоит по адресу"
        s.order.status = Order.Status.CarGoesToCustomer;
        s.save().toBlocking().single();

        // no GPS: the server's cities are stored and the city list shown; the car is not there yet
        run = AppRun.start();
        run.waitFor(CityActivity.class, 5000);
        // The city list comes from the server: Rostov and both other cities are now stored.
        assertTrue(storedCities().containsAll(List.of(ROSTOV, "ТАГАНРОГ", "АЗОВ")));
        // While the car is on its way, the saved order keeps its refId and history stays empty.
        assertEquals(refId, session().order.refId);
        assertTrue(Order.finishedOrdersObservable().toBlocking().single().isEmpty());

        // next start the server answers "Запущен таксометр": the order goes to history
        run.close();
        run = AppRun.start();
        run.waitFor(CityActivity.class, 5000);
        // The session now holds a new order, and the old one is in history, marked Completed.
        assertNotEquals(refId, session().order.refId);
        List<Order> history = Order.finishedOrdersObservable().toBlocking().single();
        assertEquals(1, history.size());
        assertEquals(refId, history.get(0).refId);
        assertEquals(Order.Status.Completed, history.get(0).status);
    }

    @Test
    public void noFixInTimeOffersServerCities() {
        signedUp(ROSTOV);
        gps(true);
        run = AppRun.start();
        // Timed from start, to show that routing waits for a fix before giving up.
        long start = System.currentTimeMillis();
        run.waitFor(CityActivity.class, 5000);
        assertTrue(System.currentTimeMillis() - start >= 1000); // 30 s at test speed
        assertTrue(storedCities().containsAll(List.of("ТАГАНРОГ", "АЗОВ")));
    }

    @Test
    public void fixInStoredCityOpensMapElseCityIsStoredAndListShown() {
        Session s = signedUp(ROSTOV); // first start: no city stored yet, the located one is stored and preselected
        s.user.city = null;
        s.save().toBlocking().single();
        gps(true);
        // Mixed case here: the city is stored as Азов, while the spinner check below ignores case.
        CityGeocoder.locality = "Азов";
        startWithFix();
        Spinner spinner = run.waitFor(CityActivity.class, 5000).findViewById(R.id.cities_Spinner);
        assertTrue(run.runUntil(() -> "АЗОВ".equalsIgnoreCase((String) spinner.getSelectedItem()), 2000));
        assertEquals("Азов", session().user.city.name);

        run.close(); // next start the fix lies in the stored city
        // The stored name is Азов and the fix now gives АЗОВ, yet the map opens, so this
        // comparison ignores case.
        CityGeocoder.locality = "АЗОВ";
        startWithFix();
        run.waitFor(MapActivity.class, 5000);

        run.close(); // next start the fix lies in another city
        CityGeocoder.locality = "ТАГАНРОГ";
        startWithFix();
        run.waitFor(CityActivity.class, 5000);
        // A fix in another city replaces the stored city before the list is shown.
        assertEquals("ТАГАНРОГ", session().user.city.name);
    }

    private void startWithFix() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        run = AppRun.start();
        // Waits up to 1 s for a location listener, so the fix below reaches the app; the result is
        // not asserted.
        run.runUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty(), 1000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The same coordinates every time; only CityGeocoder.locality decides which city the fix
        // lies in.
        fix.setLatitude(47.22);
        fix.setLongitude(39.71);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void gpsOffAsksOnceToOpenSettings() {
        signedUp(ROSTOV);
        gps(false);
        run = AppRun.start();
        assertTrue(run.runUntil(() -> dialog() != null, 3000));
        assertEquals(app.getString(R.string.entry__gps_alert_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // POSITIVE sends out an intent for the location source settings.
        assertTrue(run.runUntil(() -> !run.outside.isEmpty(), 1000));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, run.outside.get(0).getAction());

        run.close();
        run = AppRun.start();
        run.waitFor(CityActivity.class, 3000);
        // On the next start the prompt is not shown again; the app goes straight to the city list.
        assertNull(dialog());
    }

    @Test
    public void gpsOffAnsweredNoShowsCityList() {
        signedUp(ROSTOV);
        gps(true); // a fix that arrives just as GPS is switched off: the city list as well
        startWithFix();
        // GPS is disabled right after the fix, before the app has routed.
        gps(false);
        run.waitFor(CityActivity.class, 3000);

        run.close();
        run = AppRun.start();
        // With GPS still off on the next start, the prompt appears; NEGATIVE leads to the city
        // list and starts nothing outside the app.
        assertTrue(run.runUntil(() -> dialog() != null, 3000));
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        run.waitFor(CityActivity.class, 3000);
        assertTrue(run.outside.isEmpty());
    }
}
