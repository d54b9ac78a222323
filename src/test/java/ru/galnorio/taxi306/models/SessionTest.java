/*
 * Exercises Session persistence through blocking saves and fresh loads. A session filled with user
 * data, addresses, car, flags, price, time, type and status must load back the same. After several
 * sessions are saved, only one order row may remain: the first draft, unless an order with an
 * unfinished status exists, which then wins. After finish and cancel, the old order must stay as
 * its own Completed or Canceled row while the session moves on to a new empty order. The helpers
 * find or create an Address blocking, and read every Order row without a filter.
 */
package ru.galnorio.taxi306.models;

import com.activeandroid.query.Select;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.models.Order.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SessionTest extends AppTest {

    @Test
    public void savedSessionLoadsBackTheSame() {
        Session saved = signedUp(ROSTOV);
        saved.user.latitude = 47.22;
        saved.user.longitude = 39.71;
        Order order = saved.order;
        order.fromAddress = address("Пушкинская", "10", "2");
        // Coordinates are left out of toString, so this one is checked on its own after loading.
        order.fromAddress.latitude = 47.225;
        order.toAddress = address("Большая Садовая", "47", "");
        order.car = new Car("Kia Rio", "белый", "А123ВС", 47.2, 39.7, "5", "89001112233", "2306306");
        order.withoutSmoking = order.withChildSeat = order.withDiscountCard = true;
        order.forNow = false;
        order.category = "BUSINESS";
        order.comment = "у подъезда";
        order.price = "350";
        // A fixed instant keeps the compared text independent of the clock.
        order.dateAndTime = new Date(1700000000000L);
        order.orderType = Order.OrderType.EVACUATOR;
        order.status = Status.CarOnAddress;
        order.newRefId();
        saved.save().toBlocking().single();

        Session loaded = session();
        // toString shows the user's phone, PIN, city and location, and every order field but
        // the type, forNow and the addresses' coordinates
        assertEquals(saved.user.toString(), loaded.user.toString());
        assertEquals(order.toString(), loaded.order.toString());
        // Type, forNow, the from-address latitude and the operator phone are checked one by one,
        // since the toString comparison does not cover all of them.
        assertEquals(Order.OrderType.EVACUATOR, loaded.order.orderType);
        assertEquals(false, loaded.order.forNow);
        assertEquals(47.225, loaded.order.fromAddress.latitude, 0);
        assertEquals("2306306", loaded.order.car.phoneOperator);
    }

    @Test
    public void unfinishedOrderWinsAndExtraDraftsAreDeleted() {
        // All four are built before any of them is saved.
        Session first = session(), second = session(), third = session(), fourth = session();
        first.save().toBlocking().single();
        second.save().toBlocking().single();
        // With two drafts saved, loading returns the first one's order and a single row remains,
        // so the extra draft does not survive.
        assertEquals(first.order.getId(), session().order.getId());
        assertEquals(1, orders().size());

        // SearchCars is an unfinished status, so this order must beat both the earlier draft and
        // the fourth session saved after it.
        third.order.status = Status.SearchCars;
        third.save().toBlocking().single();
        fourth.save().toBlocking().single();
        assertEquals(third.order.getId(), session().order.getId());
        assertEquals(1, orders().size());
    }

    @Test
    public void cancelAndFinishKeepOldOrderAndStartEmptyOne() {
        Session session = session();
        session.order.fromAddress = address("Пушкинская", "10", "");
        session.order.status = Status.StartTaximeter;
        session.save().toBlocking().single();
        // The id is captured before finish, because afterwards session.order is a new order.
        Long finished = session.order.getId();
        session.finish().toBlocking().single();
        // Giving the new order SearchCars and saving it gives cancel a stored unfinished order to
        // act on.
        session.order.status = Status.SearchCars;
        session.save().toBlocking().single();
        Long cancelled = session.order.getId();
        session.cancel().toBlocking().single();

        Order current = session().order;
        // The session in hand and a freshly loaded one must agree on the new empty order.
        assertEquals(session.order.getId(), current.getId());
        assertEquals(Status.New, current.status);
        assertEquals("", current.fromAddress.street);
        assertNull(current.car);
        List<Order> orders = orders();
        // Three rows: the completed one, the cancelled one and the new empty one. The checks
        // expect them to come back in that order.
        assertEquals(3, orders.size());
        assertEquals(finished, orders.get(0).getId());
        assertEquals(Status.Completed, orders.get(0).status);
        assertEquals("Пушкинская", orders.get(0).fromAddress.street);
        assertEquals(cancelled, orders.get(1).getId());
        assertEquals(Status.Canceled, orders.get(1).status);
    }

    private static Address address(String street, String house, String entrance) {
        return Address.findOrCreateAddressObservable(street, house, entrance).toBlocking().single();
    }

    /**
     * No filter, so every Order row saved earlier in the same test is counted.
     */
    private static List<Order> orders() {
        return new Select().from(Order.class).execute();
    }
}
