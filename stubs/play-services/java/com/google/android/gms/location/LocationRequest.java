// Stand-in for Google Play services (the versions the code calls are not served; it needs the
// phone's Play services). Kept in this project's stubs/ folder.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	// Always GPS.
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long ms) {
		interval = ms;
		return this;
	}

	public LocationRequest setFastestInterval(long ms) {
		return this;
	}
}
