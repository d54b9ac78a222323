// Stand-in for Google Play services (the versions the code calls are not served; it needs the
// phone's Play services). Kept in this project's stubs/ folder.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
