/*
 * Binds seven views of the active-order screen to the fragment's fields by id, and clears them
 * again. These are the status text, both address texts, the time and price texts, and the status
 * and details containers. The fragment calls inject right after inflating its layout and reset
 * when its view is destroyed, so the fields hold views only between those two calls.
 */
package ru.galnorio.taxi306.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class DoingOrderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.galnorio.taxi306.fragments.DoingOrderFragment target, Object source) {
    View view;
    // Each lookup throws at once if the id is not in the layout, naming the field, so a missing
    // view fails at inflation instead of as a later null.
    view = finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
    target.statusText = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_from_text, "field 'addressFromText'");
    target.addressFromText = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_to_text, "field 'addressToText'");
    target.addressToText = (TextView) view;
    view = finder.findRequiredView(source, R.id.time_text, "field 'timeText'");
    target.timeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.price_text, "field 'priceText'");
    target.priceText = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_view, "field 'statusView'");
    target.statusView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.details_view, "field 'detailsView'");
    target.detailsView = (LinearLayout) view;
  }

  /**
   * Nulling every field releases the destroyed view hierarchy.
   */
  public static void reset(ru.galnorio.taxi306.fragments.DoingOrderFragment target) {
    target.statusText = null;
    target.addressFromText = null;
    target.addressToText = null;
    target.timeText = null;
    target.priceText = null;
    target.statusView = null;
    target.detailsView = null;
  }
}
