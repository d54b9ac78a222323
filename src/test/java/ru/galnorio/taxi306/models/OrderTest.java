/*
 * Checks three mappings of Order without saving anything. The first is the server option id chosen
 * from order type, category, air conditioning and price. The second is the brace-wrapped list of
 * extra-feature codes. The third is the Status parsed from the server's status text, with the
 * StatusCode group each Status falls in. Each check sets fields on a fresh Order or reads the
 * Status enum directly.
 */
package ru.galnorio.taxi306.models;

import org.junit.Test;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.models.Order.Status;
import ru.galnorio.taxi306.models.Order.StatusCode;

import static org.junit.Assert.assertEquals;

public class OrderTest extends AppTest {

    @Test
    public void optionIdsByTypeCategoryConditionerAndPrice() {
        // category, conditioner, id with taximeter (no price), id with a price
        Object[][] rows = {{"ECONOMICAL", true, 41, 40}, {"ECONOMICAL", false, 33, 32},
                {"COMFORT", true, 39, 38}, {"COMFORT", false, 8, 6}, {"BUSINESS", true, 42, 42},
                {"BUSINESS", false, 34, 34}, {"URGENTLY", true, 43, 43}, {"URGENTLY", false, 21, 21}};
        Order order = new Order();
        for (Object[] row : rows) {
            order.category = (String) row[0];
            order.withConditioner = (Boolean) row[1];
            // Empty and null prices both count as no price and must give the taximeter id, while
            // "300" gives the priced one; getOptionIdForPrice ignores the price. For example,
            // COMFORT without conditioner gives 8 for "" and null, 6 for "300", and always 6 from
            // getOptionIdForPrice.
            for (String price : new String[]{"", null, "300"}) {
                order.price = price;
                String what = row[0] + " " + row[1] + " " + price;
                assertEquals(what, "300".equals(price) ? row[3] : row[2], order.getOptionId());
                assertEquals(what, row[3], order.getOptionIdForPrice());
            }
        }
        // URGENTLY without conditioner is still set from the loop's last row, yet the type
        // decides: evacuator gives 47 and flowers 46.
        order.orderType = Order.OrderType.EVACUATOR;
        assertEquals(47, order.getOptionId());
        order.orderType = Order.OrderType.FLOWERS;
        assertEquals(46, order.getOptionId());
    }

    @Test
    public void extraFeaturesString() {
        Order order = new Order();
        // These three flags add no code, so the list stays empty braces.
        order.withDiscountCard = order.withAnimalsTransit = order.withChildSeat = true;
        assertEquals("{}", order.getExtraFeaturesString());
        order.withoutSmoking = order.withCardsPayment = true;
        assertEquals("{4,2}", order.getExtraFeaturesString());
        // The three new codes 7, 3 and 8 land between 4 and 2, so the method fixes the order, not
        // the sequence in which flags were set.
        order.withConditioner = order.withBigTrunk = order.withSmoking = true;
        assertEquals("{4,7,3,8,2}", order.getExtraFeaturesString());
    }

    @Test
    public void statusFromServerTextAndItsGroup() {
        // In Status order from the second constant on. The last text begins with a Latin C, while
        // the check below uses the same word with a Cyrillic С.
        String[] texts = {"Предварительный забронированный", "Подтверждение брони", "Поиск авто",
                "Предварительный свободный", "Предложение заказа автомобилю",
                "Предварительный ожидает освобождения авто", "Подтверждение заказа автомобилю",
                "Ручное подтверждение заказа", "Отзвон - найден авто", "Авто едет к клиенту",
                "Авто стоит по адресу", "Отзвон - авто по адресу", "Запущен таксометр",
                "Завершен успешно", "C\u043d\u044f\u0442"};
        // texts[i] must give Status.values()[i + 1], because constant 0 is New, which only unknown
        // text yields; the code argument is empty throughout.
        for (int i = 0; i < texts.length; i++) {
            assertEquals(Status.values()[i + 1], Status.status("", texts[i]));
        }
        assertEquals(Status.New, Status.status("15", "\u0421\u043d\u044f\u0442")); // Cyrillic С: unknown
        // The code argument does not pick a status by itself: "3" with empty text, like "15" with
        // unknown text, gives New.
        assertEquals(Status.New, Status.status("3", ""));

        // groups[k] is the StatusCode of the k-th Status. The 16 entries and the 15 texts above
        // pin Status to exactly 16 constants, or one of the loops fails.
        StatusCode[] groups = {StatusCode.New, StatusCode.Waiting, StatusCode.Waiting,
                StatusCode.Searching, StatusCode.Searching, StatusCode.Searching, StatusCode.Searching,
                StatusCode.Confirm, StatusCode.Confirm, StatusCode.CarFound, StatusCode.CarFound,
                StatusCode.CarFound, StatusCode.CarFound, StatusCode.CarFound, StatusCode.Finish,
                StatusCode.Finish};
        for (Status status : Status.values()) {
            assertEquals(status.name(), groups[status.ordinal()], status.statusCode());
        }
    }
}
