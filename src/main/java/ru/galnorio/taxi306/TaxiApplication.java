package ru.galnorio.taxi306;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

import ru.galnorio.taxi306.managers.SensorManager;

/**
 * Sets up the database and the process-wide SensorManager before any screen starts.
 */
public class TaxiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        SensorManager.init(this);
    }
}
