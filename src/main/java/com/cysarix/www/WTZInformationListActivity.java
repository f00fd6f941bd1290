/*
 * Shows the top-level information menu with two rows, the help guide and the FAQs, each with a
 * short description. Tapping a row starts WTZHelpGuideActivity or WTZFAQActivity. topics and
 * subtext are parallel lists indexed by INDEX_HELP_GUIDE and INDEX_FAQS. The inner adapter sizes
 * the list from topics and reads both lists by position in getView.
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

public class WTZInformationListActivity extends Activity {
	
	public static final String TAG = "WTZInformationListActivity";
	
	private ArrayList<String> topics;
	private ArrayList<String> subtext;
	private ListView listView;
	private WTZInformationListAdapter listAdapter;
	public static final int INDEX_HELP_GUIDE = 0;
	public static final int INDEX_FAQS = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState); 
        
        topics = new ArrayList<String>();
        subtext = new ArrayList<String>();
        // The adds must stay in ascending index order, because each one inserts at the list's
        // current size.
        topics.add(INDEX_HELP_GUIDE, "Help Guide");
        subtext.add(INDEX_HELP_GUIDE, "Learn about the features of cysaRix zoom");
        topics.add(INDEX_FAQS, "FAQs");
        subtext.add(INDEX_FAQS, "Find the answers to frequently asked questions");
    	        
        listAdapter = new WTZInformationListAdapter(topics);
        
 		setContentView(R.layout.information_view);
        listView = this.findViewById(R.id.informationList);		
        listView.setAdapter(listAdapter);
        listView.setClickable(true);
        
 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
            	try {
	
            		Log.d(TAG, "Clicked " + index);
		            		           		            		
            		
		            // The positions match the INDEX_ constants used to fill the lists. Any other
		            // position only logs an error.
		            switch(index){
		            
		            case INDEX_HELP_GUIDE:
		            	Intent intent_guide = new Intent(WTZInformationListActivity.this, WTZHelpGuideActivity.class);
		    			WTZInformationListActivity.this.startActivity(intent_guide);
		            	break;
		            case INDEX_FAQS:
		            	Intent intent_faqs = new Intent(WTZInformationListActivity.this, WTZFAQActivity.class);
		    			WTZInformationListActivity.this.startActivity(intent_faqs);
		            	break;
		            default:
		            	Log.e(TAG, "This is not the case you are looking for");
		            	
		            }	            	    
            	    
            	} catch(Exception e){
            		// An exception while starting either screen is swallowed after one line goes
            		// to standard output.
            		System.out.println("Nope.");
            	}
            }
        });
    	
 		
    }
	
	private class WTZInformationListAdapter extends ArrayAdapter<String> {
		 
		public WTZInformationListAdapter(ArrayList<String> topics) {
			super(WTZInformationListActivity.this, R.layout.list_item_text_and_subtext, topics);  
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
	    	
	    	// Both texts are reset for each position, since a reused row may still hold the other
	    	// entry.
	    	topic.setText(topics.get(position));
	    	desc.setText(subtext.get(position));
	    	
	    	return convertView;
		}
	}

}
