/*
 * Stand-in for Projection of the Google Maps v1 add-on, which no registry serves:
 * converts between points and the pixels of a map view centred on a point at a zoom level
 * (Web Mercator, 256 pixels a tile at zoom 0). The com.google.android.gms.maps stand-in uses it too.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final double worldSize;
	private final double left;
	private final double top;

	public Projection(double centerLatitude, double centerLongitude, double zoom, int width, int height) {
		worldSize = 256 * Math.pow(2, zoom);
		left = x(centerLongitude) - width / 2.0;
		top = y(centerLatitude) - height / 2.0;
	}

	private double x(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toPixels(double latitude, double longitude) {
		return new Point((int) Math.round(x(longitude) - left), (int) Math.round(y(latitude) - top));
	}

	public Point toPixels(GeoPoint in, Point out) {
		Point p = toPixels(in.getLatitudeE6() / 1E6, in.getLongitudeE6() / 1E6);
		if (out == null) {
			return p;
		}
		out.set(p.x, p.y);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double longitude = (x + left) / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + top) / worldSize))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
