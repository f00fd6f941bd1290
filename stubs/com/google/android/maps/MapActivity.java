/*
 * Stand-in for MapActivity of the Google Maps v1 add-on, which no registry serves:
 * the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the map shows route information; the add-on asks it of every map activity. */
	protected abstract boolean isRouteDisplayed();
}
