/*
 * Robolectric test of the order history screen. Two past orders, one finished and one cancelled,
 * must both be listed in the order they ended, each as "from → to". Tapping a row must return to
 * the same MapActivity instance, with that order's addresses copied into the current order.
 */
package ru.galnorio.taxi306.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Address;
import ru.galnorio.taxi306.models.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderHistoryActivityTest extends AppTest {

    @Test
    public void chosenPastOrderGivesItsAddressesToTheCurrentOrder() {
        Session session = session();
        order(session, "Пушкинская", "10", "Большая Садовая", "47");
        // finish() moves the order into history, and the session then holds a new order for the
        // next call to fill.
        session.finish().toBlocking().single();
        order(session, "Красноармейская", "64", "Малиновского", "25");
        // A cancelled order also lands in history.
        session.cancel().toBlocking().single();

        MapActivity map = openMap();
        click(map, R.id.prev_orders_button);
        OrderHistoryActivity history = run.waitFor(OrderHistoryActivity.class, 3000);
        RecyclerView list = history.findViewById(R.id.recycle_view);
        // Waits until both rows are laid out, since getChildAt reads only the views currently
        // present.
        assertTrue(run.runUntil(() -> list.getChildCount() == 2, 3000));
        assertEquals("Пушкинская 10 → Большая Садовая 47", cell(list, 0));
        assertEquals("Красноармейская 64 → Малиновского 25", cell(list, 1));

        list.getChildAt(1).performClick();
        // The same map instance comes back, rather than a new MapActivity.
        assertEquals(map, run.waitFor(MapActivity.class, 3000));
        TextView from = map.findViewById(R.id.fromAddress_TextView);
        TextView to = map.findViewById(R.id.toAddress_TextView);
        // The wait's result is not asserted; the next line checks both addresses.
        run.runUntil(() -> from.getText().toString().equals("Красноармейская 64"), 3000);
        assertEquals("Красноармейская 64 → Малиновского 25", from.getText() + " → " + to.getText());
    }

    private static void order(Session session, String from, String fromHouse, String to, String toHouse) {
        // Fresh Address objects, so the second order shares no address object with the first.
        session.order.fromAddress = new Address();
        session.order.fromAddress.street = from;
        session.order.fromAddress.house = fromHouse;
        session.order.toAddress = new Address();
        session.order.toAddress.street = to;
        session.order.toAddress.house = toHouse;
        session.save().toBlocking().single();
    }

    private static String cell(RecyclerView list, int i) {
        // Joins the row's two address texts with " → " in the same form as the expected strings.
        View cell = list.getChildAt(i);
        return ((TextView) cell.findViewById(R.id.address_from_text)).getText() + " → "
                + ((TextView) cell.findViewById(R.id.address_to_text)).getText();
    }
}
