/*
 * Stores a car's brand, colour, number, timeout, phone numbers and coordinates as an ActiveAndroid
 * row, and presents the car on the map as a taxi marker titled with its brand and carrying its
 * number as the snippet. Like the other map models it reports a position and a marker tag, and
 * haveLocation tells whether the coordinates were set.
 */
package ru.galnorio.taxi306.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.CustomMapFragment;

/**
 * Описание автомобиля
 */
@Table(name = "_car_")
public class Car extends BaseModel implements CustomMapFragment.WithLocation, CustomMapFragment.WithMarker {
    @Column(name = "_brand_") public String brand = "";
    @Column(name = "_color_") public String color = "";
    @Column(name = "_number_") public String number = "";
    @Column(name = "_timeout_") public String timeout = "";
    @Column(name = "_driver_phone_") public String phoneDriver = "";
    @Column(name = "_operator_phone_") public String phoneOperator = "";
    @Column(name = "_latitude_") public double latitude;
    @Column(name = "_longitude_") public double longitude;


    public Car() {
    }


    /**
     * Latitude and longitude arrive boxed and are unboxed on assignment, so passing null for
     * either throws NullPointerException.
     */
    public Car(String brand, String color, String number, Double latitude, Double longitude, String timeout, String phoneDriver, String phoneOperator) {
        this.brand = brand;
        this.color = color;
        this.number = number;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeout = timeout;
        this.phoneDriver = phoneDriver;
        this.phoneOperator = phoneOperator;
    }


    @Override
    public String toString() {
        return String.format("<%s | '%s', '%s', '%s', %s, %s%s>", getClass().getSimpleName(),
                brand, color, number, latitude, longitude, timeout);
    }


    @Override
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }


    @Override
    public MarkerOptions getMarkerOptions() {
        return new MarkerOptions()
                .position(getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_marker))
                .title(brand)  // Название машины
                .snippet(number); // Номер машины
    }


    /**
     * The tag is "Car", which differs from the "Address" tag, so car markers and address markers
     * carry distinct tags.
     */
    @Override
    public String getMarkerTag() {
        return Car.class.getSimpleName();
    }


    /**
     * Either coordinate equal to 0 makes this false, which is the state of a car built with the
     * empty constructor.
     */
    public boolean haveLocation() {
        return latitude != 0 && longitude != 0;
    }
}
