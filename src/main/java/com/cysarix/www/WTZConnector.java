package com.cysarix.www;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the app's HTTP connections, with the HTTP Basic authorization of the stored credentials
 * when there are any. The system property wtz.server (for example http://127.0.0.1:8080) sends
 * every request to that server with the same path and query; unset, the URL is used as written.
 */
public class WTZConnector {
	private static final String TAG = "WTZConnector";

	public static final String SERVER_PROPERTY = "wtz.server";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Returns null only when no connection can be made for the URL.
	 */
	public static HttpURLConnection getConnectionWithAuthorization(URL url) {
		return getConnection(url, WTCredentials.getCurrent());
	}

	static HttpURLConnection getConnection(URL url, WTCredentials credentials) {
		HttpURLConnection connection = null;
		try {
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null && server.length() > 0) {
				url = new URL(server + url.getFile());
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (credentials != null && credentials.getUsername() != null) {
				String userAndPassword = credentials.getUsername() + ":" + credentials.getPassword();
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(userAndPassword.getBytes("UTF-8"), Base64.NO_WRAP));
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot open " + url + ": " + e);
		}
		return connection;
	}
}
