// Stand-in for Google Play services (the versions the code calls are not served; it needs the
// phone's Play services). Kept in this project's stubs/ folder.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	/** Hands on to Android's GPS provider. */
	public static class FusedLocationProviderApi {
		private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

		private static LocationManager manager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener l = listener::onLocationChanged;
			listeners.put(listener, l);
			manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, l, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener l = listeners.remove(listener);
			if (l != null) manager(client).removeUpdates(l);
		}
	}
}
