/*
 * Wraps the Google Play Services fused location provider as an app-wide singleton and publishes
 * results as a stream of GPSEvent values. init() must run first, or getManager() returns null.
 * startUpdatingLocation() checks the hardware and the GPS setting and connects the client;
 * onConnected then subscribes to updates at 30 s intervals. Each fix arrives in onLocationChanged
 * and goes out through one shared BehaviorSubject. stopUpdatingLocation() unsubscribes and
 * disconnects.
 */
package ru.galnorio.taxi306.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class SensorManager implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private static final String TAG = SensorManager.class.getSimpleName();

	private static SensorManager manager;

	public static void init(final Context context) {
		// The application context is kept so the singleton does not hold an Activity; calling
		// init() again replaces the instance and its subject.
		manager = new SensorManager(context.getApplicationContext());
	}

	public static SensorManager getManager() {
		return manager;
	}

	public enum GPSEventType {
		LOCATION_UPDATED,
		GPS_DISABLED,
		CONNECT_FAILED
	}

	public static class GPSEvent {

		public final GPSEventType type;
		public final Location location;

		public GPSEvent(final GPSEventType type, final Location location) {
			this.type = type;
			this.location = location;
		}

		public GPSEvent(final GPSEventType type) {
			this(type, null);
		}
	}

	private final GoogleApiClient googleApiClient;
	private final LocationRequest locationRequest;
	private final Context context;

	private Location currentLocation;

	/**
	 * A BehaviorSubject replays its latest event to each new subscriber, so a screen that
	 * subscribes late still gets the last location or GPS_DISABLED.
	 */
	private final Subject<GPSEvent, GPSEvent> subject = BehaviorSubject.create();

	private SensorManager(final Context context) {
		this.context = context;
		googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		locationRequest = LocationRequest.create();
		// Interval and fastest interval are both 30000 ms, so fixes arrive about every 30 s and no
		// more often.
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30000L); // 30 sec
		locationRequest.setFastestInterval(30000L); // 30 sec
	}

	public boolean haveGps() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}

	public boolean isGpsEnabled() {
		return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Observable<GPSEvent> startUpdatingLocation() {
		if (haveGps()) {
			// GPS_DISABLED is only reported; the client still connects below.
			if (!isGpsEnabled()) {
				subject.onNext(new GPSEvent(GPSEventType.GPS_DISABLED));
			}
			if (!googleApiClient.isConnected()) {
				googleApiClient.connect();
			}
		} else {
			// Missing GPS hardware is reported as CONNECT_FAILED, and no connection is attempted.
			subject.onNext(new GPSEvent(GPSEventType.CONNECT_FAILED));
		}
		return observable();
	}

	public void stopUpdatingLocation() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			// Updates are removed while the client is still connected, before disconnect() drops
			// it.
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			googleApiClient.disconnect();
		}
	}

	private Observable<GPSEvent> observable() {
		return subject.asObservable();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "googleApiClient onConnected");
		// Updates can be requested only once the connection is up, which is why
		// startUpdatingLocation() just calls connect().
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "googleApiClient onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "googleApiClient onConnectionFailed");
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged");
		currentLocation = location;
		subject.onNext(new GPSEvent(GPSEventType.LOCATION_UPDATED, currentLocation));
	}

}
