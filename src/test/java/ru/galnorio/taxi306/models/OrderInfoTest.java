/*
 * Checks OrderInfo.orderInfoFromJsonObject on a full status answer and on a bare one, and when
 * getCarForOrder yields a car. In the full answer, statustext gives the Status, and the auto_*,
 * autolat/autolon, ostalos and phone keys fill the car. With only statustext the strings are
 * empty, the latitude is NaN and there is no car. An auto_number of N/A also gives no car.
 */
package ru.galnorio.taxi306.models;

import org.json.JSONObject;
import org.junit.Test;

import ru.galnorio.taxi306.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OrderInfoTest extends AppTest {

    @Test
    public void parsesStatusAnswerAndMakesCar() throws Exception {
        JSONObject json = new JSONObject("{statuscode:'10', statustext:'Авто едет к клиенту',"
                + " auto_model:'Kia Rio', auto_color:'белый', auto_number:'А123ВС', autolat:47.22,"
                + " autolon:39.71, ostalos:'5', driver_phone:'89001112233', operator_phone:'2306306'}");
        OrderInfo info = OrderInfo.orderInfoFromJsonObject(json);
        assertEquals(Order.Status.CarGoesToCustomer, info.status);
        Car car = info.getCarForOrder();
        assertEquals("Kia Rio|белый|А123ВС|5|89001112233|2306306", car.brand + "|" + car.color + "|"
                + car.number + "|" + car.timeout + "|" + car.phoneDriver + "|" + car.phoneOperator);
        assertEquals(47.22, car.latitude, 0);
        assertEquals(39.71, car.longitude, 0);

        info = OrderInfo.orderInfoFromJsonObject(new JSONObject("{statustext:'Поиск авто'}"));
        assertEquals(Order.Status.SearchCars, info.status);
        assertEquals("", info.carNumber);
        assertEquals("", info.phoneDriver);
        // Assert.assertEquals on doubles treats NaN as equal to NaN.
        assertEquals(Double.NaN, info.carLatitude, 0);
        assertNull(info.getCarForOrder());

        json.put("auto_number", "N/A");
        assertNull(OrderInfo.orderInfoFromJsonObject(json).getCarForOrder());
    }
}
