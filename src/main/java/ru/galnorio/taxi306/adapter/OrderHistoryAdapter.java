/*
 * Shows a list of orders in a RecyclerView, one row per order with its pickup and destination
 * address, and tracks a single selected order. A row click passes its order to a callback owned by
 * the adapter. That callback stores the order as the selection, rebinds every row so only the
 * matching one gets the gray background, and then forwards the order to the outer listener if
 * there is one.
 */
package ru.galnorio.taxi306.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Order;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.Holder> {

	public static class Holder extends RecyclerView.ViewHolder {
		@InjectView(R.id.address_from_text) TextView addressFromText;
		@InjectView(R.id.address_to_text) TextView addressToText;

		private Order order;
		final View view;

		public Holder(View itemView, final AdapterListener listener) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			view = itemView;
			// The click reports whatever order setup last stored, so a recycled holder reports the
			// row it currently shows, not the one it was created for.
			view.setOnClickListener(v -> {
				listener.onOrderSelected(order);
			});
		}

		public void setup(Order order, boolean selected) {
			this.order = order;

			// Selection is shown only through the background drawable.
			view.setBackgroundResource(selected
					? R.drawable.view_with_round_corners_gray
					: R.drawable.view_with_round_corners);

			addressFromText.setText(order.fromAddress.getName());
			addressToText.setText(order.toAddress.getName());
		}
	}

	private final List<Order> items;
	private final AdapterListener listener;

	public OrderHistoryAdapter(List<Order> items, AdapterListener listener) {
		this.items = items;
		this.listener = listener;
	}

	/**
	 * A null value means no row is selected.
	 */
	private Order selectedOrder;

	@Override
	public OrderHistoryAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_order_history, parent, false);
		return new Holder(v, order -> {
			selectedOrder = order;
			// A full rebind is needed so the previously selected row also loses its gray
			// background.
			notifyDataSetChanged();

			if (listener != null) {
				listener.onOrderSelected(order);
			}
		});
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		Order order = items.get(position);
		// This compares references, so an equal but separate Order instance is not drawn as
		// selected.
		holder.setup(order, selectedOrder != null && selectedOrder == order);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface AdapterListener {
		void onOrderSelected(Order order);
	}
}
