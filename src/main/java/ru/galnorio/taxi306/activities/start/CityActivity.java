/*
 * Lets the user pick a city and stores it in the saved session before opening the map screen. On
 * creation the session and city list load together, then refreshViews fills the spinner and
 * preselects the session's city. Saving looks the chosen name up in the stored list, sets the
 * order time and saves the session.
 */
package ru.galnorio.taxi306.activities.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.City;
import ru.galnorio.taxi306.models.Session;

import rx.Observable;
import rx.android.app.AppObservable;

public class CityActivity extends AppCompatActivity {
    private DataHandler dataHandler;

    @InjectView(R.id.cities_Spinner) Spinner citiesSpinner;
    @InjectView(R.id.save_button) Button saveButton;

    private List<String> citiesNames = new ArrayList<>();
    private ArrayAdapter<String> citiesArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity__city);
        ButterKnife.inject(this);

        citiesNames = new ArrayList<>();
        citiesArrayAdapter = new ArrayAdapter<>(this, R.layout.cell_city, citiesNames);
        citiesSpinner.setAdapter(citiesArrayAdapter);
        saveButton.setOnClickListener((view) -> onSaveButtonClick(view));
        // Zip pairs one value from each source into a DataHandler, so the spinner is filled only
        // once both session and cities have arrived; failures are only printed.
        AppObservable.bindActivity(this, Observable.zip(Session.load(), City.citiesObservable(), (session, cities) -> new DataHandler(session, cities)))
                .subscribe(dataHandler -> refreshViews(dataHandler), throwable -> throwable.printStackTrace());
    }

    final void onSaveButtonClick(View view) {
        int position = citiesSpinner.getSelectedItemPosition();
        if (position >= 0) {
            // The spinner position indexes citiesNames, which skips null cities, so the city is
            // found by matching its name rather than by that position in the original list.
            String cityName = citiesNames.get(position);
            for (City city : dataHandler.cities) {
                if (city != null && city.name.equals(cityName)) {
                    dataHandler.session.user.city = city;
                    break;
                }
            }
            // 15 * 60000 ms is 15 minutes, so the order time defaults to a quarter hour from now.
            dataHandler.session.order.dateAndTime = new Date(new Date().getTime() + 15 * 60000);
            // The map screen opens only after the save emits a session.
            AppObservable.bindActivity(this, dataHandler.session.save()).subscribe(session -> ViewManager.showActivity(this, MapActivity.class), throwable -> throwable.printStackTrace());
        }
    }

    final void refreshViews(DataHandler dataHandler) {
        // The handler is kept for later save clicks, and the adapter is notified after citiesNames
        // is refilled in place, since the adapter wraps that same list.
        this.dataHandler = dataHandler;
        if (dataHandler.cities != null) {
            citiesNames.clear();
            for (City city : dataHandler.cities) {
                if (city != null) {
                    citiesNames.add(city.name);
                }
            }
            citiesArrayAdapter.notifyDataSetChanged();
            if (dataHandler.session.user.city != null) {
                int position = -1;
                // Every case-insensitive match overwrites position, so the last match wins, and
                // indexOf then returns the first entry with exactly that text.
                for (String name : citiesNames) {
                    if (name.equalsIgnoreCase(dataHandler.session.user.city.name)) {
                        position = citiesNames.indexOf(name);
                    }
                }
                if (position >= 0) {
                    citiesSpinner.setSelection(position);
                }
            }
        }
    }

    static class DataHandler {
        public DataHandler(Session session, List<City> cities) {
            this.session = session;
            this.cities = cities;
        }

        final Session session;
        final List<City> cities;
    }
}
