// Stand-in for Google Play services maps (the versions the code calls are not served; it needs
// the phone's Play services). Kept in this project's stubs/ folder. The map keeps markers and
// camera but draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(p -> new CameraPosition(target, p.zoom));
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(p -> new CameraPosition(target, zoom));
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(p -> new CameraPosition(p.target, zoom));
	}

	/**
	 * Centres on the bounds at the largest zoom (0..21) that fits them into the padded box, with
	 * 256 px Web Mercator tiles. An empty box keeps the zoom.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds b, int width, int height, int padding) {
		int w = width - 2 * padding, h = height - 2 * padding;
		double fx = (b.northeast.longitude - b.southwest.longitude) / 360;
		double fy = (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) / (2 * Math.PI);
		double z = Math.log(Math.min(w / fx, h / fy) / 256) / Math.log(2);
		return new CameraUpdate(p -> new CameraPosition(b.getCenter(),
				w <= 0 || h <= 0 ? p.zoom : (float) Math.max(0, Math.min(21, z))));
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
