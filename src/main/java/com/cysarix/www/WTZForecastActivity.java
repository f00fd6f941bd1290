/*
 * Fetches a forecast off the UI thread and shows it in a scrolling text view. onCreate puts up a
 * progress dialog that cannot be cancelled and starts the task. The task's background step reads
 * the whole response through WTZConnector with the stored credentials. Its result step, back on
 * the UI thread, shows the text or an error string and takes the dialog down. The dialog field is
 * shared by that step and onDestroy, and each dismisses it only while it shows.
 */
package com.cysarix.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows the current conditions and forecast for the point in extras LAT and LON (degrees), from
 * the forecast service that also finds the saved locations.
 */
public class WTZForecastActivity extends Activity {
	private static final String TAG = "WTZForecastActivity";

	private TextView textView;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forecast_view);

		textView = findViewById(R.id.forecastTextView);
		textView.setMovementMethod(new ScrollingMovementMethod());

		progressDialog = ProgressDialog.show(this, "", "Loading forecast...", true);
		progressDialog.setCancelable(false);

		WTZGetForecastTask forecastTask = new WTZGetForecastTask();
		// A missing LAT or LON extra reads as 0, so the request then asks for that coordinate.
		forecastTask.execute(getIntent().getDoubleExtra("LAT", 0), getIntent().getDoubleExtra("LON", 0));
	}

	@Override
	public void onDestroy() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private class WTZGetForecastTask extends AsyncTask<Double, Integer, String> {

		public static final String TAG = "WTZGetForecastTask";

		/**
		 * Returns the forecast text, or an empty string when none came.
		 */
		@Override
		protected String doInBackground(Double... point) {
			Log.i(TAG, "doInBackground() BEGIN");
			String text = "";
			// The doubles go into the query by string concatenation: lat 35.5 and lon -97.25 give
			// &lat=35.5&lon=-97.25. WTZConnector may swap the scheme and host for its server
			// setting, but it keeps this path and query.
			String urlStr = "https://www.radar-service.example/httpauth/forecast?method=getforecast"
					+ "&lat=" + point[0] + "&lon=" + point[1];
			HttpURLConnection c = null;
			try {
				c = WTZConnector.getConnectionWithAuthorization(new URL(urlStr));
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				String line;
				while ((line = in.readLine()) != null) {
					// Each line gets back the newline that readLine strips.
					text += line + "\n";
				}
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			} finally {
				if (c != null) {
					c.disconnect();
				}
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failure in the background step leaves the text empty, so an empty result is taken
			// as no forecast.
			if (result.length() == 0) {
				textView.setText(R.string.forecast_error);
			} else {
				textView.setText(result);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
