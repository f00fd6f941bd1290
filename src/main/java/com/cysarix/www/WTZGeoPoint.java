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
	
}
