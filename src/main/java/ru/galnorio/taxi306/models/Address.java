/*
 * Persists delivery addresses with ActiveAndroid and exposes them as RxJava observables whose
 * database work runs on the io scheduler. Addresses are built from a server JSON object, loaded
 * from stored rows, or looked up by street, house and entrance, with a fresh unsaved instance
 * returned when nothing matches; saving goes through the inherited saveObservable. Each instance
 * also supplies a map position and a user marker, and haveLocation tells whether the stored
 * coordinates can be used.
 */
package ru.galnorio.taxi306.models;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONObject;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.CustomMapFragment;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Описание улицы доставки пользователя
 */
@Table(name = "_address_")
public class Address extends BaseModel implements CustomMapFragment.WithLocation, CustomMapFragment.WithMarker {
    @Column(name = "_cityName_") public String cityName = "";
    @Column(name = "_name_") public String name = "";
    @Column(name = "_street_") public String street = "";
    @Column(name = "_house_") public String house = "";
    @Column(name = "_entrance_") public String entrance = "";
    @Column(name = "_latitude_") public double latitude;
    @Column(name = "_longitude_") public double longitude;

    public Address() {
    }

    /**
     * The house number is read from the key "home". Latitude and longitude are not read, so they
     * stay 0 and haveLocation() returns false until they are set.
     */
    public Address(JSONObject jsonObject) {
        cityName = jsonObject.optString("city", "");
        name = jsonObject.optString("name", "");
        street = jsonObject.optString("street", "");
        house = jsonObject.optString("home", "");
        entrance = jsonObject.optString("entrance", "");
    }


    /**
     * Получить список адресов в БД
     */
    public static Observable<List<Address>> addressesObservable() {
        // Rows with an empty street are dropped after loading, so the emitted list may be shorter
        // than the table; an empty table emits an empty list.
        return Observable.<List<Address>>create(subscriber -> {
            List<Address> addresses = new Select().from(Address.class).execute();
            subscriber.onNext(addresses);
            subscriber.onCompleted();
        }).flatMap(addresses -> Observable.from(addresses))
                .filter(address -> !TextUtils.isEmpty(address.street))
                .toList()
                .subscribeOn(Schedulers.io());
    }


    /**
     * Найти адрес в БД. Если не найден, то создадим новый.
     *
     * @param address Нужный нам адрес
     */
    public static Observable<Address> findOrCreateAddressObservable(Address address) {
        return findOrCreateAddressObservable(address.street, address.house, address.entrance);
    }


    public static Observable<Address> findOrCreateAddressObservable(String street, String house, String entrance) {
        return Observable.<Address>create(subscriber -> {
            // LIKE without wildcards matches the exact text, but a '%' or '_' inside the arguments
            // acts as a wildcard; executeSingle yields the first match or null.
            Address address = new Select()
                    .from(Address.class)
                    .where("_street_ like ? AND _house_ like ? AND _entrance_  like ?", street, house, entrance)
                    .executeSingle();
            // The new instance is not saved here and keeps an empty cityName and name and zero
            // coordinates, so it must be saved separately to become a row.
            if (address == null) {
                address = new Address();
                address.street = street;
                address.house = house;
                address.entrance = entrance;
            }
            subscriber.onNext(address);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }


    @Override
    public String toString() {
        return String.format("<%s | '%s', '%s', '%s', '%s', '%s'>",
                getClass().getSimpleName(),
                cityName, name, street, house, entrance);
    }


    public String getName() {
        return street + " " + house;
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
        return Address.class.getSimpleName();
    }


    /**
     * A coordinate of exactly 0 counts as unset, so a point on the equator or the prime meridian
     * reads as having no location.
     */
    public boolean haveLocation() {
        return latitude != 0 && longitude != 0;
    }
}
