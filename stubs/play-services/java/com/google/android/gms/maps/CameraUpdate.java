// Stand-in for Google Play services maps (the versions the code calls are not served; it needs
// the phone's Play services). Kept in this project's stubs/ folder. The map keeps markers and
// camera but draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/** Maps the current camera to the new one. */
public final class CameraUpdate {
	final UnaryOperator<CameraPosition> apply;

	CameraUpdate(UnaryOperator<CameraPosition> apply) {
		this.apply = apply;
	}
}
