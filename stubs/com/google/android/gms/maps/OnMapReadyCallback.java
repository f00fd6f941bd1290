/*
 * Stand-in for OnMapReadyCallback of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * told when the map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
