/*
 * Shows one page of the new-order screen for a single order type: picking pickup and destination
 * addresses, choosing an immediate or scheduled ride, and opening extra options. newInstance packs
 * the type and the page's first/last position into arguments, onCreate reads them back, and
 * onCreateView inflates the layout, wires click handling and sets the type-specific title. While
 * resumed, the fragment loads the Session and renders it through refreshViews, and it reloads on
 * each REFRESH OrderEvent. Taps that change timing write to the cached session, save it, and hand
 * the saved session to the host MapActivity.
 */
package ru.galnorio.taxi306.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import ru.galnorio.taxi306.activities.AddressSetupActivity;
import ru.galnorio.taxi306.activities.ExtraSetupActivity;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.DialogsUtils;
import ru.galnorio.taxi306.utils.event.OrderEvent;

import rx.android.app.AppObservable;

public class NewOrderFragment extends Fragment implements View.OnClickListener {
    @InjectView(R.id.fromAddress_TextView) TextView fromAddressTextView;
    @InjectView(R.id.toAddress_TextView) TextView toAddressTextView;
    @InjectView(R.id.for_now_button) LinearLayout forNowButton;
    @InjectView(R.id.dateAndTime_TextView) TextView dateAndTimeTextView;
    @InjectView(R.id.for_time_button) LinearLayout forTimeButton;
    @InjectView(R.id.price_TextView) TextView priceTextView;
    @InjectView(R.id.from_button) RelativeLayout fromButton;
    @InjectView(R.id.to_button) RelativeLayout toButton;
    @InjectView(R.id.extra_button) RelativeLayout extraButton;
    @InjectView(R.id.extra_button_separator) View extraButtonSeparator;
    @InjectView(R.id.order_type_text) TextView orderTypeText;
    @InjectView(R.id.prev_service_image) ImageView prevServiceImage;
    @InjectView(R.id.next_service_image) ImageView nextServiceImage;
    @InjectView(R.id.title_text) TextView titleText;


    /**
     * Last session rendered by refreshViews. The for-now and for-time click branches read and
     * change it, so they rely on a load having completed first.
     */
    private Session session;
    private Order.OrderType type;
    /**
     * first and last mark the page's position among its siblings and hide the previous and next
     * arrows respectively.
     */
    private boolean first;
    private boolean last;

    /**
     * Arguments survive fragment recreation, unlike constructor values, so type, first and last
     * travel through the Bundle under the keys onCreate reads back.
     */
    public static NewOrderFragment newInstance(final Order.OrderType type, boolean first, boolean last) {
        final Bundle args = new Bundle();
        args.putSerializable("new order type", type);
        args.putBoolean("first", first);
        args.putBoolean("last", last);
        NewOrderFragment fragment = new NewOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NewOrderFragment() {
        type = Order.OrderType.TAXI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: TAXI, and both position flags false.
        if (getArguments() != null) {
            type = (Order.OrderType) getArguments().getSerializable("new order type");
            first = getArguments().getBoolean("first");
            last = getArguments().getBoolean("last");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__new_order, container, false);
        ButterKnife.inject(this, view);
        forNowButton.setOnClickListener(this);
        forTimeButton.setOnClickListener(this);
        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);

        // Example: a page created with first true and last false shows only the next arrow.
        prevServiceImage.setVisibility(first ? View.GONE : View.VISIBLE);
        nextServiceImage.setVisibility(last ? View.GONE : View.VISIBLE);

        // Only the TAXI page keeps the extra-options button and its separator visible. The other
        // types hide both.
        switch (type) {

            case TAXI:
                titleText.setText(R.string.new_order__taxi_order);
                extraButton.setVisibility(View.VISIBLE);
                extraButtonSeparator.setVisibility(View.VISIBLE);
                break;
            case EVACUATOR:
                titleText.setText(R.string.new_order__evacuator_order);
                extraButton.setVisibility(View.GONE);
                extraButtonSeparator.setVisibility(View.GONE);
                break;
            case FLOWERS:
                titleText.setText(R.string.new_order__flowers_order);
                extraButton.setVisibility(View.GONE);
                extraButtonSeparator.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading before registering means each resume renders fresh data even if no event
        // arrives.
        refreshData();
        // Registering here and unregistering in onPause limits event delivery to the resumed
        // state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the MainThread suffix, so touching views
     * is allowed here. Event types other than REFRESH are ignored.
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
        // bindFragment ties the load to this fragment, so the result reaches refreshViews on the
        // main thread while the fragment is attached. Errors are only printed.
        AppObservable.bindFragment(this, Session.load())
                .subscribe(session -> refreshViews(session), e -> e.printStackTrace());
    }

    @Override
    public void onClick(View view) {
        // The from and to buttons both open the address screen, passing 1 and 2 respectively to
        // tell them apart.
        switch (view.getId()) {
            case R.id.from_button:
                AddressSetupActivity.startActivity(getActivity(), 1);
                break;
            case R.id.to_button:
                AddressSetupActivity.startActivity(getActivity(), 2);
                break;
            case R.id.for_now_button:
                // Selection is flipped at once for feedback. Then forNow is saved and the saved
                // session is passed to the host, which must be a MapActivity for the cast to
                // succeed.
                forNowButton.setSelected(true);
                forTimeButton.setSelected(false);
                session.order.forNow = true;
                AppObservable.bindFragment(this, session.save())
                        .subscribe(session -> ((MapActivity) getActivity()).refreshViews(session), e -> e.printStackTrace());
                break;
            case R.id.for_time_button:
                forNowButton.setSelected(false);
                forTimeButton.setSelected(true);
                Date date = session.order.dateAndTime;
                if (date == null) {
                    date = new Date();
                }
                DialogsUtils.timePickerDialog(getActivity(), date,
                        timeStamp -> {
                            session.order.forNow = false;
                            session.order.dateAndTime = timeStamp;
                            // Only the picked-timestamp callback saves. The second callback
                            // re-renders from the unchanged session, which sets the timing buttons
                            // back to the stored forNow value after they were flipped above.
                            AppObservable.bindFragment(this, session.save())
                                    .subscribe(session -> ((MapActivity) getActivity()).refreshViews(session), e -> e.printStackTrace());
                        },
                        () -> {
                            refreshViews(session);
                        });
                break;
            case R.id.extra_button:
                ViewManager.showNextActivity(getActivity(), ExtraSetupActivity.class);
                break;
        }
    }

    /**
     * Copies the session into the views and caches it for later clicks. Addresses fall back to
     * empty text when unset, and the two timing buttons mirror forNow.
     */
    final void refreshViews(Session session) {
        this.session = session;

        forNowButton.setSelected(true);
        fromAddressTextView.setText(session.order.fromAddress != null ? session.order.fromAddress.getName() : "");
        toAddressTextView.setText(session.order.toAddress != null ? session.order.toAddress.getName() : "");
        forNowButton.setSelected(session.order.forNow);
        forTimeButton.setSelected(!session.order.forNow);

        // For TAXI, the category string picks the label, and an unlisted category leaves the
        // previous text in place. The price shows as per-meter when null or empty; otherwise it is
        // formatted, e.g. "300" fills new_order__price with 300.
        switch (type) {
            case TAXI:
                orderTypeText.setVisibility(View.VISIBLE);
                switch (session.order.category) {
                    case "ECONOMICAL":
                        orderTypeText.setText(R.string.extra_setup__economical);
                        break;
                    case "COMFORT":
                        orderTypeText.setText(R.string.extra_setup__comfort);
                        break;
                    case "BUSINESS":
                        orderTypeText.setText(R.string.extra_setup__business);
                        break;
                    case "URGENTLY":
                        orderTypeText.setText(R.string.extra_setup__urgently);
                        break;
                }
                if (session.order.price == null || session.order.price.isEmpty())
                    priceTextView.setText(getString(R.string.new_order__by_the_meter));
                else
                    priceTextView.setText(getString(R.string.new_order__price, session.order.price));
                break;
            case EVACUATOR:
                orderTypeText.setVisibility(View.GONE);
                priceTextView.setText(getString(R.string.new_order__by_the_meter));
                break;
            case FLOWERS:
                orderTypeText.setVisibility(View.GONE);
                priceTextView.setText(getString(R.string.new_order__by_talk));
                break;
        }

        // Only today and tomorrow are shown as a day word plus HH:mm. For example, 14:05 today
        // gives the today string followed by " 14:05". Any other day, past ones included, shows
        // the prompt to enter a time.
        Date dt = session.order.dateAndTime;
        Calendar dateAndTime = Calendar.getInstance();
        dateAndTime.setTime(dt);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar tomorrow = Calendar.getInstance();
        // add rolls across month and year ends, so on a year's last day tomorrow lands on day 1 of
        // the next year.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(today, dateAndTime))
            dateAndTimeTextView.setText(this.getString(R.string.date_and_time__today) + " " + new SimpleDateFormat("HH:mm").format(dt));
        else
            if (isSameDay(tomorrow, dateAndTime))
                dateAndTimeTextView.setText(this.getString(R.string.date_and_time__tomorrow) + " " + new SimpleDateFormat("HH:mm").format(dt));
            else
                dateAndTimeTextView.setText(getString(R.string.new_order__input_time));
    }

    // Compares calendar dates, ignoring the time of day
    private static boolean isSameDay(Calendar a, Calendar b) {
        // Both YEAR and DAY_OF_YEAR must match, so day 1 of two different years is not the same
        // day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
