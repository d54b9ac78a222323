/*
 * Extends the map fragment with marker bookkeeping, camera moves and a repeating zoom in and out.
 * The host activity must implement MapCallback, and it gets the map the first time getMap returns
 * non-null in onCreate or onResume. Markers added through the helpers are kept in a tagged list,
 * so they can be removed or fitted into view together. The zoom loop chains animateCamera calls:
 * each finish callback flips direction and starts the next leg, and this goes on while the animate
 * flag stays true.
 */
package ru.galnorio.taxi306.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.app.AppObservable;

public class CustomMapFragment extends SupportMapFragment implements GoogleMap.OnMarkerClickListener {

	/**
	 * Set once the delayed start fires; cleared by stopMapZooming, zoomToFitMarkers and any
	 * cancelled zoom animation.
	 */
	private boolean animate = false;
	/**
	 * When true, the next leg zooms toward minZoom; when false, toward maxZoom.
	 */
	private boolean inDirection = false;

	private MapCallback callback = null;
	private GoogleMap map = null;
	private final List<Pair<String, Marker>> taggedMarkers = new ArrayList<>();

	public static CustomMapFragment newInstance() {
		return new CustomMapFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			this.callback = (MapCallback) activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MapCallback");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.callback = null;
	}

	private void setupMapIfNeed() {
		// If getMap is still null here, onResume tries again; once a map is stored, onMapReady is
		// not called again for this instance.
		if (map == null) {
			map = getMap();

			if (map != null) {
				map.setOnMarkerClickListener(this);
				if (callback != null) {
					callback.onMapReady(getMap());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupMapIfNeed();
	}

	@Override
	public void onResume() {
		super.onResume();
		setupMapIfNeed();
	}

	// region Marker

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map's default marker behaviour does not run.
		return true;
	}

	/**
	 * Returns null and records nothing while the map is not ready.
	 */
	public Marker addMarker(final WithMarker item) {
		if (map == null) {
			return null;
		}
		final Marker marker = map.addMarker(item.getMarkerOptions());
		taggedMarkers.add(new Pair<>(item.getMarkerTag(), marker));
		return marker;
	}

	public Marker addMarkerWithIcon(final WithMarker item, int iconRes) {
		if (map == null) {
			return null;
		}
		final Marker marker = map.addMarker(item.getMarkerOptions().icon(BitmapDescriptorFactory.fromResource(iconRes)));
		taggedMarkers.add(new Pair<>(item.getMarkerTag(), marker));
		return marker;
	}

	/**
	 * Only markers tracked in the tagged list are removed from the map; the list is then emptied.
	 */
	public void removeAllMarkers() {
		for (Pair<String, Marker> pair : taggedMarkers) {
			pair.second.remove();
		}
		taggedMarkers.clear();
	}

	// endregion

	// region Map moving

	public void setMapLocationAndZoom(WithLocation item, float zoom) {
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(item.getLocation(), zoom));
		}
	}

	public void setMapLocationAndZoom(LatLng location, float zoom) {
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
		}
	}

	public void setMapLocation(LatLng location) {
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLng(location));
		}
	}

	public void zoomToFitMarkers() {
		// With zero or one marker there is no area to fit, so the camera stays where it is.
		if (taggedMarkers == null || taggedMarkers.size() <= 1) {
			return;
		}

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Pair<String, Marker> pair : taggedMarkers) {
			builder.include(pair.second.getPosition());
		}

		final LatLngBounds bounds = builder.build();

		if (getView() != null) {
			// Fits the bounds into a box half the view's width and height, with 50 px padding; a
			// 1080x1920 view gives a 540x960 box.
			final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getView().getWidth() / 2, getView().getHeight() / 2, 50);
			// Clearing the flag ends the zoom loop: stopAnimation cancels the current leg, and any
			// later leg returns early.
			animate = false;

			if (map != null) {
				map.stopAnimation();
				map.animateCamera(cameraUpdate);
			}
		}
	}

	public void startMapZoomingWithPeriodWithDelay(final float minZoom, final float maxZoom, final int period, int delayInMilliseconds) {

		// Does nothing while a loop is running; otherwise a timer bound to this fragment starts
		// the loop after the delay.
		if (!animate) {
			AppObservable.bindFragment(this, Observable.timer(delayInMilliseconds, TimeUnit.MILLISECONDS).onBackpressureDrop())
					.subscribe(aLong -> {
						animate = true;
						switchMapZoomingWithPeriod(minZoom, maxZoom, period);
					}, throwable -> throwable.printStackTrace());
		}
	}

	public void stopMapZooming() {

		animate = false;

		if (map != null) {
			map.stopAnimation();
		}
	}

	private void switchMapZoomingWithPeriod(final float minZoom, final float maxZoom, final int period) {

		if (!animate) {
			return;
		}

		int time;
		// The leg's duration scales with the fraction of the range still to cover. For example,
		// with min 10, max 16, current 13 and period 4000, heading to max gives 1-(3/6)=0.5 and
		// 4000*0.5/2=1000 ms. A full sweep takes half the period, so one in-and-out cycle takes
		// the whole period.
		float currentZoom = map.getCameraPosition().zoom;
		float distance = (currentZoom - minZoom) / (maxZoom - minZoom);
		if (!inDirection) {
			distance = 1 - distance;
		}

		distance = Math.abs(distance);

		time = (int) (period * distance / 2);
		// A zero duration, when the camera is already at the target, becomes 100 ms so the leg
		// still finishes and flips direction.
		if (time <= 0) {
			time = 100;
		}

		// The finish callback flips direction and recurses, so the loop continues until animate is
		// cleared or a leg is cancelled.
		setMapZoomWithDurationWithFinishBlock(inDirection ? minZoom : maxZoom, time, googleMap -> {
			inDirection = !inDirection;
			switchMapZoomingWithPeriod(minZoom, maxZoom, period);
		});
	}

	/**
	 * With no map, no animation starts and no finish callback fires, so the chain stops here.
	 */
	private void setMapZoomWithDurationWithFinishBlock(float mapZoom, int milliseconds, final BlockWithMap finishBlock) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.zoomTo(mapZoom), milliseconds, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
					finishBlock.doBlockWithMap(map);
				}

				@Override
				public void onCancel() {
					// Any cancellation, including another camera move interrupting this one, ends
					// the loop.
					animate = false;
				}
			});
		}
	}

	public boolean isAnimate() {
		return animate;
	}

	// endregion

	public interface WithMarker {
		public MarkerOptions getMarkerOptions();

		public String getMarkerTag();
	}

	public interface WithLocation {
		public LatLng getLocation();
	}

	public interface MapCallback {
		void onMapReady(GoogleMap map);
	}

	public interface BlockWithMap {
		public void doBlockWithMap(final GoogleMap map);
	}
}
