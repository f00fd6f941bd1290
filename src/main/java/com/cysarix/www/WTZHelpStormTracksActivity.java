/*
 * Shows the static help screen about storm tracks, which the help guide opens from its second row.
 */
package com.cysarix.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WTZHelpStormTracksActivity extends Activity {

	private static final String TAG = "WTZHelpStormTracks";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	Log.d(TAG, "onCreate()");
    	
    	super.onCreate(savedInstanceState); 
        
    	setContentView(R.layout.help_storm_tracks_view);
    	
    }
}
