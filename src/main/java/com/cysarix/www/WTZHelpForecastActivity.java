/*
 * Shows the static help screen about current conditions and the forecast, opened from the help
 * guide's fourth row.
 */
package com.cysarix.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WTZHelpForecastActivity extends Activity {

private static final String TAG = "WTZHelpForecastActivity";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	Log.d(TAG, "onCreate()");
    	
    	super.onCreate(savedInstanceState); 
        
    	setContentView(R.layout.help_forecast_view);
    	
    }
	
}
