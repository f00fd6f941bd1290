/*
 * Tests the launcher's sign-in check at start against a local HTTP server that answers every
 * sign-in request with one chosen status and records each request's Authorization header. The
 * tests cover four cases: a first start that opens the sign-in screen, a cancelled sign-in, and
 * the dialogs for an expired account, a silent server and no network. answerSignIn replaces the
 * inherited server and points the app at it before the launcher asks again, so a test's requests
 * only reach the server after that call.
 */
package com.cysarix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The sign-in check at start, and signing in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	/**
	 * Holds one header per request, in arrival order, or null for a request without one. JUnit
	 * makes a new instance for each test, so the list starts empty in every test.
	 */
	private final List<String> authorizations = new ArrayList<String>();

	/** A sign-in server of the test's own that answers every request with the status. */
	private void answerSignIn(final int status) throws Exception {
		server.stop(0);
		// Port 0 lets the system pick a free port on loopback.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/httpauth/login", exchange -> {
			authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// The chosen port is read back from the bound server, since port 0 was asked for.
		System.setProperty(WTZConnector.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Test
	public void refusedAtFirstStartOpensTheSignInScreenWhichStoresTheCredentialsAndTheLauncherAsksAgain() throws Exception {
		WTZLauncherActivity launcher = start(WTZLauncherActivity.class, null);
		// Peeking leaves the request in the queue, and the intent is kept so its result can be
		// handed back later.
		Intent intent = shadowOf(launcher).peekNextStartedActivityForResult().intent;
		// The first start carries no code, unlike the repeat request checked further down, which
		// carries 1.
		assertFalse(intent.hasExtra("code"));
		Activity signIn = next(launcher);
		assertEquals(WTLoginActivity.class, signIn.getClass());

		((EditText) signIn.findViewById(R.id.usernameText)).setText("alice");
		((EditText) signIn.findViewById(R.id.passwordText)).setText("secret");
		click(signIn, "Sign in");
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", new WTCredentials(RuntimeEnvironment.getApplication()).getUsername());

		// The server is replaced only now, so the 401 answers the launcher's renewed check and not
		// the sign-in screen.
		answerSignIn(401);
		shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
		StartApp.settle();
		// The first request must carry this fixed Basic header.
		assertEquals("Basic YWxpY2U6c2VjcmV0", authorizations.get(0));
		Activity again = next(launcher);
		// After the 401, sign-in reopens with code 1, the stored username filled in, and the
		// not-accepted message.
		assertEquals(1, again.getIntent().getIntExtra("code", 0));
		assertEquals("alice", ((TextView) again.findViewById(R.id.usernameText)).getText().toString());
		assertEquals(again.getString(R.string.login_not_accepted_message),
				((TextView) again.findViewById(R.id.loginMessageTextView)).getText().toString());
	}

	@Test
	public void cancelledSignInLeavesTheLauncherWaiting() throws Exception {
		WTZLauncherActivity launcher = start(WTZLauncherActivity.class, null);
		// Unlike peek, this takes the request out of the queue.
		Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		answerSignIn(401);
		shadowOf(launcher).receiveResult(intent, Activity.RESULT_CANCELED, null);
		StartApp.settle();
		// After a cancel, no request reaches the server.
		assertTrue(authorizations.isEmpty());
	}

	@Test
	public void expiredNoAnswerAndNoNetworkEachShowTheirDialogWhoseButtonAsksAgain() throws Exception {
		answerSignIn(403);
		assertDialogAsksAgain(R.string.dialog_title_acct_expired);
		// There are two requests: one at start and one after the dialog's button.
		assertEquals(2, authorizations.size());

		// The property still names the stopped server's port, so the check gets no answer.
		server.stop(0);
		assertDialogAsksAgain(R.string.dialog_title_auth_server_not_responding);

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This case runs last because the network stays off for the rest of the test.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertDialogAsksAgain(R.string.dialog_title_no_connection);
	}

	private void assertDialogAsksAgain(int title) throws Exception {
		WTZLauncherActivity launcher = start(WTZLauncherActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
		away(launcher);
		// The dialog must still show after away(launcher).
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog, not the old one shown again, shows the check ran a second time.
		assertNotSame(dialog, again);
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(again).getTitle().toString());
	}
}
