package com.cysarix.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The sign-in screen, for the first sign-in and for signing in again. With extra code 1 the stored
 * credentials were refused: the extra username is filled in and the screen says so. Signing in
 * stores the user name and password and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class WTLoginActivity extends Activity {
	private static final String TAG = "WTLoginActivity";

	public static final int CODE_NOT_ACCEPTED = 1;

	private EditText usernameText;
	private EditText passwordText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);

		usernameText = findViewById(R.id.usernameText);
		passwordText = findViewById(R.id.passwordText);
		if (getIntent().getIntExtra("code", 0) == CODE_NOT_ACCEPTED) {
			usernameText.setText(getIntent().getStringExtra("username"));
			TextView messageView = findViewById(R.id.loginMessageTextView);
			messageView.setText(R.string.login_not_accepted_message);
		}
	}

	public void signInButtonAction(View v) {
		Log.d(TAG, "signInButtonAction()");
		new WTCredentials(this).store(usernameText.getText().toString(), passwordText.getText().toString());
		setResult(RESULT_OK);
		finish();
	}
}
