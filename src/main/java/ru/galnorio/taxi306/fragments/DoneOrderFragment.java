/*
 * Shows the assigned car, the price and a status line for a placed taxi order. onCreateView
 * inflates the layout, injects the views and wires two click handlers that swap the details panel
 * for the status panel and back. On each resume, and on each REFRESH OrderEvent while resumed,
 * refreshData loads the Session asynchronously and refreshViews fills the views from
 * session.order. EventBus registration lasts from onResume to onPause, and the injected views live
 * from onCreateView to onDestroyView.
 */
package ru.galnorio.taxi306.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.event.OrderEvent;

import rx.android.app.AppObservable;
import rx.functions.Action1;

public class DoneOrderFragment extends Fragment {

    @InjectView(R.id.carImage_ImageView)
    RoundedImageView carImageImageView;

    @InjectView(R.id.carBrand_TextView)
    TextView carBrandTextView;

    @InjectView(R.id.carColor_TextView)
    TextView carColorTextView;

    @InjectView(R.id.carNumber_TextView)
    TextView carNumberTextView;

    @InjectView(R.id.carTimeout_TextView)
    TextView carTimeoutTextView;

    @InjectView(R.id.price_TextView)
    TextView priceTextView;

    @InjectView(R.id.show_map_button)
    Button showMapButton;

    @InjectView(R.id.status_text)
    TextView statusText;

    @InjectView(R.id.status_view)
    RelativeLayout statusView;

    @InjectView(R.id.details_view)
    LinearLayout detailsView;


    /**
     * Attaches an empty Bundle as arguments; nothing in this class reads any argument.
     */
    public static DoneOrderFragment newInstance() {
        final Bundle args = new Bundle();

        final DoneOrderFragment fragment = new DoneOrderFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__done_order, container, false);
        // Must precede the calls below, since every injected field is null until injection runs.
        ButterKnife.inject(this, view);

        // Starts on the details panel. Each click handler below shows one panel and hides the
        // other, so only one is visible at a time.
        statusView.setVisibility(View.GONE);
        detailsView.setVisibility(View.VISIBLE);

        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setVisibility(View.GONE);
                detailsView.setVisibility(View.VISIBLE);
            }
        });

        // The map button replaces the details with the status panel; tapping the status panel
        // switches back.
        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setVisibility(View.VISIBLE);
                detailsView.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, because REFRESH events posted while the fragment was paused
        // were not delivered to it.
        refreshData();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with register in onResume, so events reach this fragment only while it is resumed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * By the onEventMainThread naming convention, EventBus calls this on the main thread for each
     * posted OrderEvent, so the views can be touched directly. Types other than REFRESH are
     * ignored.
     */
    public void onEventMainThread(OrderEvent event) {
        switch (event.type) {
            case REFRESH:
                refreshData();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    private void refreshData() {
        // bindFragment delivers the loaded Session on the Android main thread and only while the
        // fragment is added. A load error is only printed, and the views keep their old content.
        AppObservable
                .bindFragment(this, Session.load())
                .subscribe(
                        new Action1<Session>() {
                            @Override
                            public void call(Session session) {
                                refreshViews(session);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Makes two passes over the same order status: the first picks the status text, the second the
     * arrival line. For example, WaitingCar with a car timeout of "5" shows status_waiting_car and
     * done_order__after formatted with "5". A status named in neither switch leaves both texts
     * unchanged.
     */
    final void refreshViews(final Session session) {
        switch (session.order.status) {
            case ConfirmationReserve:
            case New:
            case PreReserved:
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

        switch (session.order.status) {
            case ConfirmationReserve:
            case New:
            case PreReserved:
            case SearchCars:
            case PreliminaryFree:
            case OfferCar:
            case WaitingCar:
            case OrderConfirmation:
            case OrderManualConfirmation:
            case CallBackFindCar:
            case CarGoesToCustomer:
                // Without a car or a timeout, the previous text stays. An order in SearchCars with
                // no car yet keeps whatever this view showed before.
                if (session.order.car != null && session.order.car.timeout != null) {
                    carTimeoutTextView.setText(getString(R.string.done_order__after, session.order.car.timeout));
                }
                break;
            case CarOnAddress:
            case CallBackCarOnAddress:
                carTimeoutTextView.setText(R.string.status_car_on_address);
                break;
            case StartTaximeter:
            case Completed:
            case Canceled:
                // Once the taximeter has started or the order has ended, the arrival estimate is
                // cleared.
                carTimeoutTextView.setText("");
                break;
        }

        // The image is requested even when no car is assigned; Picasso loads it asynchronously and
        // sets it on the view when it is ready.
        Picasso
                .with(getActivity())
                .load(session.order.getCarImageUrl())
                .into(carImageImageView);

        // With no car, brand, colour and number keep their earlier text.
        if (session.order.car != null) {
            carBrandTextView.setText(session.order.car.brand);
            carColorTextView.setText(session.order.car.color);
            carNumberTextView.setText(session.order.car.number);
        }

        // A null or empty price shows the by-the-meter text; a price of "350" is formatted into
        // new_order__price instead.
        if (session.order.price != null && !session.order.price.isEmpty()) {
            priceTextView.setText(getString(R.string.new_order__price, session.order.price));
        } else {
            priceTextView.setText(getString(R.string.new_order__by_the_meter));
        }
    }

}
