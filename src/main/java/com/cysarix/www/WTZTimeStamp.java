/*
 * Wraps a 13-character GMT stamp of the form yyyymmdd.hhmm. A stamp that fails to parse is stored
 * as a null value. The stamp converts to a GregorianCalendar to measure its age against the
 * current GMT time. At construction it records how old the stamp was, so isRecent can also accept
 * data that was fetched only moments ago. Comparison and equality work on the raw string; the
 * fixed-width digit layout makes string order match time order.
 */
package com.cysarix.www;

import android.util.Log;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class WTZTimeStamp implements Comparable<WTZTimeStamp> {
	public static final String TAG = "WTZTimeStamp";
	private String value;
	/**
	 * Age limit in minutes below which isRecent is true on age alone.
	 */
	public static final int NUM_MINUTES_RECENT = 6;
	/**
	 * Age in seconds captured once in the constructor; isRecent uses it to measure how long ago
	 * this object was built.
	 */
	private int secondsOldAtRetrieval;

	
	public WTZTimeStamp(String timeString) {
		value = timeString;
		try {
			// Wrong length and unparsable digits both end in the same null value, so later calls
			// must handle value == null.
			if (value.length() != 13) throw new MalformedTimeStampException();
			this.asGregorianCalendar();  // Just test, for exception
		} 
		catch (MalformedTimeStampException e) {
			Log.wtf(TAG, "MalformedTimeStampException: Date will be set to null");
			value = null;
		}
		catch (NumberFormatException e) {
			Log.wtf(TAG, "NumberFormatException: Date will be set to null");
			value = null;
		}
		catch (Exception e) {
			Log.wtf(TAG, "Unanticipated exception: Date will be set to null");
			value = null;
		}
		// Runs even after a failed parse, in which case getSecondsOld yields 0.
		secondsOldAtRetrieval = getSecondsOld();
	}
	
	public String getValue() { return value; }
	
	
    /**
     * Thrown when a time stamp string is not 13 characters long.
     * The expected format, in GMT, is:
     * yyyymmdd.hhmm
     *
     *    where
     *   
     *   	yyyy       --> year
     *   	mm         --> month of year (starting with 01)
     *   	dd         --> day of month (starting with 01)
     *   	hh         --> hour
     *   	mm         --> minutes (00 to 59)
     *   	.          --> separator, skipped when parsing
     */
    
    private class MalformedTimeStampException extends Exception {
		private static final long serialVersionUID = -3164325066352548637L;
	};

    
	
	/**
	 * True if the stamp is under 6 minutes old, or if fewer than 20 seconds have passed since
	 * construction. Example: a stamp that is 600 s old when built is still recent 15 s later (615
	 * - 600 = 15), but not at 620 s, because 10 minutes is not under 6.
	 */
	public boolean isRecent() {
		boolean r;
		
		if (this.value == null) {
			r = false;
		} 
		else {
			int secondsOld = this.getSecondsOld();
			int minutesOld = this.getMinutesOld();
			r = ( (minutesOld < NUM_MINUTES_RECENT) ||
					(secondsOld-this.secondsOldAtRetrieval < 20)); 
			Log.d(TAG, "isRecent() returning " + r + ". Time stamp is " + minutesOld + " minutes old, and was downloaded " + (secondsOld-this.secondsOldAtRetrieval) + " seconds ago."); 
		}
		return r;
	}
	
	public int getMinutesOld() {
		// Integer division truncates, so 359 seconds counts as 5 minutes.
		return this.getSecondsOld() / 60;
	}
	
	/**
	 * Milliseconds between now and the stamp, both taken in GMT, cut to whole seconds. A null
	 * stamp reports 0 rather than failing.
	 */
	public int getSecondsOld() {
		int r;
		
		r = 0;
		GregorianCalendar gStamp;
		gStamp = this.asGregorianCalendar();
		if (gStamp != null) {
			long tStamp = gStamp.getTimeInMillis(); 
			SimpleTimeZone tz = new SimpleTimeZone(0, "GMT");
			GregorianCalendar gNow = new GregorianCalendar(tz); // GMT
			long tNow  = gNow.getTimeInMillis();
			long diffInMs = tNow-tStamp;
			r = (int)(diffInMs / 1000);
		}
		return r;
	}
	
	public int getSecondsOldAtRetrieval() { return this.secondsOldAtRetrieval; }
	
	/**
	 * Reads fixed positions: year at 0-3, month at 4-5, day at 6-7, the separator at 8 skipped,
	 * hour at 9-10 and minutes at 11-12. clear() zeroes seconds and milliseconds so that ages come
	 * out in whole minutes.
	 */
	public GregorianCalendar asGregorianCalendar() {
		if (this.value == null) {
			return null;
		}
		String s = this.value;
		int YYYY = Integer.parseInt(s.substring(0,4));
		s = s.substring(4);	     
		int MM = Integer.parseInt(s.substring(0,2));
		s = s.substring(2); // Remove MM
		int DD = Integer.parseInt(s.substring(0,2));
		s = s.substring(3); // Remove DD and .
		
		int HH = Integer.parseInt(s.substring(0,2));
		s = s.substring(2); // Remove HH
		int MM2 = Integer.parseInt(s.substring(0, 2));
				
		GregorianCalendar gNow = new GregorianCalendar(new SimpleTimeZone(0, "GMT"));
		gNow.clear();
		gNow.set(GregorianCalendar.YEAR, YYYY);
		// Calendar months are zero-based, so "01" becomes 0.
		gNow.set(GregorianCalendar.MONTH, MM-1); // Month starts with 0
		gNow.set(GregorianCalendar.DATE, DD);
		gNow.set(GregorianCalendar.HOUR, HH);
		gNow.set(GregorianCalendar.MINUTE, MM2);

		return gNow;
	}
	
	public boolean isMoreRecentThan(WTZTimeStamp that) {
		return this.compareTo(that) > 0; 
	}
	@Override
	public int compareTo(WTZTimeStamp that) {
		// A malformed stamp, whose value is null, sorts before every other one
		if (this.value == null || that.value == null) {
			return (this.value == null ? 0 : 1) - (that.value == null ? 0 : 1);
		}
		// Both strings are equal-width digits, so lexical order is chronological.
		return this.value.compareTo(that.value);
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (!(anObject instanceof WTZTimeStamp)) {
			return false;
		}
		WTZTimeStamp that = (WTZTimeStamp) anObject;
		return (this.value == null ? that.value == null : this.value.equals(that.value));
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only value, to stay consistent with equals.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		// Returns null for a malformed stamp.
		return value;
	}
}
