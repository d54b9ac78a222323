/*
 * Binds the history screen's toolbar, back button and fragment container to OrderHistoryActivity
 * fields by id; reset sets them back to null.
 */
package ru.galnorio.taxi306.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class OrderHistoryActivity$$ViewInjector {
  /**
   * The container is used by its id to host the orders list fragment. A missing id throws here.
   */
  public static void inject(ButterKnife.Finder finder, OrderHistoryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = (Button) view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (FrameLayout) view;
  }

  public static void reset(OrderHistoryActivity target) {
    target.tbToolbar = null;
    target.backButton = null;
    target.container = null;
  }
}
