/*
 * Robolectric tests of an order's life on the map screen, run against the server from AppTest.
 * They cover placing an order after a confirm dialog, a failed placement that leaves the order
 * New, and following the assigned car through its details, calls, sound and vibration until the
 * order ends in history. They also cover cancelling an order just placed, and cancelling an
 * unfinished order found when the map opens. The helpers preset the addresses, place the order,
 * press dialog buttons and read view texts; run.runUntil drives the app until a condition holds.
 * The server address is read from the taxi.server system property, which one test points at an
 * unreachable port and then restores.
 */
package ru.galnorio.taxi306.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.DoingOrderFragment;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

public class MapActivityOrderTest extends AppTest {
    /** data.json's cars: model, colour, number, driver's phone. */
    private static final String[][] CARS = {{"Седан", "белый", "А123ВС161", "89281234567"},
            {"Хэтчбек", "серый", "В456ОР161", "89287654321"}, {"Универсал", "синий", "Е789КХ161", "89281112233"}};

    /** The map for an order from Пушкинская 10 to Социалистическая 20. */
    private MapActivity mapWithAddresses() {
        // The addresses are saved blockingly before openMap, so the map starts with both addresses
        // set.
        Session s = session();
        s.order.fromAddress.street = "Пушкинская";
        s.order.fromAddress.house = "10";
        s.order.toAddress.street = "Социалистическая";
        s.order.toAddress.house = "20";
        s.save().toBlocking().single();
        return openMap();
    }

    private void place(MapActivity map) {
        // The main button asks for confirmation first; the order counts as placed once the stored
        // status reads SearchCars.
        click(map, R.id.main_button);
        press(DialogAction.POSITIVE);
        assertTrue(run.runUntil(() -> session().order.status == Order.Status.SearchCars, 5000));
    }

    private static void press(DialogAction button) {
        // Precondition: a dialog is showing, since dialog() is used without a null check.
        dialog().getActionButton(button).performClick();
    }

    private static String content() {
        return dialog().getContentView().getText().toString();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String shown(MapActivity map, int id) {
        TextView view = map.findViewById(id);
        // Returns null when the id is not in the current layout, so comparisons against it fail
        // without throwing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void placingAsksThenSearchesAndAFailureKeepsTheOrderNew() {
        MapActivity map = mapWithAddresses();
        // Port 9 on the local host, so the creation request cannot reach a server.
        System.setProperty("taxi.server", "http://127.0.0.1:9"); // unreachable
        click(map, R.id.main_button);
        // The confirm text must end with the order time as HH:mm, e.g. " 14:05".
        String time = new SimpleDateFormat("HH:mm").format(session().order.dateAndTime);
        // The third format argument is left empty, so only the text before the time is compared,
        // as a prefix.
        assertTrue(content(), content().startsWith(text(R.string.map__create_order_alert_message,
                "Пушкинская 10", "Социалистическая 20", "")) && content().endsWith(" " + time));
        // Kept so that the wait below can tell the failure dialog apart from this confirm dialog.
        MaterialDialog ask = dialog();
        press(DialogAction.POSITIVE);
        assertTrue(run.runUntil(() -> dialog() != null && dialog() != ask, 5000));
        assertEquals(text(R.string.map__cannot_create_order_alert_message), content());
        assertEquals(Order.Status.New, session().order.status);
        assertTrue(map.findViewById(R.id.main_button).isShown());

        // Dismisses the failure dialog, then points the app back at the running server before
        // placing the order again.
        press(DialogAction.POSITIVE);
        System.setProperty("taxi.server", server.url());
        place(map);
        // A successful placement puts DoingOrderFragment into the overlay, shows the SMS dialog
        // and hides the main button.
        assertTrue(run.runUntil(() -> map.getSupportFragmentManager()
                .findFragmentById(R.id.overlay_container) instanceof DoingOrderFragment, 3000));
        assertEquals(text(R.string.map__create_order_sms_alert_message), content());
        assertFalse(map.findViewById(R.id.main_button).isShown());

        // no status is polled while another screen is in front, and polling goes on back on the map
        click(map, R.id.info_button);
        InfoActivity info = run.waitFor(InfoActivity.class, 3000);
        // For 1.5 s with InfoActivity in front, the stored status must stay SearchCars.
        run.runFor(1500);
        assertEquals(Order.Status.SearchCars, session().order.status);
        click(info, R.id.back_button);
        // Back on the map, the status must move on from SearchCars within 3 s.
        assertTrue(run.runUntil(() -> session().order.status != Order.Status.SearchCars, 3000));
    }

    /** The row of CARS whose number the car's details show, if any. */
    private static String[] car(MapActivity map) {
        // Returns null while no car number is shown, or when the number matches none of the rows
        // in CARS.
        for (String[] c : CARS) if (c[2].equals(shown(map, R.id.carNumber_TextView))) return c;
        return null;
    }

    /** Runs until the condition holds, noting what the car's timeout shows meanwhile. */
    private boolean follow(MapActivity map, Set<String> timeouts, BooleanSupplier until) {
        return run.runUntil(() -> {
            // Records the timeout text on every turn, null included, so texts that show only
            // briefly are still caught.
            timeouts.add(shown(map, R.id.carTimeout_TextView));
            return until.getAsBoolean();
        }, 5000);
    }

    @Test
    public void followingShowsTheCarBeepsTwiceDialsAndEndsInHistory() {
        MapActivity map = mapWithAddresses();
        // Reaches the SoundPool by reflection, through the map's soundManager field and that
        // object's sp field, so its playbacks can be counted.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(
                ReflectionHelpers.getField(map, "soundManager"), "sp"));
        place(map);
        String refId = session().order.refId;
        Set<String> timeouts = new HashSet<>();
        // car found: the order passed confirmation, so acceptOrder went out
        assertTrue(follow(map, timeouts, () -> car(map) != null));
        // The found row gives the brand, the colour and the driver's phone that the checks below
        // expect.
        String[] car = car(map);
        click(map, R.id.driver_button);
        assertEquals(car[0], shown(map, R.id.carBrand_TextView));
        assertEquals(car[1], shown(map, R.id.carColor_TextView));
        assertEquals(text(R.string.new_order__price, session().order.price), shown(map, R.id.price_TextView));
        assertTrue(sounds.getResourcePlaybacks(R.raw.snd_accept).size() >= 1);
        // Two 175 ms pulses, each followed by a 75 ms pause.
        assertArrayEquals(new long[]{175, 75, 175, 75}, shadowOf(map.getSystemService(Vibrator.class)).getPattern());
        // run.outside holds intents started outside the app; the driver button's dial intent is
        // the first one.
        assertTrue(follow(map, timeouts, () -> run.outside.size() == 1));
        click(map, R.id.operator_button);
        assertTrue(follow(map, timeouts, () -> run.outside.size() == 2));
        assertEquals(Intent.ACTION_DIAL, run.outside.get(0).getAction());
        assertEquals("tel:" + car[3], run.outside.get(0).getDataString());
        // The operator button dials a fixed number rather than the driver's.
        assertEquals("tel:88632000306", run.outside.get(1).getDataString());
        ImageView image = map.findViewById(R.id.carImage_ImageView);
        assertTrue(follow(map, timeouts, () -> image.getDrawable() != null));
        assertEquals(64, image.getDrawable().getIntrinsicWidth()); // car.png

        // the car at the address, the taximeter, done
        assertTrue(follow(map, timeouts, () -> map.findViewById(R.id.main_button).isShown()));
        // The set must include both the 5-minute countdown text and the car-at-address text; on
        // failure the message prints every text that was seen.
        assertTrue(timeouts.toString(), timeouts.containsAll(Arrays.asList(
                text(R.string.done_order__after, "5 мин"), text(R.string.status_car_on_address))));
        // Exactly two accept sounds over the whole order.
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.snd_accept).size());
        // Once the order is done, the overlay is gone, the session holds a new order, and history
        // holds only the finished one.
        assertNull(map.getSupportFragmentManager().findFragmentById(R.id.overlay_container));
        assertEquals(Order.Status.New, session().order.status);
        List<Order> history = Order.finishedOrdersObservable().toBlocking().single();
        assertEquals(1, history.size());
        assertEquals(refId, history.get(0).refId);
    }

    @Test
    public void cancellingAsksThenTheServerCancelsAndANewOrderStarts() {
        MapActivity map = mapWithAddresses();
        place(map);
        click(map, R.id.cancel_big_button);
        assertEquals(text(R.string.map__delete_order_alert_message), content());
        String refId = session().order.refId;
        // NEGATIVE keeps the order; after 200 ms the refId is unchanged and the main button is
        // still hidden.
        press(DialogAction.NEGATIVE);
        run.runFor(200);
        assertEquals(refId, session().order.refId);
        assertFalse(map.findViewById(R.id.main_button).isShown());

        // refuse_button also cancels, and POSITIVE confirms the cancel this time.
        click(map, R.id.refuse_button);
        press(DialogAction.POSITIVE);
        assertTrue(run.runUntil(() -> map.findViewById(R.id.main_button).isShown(), 5000));
        Session s = session();
        assertEquals(Order.Status.New, s.order.status);
        List<Order> history = Order.finishedOrdersObservable().toBlocking().single();
        // The cancelled order is at the head of history, and the server also reports it as
        // Canceled.
        assertEquals(Order.Status.Canceled, history.get(0).status);
        assertEquals(Order.Status.Canceled,
                ModelManager.getOrderStatus(history.get(0), s.user).toBlocking().single().status);
    }

    @Test
    public void anUnfinishedOrderFoundAtOpenCanBeCancelled() {
        Session s = signedUp(ROSTOV);
        s.order.newRefId();
        // Created on the server and saved locally as SearchCars, so the map finds an unfinished
        // order when it opens.
        ModelManager.createOrder(s.order, s.user).toBlocking().single();
        s.order.status = Order.Status.SearchCars;
        s.save().toBlocking().single();
        MapActivity map = openMap();
        assertTrue(run.runUntil(() -> dialog() != null, 3000));
        assertEquals(text(R.string.map__exists_order_alert_message), content());
        // POSITIVE on the unfinished-order dialog opens the delete dialog, and its POSITIVE
        // cancels the order.
        press(DialogAction.POSITIVE);
        assertEquals(text(R.string.map__delete_order_alert_message), content());
        press(DialogAction.POSITIVE);
        assertTrue(run.runUntil(() -> map.findViewById(R.id.main_button).isShown(), 5000));
        assertEquals(Order.Status.New, session().order.status);
        assertEquals(Order.Status.Canceled, ModelManager.getOrderStatus(s.order, s.user).toBlocking().single().status);
    }
}
