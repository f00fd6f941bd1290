/*
 * Stand-in for MarkerOptions of the Google Maps Android API (com.google.android.gms.maps), whose map
 * is drawn by the Google Play services app that a Robolectric phone lacks:
 * what a new marker shows.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String title;
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotation;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Where the icon sits on the position; the stand-in draws no icon. */
	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		this.rotation = rotation;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getRotation() {
		return rotation;
	}
}
