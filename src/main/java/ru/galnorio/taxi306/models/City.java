/*
 * Keeps known cities and their coordinates in an ActiveAndroid table keyed by a unique name, and
 * loads or resolves them as RxJava observables on the io scheduler. A city from the server has its
 * name normalized and is looked up in the table; the server's coordinates are used only when no
 * row matches. The resulting city can then be stored through the inherited saveObservable.
 */
package ru.galnorio.taxi306.models;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;

import ru.galnorio.taxi306.fragments.CustomMapFragment;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Описание города
 */
@Table(name = "_city_")
public class City extends BaseModel implements CustomMapFragment.WithLocation {
    /**
     * Saving a city whose name already exists replaces the old row instead of failing, so repeated
     * saves of one name keep a single row.
     */
    @Column(name = "_name_", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE) public String name = "";
    @Column(name = "_latitude_") public double latitude;
    @Column(name = "_longitude_") public double longitude;

    public City() {
        name = "";
        latitude = 0;
        longitude = 0;
    }


    /**
     * Создание города из ответа сервера
     *
     * @param jsonObject Объект json от сервера
     */
    public static Observable<City> findOrCreateObservable(JSONObject jsonObject) {
        // A missing name gives "" and is mapped to the default city below. Missing coordinates
        // give 0, which haveLocation() treats as absent.
        String name = jsonObject.optString("name");
        Double latitude = jsonObject.optDouble("latitude", 0);
        Double longitude = jsonObject.optDouble("longitude", 0);

        return findOrCreateObservable(name, latitude, longitude);
    }


    public static Observable<City> findOrCreateObservable(String name, double latitude, double longitude) {
        // Пустое имя и вариант с суффиксом "Г" приводим к названию по умолчанию.
        final String finalName = TextUtils.isEmpty(name) || name.equalsIgnoreCase("РОСТОВ-НА-ДОНУ Г")
                ? "РОСТОВ-НА-ДОНУ" : name;

        // When a row matches, its stored coordinates win and the latitude and longitude passed in
        // are ignored; a new city built here is not saved.
        return Observable.<City>create((subscriber) -> {
            City city = new Select()
                    .from(City.class)
                    .where("_name_ like ?", finalName)
                    .executeSingle();
            if (city == null) {
                city = new City();
                city.name = finalName;
                city.latitude = latitude;
                city.longitude = longitude;
            }
            subscriber.onNext(city);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }


    /**
     * All rows are emitted unfiltered, including ones whose coordinates are zero; an empty table
     * gives an empty list.
     */
    public static Observable<List<City>> citiesObservable() {
        return Observable.<List<City>>create((subscriber) -> {
            List<City> cities = new Select().from(City.class).execute();
            subscriber.onNext(cities);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }


    @Override
    public String toString() {
        return String.format("<%s | '%s', %s, %s>", getClass().getSimpleName(), name, latitude, longitude);
    }


    @Override
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }


    /**
     * This is the same zero test as in Address and Car: a city with either coordinate at 0 has no
     * usable location.
     */
    public boolean haveLocation() {
        return latitude != 0 && longitude != 0;
    }
}
