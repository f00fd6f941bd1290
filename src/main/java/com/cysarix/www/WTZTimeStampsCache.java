/*
 * Caches up to five arrays of time stamps keyed by site ID, kept in two parallel lists whose
 * entries match by index. Adding replaces any entry for the same site and evicts the oldest
 * entries. A lookup discards an entry whose first stamp is no longer recent.
 */
package com.cysarix.www;

import java.util.ArrayList;

public class WTZTimeStampsCache {
	public static final String TAG = "WTZTimeStampsCache";
	public static final int MAX_NUM_TO_CACHE = 5;
	private ArrayList<WTZTimeStamp[]> timeStampArrays;
	private ArrayList<String> siteIDs;
	
	public WTZTimeStampsCache() {
		this.timeStampArrays = new ArrayList<WTZTimeStamp[]>(MAX_NUM_TO_CACHE);
		this.siteIDs = new ArrayList<String>(MAX_NUM_TO_CACHE);
	}
	public void add(WTZTimeStamp[] timeAry, String siteID) {
		this.delete(siteID);  // remove any that might already exist
		// New entries are appended, so index 0 is always the oldest; removing it frees room before
		// the append.
		while (timeStampArrays.size() >= MAX_NUM_TO_CACHE) {
			this.delete(0);
		}
		timeStampArrays.add(timeAry);
		// Stores the site ID at the position the array landed in, keeping both lists aligned.
		siteIDs.add(timeStampArrays.indexOf(timeAry), siteID);
	}
	
	public WTZTimeStamp[] get(String siteID) {
		int idx = siteIDs.indexOf(siteID);
		WTZTimeStamp[] result;
		
		if (idx == -1) {
			result = null;
		} else {
			result = timeStampArrays.get(idx);
			// Freshness is judged only by the first stamp. A stale entry is removed so that
			// callers refetch.
			if (result[0].isRecent()) {
				// do nothing
			} else {
				this.delete(siteID);
				result = null;
			}
		}
		return result;
	}
	
	public void delete(String s) {
		int idx = siteIDs.indexOf(s);
		if (idx != -1) {
			this.delete(idx);
		}
	}
	
	/**
	 * Both lists must shrink together, or later IDs would map to the wrong arrays.
	 */
	private void delete(int idx) {
		timeStampArrays.remove(idx);
		siteIDs.remove(idx);			
	}
	public void clear() {
		timeStampArrays.clear();
		siteIDs.clear();
	}
	
	@Override
	public String toString() {
		return "WTZTimeStampsCache" + "toString() Stub";
	}
	
	

}
