/*
 * Stand-in for UiSettings of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * the map's gestures and on-map controls, which mean nothing where no map is drawn.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
