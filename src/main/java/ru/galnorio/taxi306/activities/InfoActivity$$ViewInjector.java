/*
 * Binds the info screen's toolbar, back button and reset button to the InfoActivity fields by id;
 * reset clears them again.
 */
package ru.galnorio.taxi306.activities;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;

public class InfoActivity$$ViewInjector {
  /**
   * Each lookup throws when its id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, InfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = (Button) view;
    view = finder.findRequiredView(source, R.id.reset_button, "field 'resetButton'");
    target.resetButton = (Button) view;
  }

  /**
   * Nulls the three fields that inject set.
   */
  public static void reset(InfoActivity target) {
    target.tbToolbar = null;
    target.backButton = null;
    target.resetButton = null;
  }
}
