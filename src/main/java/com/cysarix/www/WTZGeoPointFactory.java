package com.cysarix.www;

import com.google.android.maps.GeoPoint;

public class WTZGeoPointFactory {
	
	public static final String TAG = "WTZGeoPointFactory";
	
	/**
	 * Parses "lat,lon" in decimal degrees into microdegrees. Input with no comma makes substring
	 * throw.
	 */
	public static GeoPoint parseString(String coordinates){
		
		// expects "lat,lon"
		
		String latString = coordinates.substring(0,coordinates.indexOf(','));
		
		String lonString = coordinates.substring(coordinates.indexOf(',') + 1);
		
		// Math.round rounds to the nearest microdegree on both sides of zero: 38.9072 gives
		// 38907200, -97.2780004 gives -97278000.
		int lat = (int)Math.round(1E6 * Double.parseDouble(latString));
	    int lon = (int)Math.round(1E6 * Double.parseDouble(lonString));
		
		return new GeoPoint(lat, lon);
	}
}
