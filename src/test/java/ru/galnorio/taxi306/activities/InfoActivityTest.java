/*
 * Checks the reset on the info screen. Declining the dialog keeps the session and the stored car.
 * Confirming clears the PIN flag, empties every listed model table and leaves only the PIN receipt
 * screen in the run's stack.
 */
package ru.galnorio.taxi306.activities;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.start.PinReceiptActivity;
import ru.galnorio.taxi306.models.Address;
import ru.galnorio.taxi306.models.Car;
import ru.galnorio.taxi306.models.City;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.models.User;
import ru.galnorio.taxi306.utils.StateHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InfoActivityTest extends AppTest {

    @Test
    public void resetDeletesEverythingAndAsksForThePhoneAgain() {
        Session session = session();
        session.order.fromAddress.street = "Пушкинская";
        session.order.car = new Car("Kia Rio", "белый", "А123ВС", 47.2, 39.7, "5", "", "");
        // A stored car and address give the reset rows to delete in the Car and Address tables as
        // well.
        session.save().toBlocking().single();
        MapActivity map = openMap();
        click(map, R.id.info_button);
        InfoActivity info = run.waitFor(InfoActivity.class, 3000);

        click(info, R.id.reset_button);
        // NEGATIVE declines the reset.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        run.runFor(300);
        // Nothing changed: the info screen is still on top, and the phone and the car remain.
        assertEquals(info, run.top());
        assertEquals("9001234567", session().user.phone);
        assertEquals(1, new Select().from(Car.class).execute().size());

        click(info, R.id.reset_button);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Because the task was cleared, the entry flow ends on PinReceiptActivity as the only
        // screen.
        run.waitFor(PinReceiptActivity.class, 5000);
        assertEquals(1, run.stack.size());
        assertFalse(StateHandler.isPinOk(RuntimeEnvironment.getApplication()));
        // Each listed model table must be empty; the table name is the failure message.
        for (Class<? extends com.activeandroid.Model> table
                : new Class[]{User.class, Order.class, City.class, Address.class, Car.class}) {
            assertTrue(table.getSimpleName(), new Select().from(table).execute().isEmpty());
        }
    }
}
