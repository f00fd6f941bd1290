/*
 * Stand-in for CameraUpdate of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * a move of the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
