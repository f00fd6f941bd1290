/*
 * Stand-in for Polygon of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * an outlined, filled area on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon extends MapObject {

	private final PolygonOptions options;

	public Polygon(List<Object> map, PolygonOptions options) {
		super(map);
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public int getStrokeColor() {
		return options.getStrokeColor();
	}

	public int getFillColor() {
		return options.getFillColor();
	}
}
