/*
 * Drives the app under Robolectric from a console. start() brings up the stub server on a free
 * port and points WTZConnector at it through its system property. It keeps the opened screens as a
 * stack of activity controllers, with a matching stack of request codes. After each input command,
 * follow() mimics the phone's activity handling: it pushes the screens the top one started, pops
 * finished ones and hands their results back. It calls settle() in between, so background tasks
 * and posted UI work have run before show() prints the top screen.
 */
package com.cysarix.www;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import servers.RadarDataServer;

/**
 * README's start command. Starts the app under Robolectric as a phone would, with the stubs/
 * servers running and the app pointed at them, and prints what each screen it reaches shows: its
 * texts and buttons, an open dialog, a new toast and, on the main screen, what its map holds.
 * Then each line read from standard input acts as the user:
 *   click TEXT          taps the button or list row that shows TEXT (an open dialog's first)
 *   type FIELD TEXT     types TEXT into the field with id FIELD (usernameText, zipText, ...)
 *   marker TITLE        taps the map's first marker titled TITLE (a site ID, STORM_TRACK: ID)
 *   longpress LAT LON   presses and holds the map at that point
 *   location LAT LON    moves the phone there
 *   wait SECONDS        lets that much time pass
 *   server stop|start   stops or starts the stubs/ servers
 *   away SECONDS        leaves the app (home button, screen off) for that long, then comes back
 *   back                presses the back button
 *   quit
 * System properties: start.activity, the screen to start (WTZLauncherActivity unless given), and
 * start.location, the phone's location as lat,lon (none unless given).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Directory the stub server serves its data from, relative to the working directory; it is
	 * used both at first start and for server start.
	 */
	private static final File DATA = new File("stubs/data");
	/** The list and position of each list row that find() has looked at. */
	private static final Map<View, Object[]> rows = new WeakHashMap<View, Object[]>();

	/**
	 * Pushed by open() and popped by close(), with the visible screen on top; current() and every
	 * command act on it.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * Kept in step with screens, one entry per screen; -1 marks a screen not started for a result,
	 * so close() delivers no result for it.
	 */
	private final ArrayDeque<Integer> requestCodes = new ArrayDeque<Integer>();
	private HttpServer server;
	private int port;
	/**
	 * ShadowToast's count at the last print, so show() reports a toast only once, when the count
	 * has grown.
	 */
	private int toastsShown;

	/**
	 * Runs the single test through JUnit so the program can start from a plain main, printing each
	 * failure's trace and exiting with 1 if any failed, 0 otherwise.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; the chosen one is kept so that server start can
		// reopen on it and the property set below stays right.
		server = RadarDataServer.start(0, DATA);
		port = server.getAddress().getPort();
		System.setProperty(WTZConnector.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		Application app = RuntimeEnvironment.getApplication();
		// Granted before any screen opens, so the app's location checks find the permissions
		// already held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		String location = System.getProperty("start.location", "");
		// A value with no comma, including the empty default, sets no location; "35.2, -97.4"
		// gives 35.2 and -97.4 after trimming.
		if (location.contains(",")) {
			String[] latLon = location.split(",");
			setLocation(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
		}
		String name = System.getProperty("start.activity", "");
		Intent intent = new Intent(app, Class.forName("com.cysarix.www." + (name.isEmpty() ? "WTZLauncherActivity" : name)));
		// Request code -1 means the first screen was not started for a result; follow() never pops
		// it, because it keeps the last screen.
		open(intent, -1);
		follow();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Reading stops at end of input, at quit, or once the bottom screen is finishing, which
		// means the app closed; in that last case no further line is read.
		while (!current().isFinishing() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line.trim());
				// Split into at most two parts, the command word and the rest as one argument, so
				// click texts with spaces stay whole.
				command(line.trim().split("\\s+", 2));
				show();
			}
		}
		server.stop(0);
	}

	private Activity current() {
		return screens.peek().get();
	}

	private void command(String[] words) throws Exception {
		String arg = words.length > 1 ? words[1] : "";
		// Space-separated pieces of the argument, for commands that take several values, such as
		// type's field id or a latitude and longitude.
		String[] args = arg.split("\\s+");
		switch (words[0]) {
			case "click":
				// An open dialog is searched first, so a screen button with the same text under it
				// is not the one tapped.
				if (!click(openDialogView(), arg) && !click(current().getWindow().getDecorView(), arg)) {
					System.out.println("Nothing shows " + arg);
				}
				break;
			case "type":
				// Looks up the field's id by its resource entry name in the app package; the field
				// is searched in an open dialog first, then in the screen.
				int id = current().getResources().getIdentifier(args[0], "id", current().getPackageName());
				View dialog = openDialogView();
				View field = dialog == null ? null : dialog.findViewById(id);
				((EditText) (field != null ? field : current().findViewById(id))).setText(arg.substring(args[0].length()).trim());
				break;
			case "marker":
				GoogleMap map = mapOf(current());
				for (Marker marker : map.getMarkers()) {
					if (marker.getTitle().equals(arg)) {
						// Only the first marker whose title is exactly equal is tapped.
						map.clickMarker(marker);
						break;
					}
				}
				break;
			case "longpress":
				mapOf(current()).longClick(new LatLng(Double.parseDouble(args[0]), Double.parseDouble(args[1])));
				break;
			case "location":
				setLocation(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
				break;
			case "wait":
				// Fractional seconds are allowed: 1.5 gives 1500 ms. That time is spent settling
				// repeatedly, so timers and tasks that come due meanwhile also run.
				long until = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
				while (System.currentTimeMillis() < until) {
					settle();
				}
				break;
			case "server":
				if (arg.equals("stop")) {
					server.stop(0);
				} else {
					// Reopened on the original port, since the app's server property still names
					// it.
					server = RadarDataServer.start(port, DATA);
				}
				break;
			case "away":
				// Moves the top screen through pause and stop, sleeps in real time, then takes it
				// back through restart, start and resume, as leaving and returning would.
				screens.peek().pause().stop();
				Thread.sleep((long) (Double.parseDouble(arg) * 1000));
				screens.peek().restart().start().resume();
				break;
			case "back":
				current().onBackPressed();
				break;
			default:
				System.out.println("Commands: click TEXT, type FIELD TEXT, marker TITLE, longpress LAT LON, location LAT LON, wait SECONDS, server stop|start, away SECONDS, back, quit");
		}
		// Every command ends by following any screen it started or finished, so the next show()
		// prints the right screen.
		follow();
	}

	/** The phone's location, as its GPS would report it. */
	static void setLocation(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the fix is simulated, so the fix comes from an
		// enabled provider.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** Lets the app's background work finish and its answers reach the UI thread. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long quietSince = System.currentTimeMillis();
		long deadline = quietSince + 30000;
		while (System.currentTimeMillis() < deadline) {
			// idle() runs the messages posted to the main looper, such as task results handed back
			// to the UI thread.
			main.idle();
			// Quiet means no AsyncTask pool thread is busy and nothing is due on the main looper.
			// The method returns after 300 ms of quiet, so a task finishing at 1.0 s lets it
			// return at about 1.3 s. It gives up after 30 s whatever the state.
			if (pool.getActiveCount() > 0 || !main.isIdle()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** The main screen's map. */
	static GoogleMap mapOf(Activity activity) {
		// A one-element array lets the callback hand the map out of the anonymous class.
		final GoogleMap[] map = new GoogleMap[1];
		MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
		fragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		// Running the main looper delivers the callback; if it has not run by then, null is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** Opens the screens the current one started, and closes the ones that finished, as the phone would. */
	private void follow() throws Exception {
		while (true) {
			settle();
			// Screens started for a result are opened first, one per pass, before any finished
			// screen is closed; the loop repeats until neither is pending.
			ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent, next.requestCode);
			} else if (current().isFinishing() && screens.size() > 1) {
				close();
			} else {
				return;
			}
		}
	}

	private void open(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Follows Android's order: the parent pauses, setup() takes the child from create through
		// resume, then the parent stops.
		ActivityController<? extends Activity> parent = screens.peek();
		if (parent != null) {
			parent.pause();
		}
		screens.push(Robolectric.buildActivity(type, intent).setup());
		requestCodes.push(requestCode);
		if (parent != null) {
			parent.stop();
		}
		settle();
	}

	/**
	 * Also in Android's order: the child pauses, the parent restarts, receives the child's result
	 * code and intent, and resumes, and only then is the child stopped and destroyed.
	 */
	private void close() throws Exception {
		ActivityController<? extends Activity> child = screens.pop();
		int requestCode = requestCodes.pop();
		child.pause();
		ActivityController<? extends Activity> parent = screens.peek();
		parent.restart();
		// Skipped for -1, the code of screens not started for a result.
		if (requestCode >= 0) {
			shadowOf(parent.get()).callOnActivityResult(requestCode, shadowOf(child.get()).getResultCode(),
					shadowOf(child.get()).getResultIntent());
		}
		parent.resume();
		child.stop().destroy();
		settle();
	}

	private static View openDialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and only while it shows; a dismissed one counts as
		// none.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** Taps the button, or list row, in the view that shows the text; false when there is none. */
	static boolean click(View view, String text) {
		View target = find(view, text);
		if (target == null) {
			return false;
		}
		// List rows, recorded by row(), are tapped through the list's item click so its item
		// listener gets the position and id; anything else gets a plain click.
		if (rows.containsKey(target)) {
			AdapterView<?> list = (AdapterView<?>) rows.get(target)[0];
			int position = (Integer) rows.get(target)[1];
			list.performItemClick(target, position, list.getItemIdAtPosition(position));
		} else {
			target.performClick();
		}
		return true;
	}

	private static View find(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				// A row matches when any line of its described text equals the wanted text,
				// ignoring case and surrounding spaces.
				for (String line : describe(row(list, i), "").toString().split("\n")) {
					if (line.trim().equalsIgnoreCase(text)) {
						list.setSelection(i);
						return row(list, i);
					}
				}
			}
			return null;
		}
		// Buttons match on their text and image buttons on their content description, both
		// ignoring case; other views are only searched through.
		if ((view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString()))
				|| (view instanceof ImageButton && text.equalsIgnoreCase(String.valueOf(view.getContentDescription())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts a user sees in the view, one a line. */
	static StringBuilder describe(View view, String indent) {
		StringBuilder out = new StringBuilder();
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof EditText) {
			// Fields are labelled with their id's entry name, the name the type command takes, or
			// with "field" when they have no id.
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "field";
			out.append(indent).append(name).append(": [").append(((EditText) view).getText()).append("]\n");
		} else if (view instanceof Button) {
			out.append(indent).append("[").append(((Button) view).getText()).append("]\n");
		} else if (view instanceof ImageButton) {
			// The picture is named by the resource its background drawable was created from, and
			// is left empty when none is known.
			int picture = shadowOf(view.getBackground()).getCreatedFromResId();
			out.append(indent).append("[").append(view.getContentDescription()).append(": ")
					.append(picture > 0 ? view.getResources().getResourceEntryName(picture) : "").append("]\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Continuation lines of multi-line text get the same indent.
			out.append(indent).append(((TextView) view).getText().toString().trim().replace("\n", "\n" + indent)).append('\n');
		} else if (view instanceof AdapterView) {
			for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++) {
				// Each row is indented one dash deeper than the list.
				out.append(describe(row((AdapterView<?>) view, i), indent + "- "));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(describe(((ViewGroup) view).getChildAt(i), indent));
			}
		}
		return out;
	}

	/** The list's row at the position: the one on screen, else as the adapter makes it. */
	private static View row(AdapterView<?> list, int position) {
		// Rows on screen are reused: with first visible position 5, position 7 is child 2.
		// Positions off screen get a new view from the adapter.
		int shown = position - list.getFirstVisiblePosition();
		View row = shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown)
				: list.getAdapter().getView(position, null, (ViewGroup) list);
		// Remembered so click() can tap it as a list item; the weak keys let rows that are no
		// longer referenced drop out.
		rows.put(row, new Object[] { list, position });
		return row;
	}

	private void show() {
		Activity activity = current();
		if (activity.isFinishing()) {
			System.out.println("=== The app closed ===");
			return;
		}
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(describe(activity.getWindow().getDecorView(), "  "));
		if (activity instanceof WTZActivity) {
			System.out.print(describeMap(mapOf(activity)));
		}
		View dialog = openDialogView();
		if (dialog != null) {
			System.out.println("  Dialog:");
			System.out.print(describe(dialog, "    "));
		}
		// Only a toast newer than the last one printed is shown.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static String colorName(int color) {
		// Alpha is forced to full before matching, so a half-transparent red, 0x80FF0000, still
		// names red; unmatched colours print with their own alpha, as in #80123456.
		switch (color | 0xFF000000) {
			case Color.RED: return "red";
			case Color.GREEN: return "green";
			case Color.YELLOW: return "yellow";
			case Color.BLUE: return "blue";
			case Color.WHITE: return "white";
			case Color.BLACK: return "black";
			default: return String.format("#%08X", color);
		}
	}

	static String describeMap(GoogleMap map) {
		StringBuilder out = new StringBuilder();
		CameraPosition camera = map.getCameraPosition();
		out.append(String.format("  Map: centre %.3f, %.3f, zoom %.0f, type %s, my location %s\n", camera.target.latitude,
				camera.target.longitude, camera.zoom, map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? "standard" : "satellite",
				map.isMyLocationEnabled() ? "on" : "off"));
		int sites = 0;
		int trackPoints = 0;
		StringBuilder cells = new StringBuilder();
		for (Marker marker : map.getMarkers()) {
			// substring(13) drops the 13-character prefix "STORM_TRACK: ", leaving the cell ID,
			// which is printed with the name of its icon resource.
			if (marker.getTitle().startsWith("STORM_TRACK: ")) {
				cells.append(' ').append(marker.getTitle().substring(13)).append(" (").append(RuntimeEnvironment.getApplication()
						.getResources().getResourceEntryName(marker.getIcon().getResourceId())).append(')');
			} else if (marker.getTitle().equals("NO_TAP")) {
				trackPoints++;
			} else {
				sites++;
			}
		}
		out.append("    radar site pins: ").append(sites).append('\n');
		for (GroundOverlay overlay : map.getGroundOverlays()) {
			Bitmap image = overlay.getImage().getBitmap();
			// Bounds print latitude from south to north, then longitude from west to east, taken
			// from the overlay's corners.
			out.append(String.format("    radar frame: %dx%d image, bounds %.2f..%.2f N, %.2f..%.2f E, transparency %.2f\n",
					image.getWidth(), image.getHeight(), overlay.getBounds().southwest.latitude, overlay.getBounds().northeast.latitude,
					overlay.getBounds().southwest.longitude, overlay.getBounds().northeast.longitude, overlay.getTransparency()));
		}
		if (cells.length() > 0) {
			out.append("    storm cells:").append(cells).append(", ").append(trackPoints).append(" track points\n");
		}
		if (!map.getPolylines().isEmpty()) {
			out.append("    track lines:");
			for (Polyline line : map.getPolylines()) {
				out.append(' ').append(colorName(line.getColor()));
			}
			out.append('\n');
		}
		if (!map.getPolygons().isEmpty()) {
			out.append("    warning areas:");
			for (Polygon area : map.getPolygons()) {
				out.append(' ').append(colorName(area.getStrokeColor()));
			}
			out.append('\n');
		}
		return out.toString();
	}
}
