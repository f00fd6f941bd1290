/*
 * Stand-in for Overlay of the Google Maps v1 add-on, which no registry serves:
 * a layer that a MapView holds in its overlays list, draws and hands taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Handed a tap at the given point; true when this overlay took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
