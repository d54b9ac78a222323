/*
 * Binds each view field of MapActivity to the view with the matching id in the given source, and
 * clears those fields again. inject looks up all thirteen ids through the finder's
 * findRequiredView, passing a label that names the field, then casts each view to that field's
 * widget type. reset nulls the same thirteen fields. inject must run before the activity reads any
 * of these fields, and after reset they stay null until inject runs again.
 */
package ru.galnorio.taxi306.activities;

import android.view.View;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

// Generated code from Butter Knife. Do not modify!
public class MapActivity$$ViewInjector {
  /**
   * findRequiredView is the Butter Knife lookup that fails instead of returning null when the id
   * is absent from the source. The string only labels the field in that failure. The cast that
   * follows each lookup throws ClassCastException if the layout puts a different widget type under
   * that id.
   */
  public static void inject(ButterKnife.Finder finder, final ru.galnorio.taxi306.activities.MapActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_button, "field 'mainButton'");
    target.mainButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.refuse_button, "field 'refuseButton'");
    target.refuseButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.info_button, "field 'infoButton'");
    target.infoButton = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.map_container, "field 'mapContainer'");
    target.mapContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.prev_orders_button, "field 'prevOrdersButton'");
    target.prevOrdersButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.buttons_container, "field 'buttonsContainer'");
    target.buttonsContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.overlay_container, "field 'overlayContainer'");
    target.overlayContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.cancel_big_button, "field 'cancelBigButton'");
    target.cancelBigButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.driver_button, "field 'driverButton'");
    target.driverButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.operator_button, "field 'operatorButton'");
    target.operatorButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.call_buttons_container, "field 'callButtonsContainer'");
    target.callButtonsContainer = (android.widget.LinearLayout) view;
  }

  /**
   * Only the activity's references are dropped; the views themselves are not touched, so the order
   * of clearing does not matter.
   */
  public static void reset(ru.galnorio.taxi306.activities.MapActivity target) {
    target.mainButton = null;
    target.refuseButton = null;
    target.infoButton = null;
    target.tbToolbar = null;
    target.mapContainer = null;
    target.prevOrdersButton = null;
    target.buttonsContainer = null;
    target.overlayContainer = null;
    target.pager = null;
    target.cancelBigButton = null;
    target.driverButton = null;
    target.operatorButton = null;
    target.callButtonsContainer = null;
  }
}
