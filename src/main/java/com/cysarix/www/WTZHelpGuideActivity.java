/*
 * Shows the help guide as a list of five topics, each with a one-line description, and opens the
 * matching help screen when a row is tapped. onCreate builds two parallel lists, topics and
 * subtext, both indexed by the INDEX_ constants. It hands topics to the inner adapter and installs
 * a click listener that maps the tapped position to one of five help activities. The adapter takes
 * its row count from topics, but getView reads both lists by position, so they must keep the same
 * length and order.
 */
package com.cysarix.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class WTZHelpGuideActivity extends Activity {

	
	public static final String TAG = "WTZHelpGuideActivity";
	
	private ArrayList<String> topics;
	private ArrayList<String> subtext;
	private ListView listView;
	private WTZInformationListAdapter listAdapter;
	/**
	 * Each value indexes both topics and subtext and picks the activity to start in the click
	 * switch.
	 */
	public static final int INDEX_PRECIP = 0;
	public static final int INDEX_STORM_TRACKS = 1;
	public static final int INDEX_WARNINGS = 2;
	public static final int INDEX_FORECAST = 3;
	public static final int INDEX_CONTROLS = 4;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState); 
        
        topics = new ArrayList<String>();
        subtext = new ArrayList<String>();
        // The lists are filled in ascending index order because each add inserts at the current
        // size. Out of order, add throws IndexOutOfBoundsException.
        topics.add(INDEX_PRECIP, "Precipitation");
        subtext.add(INDEX_PRECIP, "Learn how to display precipitation data on the map");
        topics.add(INDEX_STORM_TRACKS, "Storm Tracks");
        subtext.add(INDEX_STORM_TRACKS, "Learn how to display, and get detailed information for, storm tracks");
        topics.add(INDEX_WARNINGS, "Severe Weather Warnings");
        subtext.add(INDEX_WARNINGS, "Learn how to display, and get detailed information for, severe weather warnings");
        topics.add(INDEX_FORECAST, "Current Conditions and Forecast");
        subtext.add(INDEX_FORECAST, "Learn how to get the current conditions and forecast");
        topics.add(INDEX_CONTROLS, "Controls");
        subtext.add(INDEX_CONTROLS, "Learn what each button on the map screen does");
    	        
        // Only topics goes to the adapter, which sizes the list from it; subtext is read in
        // getView alone.
        listAdapter = new WTZInformationListAdapter(topics);
        
 		setContentView(R.layout.help_guide_view);
        listView = this.findViewById(R.id.helpGuideList);		
        listView.setAdapter(listAdapter);
        listView.setClickable(true);
        
 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
            	try {
	
            		Log.d(TAG, "Clicked " + index);
		            		           		            		
            		// There is no default branch, so a position outside 0 to 4 starts nothing.
            		switch(index){
            		
	            		case INDEX_PRECIP:
	            			Intent intent = new Intent(WTZHelpGuideActivity.this, WTZHelpPrecipitationActivity.class);
	            			startActivity(intent);
	            			break;
	            		case INDEX_STORM_TRACKS:
	            			Intent intent2 = new Intent(WTZHelpGuideActivity.this, WTZHelpStormTracksActivity.class);
	            			startActivity(intent2);
	            			break;
	            		case INDEX_WARNINGS:
	            			Intent intent3 = new Intent(WTZHelpGuideActivity.this, WTZHelpWarningsActivity.class);
	            			startActivity(intent3);	            			
	            			break;
	            		case INDEX_FORECAST:
	            			Intent intent4 = new Intent(WTZHelpGuideActivity.this, WTZHelpForecastActivity.class);
	            			startActivity(intent4);	            			
	            			break;
	            		case INDEX_CONTROLS:
	            			Intent intent5 = new Intent(WTZHelpGuideActivity.this, WTZHelpControlsActivity.class);
	            			startActivity(intent5);	            			
	            			break;
            		
            		}
            		
            	} catch(Exception e){
            		// Exceptions from starting an activity stop here, with only a line printed to
            		// standard output.
            		System.out.println("Nope.");
            	}
            }
        });
    	
 		
    }
	
	private class WTZInformationListAdapter extends ArrayAdapter<String> {
		 
		public WTZInformationListAdapter(ArrayList<String> topics) {
			// This layout has a primary and a secondary text view, and getView fills both.
			super(WTZHelpGuideActivity.this, R.layout.list_item_text_and_subtext, topics);  
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// if we weren't given a view, inflate one  
			if (convertView == null) {  
				convertView = getLayoutInflater().inflate(R.layout.list_item_text_and_subtext, null);
			}  
 
			// configure the view for this topic
			
			TextView topic = convertView.findViewById(R.id.list_item_text_primary);
	    	TextView desc = convertView.findViewById(R.id.list_item_text_secondary);
	    	
	    	// Both texts are set on every call because convertView may be a reused row that still
	    	// shows another topic.
	    	topic.setText(topics.get(position));
	    	desc.setText(subtext.get(position));
	    	
	    	return convertView;
		}
	}

}
