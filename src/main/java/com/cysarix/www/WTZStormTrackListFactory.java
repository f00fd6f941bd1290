/*
 * Turns a radar site's storm-track text into a WTZStormTrackList stamped with the given time. Each
 * line between the first and second lines containing " STM ID" becomes one WTZStormTrack. Blank
 * lines and copies of the first line are skipped. Text with fewer than three lines yields an empty
 * list.
 */
package com.cysarix.www;

import android.util.Log;

public class WTZStormTrackListFactory {
	public static final String TAG = "WTZStormTrackListFactory";

	public static WTZStormTrackList getStormTrackList(String trackText, WTZRadarSite site, WTZTimeStamp timeStamp) {
		int numOccurrencesSTM_ID = 0;
		boolean lineIsValidStormTrack;
		WTZStormTrackList stml;
		
		stml = new WTZStormTrackList(timeStamp);
		String[] linesAry = trackText.split("\n");
		String header;
		if (linesAry.length >= 3) {
			header = linesAry[0];
			for (String line : linesAry) {
				lineIsValidStormTrack = false;
				// Only lines after the first " STM ID" line qualify; that line itself is checked
				// while the count is still 0, so it is excluded.
				if (numOccurrencesSTM_ID == 1) {
					lineIsValidStormTrack = true;
				}
				if (line.indexOf(" STM ID") != -1) {
					numOccurrencesSTM_ID++;
					// Reaching the second " STM ID" line ends the track block. From then on the
					// count is 2 or more, so no later line is added.
					if (numOccurrencesSTM_ID == 2) {
						lineIsValidStormTrack = false;
					}
				}
				if (line.trim().length() < 1) {
					lineIsValidStormTrack = false;
				}
				if (line.equals(header)) {
					lineIsValidStormTrack = false;					
					Log.d(TAG, "Ignored repeated header");
				} 
				if (lineIsValidStormTrack) {
					stml.add(new WTZStormTrack(line, site));
				}
			}
		}
		return stml;
	}
}
