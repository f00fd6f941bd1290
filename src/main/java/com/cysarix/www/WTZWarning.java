/*
 * A warning area held as a polygon of WTZGeoPoint vertices, with a type code, an ID and a text.
 * contains decides whether a map point lies inside the polygon with an even-odd ray-casting test
 * on microdegree coordinates.
 */
package com.cysarix.www;

import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class WTZWarning implements Serializable
{
	private static final String TAG = "WTZWarning";

	/**
	 * Type codes; WTZWarningFactory maps "SV", "FF" and "TO" to these, and anything else to
	 * NON_SEVERE.
	 */
	public static final int NON_SEVERE = 0;	
	public static final int SEVERE_T_S = 1; 
	public static final int FLASH_FLOOD= 2;
	public static final int TORNADO    = 3;

	private static final long serialVersionUID = -7902787754083743722L;

	private String id;
	private ArrayList<WTZGeoPoint> points = new ArrayList<WTZGeoPoint>();
	private int type;
	private String text = "";

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public ArrayList<WTZGeoPoint> getPoints() {
		return this.points;
	}
	
	public void addPoint( WTZGeoPoint p) {
		this.points.add(p);
	}

	public void setType( int t) {
		this.type = t;
	}

	public int getType() {
		return this.type;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * returns true if point is enclosed by polygon
	 */
	public boolean contains( GeoPoint point )
	{		
		Log.d(TAG, "contains()");
		int i = 0, j = 0, n;
		boolean c = false;
		if( points == null || points.size( ) == 0 )
			return c;
		n = points.size( );

		// Vertices are copied into plain int arrays of microdegrees, with longitude as x and
		// latitude as y.
		int [] verty = new int[n];
		int [] vertx = new int[n];

		for( i = 0; i < n ; i++ ) {
			vertx[i] = points.get(i).getLongitudeE6();
			verty[i] = points.get(i).getLatitudeE6();
		}

		float testx = point.getLongitudeE6( );
		float testy = point.getLatitudeE6( );

		// j trails i, so each pass tests the edge from vertex j to vertex i, and the first pass
		// closes the ring with the edge from n-1 to 0. An edge counts when it straddles the
		// point's latitude and crosses that latitude to the right of the point. Each crossing
		// flips c, so an odd count means inside; a point left of a square crosses two sides and
		// stays outside.
		for (i = 0, j = n-1; i < n; j = i++) {
			if ( ( (verty[i] > testy) != (verty[j] > testy) ) &&
					( testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i])
			)
				if( c == false )
					c = true;
				else
					c = false;
		}

		return c;  		  
	}
}
