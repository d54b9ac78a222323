/*
 * Binds the address screen's views to the activity's fields by resource id, and clears them again.
 * inject looks up each view in the source through the ButterKnife finder and casts it to the
 * field's type. reset sets the same eight fields back to null, so the activity keeps no view
 * references afterwards.
 */
package ru.galnorio.taxi306.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class AddressSetupActivity$$ViewInjector {
  /**
   * Runs from ButterKnife.inject after setContentView. findRequiredView throws when an id is
   * absent from the layout, and the description string names the field in that error. A view of
   * another type fails at its cast.
   */
  public static void inject(ButterKnife.Finder finder, AddressSetupActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = (Button) view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = (Button) view;
    view = finder.findRequiredView(source, R.id.street_EditText, "field 'streetEditText'");
    target.streetEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
    target.searchButton = (Button) view;
    view = finder.findRequiredView(source, R.id.house_EditText, "field 'houseEditText'");
    target.houseEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.entrance_EditText, "field 'entranceEditText'");
    target.entranceEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.addresses_ListView, "field 'addressesListView'");
    target.addressesListView = (ListView) view;
  }

  /**
   * Nulls exactly the fields that inject set.
   */
  public static void reset(AddressSetupActivity target) {
    target.tbToolbar = null;
    target.backButton = null;
    target.saveButton = null;
    target.streetEditText = null;
    target.searchButton = null;
    target.houseEditText = null;
    target.entranceEditText = null;
    target.addressesListView = null;
  }
}
