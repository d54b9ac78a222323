/*
 * Binds OrdersListFragment's single RecyclerView field to the recycle_view id in an inflated
 * layout, failing if that id is missing, and reset clears the field.
 */
package ru.galnorio.taxi306.fragments;

public class OrdersListFragment$$ViewInjector {
  public static void inject(butterknife.ButterKnife.Finder finder, final ru.galnorio.taxi306.fragments.OrdersListFragment target, Object source) {
    target.recycleView = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, ru.galnorio.taxi306.R.id.recycle_view, "field 'recycleView'");
  }

  public static void reset(ru.galnorio.taxi306.fragments.OrdersListFragment target) {
    target.recycleView = null;
  }
}
