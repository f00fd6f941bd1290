/*
 * Loads radar sites from the asset radar_sites.in, one site per line with the ID, latitude and
 * longitude separated by "|", and finds a site by its ID.
 */
package com.cysarix.www;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

public class WTZRadarSiteArrayList extends ArrayList<WTZRadarSite>
{
	private static final long serialVersionUID = -706746701369026444L;
	private static final String TAG = "WTZRadarSiteArrayList";
	
	public WTZRadarSiteArrayList(Activity activity)
	{
		super();
		
		WTZAssetString aString = new WTZAssetString(activity, "radar_sites.in");
		
		// use the string for scanner input
		Scanner lineScan = new Scanner(aString.getValue());
		
		while (lineScan.hasNextLine())
		{
			// Each line has its own try, so a short line or an unparsable number is printed and
			// skipped while later lines still load; fields after the third are ignored.
			try
			{
				Scanner fieldScan = new Scanner(lineScan.nextLine());
				// The bar is escaped because the delimiter is a regular expression, where a bare
				// "|" means alternation.
				fieldScan.useDelimiter("\\|");
				
				
				String siteID = null;
				double lat;
				double lng;
				
				if (fieldScan.hasNext())
				{
					siteID = fieldScan.next();
				}
				else
					throw new Exception("unexpected format: radar_sites.in");
				
				if (fieldScan.hasNext())
				{
					lat = Double.parseDouble(fieldScan.next());
				}
				else
					throw new Exception("unexpected format: radar_sites.in");
				
				if (fieldScan.hasNext())
				{
					lng = Double.parseDouble(fieldScan.next());
				}
				else
					throw new Exception("unexpected format: radar_sites.in");
				
				WTZRadarSite radarSite = new WTZRadarSite(siteID, lat, lng);
				
				add(radarSite);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first site whose ID equals the argument exactly, or null; IDs built here are
	 * upper-cased by WTZRadarSite, so a lower-case argument finds nothing.
	 */
	public WTZRadarSite getSiteByID(String siteID)
	{
		WTZRadarSite site = null;
		
		Iterator<WTZRadarSite> siteIterator = this.iterator();
		while (siteIterator.hasNext())
		{
			WTZRadarSite currSite = siteIterator.next();
			if (currSite.getSiteID().equals(siteID))
			{
				site = currSite;
				break;
			}
		}
		
		return site;
	}
}
