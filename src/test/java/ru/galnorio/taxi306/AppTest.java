package ru.galnorio.taxi306;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.activities.start.CityActivity;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.models.City;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.StateHandler;
import taxiserver.TaxiServer;

/**
 * Base of the app's tests: the taxi server stand-in runs on this machine and the app is pointed at
 * it; the app's timers run fast; each test's screens are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        FastTimers.install();
    }

    protected static final String ROSTOV = "РОСТОВ-НА-ДОНУ";
    protected static TaxiServer server;
    protected AppRun run;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TaxiServer.start(0);
        System.setProperty("taxi.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        if (run != null) run.close();
        System.setProperty("taxi.server", server.url());
    }

    protected static Session session() {
        return Session.load().toBlocking().single();
    }

    /** A user who has signed up (phone, the server's PIN confirmed) and lives in the given city. */
    protected static Session signedUp(String cityName) {
        Session session = session();
        session.user.phone = "9001234567";
        session.user.pin = ModelManager.getPin(session.user.phone).toBlocking().single();
        session.user.city = City.findOrCreateObservable(cityName, 47.2357, 39.7015).toBlocking().single();
        session.save().toBlocking().single();
        StateHandler.setPinOk(RuntimeEnvironment.getApplication(), true);
        return session;
    }

    /** Signs up, launches the app and goes through the city screen to the map. */
    protected MapActivity openMap() {
        signedUp(ROSTOV);
        run = AppRun.start();
        CityActivity city = run.waitFor(CityActivity.class, 10000);
        run.runUntil(() -> city.findViewById(R.id.save_button).isEnabled(), 2000);
        run.runFor(300);
        city.findViewById(R.id.save_button).performClick();
        return run.waitFor(MapActivity.class, 10000);
    }

    /** The dialog in front, if one is showing. */
    protected static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The text of the TextView with this id in the screen (an Activity) or the view. */
    protected static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The map's order page with this title (R.string.new_order__taxi_order ...). */
    protected static View page(MapActivity map, int title) {
        ViewPager pager = map.findViewById(R.id.pager);
        for (int i = 0; ; i++) {
            if (map.getString(title).equals(text(pager.getChildAt(i), R.id.title_text))) return pager.getChildAt(i);
        }
    }
}
