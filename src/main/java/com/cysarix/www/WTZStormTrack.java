/*
 * Parses one storm cell row of text into a list of string fields, addressed by the index
 * constants, and derives map positions from it. The constructor normalises the separators and
 * fills in fields the row leaves out. It then places the cell by its azimuth and range from the
 * radar site and projects where it will be after 15, 30, 45 and 60 minutes from its direction and
 * speed. Accessors return the raw fields or values parsed from them.
 */
package com.cysarix.www;

import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class WTZStormTrack
{
	/**
	 * Used for the projection speed, while KNOTS_TO_MPH is used for the reported speed.
	 */
	private static final double NAUTICAL_MILES_TO_MILES = 1.1507771555;
	private static final double KNOTS_TO_MPH = 1.15077;
	
	/**
	 * Positions in data after normalisation and after the placeholders added in initializeData.
	 */
	private static final int CELL_ID = 0;
	private static final int AZIMUTH = 1;
	private static final int RANGE = 2;
	private static final int TVS = 3;
	private static final int MESO = 4;
	private static final int PROB_SEVERE_HAIL = 5;
	private static final int PROB_HAIL = 6;
	private static final int MAX_HAIL_SIZE = 7;
	private static final int VIL = 8;
	private static final int MAX_DBZ = 9;
	private static final int HEIGHT_MAX_DBZ = 10;
	private static final int TOP_OF_CELL = 11;
	private static final int DIRECTION = 12;
	private static final int KNOTS = 13;
	
	// radius of the Earth
	private static final double EARTH_RADIUS_IN_NAUTICAL_MILES = 3441.0;
	
	private ArrayList<String> data;
	
	/**
	 * geoPoint00 is the current position; the other four are projections that stay null when the
	 * direction is NEW.
	 */
	private GeoPoint geoPoint00;
	private GeoPoint geoPoint15;
	private GeoPoint geoPoint30;
	private GeoPoint geoPoint45;
	private GeoPoint geoPoint60;
	
	private static final String TAG = "WTZStormTrack";
	
	private String input;
	
	
	public WTZStormTrack(String storm, WTZRadarSite site)
	{
		this.input = storm;
		
		// Data must be parsed first, because the positions read azimuth, range, direction and
		// speed from it.
		this.initializeData(storm);
		this.initializeGeoPoints(site);
	}
	
	private void initializeData(String storm)
	{
		data = new ArrayList<String>();
		
		String oldStr = storm;
		// Splits joined pairs, e.g. "215/34" becomes "215 34", giving two fields.
		String newStr = oldStr.replace("/", " ");
		String stormTrimmed = newStr.trim();
		newStr = stormTrimmed.replace("\t", " ");
		int numCharsBeforeReplace = newStr.length();
		// Doubles are collapsed repeatedly, so any run of spaces ends up as a single space.
		newStr = newStr.replace("  ", " ");
		// collapse runs of spaces until the length stops changing
		while (numCharsBeforeReplace > newStr.length())
		{
			numCharsBeforeReplace = newStr.length();
			newStr = newStr.replace("  ", " ");
		}
			
		// Joins a comparison sign to its number, e.g. "< 0.50" becomes "<0.50", so it stays one
		// field.
		int indexOfWord = newStr.indexOf("< ");
		while (indexOfWord != -1)
		{
			newStr = newStr.replace("< ", "<");
			indexOfWord = newStr.indexOf("< ");
		}
		
		indexOfWord = newStr.indexOf("> ");
		while (indexOfWord != -1)
		{
			newStr = newStr.replace("> ", ">");
			indexOfWord = newStr.indexOf("> ");
		}
		
		String[] fields = newStr.split(" ");
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = fields[i].trim();
			data.add(fields[i]);
		}
		
		// an unknown severe hail probability comes without the hail probability and size fields
		if (data.get(PROB_SEVERE_HAIL).equals("UNKNOWN"))
		{
			// The two placeholders shift the later fields up by two, so VIL and the fields after
			// it land on their constant indices.
			data.add(PROB_HAIL, "UNKNOWN");
			data.add(MAX_HAIL_SIZE, "UNKNOWN");
		}
		
		if (data.get(DIRECTION).equals("NEW"))
		{
			// A NEW cell has no speed field, so the placeholder keeps index KNOTS valid.
			data.add(KNOTS, "NEW");
		}
	}

	private void initializeGeoPoints(WTZRadarSite site)
	{
		geoPoint00 = getCurrentGeoPoint(site);
		geoPoint15 = getProjectedGeoPoint(15);
		geoPoint30 = getProjectedGeoPoint(30);
		geoPoint45 = getProjectedGeoPoint(45);
		geoPoint60 = getProjectedGeoPoint(60);
	}
	
	private GeoPoint getCurrentGeoPoint(WTZRadarSite site)
	{
		// Azimuth and range must be whole numbers, because parseInt throws on a decimal value.
		int azimuth = Integer.parseInt(data.get(AZIMUTH));
		int range = Integer.parseInt(data.get(RANGE));
				
		// first we calculate the delta in latitude
		double deltaLatitude = range * Math.cos((azimuth * Math.PI) / 180) / 60;	// range in nautical miles times the cosine of the azimuth
		double radarSiteLat = ((double)site.getGeoPoint().getLatitudeE6()) / 1000000;
		double latitude = radarSiteLat + deltaLatitude;
		
		// nautical miles per degree of longitude, from the circumference of the parallel at this latitude
		double radiusAtLat = EARTH_RADIUS_IN_NAUTICAL_MILES * Math.cos((latitude * Math.PI) / 180);
		double nautMilesPerLngDegree = (2 * Math.PI * radiusAtLat) / 360;
		
		double deltaLongitude = range * Math.sin((azimuth * Math.PI) / 180) / nautMilesPerLngDegree;	// range in nautical miles times the sin of the azimuth
		double radarSiteLng = ((double)site.getGeoPoint().getLongitudeE6()) / 1000000;
		// Example: azimuth 90 and range 60 from a site at latitude 35 give no change in latitude;
		// the parallel's radius is about 2818.7 nm, about 49.2 nm per degree, so the cell sits
		// about 1.22 degrees east.
		double longitude = radarSiteLng + deltaLongitude;
		
		// Truncated to whole microdegrees.
		GeoPoint geoPoint = new GeoPoint((int)(latitude * 1000000), (int)(longitude * 1000000));
		
		return geoPoint;
	}
	
	
	
	// input is in minutes
	private GeoPoint getProjectedGeoPoint(int timeStep)
	{
		GeoPoint geoPoint = null;
		
		if (data.get(DIRECTION).equals("NEW"))
		{
			// geoPoint remains null
		}
		else
		{
			int direction = Integer.parseInt(data.get(DIRECTION));
			int knots = Integer.parseInt(data.get(KNOTS));
			
			// Speed is truncated to whole miles per hour before it is used.
			int mph = (int) (knots * NAUTICAL_MILES_TO_MILES);
			
			double lat0 = ((double)geoPoint00.getLatitudeE6() / 1000000);
			// Uses 69.57 miles per degree of latitude and offsets along direction minus 180
			// degrees. Example: direction 270 at 20 knots gives 23 mph, so after 15 minutes the
			// latitude barely changes, and at latitude 35, with about 56.7 miles per degree of
			// longitude, the cell moves about 0.10 degrees east.
			double latProjected = lat0 + ((mph / 69.57) * (((double)timeStep) / 60) * Math.cos((direction - 180) * (Math.PI / 180)));
			
			// miles per degree of longitude at the projected latitude
			double earthRadiusInMiles = 3963; // radius of the Earth in miles
			double scaledRadius = earthRadiusInMiles * Math.cos((Math.PI / 180) * latProjected);
			double circumference = 2 * Math.PI * scaledRadius;
			double milesPerDegreeLng = circumference / 360;
			
			double lng0 = ((double)geoPoint00.getLongitudeE6() / 1000000);
			double lngProjected = lng0 + ((mph / milesPerDegreeLng) * (((double)timeStep) / 60) * Math.sin((direction - 180) * (Math.PI / 180)));
			
			geoPoint = new GeoPoint((int)(latProjected * 1000000), (int)(lngProjected * 1000000));
		}
		
		return geoPoint;
	}
	
	public boolean isEstablishedDirection()
	{
		return !data.get(DIRECTION).equals("NEW");
	}
	
	/**
	 * Converts the field's degrees straight to radians, e.g. 90 gives π/2; a NEW direction makes
	 * parseInt throw, so check isEstablishedDirection first.
	 */
	public double getDirectionInRadiansClockwiseFromSouth()
	{
		return (Integer.parseInt(data.get(DIRECTION)) / 180.) * Math.PI;
	}
	
	/**
	 * Adds 180 without wrapping, so 225 gives 405.
	 */
	public float getDegreesClockwiseFromNorth()
	{
		Log.d(TAG, "Direction: " + data.get(DIRECTION));
		Log.d(TAG, "Returning: " + (Float.parseFloat(data.get(DIRECTION)) + 180));
		
		return (Float.parseFloat(data.get(DIRECTION)) + 180);
	}
	
	/**
	 * Any value other than "NONE" counts.
	 */
	public boolean isTornadic()
	{
		return !data.get(TVS).equals("NONE");
	}
	
	public boolean isMesocyclonic()
	{
		return !data.get(MESO).equals("NONE");
	}
	
	/**
	 * Non-numeric values, including the UNKNOWN placeholder, give false, as does zero.
	 */
	public boolean isProbabilityOfHail()
	{
		boolean isPoH = false;
		try
		{
			double prob = Double.parseDouble(data.get(PROB_HAIL));
			
			if (prob > 0)
			{
				isPoH = true;
			}
			else
			{
				isPoH = false;
			}
		}
		catch (NumberFormatException e)
		{
			// non-numeric value: no hail probability
		}
		
		return isPoH;
	}
	
	/**
	 * Truncates, e.g. 20 knots is about 23.02 mph and gives 23; unlike getMPH it throws on a
	 * non-numeric speed such as NEW.
	 */
	public int getApproximateMPH()
	{
		double approxMPH;
		
		double knots = Double.parseDouble(data.get(KNOTS));
		approxMPH = knots * KNOTS_TO_MPH;
		
		return (int)approxMPH;	
	}
	
	public double getMPH()
	{
		// Stays 0 when the speed is not numeric.
		double mph = 0;
		try
		{
			double knots = Double.parseDouble(data.get(KNOTS));
			mph = knots * KNOTS_TO_MPH;
		}
		catch (NumberFormatException e)
		{
			// do nothing 
		}
		
		return mph;
	}
	
	
	public String getID()
	{
		return data.get(CELL_ID);
	}
	
	public String getTVS()
	{
		return data.get(TVS);
	}
	
	public String getMeso()
	{
		return data.get(MESO);
	}
	
	public String getHailProbability()
	{
		return data.get(PROB_HAIL);
	}
	
	public String getSevereHailProbability()
	{
		return data.get(PROB_SEVERE_HAIL);
	}
	
	public String getMaxHailSizeInInches()
	{
		return data.get(MAX_HAIL_SIZE);
	}
	
	public String getVIL()
	{
		return data.get(VIL);
	}
	
	public String getReflectivityInDBZ()
	{
		return data.get(MAX_DBZ);
	}
	
	/**
	 * The field is in thousands of feet, e.g. "5.5" gives "5500"; a non-numeric value gives
	 * "UNKNOWN".
	 */
	public String getMaxHeightInFeet()
	{
		String maxHeightString = "UNKNOWN";
		double maxHeightKFeet = Float.NaN;
		
		try
		{
			maxHeightKFeet = Double.parseDouble(data.get(HEIGHT_MAX_DBZ));
		}
		catch (NumberFormatException numberFormatException)
		{
			numberFormatException.printStackTrace();
			
			return maxHeightString;
		}
		
		int maxHeight = (int)(maxHeightKFeet * 1000);
		maxHeightString = "" + maxHeight;
		
		return maxHeightString;
	}
	
	/**
	 * Same conversion, applied to the cell-top field.
	 */
	public String getEchoTopsInFeet()
	{
		String echoTopString = "UNKNOWN";
		double echoTopsKFeet = Float.NaN;
		
		try
		{
			echoTopsKFeet = Double.parseDouble(data.get(TOP_OF_CELL));
		}
		catch (NumberFormatException numberFormatException)
		{
			numberFormatException.printStackTrace();
			
			return echoTopString;
		}
		
		int echoTops = (int)(echoTopsKFeet * 1000);
		echoTopString = "" + echoTops;
		
		return echoTopString;
	}

	public GeoPoint getGeoPoint00()
	{
		return geoPoint00;
	}

	public GeoPoint getGeoPoint15()
	{
		return geoPoint15;
	}

	public GeoPoint getGeoPoint30()
	{
		return geoPoint30;
	}

	public GeoPoint getGeoPoint45()
	{
		return geoPoint45;
	}

	public GeoPoint getGeoPoint60()
	{
		return geoPoint60;
	}
	
	/**
	 * Returns the row as passed in, before normalisation.
	 */
	public String toString()
	{
		return this.input;
	}
}
