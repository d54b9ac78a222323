/*
 * Hosts an OrdersListFragment in history mode inside the container and receives its selection
 * callback. On a selection it loads the Session again, copies the chosen order's two addresses
 * into the current order, saves it, and only then returns to the previous screen.
 */
package ru.galnorio.taxi306.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.OrdersListFragment;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;

import rx.android.app.AppObservable;

/**
 * История заказов. Выбранный заказ даёт адреса текущему заказу, и экран возвращается к карте.
 */
public class OrderHistoryActivity extends AppCompatActivity
        implements OrdersListFragment.OnOrdersListFragmentListener {

    @InjectView(R.id.tb_toolbar) RelativeLayout tbToolbar;
    @InjectView(R.id.back_button) Button backButton;
    @InjectView(R.id.container) FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity__order_history);
        ButterKnife.inject(this);

        backButton.setOnClickListener(v -> ViewManager.showPreviousActivity(this));

        // After recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            // replace, not add, keeps a single list fragment in the container.
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), OrdersListFragment.newInstance(OrdersListFragment.OrderListType.HISTORY))
                    .commit();
        }
    }

    @Override
    public void onOrderSelected(Order order) {
        AppObservable.bindActivity(this, Session.load().flatMap(session -> {
            // The same Address objects are assigned, so the current order refers to the history
            // order's addresses rather than new ones.
            session.order.fromAddress = order.fromAddress;
            session.order.toAddress = order.toAddress;
            return session.save();
        })).subscribe(session -> ViewManager.showPreviousActivity(this), Throwable::printStackTrace);
    }
}
