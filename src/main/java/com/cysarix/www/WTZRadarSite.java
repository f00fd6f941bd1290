/*
 * Describes a radar site by an ID, upper-cased when constructed, and a position stored as a
 * GeoPoint in integer microdegrees. It converts that position back to a LatLng, measures the
 * distance to a Location, and compares sites by both ID and position.
 */
package com.cysarix.www;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

public class WTZRadarSite
{
	private static final String TAG = "WTZRadarSite";
	private String siteID;
	
	private GeoPoint geoPoint;
	
	public WTZRadarSite(String siteID, double lat, double lng)
	{
		this.siteID = siteID.toUpperCase();
		// Truncates toward zero, e.g. 35.1234567 becomes 35123456.
		int microLat = (int)(lat * 1000000);
		int microLng = (int)(lng * 1000000);
		this.geoPoint = new GeoPoint(microLat, microLng);
	}


	public String getSiteID()
	{
		return siteID;
	}


	/**
	 * Stores the ID as given, without the upper-casing the constructor applies.
	 */
	public void setSiteID(String siteID)
	{
		this.siteID = siteID;
	}
	
	public LatLng getLatLng()
	{
		float latFloat = ((float)geoPoint.getLatitudeE6()) / 1000000;
		float lngFloat = ((float)geoPoint.getLongitudeE6()) / 1000000;
		LatLng latLng = new LatLng(latFloat, lngFloat);
		
		return latLng;
	}

	public GeoPoint getGeoPoint()
	{
		return geoPoint;
	}

	@Override
	public String toString()
	{
		return "WTZRadarSite [siteID=" + siteID + ", geoPoint=" + geoPoint + "]";
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal sites always produce equal hashes.
		result = prime * result + ((geoPoint == null) ? 0 : geoPoint.hashCode());
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WTZRadarSite other = (WTZRadarSite) obj;
		if (geoPoint == null)
		{
			if (other.geoPoint != null)
				return false;
		} else if (!geoPoint.equals(other.geoPoint))
			return false;
		if (siteID == null)
		{
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		return true;
	}
	
	public float distanceTo(Location currentLocation)
	{
		Location radarLoc = new Location("PROVIDER: radar_sites.in");
		// Location.distanceTo returns metres; the provider string only labels the Location.
		radarLoc.setLatitude(geoPoint.getLatitudeE6() / 1E6);
		radarLoc.setLongitude(geoPoint.getLongitudeE6() / 1E6);
		
		return radarLoc.distanceTo(currentLocation);
	}
}
