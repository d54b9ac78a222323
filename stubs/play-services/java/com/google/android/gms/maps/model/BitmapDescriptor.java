// Stand-in for Google Play services maps (the versions the code calls are not served; it needs
// the phone's Play services). Kept in this project's stubs/ folder. The map keeps markers and
// camera but draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
