/*
 * Robolectric test of the city screen. The stored city is preselected, the chosen city is saved to
 * the user, the order time is reset to 15 minutes from the save, and the choice is preselected
 * after a restart. cityScreen waits for the screen and for its three cities.
 */
package ru.galnorio.taxi306.activities.start;

import android.widget.Spinner;

import org.junit.Test;

import java.util.Date;

import ru.galnorio.taxi306.AppRun;
import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.models.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CityActivityTest extends AppTest {

    private Spinner cityScreen() {
        CityActivity city = run.waitFor(CityActivity.class, 5000);
        Spinner spinner = city.findViewById(R.id.cities_Spinner);
        // Three cities must be loaded into the spinner before any selection is made.
        assertTrue(run.runUntil(() -> spinner.getCount() == 3, 2000));
        return spinner;
    }

    @Test
    public void chosenCityIsSavedWithOrderTimeAndPreselectedNextTime() {
        Session s = signedUp(ROSTOV);
        s.order.dateAndTime = new Date(System.currentTimeMillis() + 86400000); // a time set earlier for tomorrow
        s.save().toBlocking().single();
        // A new AppRun starts the app from the beginning with the signed-up session.
        run = AppRun.start();
        Spinner spinner = cityScreen();
        assertEquals(ROSTOV, spinner.getSelectedItem());

        spinner.setSelection(1);
        String chosen = (String) spinner.getSelectedItem();
        long before = System.currentTimeMillis();
        click(run.top(), R.id.save_button);
        run.waitFor(MapActivity.class, 5000);
        s = session();
        assertEquals(chosen, s.user.city.name);
        // Saving sets the order time to the save moment plus 15 minutes, so subtracting 900000 ms
        // must fall between the click and now, e.g. a save at t gives t + 900000.
        long at = s.order.dateAndTime.getTime() - 15 * 60000;
        assertTrue(at >= before && at <= System.currentTimeMillis());

        // The app is closed and started again, so the preselection must come from stored data.
        run.close();
        run = AppRun.start();
        assertEquals(chosen, cityScreen().getSelectedItem());
    }
}
