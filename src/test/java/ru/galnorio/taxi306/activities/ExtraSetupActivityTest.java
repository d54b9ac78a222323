/*
 * Exercises the extras screen reached from a priced taxi order. openExtras stores a signed-up
 * session with fixed pickup and destination, opens the map, and waits first for the 224 rubles
 * price, then for the extras screen's save button. One test switches category and options, checks
 * which notes appear, saves, and checks the map price and the stored order. The other picks the
 * urgent category and checks that the map shows the metered text, and that reopening the screen
 * restores the choice.
 */
package ru.galnorio.taxi306.activities;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExtraSetupActivityTest extends AppTest {

    /**
     * Set by openExtras; each test reads the map's taxi page through it after leaving the extras
     * screen.
     */
    private View taxi;

    /**
     * Returns the visibility constant of the view with this id.
     */
    private static int shown(Activity in, int id) {
        return in.findViewById(id).getVisibility();
    }

    /** The map with an order from Малиновского 3 to Красноармейская 64 (8.3 km), priced; then the extras. */
    private ExtraSetupActivity openExtras() {
        Session session = signedUp(ROSTOV);
        session.order.fromAddress.street = "Малиновского";
        session.order.fromAddress.house = "3";
        session.order.toAddress.street = "Красноармейская";
        session.order.toAddress.house = "64";
        // The addresses are stored before openMap, so the map can price the order when it first
        // shows.
        session.save().toBlocking().single();
        MapActivity map = openMap();
        taxi = page(map, R.string.new_order__taxi_order);
        assertTrue(run.runUntil(() -> "224 руб.".equals(text(taxi, R.id.price_TextView)), 3000));
        taxi.findViewById(R.id.extra_button).performClick();
        ExtraSetupActivity extras = run.waitFor(ExtraSetupActivity.class, 3000);
        // Each test acts only once the save button is enabled.
        assertTrue(run.runUntil(() -> extras.findViewById(R.id.save_button).isEnabled(), 3000));
        return extras;
    }

    @Test
    public void extrasAreSavedShownAndPriced() {
        ExtraSetupActivity extras = openExtras();
        // A new order starts in the comfort category.
        assertTrue(((CompoundButton) extras.findViewById(R.id.comfort_RadioButton)).isChecked());
        assertEquals(View.GONE, shown(extras, R.id.attention_LinearLayout));
        // Business and urgent each show an attention note, with different texts; economy hides it.
        click(extras, R.id.business_RadioButton);
        assertEquals(View.VISIBLE, shown(extras, R.id.attention_LinearLayout));
        assertEquals(extras.getString(R.string.extra_setup__attention_business), text(extras, R.id.tv_attention));
        click(extras, R.id.economical_RadioButton);
        assertEquals(View.GONE, shown(extras, R.id.attention_LinearLayout));

        assertEquals(View.GONE, shown(extras, R.id.withConditionerSurcharge_TextView));
        // Two clicks hide the surcharge label again; the third click leaves the conditioner on for
        // the save.
        click(extras, R.id.withConditioner_CheckBox);
        assertEquals(View.VISIBLE, shown(extras, R.id.withConditionerSurcharge_TextView));
        click(extras, R.id.withConditioner_CheckBox);
        assertEquals(View.GONE, shown(extras, R.id.withConditionerSurcharge_TextView));
        click(extras, R.id.withConditioner_CheckBox);
        click(extras, R.id.withBigTrunk_CheckBox);
        ((EditText) extras.findViewById(R.id.et_comment)).setText("Второй подъезд");
        click(extras, R.id.info_button); // a look at the info screen keeps the edits
        // Backing out of the info screen must return to the same ExtraSetupActivity instance,
        // whose fields still hold the edits.
        click(run.waitFor(InfoActivity.class, 3000), R.id.back_button);
        run.waitFor(ExtraSetupActivity.class, 3000);
        // Lets the resumed screen settle before save is tapped.
        run.runFor(300);
        click(extras, R.id.save_button);
        run.waitFor(MapActivity.class, 3000);

        // economy with conditioner (option 40: 100 + 14 per km) + conditioner 30 + trunk 50
        assertTrue(run.runUntil(() -> "296 руб.".equals(text(taxi, R.id.price_TextView)), 3000));
        // Worked price: 100 + 14 × 8.3 = 216.2, plus 30 and 50 gives 296.2, shown as 296.
        assertEquals(extras.getString(R.string.extra_setup__economical), text(taxi, R.id.order_type_text));
        Order order = session().order;
        // The category is stored as its constant name, not as the label shown.
        assertEquals("ECONOMICAL", order.category);
        assertTrue(order.withConditioner && order.withBigTrunk);
        // Only the two checked options are true; every other option flag stays false.
        assertFalse(order.withoutSmoking || order.withSmoking || order.withCardsPayment || order.withChildSeat);
        assertEquals("Второй подъезд", order.comment);
    }

    @Test
    public void urgentOrderIsPricedByTheOperator() {
        ExtraSetupActivity extras = openExtras();
        click(extras, R.id.urgently_RadioButton);
        assertEquals(View.VISIBLE, shown(extras, R.id.attention_LinearLayout));
        assertEquals(extras.getString(R.string.extra_setup__attention), text(extras, R.id.tv_attention));
        click(extras, R.id.save_button);
        run.waitFor(MapActivity.class, 3000);
        // An urgent order shows the by-the-meter text in place of a computed sum.
        String meter = extras.getString(R.string.new_order__by_the_meter);
        assertTrue(run.runUntil(() -> meter.equals(text(taxi, R.id.price_TextView)), 3000));
        assertEquals(extras.getString(R.string.extra_setup__urgently), text(taxi, R.id.order_type_text));

        // reopened, the saved category is checked and its attention shown
        taxi.findViewById(R.id.extra_button).performClick();
        ExtraSetupActivity again = run.waitFor(ExtraSetupActivity.class, 3000);
        // The test waits, because the reopened screen may check the saved category only after it
        // has loaded.
        assertTrue(run.runUntil(() -> ((CompoundButton) again.findViewById(R.id.urgently_RadioButton)).isChecked(), 3000));
        assertEquals(View.VISIBLE, shown(again, R.id.attention_LinearLayout));
        assertEquals(extras.getString(R.string.extra_setup__attention), text(again, R.id.tv_attention));
    }
}
