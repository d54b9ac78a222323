/*
 * Binds NewOrderFragment's widget fields to views in an inflated layout and clears them again.
 * inject looks up each view by its resource id through the Finder and casts it to the field's
 * declared type. reset nulls the same fourteen fields. inject must run after the layout is
 * inflated and before any field is used, and reset pairs with it when the view hierarchy is torn
 * down so the fragment stops holding views.
 */
package ru.galnorio.taxi306.fragments;

public class NewOrderFragment$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is missing from
   * source, so every id listed here must exist in the inflated layout. A view of a different class
   * fails at the cast.
   */
  public static void inject(butterknife.ButterKnife.Finder finder, final ru.galnorio.taxi306.fragments.NewOrderFragment target, Object source) {
    target.fromAddressTextView = (android.widget.TextView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.fromAddress_TextView, "field 'fromAddressTextView'");
    target.toAddressTextView = (android.widget.TextView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.toAddress_TextView, "field 'toAddressTextView'");
    target.forNowButton = (android.widget.LinearLayout) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.for_now_button, "field 'forNowButton'");
    target.dateAndTimeTextView = (android.widget.TextView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.dateAndTime_TextView, "field 'dateAndTimeTextView'");
    target.forTimeButton = (android.widget.LinearLayout) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.for_time_button, "field 'forTimeButton'");
    target.priceTextView = (android.widget.TextView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.price_TextView, "field 'priceTextView'");
    target.fromButton = (android.widget.RelativeLayout) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.from_button, "field 'fromButton'");
    target.toButton = (android.widget.RelativeLayout) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.to_button, "field 'toButton'");
    target.extraButton = (android.widget.RelativeLayout) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.extra_button, "field 'extraButton'");
    // extraButtonSeparator is declared as a plain View, so this is the one lookup with no cast.
    target.extraButtonSeparator = finder.findRequiredView(source, ru.galnorio.taxi306.R.id.extra_button_separator, "field 'extraButtonSeparator'");
    target.orderTypeText = (android.widget.TextView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.order_type_text, "field 'orderTypeText'");
    target.prevServiceImage = (android.widget.ImageView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.prev_service_image, "field 'prevServiceImage'");
    target.nextServiceImage = (android.widget.ImageView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.next_service_image, "field 'nextServiceImage'");
    target.titleText = (android.widget.TextView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.title_text, "field 'titleText'");
  }

  /**
   * Nulls exactly the fields inject assigned, in the same order.
   */
  public static void reset(ru.galnorio.taxi306.fragments.NewOrderFragment target) {
    target.fromAddressTextView = null;
    target.toAddressTextView = null;
    target.forNowButton = null;
    target.dateAndTimeTextView = null;
    target.forTimeButton = null;
    target.priceTextView = null;
    target.fromButton = null;
    target.toButton = null;
    target.extraButton = null;
    target.extraButtonSeparator = null;
    target.orderTypeText = null;
    target.prevServiceImage = null;
    target.nextServiceImage = null;
    target.titleText = null;
  }
}
