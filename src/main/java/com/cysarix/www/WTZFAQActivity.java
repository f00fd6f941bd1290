/*
 * Shows five FAQ questions as a list where tapping a row expands it in place to show its answer
 * under the question, and tapping the same row again collapses it. At most one row is expanded at
 * a time. onCreate fills topics from string resources through getQuestionByIndex, binds them with
 * the inner adapter and installs the click listener. The listener and the adapter's getView share
 * expandedTextView and indexOfExpanded. The listener sets both when a row expands, and getView
 * redraws that position with its answer and drops expandedTextView once that view is reused for
 * another position.
 */
package com.cysarix.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class WTZFAQActivity extends Activity {

	public static final String TAG = "WTZFAQActivity";
	private ArrayList<String> topics;
	private ListView listView;
	private WTZInformationListAdapter listAdapter;
	/**
	 * These are the row positions of the questions. Both lookup methods map each position to its
	 * string resource, so adding a question needs a new constant, a case in both switches and
	 * another topics.add.
	 */
	public static final int INDEX_FAQ_0 = 0;
	public static final int INDEX_FAQ_1 = 1;
	public static final int INDEX_FAQ_2 = 2;
	public static final int INDEX_FAQ_3 = 3;
	public static final int INDEX_FAQ_4 = 4;
	
	/**
	 * The row currently showing its answer, or null when none is. It changes together with
	 * indexOfExpanded, and turns null when the list reuses that row's view for another position.
	 */
	private TextView expandedTextView;
	/**
	 * Holds the position of the expanded row, or -1 when no row is expanded.
	 */
	private int indexOfExpanded;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState); 
        
        topics = new ArrayList<String>();
        
        expandedTextView = null;
        
        indexOfExpanded = -1;
        
        // Each add inserts at the list's current size, so these calls must stay in ascending
        // order; an index past the size throws IndexOutOfBoundsException.
        topics.add(INDEX_FAQ_0, getQuestionByIndex(INDEX_FAQ_0));
        topics.add(INDEX_FAQ_1, getQuestionByIndex(INDEX_FAQ_1));
        topics.add(INDEX_FAQ_2, getQuestionByIndex(INDEX_FAQ_2));
        topics.add(INDEX_FAQ_3, getQuestionByIndex(INDEX_FAQ_3));
        topics.add(INDEX_FAQ_4, getQuestionByIndex(INDEX_FAQ_4));
    	        
        // The adapter is given the same topics list that its getView reads through the activity
        // field.
        listAdapter = new WTZInformationListAdapter(topics);
        
 		setContentView(R.layout.faqs_view);
        listView = this.findViewById(R.id.faqsList);		
        listView.setAdapter(listAdapter);
        listView.setClickable(true);
        
 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
            	try {
	
            		Log.d(TAG, "Clicked " + index);
		            		           		            		
            	    TextView text = view.findViewById(R.id.list_item_text); 
            		
            	    // Tapping the expanded row again puts back its question alone and clears both
            	    // fields.
            	    if(indexOfExpanded == index){
            	    	
            	    	TextView questionView = view.findViewById(R.id.list_item_text); 
            	    	questionView.setText( getQuestionByIndex(index) );
            	    	
            	    	expandedTextView = null;
            	    	indexOfExpanded = -1;
            	    	
            	    } else {
            	    	
            	    	// Restores the previous row to its question first. When getView has reused
            	    	// that view for another position it has already nulled this reference, so
            	    	// a view showing another row is left alone.
            	    	if(expandedTextView != null){
            	    		expandedTextView.setText( getQuestionByIndex(indexOfExpanded) );
            	    	}
            		
	            	    // The question and the answer share one TextView, separated by a blank
	            	    // line.
	            	    text.setText( getQuestionByIndex(index) + "\n" + "\n" + getAnswerByIndex(index)  );
	            	    
	            	    expandedTextView = text;
	            	    
	            	    indexOfExpanded = index;

            	    }
	            	    
            	} catch(Exception e){
            		// Any exception from the click handling ends here, and only a line goes to
            		// standard output.
            		System.out.println("Nope.");
            	}
            }
        });
    	
 		
    }
	
	/**
	 * Returns the question string for positions 0 to 4. Any other index logs an error and returns
	 * null.
	 */
	private String getQuestionByIndex(int index){
		String retString = null;
		switch(index){
			case INDEX_FAQ_0:{
				retString = getString(R.string.faqQ0);
				break;
			}
			case INDEX_FAQ_1:{
				retString = getString(R.string.faqQ1);
				break;
			}
			case INDEX_FAQ_2:{
				retString = getString(R.string.faqQ2);
				break;
			}
			case INDEX_FAQ_3:{
				retString = getString(R.string.faqQ3);
				break;
			}
			case INDEX_FAQ_4:{
				retString = getString(R.string.faqQ4);
				break;
			}
			default:{
				Log.e(TAG, "This is not the index you are looking for");
				break;
			}
		}
		
		return retString;
	}
	
	/**
	 * Maps positions the same way as getQuestionByIndex, but to the answer resources. An index
	 * outside 0 to 4 also gives null.
	 */
	private String getAnswerByIndex(int index){
		String retString = null;
		switch(index){
			case INDEX_FAQ_0:{
				retString = getString(R.string.faqA0);
				break;
			}
			case INDEX_FAQ_1:{
				retString = getString(R.string.faqA1);
				break;
			}
			case INDEX_FAQ_2:{
				retString = getString(R.string.faqA2);
				break;
			}
			case INDEX_FAQ_3:{
				retString = getString(R.string.faqA3);
				break;
			}
			case INDEX_FAQ_4:{
				retString = getString(R.string.faqA4);
				break;
			}
			default:{
				Log.e(TAG, "This is not the index you are looking for");
				break;
			}
		}
		
		return retString;
	}
	
	/**
	 * Draws each row with the question text, taken from the activity's topics list, and the
	 * expanded row with its answer too.
	 */
	private class WTZInformationListAdapter extends ArrayAdapter<String> {
		 
		public WTZInformationListAdapter(ArrayList<String> topics) {
			// This is the same row layout that getView inflates when it has no view to reuse.
			super(WTZFAQActivity.this, R.layout.list_item_text_only, topics);  
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// if we weren't given a view, inflate one  
			if (convertView == null) {  
				convertView = getLayoutInflater().inflate(R.layout.list_item_text_only, null);
			}  
 
			// configure the view for this topic
			
			TextView topic = convertView.findViewById(R.id.list_item_text);	    	
	    	topic.setText(topics.get(position));
	    	// The expanded row keeps its answer when redrawn; its old view, reused here, lets it go.
	    	if(position == indexOfExpanded){
	    		topic.setText( getQuestionByIndex(position) + "\n" + "\n" + getAnswerByIndex(position) );
	    		expandedTextView = topic;
	    	} else if(topic == expandedTextView){
	    		expandedTextView = null;
	    	}
	    	
	    	return convertView;
		}
	}

}
