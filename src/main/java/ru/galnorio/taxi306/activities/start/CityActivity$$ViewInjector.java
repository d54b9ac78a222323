/*
 * Wires the city activity's spinner and save button from its layout into its fields by view id,
 * and reset nulls both fields again.
 */
package ru.galnorio.taxi306.activities.start;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class CityActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ru.galnorio.taxi306.activities.start.CityActivity target, Object source) {
        View view;
        // The description string names the target field for the error that findRequiredView raises
        // when the id is absent.
        view = finder.findRequiredView(source, R.id.cities_Spinner, "field 'citiesSpinner'");
        target.citiesSpinner = (android.widget.Spinner) view;
        view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
        target.saveButton = (android.widget.Button) view;
    }

    public static void reset(ru.galnorio.taxi306.activities.start.CityActivity target) {
        target.citiesSpinner = null;
        target.saveButton = null;
    }
}
