/*
 * Shows the static help screen about precipitation on the map, opened from the help guide's first
 * row.
 */
package com.cysarix.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WTZHelpPrecipitationActivity extends Activity {

	public static final String TAG = "WTZHelpPrecipitation";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	Log.d(TAG, "onCreate()");
    	
    	super.onCreate(savedInstanceState); 
        
    	setContentView(R.layout.help_precip_view);
    	
    }
}
