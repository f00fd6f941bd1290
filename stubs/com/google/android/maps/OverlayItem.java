/*
 * Stand-in for OverlayItem of the Google Maps v1 add-on, which no registry serves:
 * a titled point that an ItemizedOverlay shows with a marker picture.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The item's own marker, or null where it shows the overlay's default one. */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
