package com.cysarix.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import servers.RadarDataServer;

/**
 * Runs the replacement radar data server for each test, points the app at it, and starts screens
 * as the phone would; every screen started is paused at the end, which stops its threads.
 */
public abstract class AppTest {

	protected HttpServer server;
	private final Map<Activity, ActivityController<?>> started = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = RadarDataServer.start(0, new File("stubs/data"));
		System.setProperty(WTZConnector.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void stopAll() {
		for (ActivityController<?> controller : started.values()) {
			controller.pause();
		}
		server.stop(0);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.put(controller.get(), controller);
		StartApp.settle();
		return controller.get();
	}

	/** Hands the screen the result, as the phone does when the screen it started returns. */
	protected void returnTo(Activity activity, int requestCode, Activity finished) throws InterruptedException {
		ActivityController<?> controller = started.get(activity);
		controller.pause();
		if (requestCode >= 0) {
			shadowOf(activity).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
		controller.resume();
		StartApp.settle();
	}

	/** Leaves the screen and comes back to it, as the home button or the screen going off does. */
	protected void away(Activity activity) throws InterruptedException {
		started.get(activity).pause().stop().restart().start().resume();
		StartApp.settle();
	}

	/** Pauses, stops and destroys the screen, as leaving the app does. */
	protected void leave(Activity activity) {
		started.remove(activity).pause().stop().destroy();
	}

	/** Starts the screen that the activity asked for last. */
	protected Activity next(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Taps the button, or list row, that shows the text. */
	protected static void click(Activity activity, String text) throws InterruptedException {
		assertTrue(text, StartApp.click(activity.getWindow().getDecorView(), text));
		StartApp.settle();
	}

	/** The replacement server's answer to the path. */
	protected String fetch(String path) throws IOException {
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected WTZActivity startMain(double lat, double lon) throws InterruptedException {
		StartApp.setLocation(lat, lon);
		return start(WTZActivity.class, null);
	}
}
