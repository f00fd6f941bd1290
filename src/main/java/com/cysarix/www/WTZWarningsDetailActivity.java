/*
 * Screen that shows the full text of the warnings at a selected location. onCreate shows a
 * progress dialog the user cannot cancel and starts a background task. The task reads NUM_WARNINGS
 * and the ID0, ID1, … extras, fetches each warning's text over HTTP, and joins the results with
 * separator banners. onPostExecute runs on the UI thread, puts the text or an error string in the
 * scrolling view, and closes the dialog. A button handler passes the LAT/LON extras on to the
 * forecast screen.
 */
package com.cysarix.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WTZWarningsDetailActivity extends Activity {
	private static final String TAG = "WTZWarningsDetailActivity";

	private TextView textView;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warnings_detail_view);

		textView = findViewById(R.id.warningDetailTextView);
		textView.setMovementMethod(new ScrollingMovementMethod());

		// The dialog cannot be cancelled by the user and is dismissed in processResult once the
		// task finishes, or in onDestroy if the screen goes first.
		showProgressDialog("Loading warnings...");

		WTZGetWarningsDetailTask warningDetailUpdateTask = new WTZGetWarningsDetailTask();
		// The parameter is ignored by doInBackground.
		warningDetailUpdateTask.execute( "" );

	}

	@Override
	public void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	public void goToForecastAction(View view) {

		// Relies on the launching intent having extras with LAT and LON; getDouble gives 0.0 for a
		// missing key.
		Bundle extras = getIntent().getExtras();
		Intent myIntent = new Intent(this, WTZForecastActivity.class);
		myIntent.putExtra("LAT", extras.getDouble("LAT"));
		myIntent.putExtra("LON", extras.getDouble("LON"));
		startActivity(myIntent);
	}

	private class WTZGetWarningsDetailTask extends AsyncTask<String, Integer, String> {

		public static final String TAG = "WTZGetWarningsDetailTask";

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG,"doInBackground() BEGIN");
			String w = "";
			String id;
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing key yields 0, so no fetch runs and the result stays empty.
				int numW = extras.getInt("NUM_WARNINGS");
				if (numW > 1) {
					w  = "--------------------------------------\n";
					w += "NOTE: There are " + numW + " warnings \n";
					w += "for the selected location         \n";
					w += "--------------------------------------\n\n";
				}
				for (int i=0; i<numW; i++) {
					if (numW > 1) {
						w += "-------------------\n";
						w += "Warning " + (i+1) + "\n";
						w += "-------------------\n"; 
					}
					// Keys are numbered from zero: ID0, ID1, and so on.
					id = extras.getString("ID"+i);
					w += fetchWarningDetail(id) + "\n";
					// The scroll banner goes only between warnings, not after the last one.
					if (numW>1 && i < (numW-1)) {
						w += "----------------------------------------\n";
						w += "Scroll down for next warning \n";
						w += "----------------------------------------\n\n\n\n\n";
					}
				}
			}
			return w;
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			Log.i(TAG, "onProgressUpdate(" + progress[0] + ")");
		}

		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			processResult(result);
		}  
	};

	/**
	 * Builds the text URL from the warning ID and downloads it through an authorized connection.
	 * Any failure leaves an empty string.
	 */
	private String fetchWarningDetail(String id) {
		String detail = "";
		String urlStr = "https://app.example/apphub/text_" + id + "?compress=0";
		Log.d(TAG, "Retrieving warning detail from: " + urlStr);
		try {
			URL url = new URL(urlStr);
			HttpURLConnection c = WTZConnector.getConnectionWithAuthorization(url);
			detail = retrieveTextViaConnection(c);
		} catch (MalformedURLException e) {
			// Only URL construction errors reach here; read errors are handled in
			// retrieveTextViaConnection.
			e.printStackTrace();
		}
		Log.d(TAG, "fetch returning " + detail);
		return detail;
	}

	/**
	 * Reads the whole response line by line, adding back a newline after each line. On an
	 * IOException it returns whatever was read so far.
	 */
	private String retrieveTextViaConnection(HttpURLConnection con) {
		BufferedReader in;
		String inputLine;
		String text;

		text = "";
		try {
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((inputLine = in.readLine()) != null) {
				text += inputLine + "\n";
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			con.disconnect();
		}
		return text;
	}	


	private void processResult(String result) {

		// The error text appears only when nothing was requested. Each fetched warning adds at
		// least a newline, even when its fetch fails.
		if(result.length() == 0) {
			textView.setText(R.string.warning_error);
		} else {
			textView.setText(result);
		}
		// Must come after the view update so the dialog closes once the result is shown.
		dismissProgressDialog();
	}
	
	private void showProgressDialog(String message) {
		// Skips a finishing activity, where showing a dialog is not allowed, and avoids stacking a
		// second dialog over one already showing.
		if (!this.isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
			// The final true makes the dialog indeterminate, since no progress is reported.
			progressDialog = ProgressDialog.show(this, "",  message, true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// processResult and onDestroy may both call this; the check makes the second call do
		// nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
