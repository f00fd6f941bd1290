/*
 * Stand-in for BitmapDescriptor of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * the picture of a marker or ground overlay, a drawable resource or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable resource, or 0 for a bitmap. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap, or null for a drawable resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
