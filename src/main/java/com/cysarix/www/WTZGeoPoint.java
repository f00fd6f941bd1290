package com.cysarix.www;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

/**
 * Serializable GeoPoint, so a point can be written out with Java serialization.
 */
public class WTZGeoPoint extends GeoPoint implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized points readable while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = -3662562316735442630L;

	public WTZGeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
	
	/**
	 * GeoPoint is not serializable and has no no-arg constructor, so the point is written as its
	 * two coordinates and read back through the constructor.
	 */
	private Object writeReplace() {
		return new SerializedPoint(getLatitudeE6(), getLongitudeE6());
	}

	private static class SerializedPoint implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int latitudeE6;
		private final int longitudeE6;

		SerializedPoint(int latitudeE6, int longitudeE6) {
			this.latitudeE6 = latitudeE6;
			this.longitudeE6 = longitudeE6;
		}

		private Object readResolve() {
			return new WTZGeoPoint(latitudeE6, longitudeE6);
		}
	}
}
