/*
 * Binds the ten view fields of DoneOrderFragment to the views of an inflated layout and later
 * clears them. inject looks up each id through the Finder and casts the found view to the field's
 * type, and reset nulls the same fields. ButterKnife.inject and ButterKnife.reset in the fragment
 * reach these two methods, so inject must run before any field is read and reset once the view is
 * torn down.
 */
package ru.galnorio.taxi306.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;

import ru.galnorio.taxi306.R;

public class DoneOrderFragment$$ViewInjector {
  /**
   * Fills the target's fields one after another from source, which is the fragment's inflated root
   * view.
   */
  public static void inject(ButterKnife.Finder finder, final DoneOrderFragment target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from source, so a layout
    // without any of these ids stops injection instead of leaving a null field; the cast after it
    // throws if the view has a different type.
    view = finder.findRequiredView(source, R.id.carImage_ImageView, "field 'carImageImageView'");
    target.carImageImageView = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.carBrand_TextView, "field 'carBrandTextView'");
    target.carBrandTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.carColor_TextView, "field 'carColorTextView'");
    target.carColorTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.carNumber_TextView, "field 'carNumberTextView'");
    target.carNumberTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.carTimeout_TextView, "field 'carTimeoutTextView'");
    target.carTimeoutTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.price_TextView, "field 'priceTextView'");
    target.priceTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.show_map_button, "field 'showMapButton'");
    target.showMapButton = (Button) view;
    view = finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
    target.statusText = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_view, "field 'statusView'");
    target.statusView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.details_view, "field 'detailsView'");
    target.detailsView = (LinearLayout) view;
  }

  /**
   * Nulls exactly the fields inject assigned, so the fragment keeps no references into a destroyed
   * layout.
   */
  public static void reset(DoneOrderFragment target) {
    target.carImageImageView = null;
    target.carBrandTextView = null;
    target.carColorTextView = null;
    target.carNumberTextView = null;
    target.carTimeoutTextView = null;
    target.priceTextView = null;
    target.showMapButton = null;
    target.statusText = null;
    target.statusView = null;
    target.detailsView = null;
  }
}
