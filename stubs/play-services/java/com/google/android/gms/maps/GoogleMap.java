// Stand-in for Google Play services maps (the versions the code calls are not served; it needs
// the phone's Play services). Kept in this project's stubs/ folder. The map keeps markers and
// camera but draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	static final int DEFAULT_ANIMATION_MS = 300;

	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	private Runnable animation;
	private CancelableCallback animationCallback;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/** Not in the real API: a copy of the markers on the map, for tests. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		stopAnimation();
		camera = update.apply.apply(camera);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, DEFAULT_ANIMATION_MS, null);
	}

	/** The camera jumps to the result when durationMs have passed on the main thread. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		stopAnimation();
		CameraPosition to = update.apply.apply(camera);
		animationCallback = callback;
		animation = () -> {
			animation = null;
			animationCallback = null;
			camera = to;
			if (callback != null) callback.onFinish();
		};
		handler.postDelayed(animation, durationMs);
	}

	public void stopAnimation() {
		if (animation == null) return;
		handler.removeCallbacks(animation);
		CancelableCallback callback = animationCallback;
		animation = null;
		animationCallback = null;
		if (callback != null) callback.onCancel();
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	// Nothing is drawn, so no marker is ever clicked.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
