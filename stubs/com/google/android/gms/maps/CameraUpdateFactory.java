/*
 * Stand-in for CameraUpdateFactory of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
