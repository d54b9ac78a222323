/*
 * ActiveAndroid model for the app's user, stored in table _user_ with a city, phone, pin and a
 * coordinate pair. The map fragment reads that pair as a location and as a marker with the user
 * icon and the tag "User".
 */
package ru.galnorio.taxi306.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.CustomMapFragment;

@Table(name = "_user_")
public class User extends BaseModel implements CustomMapFragment.WithLocation, CustomMapFragment.WithMarker {

    @Column(name = "_city_")
    public City city;

    /**
     * Phone is unique; inserting a row with a phone already present replaces the old row.
     */
    @Column(name = "_phone_", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String phone;

    @Column(name = "_pin_")
    public String pin;

    @Column(name = "_latitude_")
    public double latitude;
    @Column(name = "_longitude_")
    public double longitude;


    public User() {
        phone = "";
        pin = "";
    }


    @Override
    public String toString() {
        return String.format("<%s | %s, '%s', '%s', %s, %s>", getClass().getSimpleName(), city, phone, pin, latitude, longitude);
    }


    @Override
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public MarkerOptions getMarkerOptions() {
        return new MarkerOptions()
                .position(getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_mark_map));
    }

    @Override
    public String getMarkerTag() {
        return User.class.getSimpleName();
    }


    /**
     * A coordinate of exactly 0 counts as unset, so a point on the equator or the prime meridian
     * reports no location.
     */
    public boolean haveLocation() {
        return (latitude != 0 && longitude != 0);
    }
}
