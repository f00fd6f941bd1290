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
		
		// Adding 0.5 before the int cast rounds positive values to the nearest microdegree:
		// 38.9072 gives 38907200.5, then 38907200.
		int lat = (int)(1E6 * Double.parseDouble(latString) + 0.5);
	    int lon = (int)(1E6 * Double.parseDouble(lonString) + 0.5);
		
		return new GeoPoint(lat, lon);
	}
}
