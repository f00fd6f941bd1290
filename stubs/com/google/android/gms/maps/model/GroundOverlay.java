/*
 * Stand-in for GroundOverlay of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * a picture laid on the map inside its bounds.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay extends MapObject {

	private final GroundOverlayOptions options;

	public GroundOverlay(List<Object> map, GroundOverlayOptions options) {
		super(map);
		this.options = options;
	}

	public BitmapDescriptor getImage() {
		return options.getImage();
	}

	public LatLngBounds getBounds() {
		return options.getBounds();
	}

	public float getTransparency() {
		return options.getTransparency();
	}
}
