/*
 * Stand-in for Marker of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * a titled picture at a point on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker extends MapObject {

	private final MarkerOptions options;

	public Marker(List<Object> map, MarkerOptions options) {
		super(map);
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public float getRotation() {
		return options.getRotation();
	}
}
