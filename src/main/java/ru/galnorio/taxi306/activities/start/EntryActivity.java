/*
 * Routes the user from the entry screen to the PIN screen, the city list or the map. Each resume
 * loads the session; without a valid PIN it opens the PIN screen, otherwise it checks any open
 * order and locates the user at the same time. Each check records its result in a field and calls
 * openNextActivity, which navigates only after the order check has finished and a city choice is
 * known.
 */
package ru.galnorio.taxi306.activities.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.MapActivity;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.managers.SensorManager;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.OrderInfo;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.DialogsUtils;
import ru.galnorio.taxi306.utils.StateHandler;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;

public class EntryActivity extends AppCompatActivity {

    private static final String TAG = EntryActivity.class.getSimpleName();

    /**
     * Becomes true once the order is checked, absent or its status request has failed, so a slow
     * status request holds navigation back.
     */
    private boolean orderChecked = false;
    // 0 - not yet known, 1 - show the city list, 2 - show the map
    private int cityChecked = 0;
    private Subscription locationSubscription;

    /**
     * Reloaded on every resume and shared by all the callbacks below, which change its order and
     * user fields.
     */
    private Session session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the location and network checks run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity__entry);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppObservable.bindActivity(this, Session.load())
                .subscribe(loadedSession -> {
                    this.session = loadedSession;
                    if (!StateHandler.isPinOk(this)) {
                        // Returns early, so neither the order check nor location updates start
                        // until the PIN is accepted.
                        ViewManager.showActivityAfterDelay(this, PinReceiptActivity.class, 1000);
                    } else {
                        if (session.order != null) {
                            updateOrderStatus();
                        } else {
                            orderChecked = true;
                            openNextActivity();
                        }
                        // Runs alongside the order check, so the two can finish in either order.
                        startLocationUpdate(loadedSession);
                    }
                }, throwable -> Toast.makeText(getApplicationContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startLocationUpdate in onResume, so location updates run only while this
        // screen is in front.
        SensorManager.getManager().stopUpdatingLocation();
    }

    private void openNextActivity() {
        // Both checks must be done. If the order check finishes first with cityChecked still 0,
        // nothing opens; when the city later resolves to 2, this call opens the map.
        if (orderChecked && cityChecked > 0) {
            switch (cityChecked) {
                case 1:
                    ViewManager.showActivity(this, CityActivity.class);
                    break;
                case 2:
                    ViewManager.showActivity(this, MapActivity.class);
                    break;
            }
        }
    }

    private void updateOrderStatus() {
        AppObservable.bindActivity(this, ModelManager.getOrderStatus(session.order, session.user)).subscribe(orderInfo -> {
            session.order.status = orderInfo.status;
            // Orders still in progress leave the session as it is. Orders where the taximeter has
            // started, completed or canceled finish the session first.
            switch (session.order.status) {
                case New:
                case PreReserved:
                case ConfirmationReserve:
                case SearchCars:
                case PreliminaryFree:
                case OfferCar:
                case WaitingCar:
                case OrderConfirmation:
                case OrderManualConfirmation:
                case CallBackFindCar:
                case CarGoesToCustomer:
                case CarOnAddress:
                case CallBackCarOnAddress:
                    orderChecked = true;
                    openNextActivity();
                    break;
                case StartTaximeter:
                case Completed:
                case Canceled:
                    // Navigation goes ahead whether or not finishing the session succeeds; an
                    // error is only printed.
                    AppObservable.bindActivity(this, session.finish()).subscribe(finishedSession -> {
                        orderChecked = true;
                        openNextActivity();
                    }, throwable -> {
                        orderChecked = true;
                        openNextActivity();
                        throwable.printStackTrace();
                    });
                    break;
            }
        }, throwable -> {
            // A failed status request does not block the user; the flow continues as if the order
            // had been checked.
            orderChecked = true;
            openNextActivity();
            throwable.printStackTrace();
        });
    }

    private void startLocationUpdate(Session session) {
        locationSubscription = AppObservable
                .bindActivity(this, SensorManager.getManager()
                        .startUpdatingLocation()
                        .timeout(30, TimeUnit.SECONDS)
                        .onErrorReturn(throwable -> new SensorManager.GPSEvent(SensorManager.GPSEventType.CONNECT_FAILED)))
                .subscribe(gpsEvent -> {
                    // Unsubscribing once an event is handled stops later GPS events from running
                    // this routing again.
                    if (locationSubscription != null) {
                        locationSubscription.unsubscribe();
                    }
                    switch (gpsEvent.type) {
                        case LOCATION_UPDATED:
                            // A location is used for the city lookup only while GPS is enabled;
                            // otherwise the user picks from the list.
                            if (SensorManager.getManager().isGpsEnabled()) {
                                Log.d(TAG, "LOCATION_UPDATED");
                                SensorManager.getManager().stopUpdatingLocation();
                                session.user.latitude = gpsEvent.location.getLatitude();
                                session.user.longitude = gpsEvent.location.getLongitude();
                                getCityByPoint();
                            } else {
                                getAvailableCitiesAndShowCityActivity();
                            }
                            break;
                        case GPS_DISABLED:
                            Log.d(TAG, "GPS_DISABLED");
                            // One choice opens the system location settings; coming back from them
                            // resumes this activity and starts the whole check again. The other
                            // choice shows the city list.
                            DialogsUtils.gpsSettingsDialog(this, () -> ViewManager.showNextActivity(EntryActivity.this, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), () -> getAvailableCitiesAndShowCityActivity());
                            break;
                        case CONNECT_FAILED:
                            Log.d(TAG, "CONNECT_FAILED");
                            getAvailableCitiesAndShowCityActivity();
                            SensorManager.getManager().stopUpdatingLocation();
                            break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    getAvailableCitiesAndShowCityActivity();
                });
    }

    private void getCityByPoint() {
        AppObservable.bindActivity(this, ModelManager.getCity(this, session.user.latitude, session.user.longitude)).subscribe(city -> {
            // A city is new when none is stored or its name differs, ignoring case. Then it is
            // saved with the session and the user is shown the list to confirm it. Only a match
            // with the stored city goes straight to the map.
            if (session.user.city == null || !city.name.equalsIgnoreCase(session.user.city.name)) {
                session.user.city = city;
                AppObservable.bindActivity(this, city.saveObservable().flatMap(savedCity -> session.save())).subscribe(s -> getAvailableCitiesAndShowCityActivity(), throwable -> {
                    throwable.printStackTrace();
                    getAvailableCitiesAndShowCityActivity();
                });
            } else {
                cityChecked = 2;
                openNextActivity();
            }
        }, throwable -> {
            throwable.printStackTrace();
            getAvailableCitiesAndShowCityActivity();
        });
    }

    /**
     * Stores every available city before showing the city list; if the list cannot be fetched or
     * stored, the map is opened instead.
     */
    final void getAvailableCitiesAndShowCityActivity() {
        AppObservable.bindActivity(this, ModelManager.getAvailableCities()
                .flatMap(cities -> Observable.from(cities).flatMap(city -> city.saveObservable()).toList())).subscribe(baseModels -> {
                    cityChecked = 1;
                    openNextActivity();
                }, throwable -> {
            throwable.printStackTrace();
            cityChecked = 2;
            openNextActivity();
        });
    }

}
