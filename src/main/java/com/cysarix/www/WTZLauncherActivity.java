/*
 * Shows the launch screen and requests authentication with the stored credentials; the result
 * comes back through receivedResponse. On success, with Google Play services available, a thread
 * waits out the splash time, then finishes this activity and starts WTZActivity. On failure it
 * opens WTLoginActivity, and onActivityResult asks again once login returns RESULT_OK. Expired,
 * unreachable-server and all other results show a dialog whose button retries. The dialog field
 * lets onStop cancel that dialog and onRestart show it again.
 */
package com.cysarix.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cysarix.www.WTAuthenticationResponseResult.WTAuthenticationResponseCode;

public class WTZLauncherActivity extends Activity implements WTAuthenticationResponseListener {
	
	private static final String TAG = "WTZLauncherActivity";
	/**
	 * While this is true, the splash thread counts each 100 ms sleep toward _splashTime. If it is
	 * false, the loop exits at its next check.
	 */
	protected boolean _active = true;
	protected int _splashTime = 1000; // time to display the splash screen in ms
	/**
	 * These are the request codes for the two ways WTLoginActivity is opened; onActivityResult
	 * handles both the same way.
	 */
	private static final int LOGIN_REQUEST = 0;
	private static final int CORRECT_U_P_REQUEST = 1;
	
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState); 
        
 		setContentView(R.layout.launch_screen);
        
  		requestAuthentication();

	}
	
	@Override
	public void onResume(){
		super.onResume();

		Log.d(TAG, "onResume()");
	}
	
	// This method is called when the Activity is no longer visible.
	@Override
	public void onStop() {
	    super.onStop();
	    
	    // Dismiss any shown dialog so it does not outlive the visible activity; one that was still
	    // showing is kept for onRestart to show again, an answered one is dropped.
	    if(dialog != null && dialog.isShowing()){
	    	dialog.cancel();
	    } else {
	    	dialog = null;
	    }
	    	    
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		
		if(dialog != null){
			dialog.show();
		}
	}
	
	public void receivedResponse(WTAuthenticationResponseResult result){
		
		Log.d(TAG, "receivedResponse: " + result.getMessage());
		Log.d(TAG, "CODE: " + result.getResponseCode());
		
		if(result.getResponseCode() == WTAuthenticationResponseResult.WTAuthenticationResponseCode.CODE_AUTH_OK){
			
			// The thread is only built here. It starts further down, and only when Google Play
			// services reports SUCCESS.
			Thread splashThread = new Thread() {
				@Override
				public void run() {
					int waited = 0;
					try {
						// With _splashTime at 1000, the loop sleeps ten times for 100 ms before it
						// exits.
						while(_active && (waited < _splashTime)) {
							sleep(100);
							if(_active) {
								waited += 100;
							}
						}
					} catch(InterruptedException e) {
						// do nothing
					} finally {
						// This sits in finally, so an interruption still ends the splash and opens
						// the main screen. Both calls run on this background thread.
						finish();
						
						Intent intent = new Intent();
				        intent.setClassName("com.cysarix.www", 
				        "com.cysarix.www.WTZActivity");
				        startActivity(intent);
						
					}
				}
			};
			
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int status = googleAPI.isGooglePlayServicesAvailable(this);
			
			// A non-resolvable error is only logged: the splash thread is not started and the
			// launch screen stays.
			if(status != ConnectionResult.SUCCESS) {
				if(googleAPI.isUserResolvableError(status)) {
					googleAPI.getErrorDialog(this, status, 2404).show();
				} else {
					Log.d(TAG, "Google API Availability issue is not a UserResolvableError");
				}
			} else {
				splashThread.start();
			}
			
		} else if(result.getResponseCode() == WTAuthenticationResponseCode.CODE_AUTH_FAILED){
			
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int status = googleAPI.isGooglePlayServicesAvailable(this);
			
			if(status != ConnectionResult.SUCCESS) {
				if(googleAPI.isUserResolvableError(status)) {
					googleAPI.getErrorDialog(this, status, 2404).show();
				} else {
					Log.d(TAG, "Google API Availability issue is not a UserResolvableError");
				}
			} else {
			
				WTCredentials c = new WTCredentials(this);
				
				// With no stored username, the login screen opens plain. With one, the stored
				// credentials were rejected, so it opens with CODE_NOT_ACCEPTED and the username.
				if(c.getUsername() == null){
					Log.d(TAG, "Username was null, so user has not yet logged in.");
					
					Intent intent = new Intent();
			        intent.setClassName("com.cysarix.www", 
			        "com.cysarix.www.WTLoginActivity");
			        startActivityForResult(intent, LOGIN_REQUEST);
	
				}else {
					
					Log.d(TAG, "Username: " + c.getUsername() + ". Apparently the username and/or password was incorrect");
					
					Intent intent = new Intent();
			        intent.setClassName("com.cysarix.www", 
			        "com.cysarix.www.WTLoginActivity");
			        intent.putExtra("code", WTLoginActivity.CODE_NOT_ACCEPTED);
			        intent.putExtra("username", c.getUsername());
			        startActivityForResult(intent, CORRECT_U_P_REQUEST);
			        
				}
				
			}
			
		} else if(result.getResponseCode() == WTAuthenticationResponseCode.CODE_AUTH_EXPIRED){
			
			showAlertDialog(WTAuthenticationResponseResult.WTAuthenticationResponseCode.CODE_AUTH_EXPIRED);
						
		} else if(result.getResponseCode() == WTAuthenticationResponseCode.CODE_AUTH_SERVER_NOT_RESPONDING){
			
			showAlertDialog(WTAuthenticationResponseResult.WTAuthenticationResponseCode.CODE_AUTH_SERVER_NOT_RESPONDING);
			
		} else {
			
			// Every code not handled above, including no connection, gets the no-connection
			// dialog.
			showAlertDialog(WTAuthenticationResponseResult.WTAuthenticationResponseCode.CODE_AUTH_NO_CONNECTION);
						
		}
			
	}
	
	/**
	 * Returns false only for a user-resolvable error, after showing its dialog. Success and
	 * non-resolvable errors both give true.
	 */
	private boolean isGooglePlayServicesAvailable(Activity activity){
		
		boolean retVal = true;
		
		// check for Google Play services updates
		
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        
        if (result != ConnectionResult.SUCCESS && googleAPI.isUserResolvableError(result)) {
            googleAPI.getErrorDialog(activity, result,
                    2404).show();
            
            retVal = false;
        }
        
        return retVal;
		
	}
	
	private void showAlertDialog(WTAuthenticationResponseCode responseCode){
				
		// These stay 0 only on the early return, where no dialog is built.
		int titleID = 0;
		int messageID = 0;
		int buttonLabelID = 0;
		
		if(responseCode == WTAuthenticationResponseCode.CODE_AUTH_NO_CONNECTION){
			titleID = R.string.dialog_title_no_connection;
			messageID = R.string.dialog_message_no_connection;
			buttonLabelID = R.string.dialog_button_label_try_again;
		} else if(responseCode == WTAuthenticationResponseCode.CODE_AUTH_EXPIRED){
			titleID = R.string.dialog_title_acct_expired;
			messageID = R.string.dialog_message_acct_expired;
			buttonLabelID = R.string.dialog_button_label_ok;
		} else if(responseCode == WTAuthenticationResponseCode.CODE_AUTH_SERVER_NOT_RESPONDING){
			titleID = R.string.dialog_title_auth_server_not_responding;
			messageID = R.string.dialog_message_auth_server_not_responding;
			buttonLabelID = R.string.dialog_button_label_try_again;
		} else {
			// no dialog for other codes
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageID)
		       .setTitle(titleID);
		// The positive button sends a fresh authentication request, and its answer arrives again
		// through receivedResponse.
		builder.setPositiveButton(buttonLabelID, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // User clicked the positive button
        	   
        	   requestAuthentication();        	   
           }
		});
		
		// Kept in the field so onStop can cancel it and onRestart show it again.
		dialog = builder.create();
		
		dialog.show();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG, "onActivityResult");
		
        // A cancelled login, or any result code other than RESULT_OK, does nothing and leaves the
        // launch screen showing.
        if(resultCode == RESULT_OK && (requestCode == LOGIN_REQUEST || requestCode == CORRECT_U_P_REQUEST)) {
		
			
            Log.d(TAG, "onActivityResult: requestCode=" + requestCode);
            
            WTAuthenticationRequestor r = new WTAuthenticationRequestor();
    		WTCredentials c = new WTCredentials(this);
    		r.requestAuthentication(c, this);
    		
        }

	}
	
	/**
	 * This is shared by onCreate and the dialog's retry button. Each call reads the credentials
	 * anew and reports to this activity as the listener.
	 */
	private void requestAuthentication(){
		
		WTCredentials c = new WTCredentials(this);
		WTAuthenticationRequestor r = new WTAuthenticationRequestor();
		r.requestAuthentication(c, this);
		
	}

}
