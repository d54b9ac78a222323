/*
 * Drives the address screens end to end. With a user located on a known street, the test picks a
 * pickup from the list, searches for a destination and saves both. It then checks the price, the
 * map texts, the stored order and the order the server receives. rows reads what the list adapter
 * shows. search types a street, taps search and waits until the row count matches.
 */
package ru.galnorio.taxi306.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddressSetupActivityTest extends AppTest {

    /**
     * The adapter items are the displayed name strings.
     */
    private static List<Object> rows(AddressSetupActivity screen) {
        ListView list = screen.findViewById(R.id.addresses_ListView);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        return rows;
    }

    private void search(AddressSetupActivity screen, String street, int rows) {
        ((EditText) screen.findViewById(R.id.street_EditText)).setText(street);
        click(screen, R.id.search_button);
        // The street is the failure message if the list does not reach the expected size within
        // 3000 ms.
        assertTrue(street, run.runUntil(() -> rows(screen).size() == rows, 3000));
    }

    @Test
    public void chosenAddressesBecomeTheOrdersAndArePriced() {
        // The location is saved before openMap, because the pickup screen geocodes only when the
        // session already holds one.
        Session located = signedUp(ROSTOV);
        located.user.latitude = 47.2383; // at Малиновского
        located.user.longitude = 39.6124;
        located.save().toBlocking().single();
        MapActivity map = openMap();
        View taxi = page(map, R.string.new_order__taxi_order);

        // from: the address at the user's location is offered
        taxi.findViewById(R.id.from_button).performClick();
        AddressSetupActivity from = run.waitFor(AddressSetupActivity.class, 3000);
        assertTrue(run.runUntil(() -> rows(from).size() > 0, 3000));
        // Exactly one row, the geocoded one, means no address was stored yet.
        assertEquals(Arrays.asList("Малиновского 3"), rows(from));
        ((ListView) from.findViewById(R.id.addresses_ListView)).performItemClick(null, 0, 0);
        assertEquals("Малиновского", text(from, R.id.street_EditText));
        assertEquals("3", text(from, R.id.house_EditText));
        ((EditText) from.findViewById(R.id.entrance_EditText)).setText("2");
        click(from, R.id.save_button);
        // Reaching the map again shows the session save went through.
        run.waitFor(MapActivity.class, 3000);

        // to: only the stored address is listed; a search finding nothing empties the list
        taxi.findViewById(R.id.to_button).performClick();
        AddressSetupActivity to = run.waitFor(AddressSetupActivity.class, 3000);
        assertTrue(run.runUntil(() -> rows(to).size() > 0, 3000));
        // The pickup saved above is now stored, so the destination screen lists it without any
        // geocoding.
        assertEquals(Arrays.asList("Малиновского 3"), rows(to));
        // Search results replace the stored list. Zero rows must appear before the next search
        // starts.
        search(to, "Нет такой", 0);
        // Lowercase, partial input must still find the street for this assertion to hold.
        search(to, "красноарм", 1);
        assertEquals("Красноармейская 11", rows(to).get(0));
        ((ListView) to.findViewById(R.id.addresses_ListView)).performItemClick(null, 0, 0);
        ((EditText) to.findViewById(R.id.house_EditText)).setText("64");
        click(to, R.id.save_button);
        run.waitFor(MapActivity.class, 3000);

        // 8.3 km at the comfort tariff (100 + 15 per km)
        assertTrue(run.runUntil(() -> "224 руб.".equals(text(taxi, R.id.price_TextView)), 3000));
        // The price awaited above is 100 + 15 × 8.3 = 224.5, shown as 224. The address labels join
        // street and house.
        assertEquals("Малиновского 3", text(taxi, R.id.fromAddress_TextView));
        assertEquals("Красноармейская 64", text(taxi, R.id.toAddress_TextView));
        // Reloaded from storage, so these checks read what was saved.
        Order order = session().order;
        assertEquals("2", order.fromAddress.entrance);
        assertEquals("Красноармейская", order.toAddress.street);

        // placing sends them: the server keeps the order with its pickup street
        click(map, R.id.main_button);
        // Confirming the dialog is what places the order.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(run.runUntil(() -> session().order.status == Order.Status.SearchCars, 5000));
        // Reads the server's private orders map, keyed by the order's refId.
        Object placed = ((Map<?, ?>) ReflectionHelpers.getField(server, "orders")).get(session().order.refId);
        assertEquals("Малиновского", ReflectionHelpers.getField(placed, "street"));
    }
}
