/*
 * Binds the PIN request screen's phone field, toolbar and button to the activity by resource id,
 * and nulls those three fields again in reset. Each lookup uses findRequiredView, and the result
 * is cast to the field's widget type.
 */
package ru.galnorio.taxi306.activities.start;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class PinReceiptActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PinReceiptActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_EditText, "field 'phoneEditText'");
    target.phoneEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = (Button) view;
  }

  public static void reset(PinReceiptActivity target) {
    target.phoneEditText = null;
    target.tbToolbar = null;
    target.button = null;
  }
}
