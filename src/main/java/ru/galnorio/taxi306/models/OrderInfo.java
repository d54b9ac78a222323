/*
 * Holds an immutable snapshot of an order's live state parsed from a server JSON object. It
 * carries the mapped Status, the assigned car's details and position, the remaining-time text and
 * contact phones. orderInfoFromJsonObject is the only way to build one, since the constructor is
 * private. getCarForOrder turns the snapshot into a Car once a plate number is present. equals
 * compares everything except the phones.
 */
package ru.galnorio.taxi306.models;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderInfo {

    public final Order.Status status;
    public final String carBrand;
    public final String carColor;
    public final String carNumber;
    public final Double carLatitude;
    public final Double carLongitude;
    public final String phoneDriver;
    public final String phoneOperator;
    public final String carTimeout;

    /**
     * Missing string keys become "" and missing coordinates become NaN through optString and
     * optDouble, so a sparse object still parses. Any exception yields null instead, including the
     * one thrown when jsonObject itself is null.
     */
    public static OrderInfo orderInfoFromJsonObject(JSONObject jsonObject) {

        OrderInfo orderInfo = null;

        try {

            String statusCode = jsonObject.optString("statuscode");
            String statusText = jsonObject.optString("statustext");

            // An unknown or absent statustext maps to New.
            Order.Status status = Order.Status.status(statusCode, statusText);

            String carBrand = jsonObject.optString("auto_model");
            String carColor = jsonObject.optString("auto_color");
            String carNumber = jsonObject.optString("auto_number");
            Double carLatitude = jsonObject.optDouble("autolat");
            Double carLongitude = jsonObject.optDouble("autolon");
            String carTimeout = jsonObject.optString("ostalos");
            // Phones stay "" when their key is absent.
            String phoneDriver = "";
            if (jsonObject.has("driver_phone")) {
                phoneDriver = jsonObject.optString("driver_phone");
            }
            String phoneOperator = "";
            if (jsonObject.has("operator_phone")) {
                phoneOperator = jsonObject.optString("operator_phone");
            }

            // Argument order follows the private constructor, with carTimeout placed before the
            // two phones.
            orderInfo = new OrderInfo(status, carBrand, carColor, carNumber, carLatitude, carLongitude, carTimeout, phoneDriver, phoneOperator);

        } catch (Exception e) {
        }

        return orderInfo;
    }

    private OrderInfo(Order.Status status, String carBrand, String carColor, String carNumber, Double carLatitude, Double carLongitude, String carTimeout,
                      String phoneDriver, String phoneOperator) {
        this.status = status;
        this.carBrand = carBrand;
        this.carColor = carColor;
        this.carNumber = carNumber;
        this.carLatitude = carLatitude;
        this.carLongitude = carLongitude;
        this.carTimeout = carTimeout;
        this.phoneDriver = phoneDriver;
        this.phoneOperator = phoneOperator;
    }

    @Override
    public boolean equals(Object obj) {

        // Compares status, car details, coordinates and timeout, but not the two phone fields.
        // Double.equals treats NaN as equal to NaN, so two snapshots that both lack coordinates
        // still match.
        boolean equals = (this == obj);

        if (!equals) {
            if (obj == null) {
                equals = false;
            } else {
                if (getClass() != obj.getClass()) {
                    equals = false;
                } else {
                    OrderInfo orderInfo = (OrderInfo) obj;

                    if (!status.equals(orderInfo.status)) {
                        equals = false;
                    } else if (!carBrand.equals(orderInfo.carBrand)) {
                        equals = false;
                    } else if (!carColor.equals(orderInfo.carColor)) {
                        equals = false;
                    } else if (!carNumber.equals(orderInfo.carNumber)) {
                        equals = false;
                    } else if (!carLatitude.equals(orderInfo.carLatitude)) {
                        equals = false;
                    } else if (!carLongitude.equals(orderInfo.carLongitude)) {
                        equals = false;
                    } else if (!carTimeout.equals(orderInfo.carTimeout)) {
                        equals = false;
                    } else {
                        equals = true;
                    }
                }
            }
        }

        return equals;
    }

    /**
     * Returns null when carNumber is empty or equals "n/a" in any letter case. Otherwise it copies
     * every field except status into a new Car.
     */
    public Car getCarForOrder() {
        Car car = null;

        if (!TextUtils.isEmpty(carNumber) && !"n/a".equalsIgnoreCase(carNumber)) {
            car = new Car(carBrand, carColor, carNumber, carLatitude, carLongitude, carTimeout,
                    phoneDriver, phoneOperator);
        }

        return car;
    }
}
