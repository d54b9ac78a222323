/*
 * Binds the PIN confirmation screen's four views to the activity's fields by resource id and
 * clears them again. inject looks up each id with findRequiredView and casts it to the field's
 * widget type, and reset sets the same four fields back to null so the activity stops referencing
 * the views.
 */
package ru.galnorio.taxi306.activities.start;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class PinConfirmationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PinConfirmationActivity target, Object source) {
    View view;
    // The description string names the field in ButterKnife's error when a required view is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.pin_EditText, "field 'pinEditText'");
    target.pinEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.refuse_Button, "field 'refuseButton'");
    target.refuseButton = (Button) view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = (Button) view;
  }

  public static void reset(PinConfirmationActivity target) {
    target.pinEditText = null;
    target.refuseButton = null;
    target.tbToolbar = null;
    target.button = null;
  }
}
