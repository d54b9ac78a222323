/*
 * Binds the two address text views of an order-history row holder to views found by id in a
 * source, and clears them again. The holder's setup reads these fields, so inject must run before
 * it.
 */
package ru.galnorio.taxi306.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class OrderHistoryAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.galnorio.taxi306.adapter.OrderHistoryAdapter.Holder target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is missing, and the quoted
    // field name goes into its error message.
    view = finder.findRequiredView(source, R.id.address_from_text, "field 'addressFromText'");
    target.addressFromText = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_to_text, "field 'addressToText'");
    target.addressToText = (TextView) view;
  }

  /**
   * Nulling both fields makes the holder drop its references to the row's views.
   */
  public static void reset(ru.galnorio.taxi306.adapter.OrderHistoryAdapter.Holder target) {
    target.addressFromText = null;
    target.addressToText = null;
  }
}
