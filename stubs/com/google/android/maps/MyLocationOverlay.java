/*
 * Stand-in for MyLocationOverlay of the Google Maps v1 add-on, which no registry serves:
 * while enabled it follows the phone's LocationManager, keeps the newest fix and marks it on the map.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final MapView mapView;
	private boolean enabled;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	/** Starts following every enabled provider; false when there is none. */
	public synchronized boolean enableMyLocation() {
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			onLocationChanged(locationManager.getLastKnownLocation(provider));
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
		enabled = true;
		return !providers.isEmpty();
	}

	public synchronized void disableMyLocation() {
		locationManager.removeUpdates(this);
		enabled = false;
	}

	public synchronized boolean isMyLocationEnabled() {
		return enabled;
	}

	/** The last fix, or null before the first one. */
	public synchronized GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		if (location != null && (lastFix == null || location.getTime() >= lastFix.getTime())) {
			lastFix = location;
			mapView.postInvalidate();
		}
	}

	@Override
	public synchronized void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && enabled && lastFix != null) {
			drawMyLocation(canvas, mapView, lastFix, getMyLocation(), System.currentTimeMillis());
		}
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
