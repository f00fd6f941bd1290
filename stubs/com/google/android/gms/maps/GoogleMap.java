/*
 * Stand-in for GoogleMap of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * it keeps what the app
 * adds (markers, lines, areas, ground overlays), its camera, map type and my-location layer, and
 * lets the start command and the tests read them and tap the map as a user would.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context context;
	private final Fragment fragment;
	private final List<Object> objects = new ArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapLongClickListener onMapLongClickListener;

	GoogleMap(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(objects, options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(objects, options);
	}

	public Polygon addPolygon(PolygonOptions options) {
		return new Polygon(objects, options);
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		return new GroundOverlay(objects, options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		camera = update.position;
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		View view = fragment.getView();
		return new Projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The phone's newest last known location while the my-location layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return objectsOf(Marker.class);
	}

	public List<Polyline> getPolylines() {
		return objectsOf(Polyline.class);
	}

	public List<Polygon> getPolygons() {
		return objectsOf(Polygon.class);
	}

	public List<GroundOverlay> getGroundOverlays() {
		return objectsOf(GroundOverlay.class);
	}

	private <T> List<T> objectsOf(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object object : objects) {
			if (type.isInstance(object)) {
				result.add(type.cast(object));
			}
		}
		return result;
	}

	/** A tap on a marker, handed to the app's listener. */
	public boolean clickMarker(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	/** A long press on the map at the point, handed to the app's listener. */
	public void longClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}
}
