package com.cysarix.www;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user name and password that the sign-in screen stored. The ones read or stored last are
 * those that WTZConnector signs the app's requests with.
 */
public class WTCredentials {
	private static final String TAG = "WTCredentials";

	private static final String PREFS_NAME = "credentials.xml";
	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";

	private static WTCredentials current;

	private final Context context;
	private String username;
	private String password;

	/**
	 * Reads the stored credentials; the user name is null before the first sign-in.
	 */
	public WTCredentials(Context context) {
		this.context = context.getApplicationContext();
		SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		username = prefs.getString(USERNAME_KEY, null);
		password = prefs.getString(PASSWORD_KEY, null);
		current = this;
	}

	public void store(String username, String password) {
		this.username = username;
		this.password = password;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(USERNAME_KEY, username);
		editor.putString(PASSWORD_KEY, password);
		editor.commit();
		current = this;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	Context getContext() {
		return context;
	}

	static WTCredentials getCurrent() {
		return current;
	}
}
