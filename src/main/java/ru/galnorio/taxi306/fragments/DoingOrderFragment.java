/*
 * Shows the session's current order: a status line, pickup and destination addresses, a time
 * relative to today, and a price label. Data loads on every resume, and again when an OrderEvent
 * of type REFRESH arrives. The fragment listens on the event bus only between onResume and
 * onPause, so events outside that window are missed. Tapping either the status bar or the details
 * panel shows or hides the details panel.
 */
package ru.galnorio.taxi306.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.event.OrderEvent;

import rx.android.app.AppObservable;

public class DoingOrderFragment extends Fragment {

	@InjectView(R.id.status_view) RelativeLayout statusView;
	@InjectView(R.id.details_view) LinearLayout detailsView;
	@InjectView(R.id.status_text) TextView statusText;
	@InjectView(R.id.address_from_text) TextView addressFromText;
	@InjectView(R.id.address_to_text) TextView addressToText;
	@InjectView(R.id.time_text) TextView timeText;
	@InjectView(R.id.price_text) TextView priceText;

	public static DoingOrderFragment newInstance() {
		Bundle args = new Bundle();
		DoingOrderFragment fragment = new DoingOrderFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment__doing_order, container, false);
		ButterKnife.inject(this, view);

		// Both views share this listener; any state other than GONE, including INVISIBLE, turns
		// into GONE.
		final View.OnClickListener onClickListener = v -> {
			if (detailsView.getVisibility() == View.GONE) {
				detailsView.setVisibility(View.VISIBLE);
			} else {
				detailsView.setVisibility(View.GONE);
			}
		};

		statusView.setOnClickListener(onClickListener);
		detailsView.setOnClickListener(onClickListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading before registering fills the screen even if no refresh event ever arrives.
		refreshData();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The event bus calls this method on the main thread, so views are updated directly; event
	 * types other than REFRESH are ignored.
	 */
	public void onEventMainThread(final OrderEvent event) {
		switch (event.type) {
			case REFRESH:
				refreshData();
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this the injected fields are null until the next onCreateView.
		ButterKnife.reset(this);
	}

	private void refreshData() {
		// The session load is bound to this fragment, and load errors are only printed.
		AppObservable.bindFragment(
				this,
				Session.load())
				.subscribe(session -> {
					refreshViews(session);
				}, throwable -> throwable.printStackTrace());
	}

	final void refreshViews(final Session session) {

		// Several statuses share one label; a status not listed here leaves the previous text in
		// place.
		switch (session.order.status) {
			case New:
			case PreReserved:
			case ConfirmationReserve:
			case SearchCars:
			case PreliminaryFree:
			case OfferCar:
				statusText.setText(R.string.status_search_car);
				break;

			case WaitingCar:
			case OrderConfirmation:
			case OrderManualConfirmation:
				statusText.setText(R.string.status_waiting_car);
				break;

			case CallBackFindCar:
				statusText.setText(R.string.status_car_found);
				break;

			case CarGoesToCustomer:
				statusText.setText(R.string.status_car_goes);
				break;

			case CarOnAddress:
			case CallBackCarOnAddress:
				statusText.setText(R.string.status_car_on_address);
				break;

			case StartTaximeter:
				statusText.setText(R.string.status_car_start_taximeter);
				break;

			case Completed:
			case Canceled:
				statusText.setText(R.string.status_order_finished);
				break;
		}

		addressFromText.setText(session.order.fromAddress.getName());
		addressToText.setText(session.order.toAddress.getName());

		{
			Date orderDate = session.order.dateAndTime;

			Calendar c = Calendar.getInstance();
			c.setTime(orderDate);

			Calendar now = Calendar.getInstance();
			now.setTime(new Date());

			// Calendar handles the year rollover, so on 31 December tomorrow is day 1 of the next
			// year; that is why both YEAR and DAY_OF_YEAR are compared.
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.setTime(now.getTime());
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);

			// An order today at 14:30 shows the today label plus "14:30". Any date other than
			// today or tomorrow, past or later, shows the generic time label with no clock time.
			if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
				timeText.setText(getString(R.string.date_and_time__today) + " " + new SimpleDateFormat("HH:mm").format(orderDate));
			}
			else if (tomorrow.get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& tomorrow.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
				timeText.setText(getString(R.string.date_and_time__tomorrow) + " " + new SimpleDateFormat("HH:mm").format(orderDate));
			}
			else {
				timeText.setText(getString(R.string.new_order__input_time));
			}
		}

		switch (session.order.orderType) {
			case TAXI:
				// A taxi order with a null or empty price is shown as metered; otherwise the price
				// is formatted into the price string.
				if (session.order.price == null || session.order.price.isEmpty()) {
					priceText.setText(getString(R.string.new_order__by_the_meter));
				}
				else {
					priceText.setText(getString(R.string.new_order__price, session.order.price));
				}
				break;
			// Evacuator and flower orders use fixed labels and ignore the price field.
			case EVACUATOR:
				priceText.setText(getString(R.string.new_order__by_the_meter));
				break;
			case FLOWERS:
				priceText.setText(getString(R.string.new_order__by_talk));
				break;
		}
	}
}
