/*
 * Builds the list of warnings from newline-separated feed text, one per non-blank line, via
 * WTZWarningFactory. It records when it was created, which WTZWarningsOverlay.isExpired uses to
 * judge how old the data is.
 */
package com.cysarix.www;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class WTZWarningsData
{
	private static final String TAG = "WTZWarningsData";

	private ArrayList<WTZWarning> warnings;
	private Date time;
	
	public ArrayList<WTZWarning> getWarnings() {
		return warnings;
	}

	public WTZWarningsData(String data)
	{
		time = new Date();
		Log.d(TAG, "WTZWarningsData: created " + time.toString());

		warnings = new ArrayList<WTZWarning>();

		Log.d(TAG, data);
		String [] lines = data.split("\n");
		for( int i = 0; i < lines.length; i++ ) {
			String line = lines[i];
			line = line.trim();
			if( line.length() > 0 ) {
				WTZWarning w = WTZWarningFactory.getWarning( line );
				// Fixed at false, so lines that parse as NON_SEVERE are dropped and only tornado,
				// severe thunderstorm and flash flood warnings are kept.
				boolean showingAll = false;
				if( w != null && w.getType() != WTZWarning.NON_SEVERE )
					warnings.add( w );
				else if ( w != null && showingAll)
					warnings.add(w);
			}
		}
	}
	
	public Date getCreateDate() {
		return time;
	}
}
