package com.cysarix.www;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cysarix.www.WTAuthenticationResponseResult.WTAuthenticationResponseCode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the sign-in server whether the credentials are accepted: a GET of its login path with
 * their HTTP Basic authorization, made through WTZConnector and so through its server setting.
 * 200 is accepted, 401 refused and 403 an expired account; no answer, or any other, is a server
 * not responding.
 */
public class WTAuthenticationRequestor {
	private static final String TAG = "WTAuthenticationRequestor";

	private static final String AUTHENTICATION_URL = "https://www.radar-service.example/httpauth/login";

	/**
	 * Asks off the UI thread and hands the listener the answer on it.
	 */
	public void requestAuthentication(final WTCredentials credentials, final WTAuthenticationResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final WTAuthenticationResponseResult result = authenticate(credentials);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.receivedResponse(result);
					}
				});
			}
		}).start();
	}

	private WTAuthenticationResponseResult authenticate(WTCredentials credentials) {
		ConnectivityManager connMgr = (ConnectivityManager) credentials.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMgr.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return new WTAuthenticationResponseResult(WTAuthenticationResponseCode.CODE_AUTH_NO_CONNECTION, "No network connection");
		}
		try {
			HttpURLConnection c = WTZConnector.getConnection(new URL(AUTHENTICATION_URL), credentials);
			int status = c.getResponseCode();
			Log.d(TAG, "Sign-in server answered " + status);
			switch (status) {
				case HttpURLConnection.HTTP_OK:
					return new WTAuthenticationResponseResult(WTAuthenticationResponseCode.CODE_AUTH_OK, "Signed in");
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					return new WTAuthenticationResponseResult(WTAuthenticationResponseCode.CODE_AUTH_FAILED, "User name or password refused");
				case HttpURLConnection.HTTP_FORBIDDEN:
					return new WTAuthenticationResponseResult(WTAuthenticationResponseCode.CODE_AUTH_EXPIRED, "Account expired");
				default:
					return new WTAuthenticationResponseResult(WTAuthenticationResponseCode.CODE_AUTH_SERVER_NOT_RESPONDING, "Unexpected answer " + status);
			}
		} catch (IOException e) {
			return new WTAuthenticationResponseResult(WTAuthenticationResponseCode.CODE_AUTH_SERVER_NOT_RESPONDING, "No answer from the sign-in server: " + e);
		}
	}
}
