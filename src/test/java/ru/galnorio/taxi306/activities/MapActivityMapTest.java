/*
 * Robolectric tests of where the map screen puts its customer marker and its camera. One test has
 * the single marker and the camera move from the city to a GPS fix and then to a saved pickup
 * address. The other checks the zoom pulse while a car is searched for, then the camera fitting
 * both the customer and the car once a car is assigned. Both tests poll the map fragment's
 * GoogleMap through run.runUntil until a condition holds or the time limit passes. The Geocoder
 * shadow keeps the last name it was asked in a static field, which the first test reads after
 * saving the address.
 */
package ru.galnorio.taxi306.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.CustomMapFragment;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

/**
 * The shadow covers every Geocoder the app creates during these tests, so every name lookup lands
 * at PICKUP.
 */
@Config(shadows = MapActivityMapTest.PushkinskayaGeocoder.class)
public class MapActivityMapTest extends AppTest {
    /**
     * CITY is where the map centres before any fix or address is known; PICKUP is where every
     * shadowed name lookup lands.
     */
    static final LatLng CITY = new LatLng(47.2357, 39.7015), PICKUP = new LatLng(47.2250, 39.7180);

    /**
     * Finds every place at PICKUP. (Robolectric's Geocoder answers getFromLocationName with an IOException,
     * and ShadowGeocoder's results are set per instance while the app makes a new Geocoder per lookup.)
     */
    @Implements(Geocoder.class)
    public static class PushkinskayaGeocoder {
        /**
         * Static because the state must outlive each Geocoder instance; each call overwrites it,
         * and nothing here resets it between tests.
         */
        static String asked;

        @Implementation
        protected List<android.location.Address> getFromLocationName(String name, int max) {
            asked = name;
            android.location.Address found = new android.location.Address(Locale.getDefault());
            found.setLatitude(PICKUP.latitude);
            found.setLongitude(PICKUP.longitude);
            // A one-element list whatever name or max is asked, so the caller always gets exactly
            // PICKUP.
            return Collections.singletonList(found);
        }
    }

    private static CustomMapFragment mapFragment(MapActivity map) {
        // The cast holds only while map_container hosts a CustomMapFragment; if no fragment is
        // there this returns null, and the callers' getMap would then throw.
        return (CustomMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    /** The map shows one marker at p and centres on it at zoom 14. */
    private boolean centredOn(GoogleMap m, LatLng p) {
        List<Marker> markers = m.getMarkers();
        // LatLng and zoom are compared exactly, so any drift fails the check. A second marker also
        // fails it, as happens once a car shows.
        return markers.size() == 1 && markers.get(0).getPosition().equals(p)
                && m.getCameraPosition().target.equals(p) && m.getCameraPosition().zoom == 14f;
    }

    @Test
    public void customerMarkerStandsAtPickupElseUserElseCity() {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the GPS feature before the map opens, since the fix simulated below comes from
        // the GPS provider.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        MapActivity map = openMap();
        GoogleMap m = mapFragment(map).getMap();
        // With no fix and no address yet, both the marker and the camera start at CITY.
        assertTrue(run.runUntil(() -> centredOn(m, CITY), 3000));

        LatLng user = new LatLng(47.26, 39.65);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(user.latitude);
        here.setLongitude(user.longitude);
        assertTrue(run.runUntil(() -> {
            // The fix is resent on every loop turn, so it still arrives if the app starts
            // listening only after the first attempts.
            shadowOf(lm).simulateLocation(here);
            return centredOn(m, user);
        }, 3000));

        // from_button opens the address screen for the pickup; the street and house typed there
        // are geocoded after saving.
        click(map, R.id.from_button);
        AddressSetupActivity address = run.waitFor(AddressSetupActivity.class, 3000);
        ((EditText) address.findViewById(R.id.street_EditText)).setText("Пушкинская");
        ((EditText) address.findViewById(R.id.house_EditText)).setText("10");
        // Waits up to 2 s for the save button to become enabled before clicking it.
        run.runUntil(() -> address.findViewById(R.id.save_button).isEnabled(), 2000);
        click(address, R.id.save_button);
        run.waitFor(MapActivity.class, 3000);
        // The saved address outranks the GPS fix: the single marker and the camera move from user
        // to PICKUP.
        assertTrue(run.runUntil(() -> centredOn(m, PICKUP), 3000));
        // The name sent to the geocoder is house, street, the city name as stored, and the
        // country, in that order.
        assertEquals("10 Пушкинская, РОСТОВ-НА-ДОНУ, Россия", PushkinskayaGeocoder.asked);
        // The coordinates found by the geocoder are written into the session's order.
        assertEquals(PICKUP, session().order.fromAddress.getLocation());
    }

    @Test
    public void zoomPulsesWhileSearchingThenCameraFitsCarAndCustomer() {
        // the server does not know this order yet: its polls fail and it stays searching
        Session s = signedUp(ROSTOV);
        s.order.fromAddress.street = "Пушкинская";
        s.order.fromAddress.house = "10";
        s.order.fromAddress.latitude = PICKUP.latitude;
        s.order.fromAddress.longitude = PICKUP.longitude;
        // A fresh refId that the server has never been sent, so the map's status polls fail and
        // the order stays in SearchCars.
        s.order.newRefId();
        s.order.status = Order.Status.SearchCars;
        // Saved blockingly before openMap, so the map opens on a searching order.
        s.save().toBlocking().single();
        MapActivity map = openMap();
        GoogleMap m = mapFragment(map).getMap();
        // isAnimate reports that the pulse is running while the camera sits on PICKUP at zoom 14.
        assertTrue(run.runUntil(() -> centredOn(m, PICKUP) && mapFragment(map).isAnimate(), 3000));
        // idleFor moves the main looper's clock 8 s forward and runs every delayed step due in
        // that time; the zoom then stands at 14.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(14.5f, m.getCameraPosition().zoom, 0);
        // After 15 s more (23 s in all), the zoom has swung to 13.5, half a step below 14, while
        // the target stays on PICKUP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(13.5f, m.getCameraPosition().zoom, 0);
        assertEquals(PICKUP, m.getCameraPosition().target);

        // the server gets the order: a car is assigned, the camera fits both markers
        s = session();
        // Creating the order on the server lets the map's next polls return an assigned car.
        ModelManager.createOrder(s.order, s.user).toBlocking().single();
        assertTrue(run.runUntil(() -> {
            List<Marker> markers = m.getMarkers();
            if (markers.size() != 2 || !markers.get(0).getPosition().equals(PICKUP)) return false;
            LatLng car = markers.get(1).getPosition(); // away from the pickup until it stands there
            // The snippet is the car's number: a Cyrillic letter, three digits, two Cyrillic
            // letters and 161. The target must be the exact midpoint, e.g. pickup latitude 47.2250
            // and car latitude 47.2350 give 47.2300.
            return !car.equals(PICKUP) && markers.get(1).getSnippet().matches("[А-Я]\\d{3}[А-Я]{2}161")
                    && m.getCameraPosition().target.equals(new LatLng(
                    (PICKUP.latitude + car.latitude) / 2, (PICKUP.longitude + car.longitude) / 2));
        }, 5000));
    }
}
