/*
 * Lists the user's saved places, adds new ones through a web lookup by ZIP code or by city and
 * state, and opens radar or forecast for the chosen place. The locations list is shared by the
 * adapter, persistence and the lookup result. It is reloaded from shared preferences in onCreate
 * and onStart, and written back in onStop and after each successful add. A lookup runs on a worker
 * thread in WTZGetLocationTask, then processResult on the UI thread parses the reply into a
 * WTZLocation. The tapped item is kept in selectedLocation for the menu callbacks that run later.
 */
package com.cysarix.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class WTZLocationsListActivity extends Activity {
	
	public static final String TAG = "WTZLocationsActivity";
	
	/**
	 * These values are positions in the items array built in displayMenu, so the array order must
	 * match them.
	 */
	public static final int GO_TO_RADAR_ITEM = 0;
	public static final int GO_TO_FORECAST_ITEM = 1;
	public static final int DELETE_ITEM = 2;
	
	/**
	 * The adapter wraps this same list, so clear, add and adapter remove all act on one
	 * collection.
	 */
	private ArrayList<WTZLocation> locations;
	/**
	 * Set on each tap and read later by the menu callbacks. It keeps the last tapped item.
	 */
	private WTZLocation selectedLocation;
    private WTZLocationsListAdapter listAdapter;
    private ListView listView;
	/**
	 * Holds only the most recently shown dialog. It is null until one is shown, which
	 * dismissProgressDialog checks.
	 */
	private ProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        
   		// The list must exist before restoreLocationData fills it and before the adapter wraps it.
   		locations  = new ArrayList<WTZLocation>();
		selectedLocation = null;
		restoreLocationData();
		      
        listAdapter = new WTZLocationsListAdapter(locations);
    	setContentView(R.layout.locations_view);
		listView = findViewById(R.id.locationsList);
		listView.setAdapter(listAdapter);
		listView.setClickable(true);
		// Show the options menu for the tapped location
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
		    {
		    	try{
		    		Log.d(TAG, "Clicked " + position);
		    		// Any exception here, such as a position past the end of the list, is
		    		// swallowed, and no menu is shown.
		    		selectedLocation = locations.get(position);
		    		displayMenu(selectedLocation);
		    		
		    	}catch(Exception e){
		    		System.out.println("Nope.");
		    	}
		    }
		});  	
    }
    
    @Override
	protected void onStart() {
		// This also runs after onCreate, so on first launch the list is loaded twice. The clear()
		// in restoreLocationData keeps entries from doubling.
		restoreLocationData();
		super.onStart();
		
		//////////
		dismissProgressDialog();	// Note that the progress dialog is used in 
									// detail views; if the user returns w/o entering
									// details, state is still 'show progress dialog'
		//////////
	}
    
    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//////////
		dismissProgressDialog();	// Note that the progress dialog is used in 
									// detail views; if the user returns w/o entering
									// details, state is still 'show progress dialog'
		//////////
	}
    
    @Override
    protected void onStop() {
    	// Deletions made from the menu are saved only here, when the activity stops.
    	saveLocationData();
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    public void addLocationButtonAction(View v){
    	Log.d(TAG,"addLocationButtonAction()");
    	
    	showAddLocationDialog();
    }
    
    /**
     * The title comes from the location parameter, but the actions read selectedLocation, which
     * onItemClick sets just before calling this.
     */
    private void displayMenu(WTZLocation location){
        if(!this.isFinishing()){
    		String[] items = {"View radar", "View forecast", "Delete", "Cancel"};
	    
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(location.getCity() + ", " + location.getState());
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int item) {
		    		switch(item){
		    		case GO_TO_RADAR_ITEM:
		    			Log.d(TAG,"Go-to-radar request");
		    			// Hands the point back as integer microdegrees through setResult and
		    			// finishes. The caller only receives it if it started this activity for a
		    			// result.
		    			showProgressDialog();
		    			Intent i = new Intent (WTZLocationsListActivity.this, WTZActivity.class);
		    			i.putExtra("LAT", selectedLocation.getGeoPoint().getLatitudeE6());
		    			i.putExtra("LON", selectedLocation.getGeoPoint().getLongitudeE6());
		    			setResult(WTZActivity.RESULT_CODE_RADAR_FOR_LOCATION, i);
		    	    	finish();    			
		    			break;
		    		case GO_TO_FORECAST_ITEM:
		    			Log.d(TAG,"Go-to-forecast request");
		    			showProgressDialog();
		    			Intent i2 = new Intent (WTZLocationsListActivity.this, WTZForecastActivity.class);
		    			GeoPoint gp = selectedLocation.getGeoPoint();
		    			// The forecast screen gets degrees as doubles instead, for example
		    			// 40500000 / 1E6 = 40.5. This list stays open underneath it.
		    			i2.putExtra("LAT", gp.getLatitudeE6()/1E6);
		    			i2.putExtra("LON", gp.getLongitudeE6()/1E6);
		    			startActivity(i2);
		    			break;
		    		case DELETE_ITEM:
		    			Log.d(TAG,"Delete request");
		    			// ArrayAdapter.remove also removes the item from locations, since both
		    			// share the list, and refreshes the view.
		    			listAdapter.remove(selectedLocation);
		    			break;
		    		}
		    	}
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
        }
    }
    
    private void restoreLocationData(){
    	if(!this.isFinishing()){
	    	// Uses the same file and key as saveLocationData. Each newline-separated entry is one
	    	// string that WTZLocation parses.
	    	SharedPreferences settings = getSharedPreferences("settings.xml", MODE_PRIVATE);
			String locListString = settings.getString("locations_list_key", "");
			// Splitting the empty default gives a single empty string, which the check below
			// skips, as it does any blank line.
			String locAr[] = locListString.split("\n");
	        locations.clear();
	        for(int i = 0; i < locAr.length; i++){
	            if(!locAr[i].equals("")){
	                Log.d(TAG, "Adding-->" + locAr[i] + "<--Added");
	                // A malformed line still adds an entry with null fields. saveLocationData
	                // leaves such entries out on the next save.
	                locations.add(new WTZLocation(locAr[i]));
	            }
	        }
    	}
    }
    
    private void saveLocationData(){
    	String locationListString = "";
        Iterator<WTZLocation> it = locations.iterator();
        while(it.hasNext()){
            WTZLocation item = it.next();
            // Coordinates are written as E6 integers, for example "40500000|-74000000|City|ST". On
            // reload their magnitude is above 360, so WTZLocation does not scale them again.
            if(item.getGeoPoint() != null && item.getCity() != null && item.getState() != null){
                locationListString += (item.getGeoPoint().getLatitudeE6() + "|"
                                    + item.getGeoPoint().getLongitudeE6() + "|"
                                    + item.getCity() + "|"
                                    + item.getState() + "\n");
            }
        }
        
    	SharedPreferences settings = getSharedPreferences("settings.xml", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("locations_list_key", locationListString);
			
		// commit() writes before it returns, so the list is stored before onStop finishes.
		editor.commit();
		Log.d(TAG, "Saved: " + locationListString);
    }
	
	/**
	 * Shown before leaving for radar or forecast and before a lookup. It is dismissed in
	 * processResult, onStart or onPause.
	 */
	private void showProgressDialog(){
		Log.d(TAG, "isFinishing(): " + this.isFinishing());
		if(!this.isFinishing()){
	    	progressDialog = ProgressDialog.show(this, "", 
				"Loading. Please wait...", true);
			progressDialog.show();
		    Log.d(TAG, "isFinishing(): " + this.isFinishing());
		}
	}
	
	private void dismissProgressDialog(){
		if(progressDialog != null){
	    	progressDialog.dismiss();
		}
	}
    
    /**
     * The reply is handled later on the UI thread by processResult through the task's
     * onPostExecute.
     */
    private void startNewLocationDownload(String zipcode){
    	String urlStr = "https://www.cysarix.com/httpauth/forecast?method=getlatlon" +
    					"&zip=" + zipcode;
    	URL url;
		try {
			url = new URL(urlStr);
			WTZGetLocationTask locationTask = new WTZGetLocationTask();
	        locationTask.execute(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
    
    private void startNewLocationDownload(String city, String state){
    	// Reserved characters are escaped here, all but spaces, which the lines below turn into %20.
    	String cityForURL = Uri.encode(city, " ");
    	if(cityForURL.contains(" ")){
    		cityForURL = cityForURL.replaceAll(" ", "%20");
    	}
    	// The state is fully encoded. For example, city "New York" with state "NY" gives
    	// "&city=New%20York&state=NY".
    	String urlStr = "https://www.cysarix.com/httpauth/forecast?method=getlatlon" +
    					"&city=" + cityForURL +
    					"&state=" + Uri.encode(state);
    	URL url;
		try {
			url = new URL(urlStr);
			WTZGetLocationTask locationTask = new WTZGetLocationTask();
	        locationTask.execute(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
	
	private void showAddLocationDialog(){
		// Check if parent activity is in a valid state for this to go down
		if(!this.isFinishing()){
			LayoutInflater factory = LayoutInflater.from(this);
		    final View textEntryView = factory.inflate(R.layout.add_location_dialog, null);
		    
		    AlertDialog ad = new AlertDialog.Builder(this)
		        .setTitle("Add New Location")
		        .setView(textEntryView)
		        .setPositiveButton("Add",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	EditText ctEt = textEntryView.findViewById(R.id.cityText);
		                	EditText stEt = textEntryView.findViewById(R.id.stateText);
		                	EditText zpEt = textEntryView.findViewById(R.id.zipText);
		                	Log.d(TAG, ctEt + " " + stEt + " " + zpEt);
		                	// A five-character ZIP wins over city and state. Otherwise a non-empty
		                	// city and a two-character state are needed, and anything else shows
		                	// an error without a lookup. Only lengths are checked.
		                	if(zpEt.getText().length() == 5){
		                		showProgressDialog();
		                		startNewLocationDownload(zpEt.getText().toString());
		                	}else if(ctEt.getText().length() > 0 && stEt.getText().length() == 2){
		                		showProgressDialog();
		                		startNewLocationDownload(ctEt.getText().toString(), 
		                							stEt.getText().toString());
		                	}else{
		                		showMessageDialog(getString(R.string.data_entry_error_message));
		                		dismissProgressDialog();		
		                	}
		                	
		                }			                
		            })
		        .setNegativeButton("Cancel",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    // nut'n
		                }			                
		            })
		        .create();
		    ad.show();
		} // isFinishing()
	}

	private String retrieveTextViaConnection(HttpURLConnection connection){
		// Takes an HttpURLConnection and returns the server's response from it as
		// a string.
		String rv = ""; // "rv" = "return value" of course.
		try{
			InputStream inputStream = connection.getInputStream();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		    String line = null;
		    while((line = reader.readLine()) != null){
		    	rv += line + "\n";
		    }
		}catch(IOException e){
			Log.e(TAG, e.toString());
		}finally{
			// Runs on success and on failure, so the connection is released either way.
			connection.disconnect();
		}
		return rv;
	}
	
	private void showMessageDialog(String msg){
		// Generic dialog to display a message to the user
		if(!this.isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			       .setCancelable(false)
			       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alertDialog = builder.create();
			
			alertDialog.show();
		}
	}
	
	/**
	 * Called on the UI thread from onPostExecute. The progress dialog is closed first, whether or
	 * not the lookup succeeded.
	 */
	private void processResult(String resultString){
		dismissProgressDialog();
		if(!this.isFinishing()){
			WTZLocation wtzL  = new WTZLocation(resultString);
			// A failed parse leaves all three fields null, so this check rejects empty or
			// malformed replies.
			if(wtzL.getCity() != null && wtzL.getState() != null && wtzL.getGeoPoint() != null){
				locations.add(wtzL);
				listAdapter.notifyDataSetChanged();
				// Also update location list string
				saveLocationData();
			}else{
				showMessageDialog(getString(R.string.null_location_message));
			}
		}
	}
	
	/**
	 * Takes one URL and produces the whole response text. Only the first parameter is used.
	 */
	private class WTZGetLocationTask extends AsyncTask<URL, Integer, String>{
		
		public static final String TAG = "WTZGetLocationTask";
		
		@Override
		protected String doInBackground(URL... params) {
			Log.i(TAG, "doInBackground() BEGIN");
			
			URL url = params[0];
			// Runs off the UI thread. retrieveTextViaConnection reads the response and disconnects
			// this connection.
			HttpURLConnection c = WTZConnector.getConnectionWithAuthorization(url);
			String textResult = retrieveTextViaConnection(c);
			
			return textResult;
		}
		
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// doInBackground can call publishProgress() and send stuff to this
			// method, which is called on the GUI thread and so can mess with
			// the GUI.
			super.onProgressUpdate(values);
			Log.i(TAG, "onProgressUpdate(" + values[0] +")");
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so processResult may change the list and show dialogs.
			processResult(result);
		}
	}
	
    private class WTZLocationsListAdapter extends ArrayAdapter<WTZLocation> {

        public WTZLocationsListAdapter(ArrayList<WTZLocation> locs) {
            super(WTZLocationsListActivity.this, R.layout.locations_list_item, locs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null) {
                // A recycled row is reused when one is given, so inflation happens only for new
                // rows.
                convertView = getLayoutInflater().inflate(R.layout.locations_list_item, null);
            }

            // Configure the view for this Item
            WTZLocation i = getItem(position);

        	TextView mainTextView = convertView.findViewById(R.id.list_item_text_primary);
            // Each row shows only "City, State". The nickname is not displayed.
            mainTextView.setText(i.getCity() + ", " + i.getState());

            return convertView;
        }
    }
}
