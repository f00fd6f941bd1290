/*
 * Parses one pipe-separated warning line into a WTZWarning. Fields are trimmed. The third field
 * gives the type, the second-to-last gives the ID, and the last holds comma-separated
 * latitude,longitude pairs. Null is returned for an empty line, a blank last field, a bad number,
 * an unpaired latitude, or a polygon with fewer than three points.
 */
package com.cysarix.www;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WTZWarningFactory {

private static final int TYPE_INDEX 	= 2;
private static final int ID_INDEX 		= 10;
private static final String TAG			= "WTZWarningFactory";

	public static WTZWarning getWarning( String warning ) {

		final String DELIM = "|";
		
		StringTokenizer st = new StringTokenizer( warning, DELIM );
		ArrayList<String> entries = new ArrayList<String>();

		while( st.hasMoreTokens() ) {
			String s = st.nextToken();
			s = s.trim();
			entries.add(s);
		}

		// check for trailing, bogus delimiter
		if ( entries.size() == 0 ) return null;
		// StringTokenizer never returns empty tokens, so an empty last entry can only come from a
		// field of spaces.
		if ( entries.get( entries.size() - 1 ).equals( "" ) )
			return null;

		// read polygon for this warning
		WTZGeoPoint p;
		WTZWarning w = null;

		try
		{
			// populate the polygon for the warning
			w = new WTZWarning();
			StringTokenizer stPolygons = new StringTokenizer( entries.get( entries.size() - 1 ), "," );
			while( stPolygons.hasMoreTokens() ) {
				// Degrees are scaled to microdegrees and truncated toward zero, so 35.5 becomes
				// 35500000.
				int lat = (int) ( Double.parseDouble(stPolygons.nextToken().trim()) * 1000000 );
				// An odd count of numbers leaves a latitude without its longitude, and the whole
				// warning is rejected.
				if ( !stPolygons.hasMoreTokens() ) return null;// sanity check
				int lon = (int) ( Double.parseDouble(stPolygons.nextToken().trim()) * 1000000 );
				p = new WTZGeoPoint(lat,lon);
				w.addPoint(p);
			}
		}
		catch( NumberFormatException e ) {
			return null;
		}

		// set the type of the warning
		String warningType = entries.get( TYPE_INDEX ).trim();
		if ( warningType.equals("FF")) {
			w.setType(WTZWarning.FLASH_FLOOD);
		} else if ( warningType.equals("SV") ) {
			w.setType(WTZWarning.SEVERE_T_S);
		} else if ( warningType.equals("TO") ) {
			w.setType(WTZWarning.TORNADO);
		} else {
			w.setType(WTZWarning.NON_SEVERE);
		}
		
		// The ID is the field just before the polygon field.
		w.setId( entries.get(entries.size()-2) );
		
		// Three points are the minimum for an enclosed area that contains can test.
		if ( w.getPoints().size() > 2 ) return w;

		return null;
	}
}
