/*
 * Drives the main map screen where an order is placed and then followed. On resume it loads the
 * Session, keeps the user's GPS position and a price in it, and switches buttons, the order-type
 * pager and an overlay fragment according to the order's status code. Results from Rx observables
 * (Session.load, location events, ModelManager calls) flow into session.save() or
 * session.cancel(), and the saved session is handed to resetViews or refreshViews. resetViews
 * picks the layout and starts or stops the status poll and the order-time timer; refreshViews
 * posts a REFRESH OrderEvent and redraws the map markers. The shared session field is null until
 * the first load completes, and onPause stops location updates and both timers until the next
 * resume.
 */
package ru.galnorio.taxi306.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import org.xmlpull.v1.XmlPullParser;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.fragments.CustomMapFragment;
import ru.galnorio.taxi306.fragments.DoingOrderFragment;
import ru.galnorio.taxi306.fragments.DoneOrderFragment;
import ru.galnorio.taxi306.fragments.NewOrderFragment;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.managers.SensorManager;
import ru.galnorio.taxi306.managers.SoundManager;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.ConnectionChangeReceiver;
import ru.galnorio.taxi306.utils.DialogsUtils;
import ru.galnorio.taxi306.utils.event.OrderEvent;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;

public class MapActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, CustomMapFragment.MapCallback {

    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Page order of the pager: position n selects orderTypes[n], so the adapter and onPageSelected
     * both depend on this sequence. Index 0 is TAXI, which matches the default typeSelected.
     */
    private static final Order.OrderType[] orderTypes = {
            Order.OrderType.TAXI
            , Order.OrderType.EVACUATOR
            , Order.OrderType.FLOWERS
    };

    /**
     * Created in code only on API 14 and above, so it stays null on older devices and every use
     * checks for null.
     */
    CircleIndicator indicator;

    /**
     * Filled in by ButterKnife.inject in onCreate. The fields are package-private so the injector
     * class in this package can assign them directly.
     */
    @InjectView(R.id.main_button) Button mainButton;
    @InjectView(R.id.refuse_button) Button refuseButton;
    @InjectView(R.id.info_button) ImageButton infoButton;
    @InjectView(R.id.tb_toolbar) RelativeLayout tbToolbar;
    @InjectView(R.id.map_container) FrameLayout mapContainer;
    @InjectView(R.id.prev_orders_button) Button prevOrdersButton;
    @InjectView(R.id.buttons_container) LinearLayout buttonsContainer;
    @InjectView(R.id.overlay_container) FrameLayout overlayContainer;
    @InjectView(R.id.pager) ViewPager pager;

    @InjectView(R.id.cancel_big_button) Button cancelBigButton;
    @InjectView(R.id.driver_button) Button driverButton;
    @InjectView(R.id.operator_button) Button operatorButton;
    @InjectView(R.id.call_buttons_container) LinearLayout callButtonsContainer;

    /**
     * Location event stream started in onResume and cancelled in onPause.
     */
    private Subscription locationSubscription;
    /**
     * Repeating status poll. It is replaced on each start, so at most one poll timer runs.
     */
    private Subscription orderStatusUpdatingSubscription;
    /**
     * Per-second check that keeps the order time at least 15 minutes ahead while the status is
     * New.
     */
    private Subscription orderTimeSubscription;

    private CustomMapFragment mapFragment;
    private Session session;
    private SoundManager soundManager;

    /**
     * carFound and carOnAddress record that the beep for that stage has already played, so
     * repeated polls returning the same status stay silent. createOrder clears both flags.
     */
    private boolean carFound;
    private boolean carOnAddress;

    private Order.OrderType typeSelected = Order.OrderType.TAXI;

    /**
     * Set once an order in Confirm state has been confirmed with the server, so the confirmation
     * is sent only once per order. createOrder resets it.
     */
    private boolean orderConfirmed;
    /**
     * When true, startOrderStatusUpdating cancels the running poll without starting a new one.
     * createOrder resets it to false.
     */
    private boolean manualStatusUpdate = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity__map);
        // Must run before any injected field is used below.
        ButterKnife.inject(this);

        // On first creation a new map fragment is added. After recreation the fragment manager has
        // already restored it, so the fragment is looked up by container id instead of a second
        // one being added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(mapContainer.getId(), mapFragment = CustomMapFragment.newInstance())
                    .commitAllowingStateLoss();
        } else {
            mapFragment = (CustomMapFragment) getSupportFragmentManager()
                    .findFragmentById(mapContainer.getId());
        }

        soundManager = new SoundManager(this);
        // One NewOrderFragment page for each entry of orderTypes, in that order.
        pager.setAdapter(new ScreenSlidePagerAdapter(
                getSupportFragmentManager(), Arrays.asList(orderTypes)
        ));

        // On API 14 and above, a CircleIndicator built from the a_indicator layout's attributes is
        // placed under the buttons. It is 16dp tall with 4dp top and bottom margins, converted to
        // pixels; for example, 16dp at density 2.0 gives 32px. Older versions register this
        // activity on the pager directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            XmlPullParser appAttrParser = getResources().getLayout(R.layout.a_indicator);
            AttributeSet appAttrSet = Xml.asAttributeSet(appAttrParser);
            indicator = new CircleIndicator(this, appAttrSet);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            buttonsContainer.addView(indicator, params);
            indicator.setViewPager(pager);
            // Page events reach this activity through the indicator, which was attached to the
            // pager just above.
            indicator.setOnPageChangeListener(this);
        } else {
            pager.setOnPageChangeListener(this);
        }

        // Both cancel buttons ask for confirmation in a dialog before deleteOrder runs.
        refuseButton.setOnClickListener(v -> DialogsUtils.cancelOrderDialog(this, () -> deleteOrder()));
        cancelBigButton.setOnClickListener(v -> DialogsUtils.cancelOrderDialog(this, () -> deleteOrder()));
        // session is set only after Session.load() completes in onResume; a tap before that does nothing.
        mainButton.setOnClickListener(v -> { if (session != null) DialogsUtils.createOrderDialog(this, session.order, () -> createOrder()); });

        // Dials the number stored on the order's car, reading session and car at the moment of the
        // tap.
        driverButton.setOnClickListener(v -> ViewManager.startDialer(this, session.order.car.phoneDriver));
        operatorButton.setOnClickListener(v -> ViewManager.startDialer(this, session.order.car.phoneOperator));
        infoButton.setOnClickListener(v -> ViewManager.showNextActivity(this, InfoActivity.class));
        prevOrdersButton.setOnClickListener(v -> ViewManager.showNextActivity(this, OrderHistoryActivity.class));
    }

    @Override public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the no-internet dialog only appears
        // while the activity is in the foreground.
        connectionChangeReceiver.register(this);

        // Everything else in onResume starts from the loaded session. bindActivity ties delivery
        // of each result to this activity.
        AppObservable.bindActivity(this, Session.load())
                .subscribe(session -> {
                    // resetViews runs first, so this.session is already set when the location and
                    // price callbacks below call refreshViews.
                    resetViews(session);
                    locationSubscription = AppObservable.bindActivity(this, SensorManager.getManager().startUpdatingLocation())
                            .subscribe(gpsEvent -> {

                                switch (gpsEvent.type) {
                                    case LOCATION_UPDATED:
                                        Log.d(TAG, "LOCATION_UPDATED");
                                        // Each fix is written into the user, saved, and the map is
                                        // redrawn from the saved session.
                                        session.user.latitude = gpsEvent.location.getLatitude();
                                        session.user.longitude = gpsEvent.location.getLongitude();
                                        AppObservable.bindActivity(this, session.save())
                                                .subscribe(this::refreshViews
                                                        , Throwable::printStackTrace);
                                        break;
                                    case GPS_DISABLED:
                                        Log.d(TAG, "GPS_DISABLED");
                                        // Offers to open the system location settings screen. The
                                        // second action is null.
                                        DialogsUtils.gpsSettingsDialog(this, () ->
                                                ViewManager.showNextActivity(this, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                            , null);
                                        break;
                                    case CONNECT_FAILED:
                                        Log.d(TAG, "CONNECT_FAILED");
                                        // Stops the sensor after a failed connection. The
                                        // subscription itself stays in place until onPause cancels
                                        // it.
                                        SensorManager.getManager().stopUpdatingLocation();
                                        break;
                                }

                            }, Throwable::printStackTrace);

                    AppObservable.bindActivity(this, ModelManager.getPrice(session.order, session.user))
                            .subscribe(price -> {
                                // URGENTLY and BUSINESS orders carry no price, so the fetched
                                // price is discarded for them. The comparison ignores case, so
                                // "business" also matches. category must not be null here.
                                if (session.order.category.equalsIgnoreCase("URGENTLY") || session.order.category.equalsIgnoreCase("BUSINESS")) {
                                    session.order.price = null;
                                } else {
                                    session.order.price = price;
                                }
                                AppObservable.bindActivity(this, session.save())
                                        .subscribe(this::refreshViews
                                                , Throwable::printStackTrace);
                            }, Throwable::printStackTrace);
                } , throwable -> {
                    // On a load failure the message is shown in a toast and the session is left as
                    // it was, which is null on a first resume.
                    throwable.printStackTrace();
                    Toast.makeText(getApplicationContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionChangeReceiver.unregister(this);
        // Null until the first successful session load has started location updates.
        if(locationSubscription != null) locationSubscription.unsubscribe();
        SensorManager.getManager().stopUpdatingLocation();
        // The timers stop too; resetViews starts them again on the next resume.
        stopOrderStatusUpdating();
        stopTimeUpdating();
    }

    /**
     * Starts a fresh order. It gives it a new reference id and clears every per-order flag, so
     * confirmation and beeps happen again for this order, then sends the order to the server.
     */
    final void createOrder() {
        session.order.newRefId();
        orderConfirmed = false;
        carOnAddress = false;
        carFound = false;
        manualStatusUpdate = false;

        AppObservable.bindActivity(this, ModelManager.createOrder(session.order, session.user))
                .subscribe(orderNumber -> {
                    // On success the status becomes SearchCars and is saved. resetViews then picks
                    // the layout and timers for that status.
                    session.order.status = Order.Status.SearchCars;
                    DialogsUtils.createOrderSMSDialog(this);
                    AppObservable.bindActivity(this, session.save())
                            .subscribe(this::resetViews
                                        , Throwable::printStackTrace);
                }, throwable -> {
                    // A failure only shows an error dialog; the order status is left unchanged.
                    DialogsUtils.createOrderErrorDialog(this);
                });
	}

    /**
     * Polls the server, copies the returned status and car into the session, saves it and resets
     * the views. The first time the new status code is Confirm, confirmOrder is sent. retry(3)
     * resubscribes up to three times after an error, so there are at most four attempts. A success
     * triggers an immediate extra poll instead of waiting for the next timer tick.
     */
    private void updateOrderStatus() {
        AppObservable.bindActivity(this, ModelManager.getOrderStatus(session.order, session.user))
                .subscribe(orderInfo -> {
                    session.order.status = orderInfo.status;
                    session.order.car = orderInfo.getCarForOrder();
                    AppObservable.bindActivity(this, session.save())
                                                    .subscribe(this::resetViews
                            , Throwable::printStackTrace);

                    // Reads the status assigned just above, so this check does not wait for the
                    // save to finish.
                    if (!orderConfirmed
                            && session.order.status.statusCode() == Order.StatusCode.Confirm) {
                        AppObservable.bindActivity(this, ModelManager.confirmOrder(session.order).retry(3))
                                .subscribe(result -> {
                                    orderConfirmed = true;
                                    updateOrderStatus();
                                }, Throwable::printStackTrace);
                    }

                }, Throwable::printStackTrace);
    }

    final void deleteOrder() {
        // Polling stops before the delete, so the timer issues no new status requests for the
        // order being removed.
        stopOrderStatusUpdating();
        // Delete is retried up to three times after an error. Only a successful delete cancels the
        // session and passes the result to resetViews.
        AppObservable.bindActivity(this, ModelManager.deleteOrder(session.order).retry(3))
                .subscribe(s -> {
                    AppObservable.bindActivity(this, session.cancel())
                            .subscribe(this::resetViews
                                        , Throwable::printStackTrace);
                }, Throwable::printStackTrace);
    }

    final void resetViews(Session session) {

        // Only when this activity has no session yet and the loaded order is not New: an order
        // left over from an earlier run is offered for deletion.
        if(this.session == null && session.order.status != Order.Status.New) {
            DialogsUtils.existsOrderDialog(this, () -> deleteOrder());
        }
        this.session = session;

        // A pickup address without coordinates is geocoded within the user's city. The coordinates
        // are written to the address, and the markers are redrawn once the address is saved.
        if (session.order.fromAddress != null && !session.order.fromAddress.haveLocation()) {
            AppObservable.bindActivity(this, ModelManager.getLatLng(this, session.user.city, session.order.fromAddress))
                    .subscribe(latLng -> {
                        Log.d(TAG, "ModelManager.getLatLng( " + latLng + " )");
                        // Checked again because the order's pickup address may change before the
                        // lookup returns.
                        if (session.order.fromAddress != null && latLng != null) {
                            session.order.fromAddress.longitude = latLng.longitude;
                            session.order.fromAddress.latitude = latLng.latitude;
                            AppObservable.bindActivity(this, session.order.fromAddress.saveObservable())
                                    .subscribe(model -> updateMarkers()
                                            , Throwable::printStackTrace);
                        }
                    }, Throwable::printStackTrace);
        } else if (session.order.fromAddress != null) {
            Log.d(TAG, String.format("resetViews -> %s : %s ", session.order.fromAddress.getName(), session.order.fromAddress.getLocation()));
        }

        // Chooses the layout from the status code. New shows the pager and call button and runs
        // the time timer. Searching and Confirm show the cancel buttons with the in-progress
        // overlay and start polling. CarFound shows the call buttons, beeps once and shows the
        // found overlay. Finish cancels the session and runs resetViews again with the result.
        switch (session.order.status.statusCode()) {
            case New: {
                // New removes any overlay, so an order reset to New returns to the plain map with
                // the pager.
                stopOrderStatusUpdating();
                startTimeUpdating();
                removeOverlayFragment();
                cancelBigButton.setVisibility(View.GONE);
                callButtonsContainer.setVisibility(View.GONE);
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setText(getString(R.string.map__call_taxi));
                refuseButton.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                if(indicator != null) indicator.setVisibility(View.VISIBLE);
                // Only the TAXI page shows the order-history button; EVACUATOR and FLOWERS hide it
                // but keep its space.
                switch (typeSelected) {
                    case TAXI:
                        prevOrdersButton.setVisibility(View.VISIBLE);
                        break;
                    case EVACUATOR:
                        prevOrdersButton.setVisibility(View.INVISIBLE);
                        break;
                    case FLOWERS:
                        prevOrdersButton.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            }
            case Searching:
            case Confirm: {
                startOrderStatusUpdating();
                stopTimeUpdating();
                cancelBigButton.setVisibility(View.VISIBLE);
                callButtonsContainer.setVisibility(View.GONE);
                mainButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
                if(indicator != null) indicator.setVisibility(View.INVISIBLE);
                prevOrdersButton.setVisibility(View.GONE);
                Fragment overlayFragment = getOverlayFragment();
                // The overlay is replaced only when a different fragment is showing, so repeated
                // polls keep the existing one.
                if (!(overlayFragment instanceof DoingOrderFragment)) {
                    setOverlayFragment(DoingOrderFragment.newInstance());
                }
                break;
            }
            case CarFound: {
                startOrderStatusUpdating();
                stopTimeUpdating();
                cancelBigButton.setVisibility(View.GONE);
                callButtonsContainer.setVisibility(View.VISIBLE);
                mainButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
                if(indicator != null) indicator.setVisibility(View.INVISIBLE);
                prevOrdersButton.setVisibility(View.GONE);
                // Beeps only on the first CarFound since createOrder or since this activity was
                // created.
                if(!carFound) soundManager.play(SoundManager.Sound.BEEP);
                carFound = true;
                if(!(getOverlayFragment() instanceof DoneOrderFragment)) {
                    setOverlayFragment(DoneOrderFragment.newInstance());
                }
                break;
            }
            // session.cancel's result re-enters resetViews, which then lays out whatever status
            // the cancelled session has.
            case Finish:
                AppObservable.bindActivity(this, session.cancel())
                        .subscribe(this::resetViews
                                    , Throwable::printStackTrace);
                break;
        }

        // Matched on the detailed status rather than its code, so a single arrival beep covers
        // CarOnAddress, CallBackCarOnAddress and StartTaximeter.
        switch (session.order.status) {
            case CarOnAddress:
            case CallBackCarOnAddress:
            case StartTaximeter: {
                if(!carOnAddress) soundManager.play(SoundManager.Sound.BEEP);
                carOnAddress = true;
                break;
            }
        }

        refreshViews(session);
    }

    /**
     * Stores the session, tells EventBus subscribers to redraw from it, then rebuilds the markers.
     * Most saves in this class end here.
     */
    public final void refreshViews(Session session) {
        this.session = session;
        EventBus.getDefault().post(new OrderEvent(OrderEvent.OrderEventType.REFRESH));
        updateMarkers();
    }

    /**
     * Does nothing until the map fragment and a session with order and user exist. Otherwise it
     * clears all markers and redraws them. The customer marker goes at the pickup address if it
     * has a street and coordinates, else at the user's GPS position, else at the city's location.
     * A car marker is added when the car has a location.
     */
    private void updateMarkers() {
        if(mapFragment != null && session != null && session.order != null && session.user != null) {
            Marker customerMarker = null, carMarker = null;

            mapFragment.removeAllMarkers();

            if (session.order.fromAddress != null && !TextUtils.isEmpty(session.order.fromAddress.street) && session.order.fromAddress.haveLocation()) {
                customerMarker = mapFragment.addMarker(session.order.fromAddress);
                if (customerMarker != null)
                    customerMarker.setPosition(session.order.fromAddress.getLocation());
            } else if (session.user.haveLocation()) {
                customerMarker = mapFragment.addMarker(session.user);
                if (customerMarker != null)
                    customerMarker.setPosition(session.user.getLocation());
            } else if (session.user.city != null && session.user.city.haveLocation()) {
                customerMarker = mapFragment.addMarker(session.user);
                if (customerMarker != null)
                    customerMarker.setPosition(session.user.city.getLocation());
            }

            if (session.order.car != null && session.order.car.haveLocation()) {
                carMarker = mapFragment.addMarker(session.order.car);
                if (carMarker != null)
                    carMarker.setPosition(session.order.car.getLocation());
            }

            // Called even when neither marker could be placed; the camera logic handles the null
            // cases.
            updateMapPosition(carMarker, customerMarker);
        }
	}

    /**
     * When both markers exist the map zooms to fit them. Otherwise it centres on the customer, or
     * else on the car.
     */
    private void updateMapPosition(Marker carMarker, Marker customerMarker) {

        if (carMarker != null && customerMarker != null) {
            mapFragment.zoomToFitMarkers();
        } else {
        	
            LatLng location = null;
            
            if(customerMarker != null){
            	location = customerMarker.getPosition();
            } else if(carMarker != null){
            	location = carMarker.getPosition();
            }

            // New, CarFound and Finish stop the zoom animation and set zoom 14. Searching and
            // Confirm keep the current zoom if an animation is running, then start zooming between
            // 13.5 and 14.5, passing 30*1000 = 30000 and 1000/4 = 250 as the period and delay.
            // Other codes leave the camera alone.
            switch (session.order.status.statusCode()) {
                case New:
                case CarFound:
                case Finish:
                    mapFragment.stopMapZooming();
                    if(location != null){
                    	mapFragment.setMapLocationAndZoom(location, 14.0f);
                    }
                    break;
                case Searching:
                case Confirm:
                    if(location != null){
                    	if(mapFragment.isAnimate()){
                    		mapFragment.setMapLocation(location);
                    	} else {                    		
                    		mapFragment.setMapLocationAndZoom(location, 14.0f);
                    	}
                    }
                    mapFragment.startMapZoomingWithPeriodWithDelay(13.5f, 14.5f, 30*1000, 1000 / 4);
                    break;
            }
        }
    }

    private Fragment getOverlayFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.overlay_container);
    }

    private void setOverlayFragment(Fragment fragment)
    {
        // commitAllowingStateLoss lets this run from asynchronous callbacks even after the state
        // was saved, at the cost of losing the change if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                            .replace(R.id.overlay_container, fragment)
                            .commitAllowingStateLoss();
    }

    private void removeOverlayFragment()
    {
        Fragment overlayFragment = getOverlayFragment();

        if(overlayFragment != null)
            getSupportFragmentManager().beginTransaction()
                                .remove(overlayFragment)
                                .commitAllowingStateLoss();
    }

    /**
     * Any running poll is cancelled first, so repeated calls from resetViews never stack timers.
     * The new timer ticks at 5s, 15s, 25s and so on, and drops ticks while a subscriber lags.
     */
    private void startOrderStatusUpdating() {
        if(orderStatusUpdatingSubscription != null) orderStatusUpdatingSubscription.unsubscribe();
        if(!manualStatusUpdate) {
            orderStatusUpdatingSubscription = AppObservable.bindActivity(this, Observable.timer(5000, 10000
                    , TimeUnit.MILLISECONDS).onBackpressureDrop())
                        .subscribe(aLong -> updateOrderStatus()
                                , Throwable::printStackTrace);

        }
    }

    private void stopOrderStatusUpdating() {
        if(orderStatusUpdatingSubscription != null) orderStatusUpdatingSubscription.unsubscribe();
    }

    private void startTimeUpdating() {
        if(orderTimeSubscription != null) orderTimeSubscription.unsubscribe();
        // Fires immediately, then every second. If the order time, truncated to whole minutes, is
        // earlier than now plus 15 minutes, it is moved to now plus 15 minutes and saved. For
        // example, at 10:00:30 an order set for 10:10 becomes 10:15:30. On the next tick 10:15 is
        // not less than 10:15, so nothing is saved.
        orderTimeSubscription = AppObservable.bindActivity(this, Observable.timer(0, 1, TimeUnit.SECONDS).onBackpressureDrop())
                .subscribe(aLong -> {
                    Date dateOrder = session.order.dateAndTime;
                    Date dateNearest = new Date(System.currentTimeMillis() + 15*60000);
                    if( (int)(dateOrder.getTime() / 60000) < (int)(dateNearest.getTime() / 60000)) {
                        session.order.dateAndTime = dateNearest;
                        AppObservable.bindActivity(this, session.save())
                                .subscribe(this::refreshViews
                                    , Throwable::printStackTrace);
                    }
                }
                , Throwable::printStackTrace);
    }

    private void stopTimeUpdating() {
        if(orderTimeSubscription != null) orderTimeSubscription.unsubscribe();
    }

    /**
     * Keeps its dialog so a repeated disconnect event does not stack a second one while the first
     * is showing. Reconnecting dismisses it.
     */
    private ConnectionChangeReceiver connectionChangeReceiver = new ConnectionChangeReceiver() {
        private MaterialDialog dialog;
        @Override
        public void onConnectionChanged(boolean connect) {
            if (!connect) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = DialogsUtils.noInternetDialog(MapActivity.this);
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

    };

    /**
     * The map is display-only: zoom controls and all gestures are off, so only updateMapPosition
     * moves the camera.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Ignored until the session loads, so a swipe before then leaves typeSelected and the
        // order type unchanged.
        if (session != null && session.order != null) {
            typeSelected = orderTypes[position];
            session.order.orderType = typeSelected;
            AppObservable.bindActivity(this, session.save())
                    .subscribe(this::refreshViews
                            , throwable -> Toast.makeText(getApplicationContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Hides the history button while a page is dragged and restores it once idle, visible only
        // for TAXI. Settling leaves it as it is.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                switch (typeSelected) {
                    case TAXI:
                        prevOrdersButton.setVisibility(View.VISIBLE);
                        break;
                    case EVACUATOR:
                        prevOrdersButton.setVisibility(View.INVISIBLE);
                        break;
                    case FLOWERS:
                        prevOrdersButton.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                prevOrdersButton.setVisibility(View.INVISIBLE);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
            default:
                break;
        }
    }

    /**
     * Pages are created on demand, and off-screen pages may keep only saved state. getItem tells
     * each page whether it is first or last; with three types, position 0 is first and position 2
     * is last.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Order.OrderType> types;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Order.OrderType> types) {
            super(fm);
            this.types = types;
        }

        @Override
        public Fragment getItem(int position) {
            boolean isFirst = (position == 0);
            boolean isLast = position == (types.size() - 1);
            return NewOrderFragment.newInstance(types.get(position), isFirst, isLast);
        }

        @Override
        public int getCount() {
            return types.size();
        }
    }
}
