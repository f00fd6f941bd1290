/*
 * Stand-in for Projection of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * where a point lies on the map's view, for the camera of the moment.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final com.google.android.maps.Projection mercator;

	Projection(CameraPosition camera, int width, int height) {
		mercator = new com.google.android.maps.Projection(camera.target.latitude, camera.target.longitude,
				camera.zoom, width, height);
	}

	public Point toScreenLocation(LatLng location) {
		return mercator.toPixels(location.latitude, location.longitude);
	}
}
