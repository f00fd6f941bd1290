package com.cysarix.www;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The whole text of one of the app's assets; empty when the asset cannot be read.
 */
public class WTZAssetString {
	private static final String TAG = "WTZAssetString";

	private String value;

	public WTZAssetString(Activity activity, String name) {
		value = "";
		try {
			InputStream in = activity.getAssets().open(name);
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			if (scanner.hasNext()) {
				value = scanner.next();
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "Cannot read asset " + name + ": " + e);
		}
	}

	public String getValue() {
		return value;
	}
}
