/*
 * Keeps one radar site's animation frames as two parallel lists, bitmaps and timestamps, where the
 * same index pairs a frame with its time. It also holds a separate list of storm track lists and
 * the image's corner positions. Both lists are kept newest first as judged by isMoreRecentThan, so
 * index 0 is the most recent entry, and each is capped at MAX_NUM_ENTRIES by dropping from the old
 * end. addImage inserts or replaces by timestamp, getImage and hasImageFor find frames through the
 * timestamp's index, and getNextTimeStamp walks toward newer frames, wrapping to the oldest.
 */
package com.cysarix.www;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class WTZRadarData
{	
	public static final String TAG = "WTZRadarData";
	/**
	 * Cap shared by the frame lists and the storm track lists; entries past index 11 are dropped.
	 */
	public static final int MAX_NUM_ENTRIES = 12;
	/**
	 * images.get(i) is the frame for timeStamps.get(i); a slot may hold a null bitmap, which
	 * size() does not count.
	 */
	private ArrayList<Bitmap> images;
	private ArrayList<WTZTimeStamp> timeStamps;
	/**
	 * Ordered newest first like timeStamps but trimmed on its own, so it can hold timestamps that
	 * have no frame, and the reverse.
	 */
	private ArrayList<WTZStormTrackList> stormTrackLists;
	private WTZRadarSite site;
	
	private boolean isClearAirMode;
	private GeoPoint locLowerRight;
	private GeoPoint locUpperLeft;
	
	public WTZRadarData(WTZRadarSite site)
	{
		images = new ArrayList<Bitmap>();
		timeStamps = new ArrayList<WTZTimeStamp>();
		stormTrackLists = new ArrayList<WTZStormTrackList>();
		
		this.site = site;
		this.isClearAirMode = false;
		this.locUpperLeft = null;
		this.locLowerRight = null;
	}
	
	public WTZRadarSite getSite()
	{
		return this.site;
	}
	
	public WTZTimeStamp getMostRecentTimeStamp()
	{
		if (timeStamps.size() == 0)
		{
			return null;
		}
		
		return timeStamps.get(0);
	}
	
	/**
	 * Returns the entry one index lower, the next newer one, wrapping from index 0 to the last;
	 * with [t0, t1, t2] a call with t2 gives t1 and a call with t0 gives t2. An unknown timestamp
	 * gives null.
	 */
	public WTZTimeStamp getNextTimeStamp(WTZTimeStamp currentTimeStamp)
	{
		WTZTimeStamp rval = null;
		int index = timeStamps.indexOf(currentTimeStamp);
		
		if (index == -1)
		{
			rval = null;
		}
		else
		{
			index--;
			if (index == -1)
				index = timeStamps.size() - 1;
			
			rval = timeStamps.get(index);
		}
		
		return rval;
	}
	
	public Bitmap getMostRecentImage()
	{
		Bitmap mostRecentImage = null;
		
		if (images.size() >= 1)
		{
			mostRecentImage = images.get(0);
		}
		
		return mostRecentImage;
	}
	
	public void addImage(Bitmap i, WTZTimeStamp t)
	{
		// A null timestamp adds nothing.
		if (t != null)
		{
			int listIndex = timeStamps.indexOf(t);
			
			if (listIndex != -1)	// timeStamp found in list
			{
				// Removing the old bitmap first lets the new one take the same slot without
				// shifting the frames after it.
				if (listIndex < images.size())
				{
					images.remove(listIndex);
				}
				
				images.add(timeStamps.indexOf(t), i);
				trim(WTZRadarData.MAX_NUM_ENTRIES);
			}
			else	// timeStamp not found, insert at proper location
			{
				int index = 0;
				
				// Stops at the first entry t is more recent than, so t goes just before it; if
				// there is none, t is appended as the oldest.
				while (index < timeStamps.size() && !t.isMoreRecentThan(timeStamps.get(index)))
				{
					index++;
				}
				
				images.add(index, i);
				timeStamps.add(index, t);
				
				trim(WTZRadarData.MAX_NUM_ENTRIES);
			}
		}
	}
	
	public void addStormTrackList(WTZStormTrackList list)
	{
		int index = 0;
		boolean isDuplicate = false;
		// Same newest-first insertion as addImage, except that an equal timestamp is ignored
		// instead of replacing the existing list.
		while (index < stormTrackLists.size())
		{
			WTZTimeStamp listTimeStamp = stormTrackLists.get(index).getTimeStamp();
			
			if (list.getTimeStamp().isMoreRecentThan(listTimeStamp))
			{
				break;
			}
			else if (list.getTimeStamp().equals(listTimeStamp))
			{
				isDuplicate = true;
				break;
			}
			
			index++;
		}
		
		if (!isDuplicate)
		{
			stormTrackLists.add(index, list);
			
			Log.d(TAG, "Added stormTrackList for " + list.getTimeStamp());
			
			// Index MAX_NUM_ENTRIES holds the oldest surplus list, e.g. with 13 lists the one at
			// index 12 is removed.
			while (stormTrackLists.size() > MAX_NUM_ENTRIES)
			{
				WTZStormTrackList deletedStormTrackList = stormTrackLists.remove(MAX_NUM_ENTRIES);
				
				Log.d(TAG, "Removed stormTrackList for " + deletedStormTrackList.getTimeStamp());
			}
		}
		else
		{
			Log.d(TAG, "Ignoring duplicate WTZStormTrackList element");
		}
	}
	
	public boolean hasImageFor(WTZTimeStamp ts)
	{
		boolean result = false;
		
		if (timeStamps.contains(ts))
		{
			Bitmap image = getImage(ts);
			
			if (image != null)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	public Bitmap getImage(WTZTimeStamp t)
	{
		Bitmap img = null;
		int indexOfMatchingTimeStamp = timeStamps.indexOf(t);
		
		if (indexOfMatchingTimeStamp != -1)
		{
			img = images.get(indexOfMatchingTimeStamp);
		}
		
		return img;
	}
	
	public WTZStormTrackList getStormTrackList(WTZTimeStamp t)
	{
		WTZStormTrackList stl = null;
		
		for (int i = 0; i < stormTrackLists.size(); i++)
		{
			WTZTimeStamp candidateTimeStamp = stormTrackLists.get(i).getTimeStamp();
			if (t.equals(candidateTimeStamp))
			{
				stl = stormTrackLists.get(i);
				break;
			}
		}
		
		return stl;
	}
	
	/**
	 * Removes at cutoffIndex from both lists in step so they stay paired; with 14 frames and a
	 * cutoff of 12, indices 12 and 13 are dropped and the newest 12 remain.
	 */
	public void trim(int cutoffIndex)
	{
		while (images.size() > cutoffIndex)
		{
			images.remove(cutoffIndex);
			timeStamps.remove(cutoffIndex);
		}
	}
	
	/**
	 * Counts only slots with a non-null bitmap, so the result can be below the number of
	 * timestamps.
	 */
	public int size()
	{
		if (timeStamps.size() != images.size())
		{
			Log.wtf(TAG, "Parallel list size-mismatch");
		}
		
		int numEntries = 0;
		for (int i = 0; i < images.size(); i++)
		{
			if (images.get(i) != null)
			{
				numEntries++;
			}
		}
		
		Log.d(TAG, "size() returning " + numEntries);
		
		return numEntries;
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made by the caller alter the ordering this
	 * class relies on.
	 */
	public ArrayList<WTZTimeStamp> getTimeStamps()
	{
		return this.timeStamps;
	}
	
	public boolean isClearAirMode()
	{
		return this.isClearAirMode;
	}
	public void setClearAirMode(boolean b)
	{
		this.isClearAirMode = b;
	}

	public GeoPoint getLocUpperLeft()
	{
		return locUpperLeft;
	}

	public void setLocUpperLeft(GeoPoint locUpperLeft)
	{
		this.locUpperLeft = locUpperLeft;
	}

	public GeoPoint getLocLowerRight()
	{
		return locLowerRight;
	}

	public void setLocLowerRight(GeoPoint locLowerRight)
	{
		this.locLowerRight = locLowerRight;
	}
}
