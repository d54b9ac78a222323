/*
 * Shows a list of orders in a RecyclerView and reports the order the user taps to the host
 * activity. The list kind arrives as an argument, getObservable picks the matching data source,
 * and each emitted list replaces the adapter through updateAdapter. onAttach requires the host to
 * implement OnOrdersListFragmentListener. The data subscription lives from onCreateView to
 * onDestroyView.
 */
package ru.galnorio.taxi306.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.adapter.OrderHistoryAdapter;
import ru.galnorio.taxi306.models.Order;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;

public class OrdersListFragment extends Fragment {
    @InjectView(R.id.recycle_view) RecyclerView recycleView;

    private OrderListType type;
    private Subscription subscription;


    public enum OrderListType {
        /**
         * HISTORY is the only list kind, and getObservable also uses its source as the default.
         */
        HISTORY
    }

    public static OrdersListFragment newInstance(OrderListType type) {
        OrdersListFragment fragment = new OrdersListFragment();
        Bundle args = new Bundle();
        args.putSerializable("order_list_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public OrdersListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = (OrderListType) getArguments().getSerializable("order_list_type");
        }
    }


    private OnOrdersListFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time and is rethrown with a message naming the activity, so
            // a host without the listener is caught before any tap.
            mListener = (OnOrdersListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnOrdersListFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because the listener is cleared on detach, the click callback in updateAdapter checks it
        // for null.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders_list, container, false);
        ButterKnife.inject(this, view);
        initRecyclerView();

        // The subscription is kept so onDestroyView can stop delivery before the views are
        // cleared. bindFragment delivers results on the main thread.
        subscription = AppObservable.bindFragment(this, getObservable())
                .subscribe(orders -> updateAdapter(orders),
                        e -> e.printStackTrace());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing before reset stops updateAdapter from running against a null recycleView.
        subscription.unsubscribe();
        ButterKnife.reset(this);
    }

    private void initRecyclerView() {
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleView.setHasFixedSize(true);

        // An empty adapter is set at once so the list has an adapter before the first load emits.
        updateAdapter(new ArrayList<>());
    }

    /**
     * Each call builds a new adapter rather than updating the old one, so each emission fully
     * replaces the shown list.
     */
    final void updateAdapter(List<Order> orders) {
        switch (type) {
            case HISTORY:
                recycleView.setAdapter(new OrderHistoryAdapter(orders,
                        (order) -> {if (mListener != null) mListener.onOrderSelected(order);}));
                break;
        }
    }

    private Observable<List<Order>> getObservable() {
        Observable<List<Order>> result;
        switch (type) {
            case HISTORY:
            default:
                result = Order.finishedOrdersObservable();
        }

        return result;
    }


    public interface OnOrdersListFragmentListener {
        public void onOrderSelected(Order order);
    }

}
