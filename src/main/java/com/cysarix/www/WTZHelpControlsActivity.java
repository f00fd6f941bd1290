/*
 * Shows the static help screen about the map controls, which the help guide list opens from its
 * last row.
 */
package com.cysarix.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WTZHelpControlsActivity extends Activity {
	
	private static final String TAG = "WTZHelpControlsActivity";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	Log.d(TAG, "onCreate()");
    	
    	super.onCreate(savedInstanceState); 
        
    	setContentView(R.layout.help_controls_view);
    	
    }
}
