/*
 * Drives the new-order screen of the map activity and checks what its pager and time controls
 * write into the session's order. The first test moves the pager to positions 1, 2 and 0. For each
 * it waits for the saved order type and the price label, then checks the arrows and the taxi-only
 * controls. The second test checks three things: an hour-old order time is pushed forward on
 * resume, the time dialog snaps today's times to at least fifteen minutes ahead, and a picked time
 * survives a page change. Every wait goes through run.runUntil, so the app's asynchronous saves
 * have time to land.
 */
package ru.galnorio.taxi306.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewOrderFragmentTest extends AppTest {

    /** The pager's page showing the given title. */
    @Test
    public void eachPageShowsItsTypeAndSwipingSavesTheType() {
        MapActivity map = openMap();
        ViewPager pager = map.findViewById(R.id.pager);
        // Both arrays are indexed by pager position, which the loop also uses as the
        // Order.OrderType ordinal: taxi and evacuator are priced by the meter, flowers by talk.
        int[] titles = {R.string.new_order__taxi_order, R.string.new_order__evacuator_order, R.string.new_order__flowers_order};
        int[] prices = {R.string.new_order__by_the_meter, R.string.new_order__by_the_meter, R.string.new_order__by_talk};
        // Visiting 1 and 2 before 0 makes the loop end on page 0, whose order-type text is read
        // after the loop.
        for (int i : new int[]{1, 2, 0}) {
            Order.OrderType type = Order.OrderType.values()[i];
            pager.setCurrentItem(i);
            assertTrue(type.name(), run.runUntil(() -> session().order.orderType == type, 3000));
            View page = page(map, titles[i]);
            String price = map.getString(prices[i]);
            assertTrue(price, run.runUntil(() -> price.equals(text(page, R.id.price_TextView)), 3000));
            // The left arrow hides only on the first page and the right one only on the last; for
            // i = 2 prev is VISIBLE and next is GONE.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, page.findViewById(R.id.prev_service_image).getVisibility());
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, page.findViewById(R.id.next_service_image).getVisibility());
            // Compared as "is VISIBLE" against i == 0, so GONE and INVISIBLE both pass as hidden
            // on the other pages.
            assertEquals(i == 0, page.findViewById(R.id.order_type_text).getVisibility() == View.VISIBLE);
            assertEquals(i == 0, page.findViewById(R.id.extra_button).getVisibility() == View.VISIBLE);
        }
        // Back on page 0, the type text must read the comfort label of the extra setup.
        assertEquals(map.getString(R.string.extra_setup__comfort), text(page(map, titles[0]), R.id.order_type_text));
    }

    @Test
    public void orderTimeIsNowOrPickedAndNeverSoonerThanAQuarterHour() {
        MapActivity map = openMap();
        // back after an hour away: the order's time has fallen behind and is moved on
        Session stale = session();
        stale.order.dateAndTime = new Date(System.currentTimeMillis() - 3600000);
        // Blocking on the save makes it finish before the top screen is paused and resumed.
        stale.save().toBlocking().single();
        run.stack.get(run.stack.size() - 1).pause().resume();
        // Requires more than 14 * 60000 = 840000 ms ahead, one minute under the 15-minute minimum,
        // to allow for time spent in the wait itself.
        assertTrue(run.runUntil(() -> session().order.dateAndTime.getTime() > System.currentTimeMillis() + 14 * 60000, 3000));
        View page = page(map, R.string.new_order__taxi_order);
        // Not asserted; it only gives the time label a chance to fill before the dialog opens.
        run.runUntil(() -> text(page, R.id.dateAndTime_TextView).length() > 0, 2000);

        // today: a time sooner than now + 15 min snaps to the earliest allowed; cancel keeps "now"
        page.findViewById(R.id.for_time_button).performClick();
        MaterialDialog dialog = dialog();
        TimePicker picker = dialog.getCustomView().findViewById(R.id.timePicker);
        Calendar now = Calendar.getInstance();
        picker.setCurrentMinute(now.get(Calendar.MINUTE));
        picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        // For example, at 10:50 earliest is 11:05 on the same date, so the picker must read 11:05;
        // at 23:50 earliest is on the next date and the block is skipped.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, 15);
        if (earliest.get(Calendar.DATE) == now.get(Calendar.DATE)) { // from 23:45 on no time today is too soon
            assertEquals(earliest.get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());
            assertEquals(earliest.get(Calendar.MINUTE), (int) picker.getCurrentMinute());
            // that time tomorrow is kept, and back to today it snaps again
            dialog.getCustomView().findViewById(R.id.tomorrow_button).performClick();
            picker.setCurrentMinute(now.get(Calendar.MINUTE));
            picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
            assertEquals(now.get(Calendar.MINUTE), (int) picker.getCurrentMinute());
            dialog.getCustomView().findViewById(R.id.today_button).performClick();
            assertEquals(earliest.get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());
            assertEquals(earliest.get(Calendar.MINUTE), (int) picker.getCurrentMinute());
        }
        // runFor(200) lets the dismissal reach the page before the button states are read.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        run.runFor(200);
        assertTrue(page.findViewById(R.id.for_now_button).isSelected());
        assertFalse(page.findViewById(R.id.for_time_button).isSelected());

        // tomorrow 01:00 is saved in the order, shown, and kept
        page.findViewById(R.id.for_time_button).performClick();
        dialog = dialog();
        dialog.getCustomView().findViewById(R.id.tomorrow_button).performClick();
        // Looked up again because dialog now refers to the new dialog; the earlier picker belonged
        // to the cancelled one.
        picker = dialog.getCustomView().findViewById(R.id.timePicker);
        picker.setCurrentHour(1);
        picker.setCurrentMinute(0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String tomorrow = map.getString(R.string.date_and_time__tomorrow) + " 01:00";
        assertTrue(run.runUntil(() -> tomorrow.equals(text(page, R.id.dateAndTime_TextView)), 3000));
        assertTrue(page.findViewById(R.id.for_time_button).isSelected());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // The < reuses the same Calendar argument for the month, giving two-digit day, dot,
        // two-digit month and 01:00, the same shape as the dd.MM HH:mm pattern it is compared
        // with.
        String picked = String.format("%td.%<tm 01:00", day);
        assertEquals(picked, new SimpleDateFormat("dd.MM HH:mm").format(session().order.dateAndTime));
        assertFalse(session().order.forNow);
        ((ViewPager) map.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager was just moved to position 1; once EVACUATOR is saved, forNow and the picked
        // time must still be unchanged.
        assertTrue(run.runUntil(() -> session().order.orderType == Order.OrderType.EVACUATOR, 3000));
        assertFalse("picked time lost", session().order.forNow);
        assertEquals(picked, new SimpleDateFormat("dd.MM HH:mm").format(session().order.dateAndTime));

        // "now" again
        page.findViewById(R.id.for_now_button).performClick();
        // page is still the taxi page found before the page switch.
        assertTrue(run.runUntil(() -> session().order.forNow, 3000));
        assertTrue(page.findViewById(R.id.for_now_button).isSelected());
    }
}
