package com.cysarix.www;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

/**
 * The user's preferences from res/xml/user_preferences.xml: map type, radar opacity and the number
 * of frames to animate, kept in the default shared preferences that WTZActivity applies when it
 * resumes.
 */
public class WTZUserPreferencesActivity extends PreferenceActivity {
	private static final String TAG = "WTZUserPreferencesActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.user_preferences);
	}
}
