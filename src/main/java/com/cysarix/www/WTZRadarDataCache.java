/*
 * Caches at most one WTZRadarData: add clears the list before adding, so a new entry replaces any
 * earlier one, and get finds it by site ID.
 */
package com.cysarix.www;

import android.util.Log;

import java.util.ArrayList;

public class WTZRadarDataCache
{
	private ArrayList<WTZRadarData> rsiList;
	public static final int MAX_NUM_TO_CACHE = 1;
	public static final String TAG = "WTZRadarDataCache";
	
	public WTZRadarDataCache()
	{
		rsiList = new ArrayList<WTZRadarData>(MAX_NUM_TO_CACHE);
	}
	
	public void add(WTZRadarData rsi)
	{
		clear();
		rsiList.add(rsi);
		
		Log.d(TAG, "WTZRadarDataCache has " + rsiList.size() + " items");
	}
	
	/**
	 * Case-sensitive match on the site's ID; returns null when the cache is empty or holds a
	 * different site.
	 */
	public WTZRadarData get(String siteID)
	{
		WTZRadarData radarSiteImages = null;
		
		int index = 0;
		while (index < rsiList.size())
		{
			WTZRadarData currentRSI = rsiList.get(index);
			
			if (siteID.equals(currentRSI.getSite().getSiteID()))
			{
				radarSiteImages = currentRSI;
				break;
			}
			index++;
		}
		
		return radarSiteImages;
	}
	
	
	public void clear()
	{
		rsiList.clear();
	}
	
	public String toString()
	{
		String rval = "WTZRadarDataCache\n";
		
		rval += rsiList.toString();
		
		return rval;
	}
	
	private void trim()
	{
		while (rsiList.size() > MAX_NUM_TO_CACHE)
		{
			rsiList.remove(rsiList.size() - 1);
		}
	}
}
