/*
 * Holds one saved place: a map point in integer microdegrees plus city, state and an optional
 * nickname. It is built either from its parts or by parsing a "lat|lon|city|state" string, and a
 * failed parse leaves every field null, so callers check the getters for null before using the
 * object.
 */
package com.cysarix.www;

import android.util.Log;

import com.google.android.maps.GeoPoint;

public class WTZLocation{
	
	public static final String TAG = "WTZLocation";
	private GeoPoint geoPoint;
	private String city;
	private String state;
	private String nickname;
	
	public WTZLocation(GeoPoint geoPoint, String nickname, String city, String state){
		this.geoPoint = geoPoint;
	    this.nickname = nickname;
	    this.city = city;
	    this.state = state;
	}
	   
    /**
     * Reads text up to the first pipe as latitude, up to the second as longitude, up to the third
     * as city, and the rest as state. A null, empty or malformed string leaves all fields null
     * instead of throwing.
     */
    public WTZLocation(String itemString){
	    geoPoint = null;
	    city = null;
	    state = null;
        nickname = null;
        if(itemString == null || itemString.equals("")){
        	Log.d(TAG, "That. Just. Happened.");
        	return;
        }
        try{
            Log.d(TAG, "Parsing: " + itemString.substring(0,itemString.indexOf('|')) + " for lat");
            double lat = Double.parseDouble(itemString.substring(0,itemString.indexOf('|')));
            itemString = itemString.substring(itemString.indexOf('|') + 1);
            Log.d(TAG, "Parsing: " + itemString.substring(0,itemString.indexOf('|')) + " for lon");
            double lon = Double.parseDouble(itemString.substring(0,itemString.indexOf('|')));
            itemString = itemString.substring(itemString.indexOf('|') + 1);
            Log.d(TAG, "City string: " + itemString.substring(0,itemString.indexOf('|')));
            String cityString = itemString.substring(0,itemString.indexOf('|'));
            String stateString = itemString.substring(itemString.indexOf('|') + 1);
            Log.d(TAG, "State string: " + stateString);
            // Values within ±360 are taken as degrees and scaled, so 40.5 becomes 40500000. Larger
            // values are kept as microdegrees already, so a saved 40500000 is left alone.
            if(lat <= 360 && lat >= -360){
            	lat *= 1E6;
            }
            if(lon <= 360 && lon >= -360){
            	lon *= 1E6;
            }
    		// The cast truncates toward zero, so fractions of a microdegree are dropped.
    		geoPoint = new GeoPoint((int)lat, (int)lon);
    		
    		city = cityString;
    		state = stateString;
            nickname = null;
        }catch(java.lang.NumberFormatException e){
        	Log.d(TAG, "Unexpected string format detected.");
        	e.printStackTrace();
        }catch(StringIndexOutOfBoundsException e){
        	Log.d(TAG, "Unexpected string format detected.");
        	e.printStackTrace();
        }
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public String getCity() {
		return city;
	}
	
	public String getState() {
		return state;
	}
	
}
