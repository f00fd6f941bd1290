/*
 * Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * what Marker, Polyline,
 * Polygon and GroundOverlay share; each stays on its map's list until remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

abstract class MapObject {

	private final List<Object> map;

	MapObject(List<Object> map) {
		this.map = map;
		map.add(this);
	}

	public void remove() {
		map.remove(this);
	}
}
