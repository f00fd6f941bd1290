/*
 * Starts the main radar screen at a set position against the replacement server and checks what
 * reaches the map: the site pins, the newest radar frame, storm cell markers and their track
 * lines, and the coloured warning outlines. Helpers read the map back by marker title prefix and
 * icon resource name, by polyline and polygon colours, and by the resource each button's
 * background came from. Later tests drive the buttons and check that animation, refresh, the layer
 * toggles, find me and back change the map and labels as expected, and that centre and zoom
 * survive a pause and a full restart.
 */
package com.cysarix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The main radar screen, with the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	/**
	 * The TLX and FWS site positions, used to check map centres and overlay bounds.
	 */
	private static final LatLng TLX = new LatLng(35.333, -97.278);
	private static final LatLng FWS = new LatLng(32.573, -97.303);

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Allows 0.01 degrees either way, about a kilometre of latitude.
	 */
	static void assertNear(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 0.01);
		assertEquals(expected.longitude, actual.longitude, 0.01);
	}

	static String resourceName(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/** The markers whose titles start with the prefix: the rest of the title and the icon's name. */
	static List<String> markers(GoogleMap map, String prefix) {
		List<String> found = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().startsWith(prefix)) {
				found.add(m.getTitle().substring(prefix.length()) + " " + resourceName(m.getIcon().getResourceId()));
			}
		}
		return found;
	}

	static void tapMarker(GoogleMap map, String title) throws InterruptedException {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title)) {
				map.clickMarker(m);
				StartApp.settle();
				return;
			}
		}
		// A missing title fails the test by naming the marker it could not find.
		throw new AssertionError(title);
	}

	/**
	 * Gives the name of the drawable resource the button's background was created from, such as
	 * play_active or stop_active.
	 */
	static String picture(Activity a, int button) {
		return resourceName(shadowOf(a.findViewById(button).getBackground()).getCreatedFromResId());
	}

	@Test
	public void startShowsTheNearestSitesNewestFrameInsideItsBoundsWithItsModeAndTime() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(a);
		assertNear(new LatLng(35.4, -97.5), map.getCameraPosition().target);
		// Site pins are what remain after the storm cell markers and the untappable track markers
		// are taken away; their count must match the site list.
		assertEquals(new WTZRadarSiteArrayList(a).size(), markers(map, "").size() - markers(map, "STORM_TRACK: ").size()
				- markers(map, "NO_TAP").size());
		assertEquals("TLX | Precipitation mode", text(a, R.id.textViewIDInfo));
		GroundOverlay frame = map.getGroundOverlays().get(0);
		assertTrue(frame.getBounds().contains(TLX));
		// The frame bitmap is expected 256 pixels wide.
		assertEquals(256, frame.getImage().getBitmap().getWidth());
		// the newest frame, or the one before it where the feed has moved on since the app asked
		List<String> times = new ArrayList<String>();
		// Asks the server for the two newest stamps, since the feed may have moved on by a frame
		// after the screen loaded.
		for (String stamp : fetch("/apphub/RAD_TLX_N0Q_RLAB?list=2").split("\n")) {
			// Each stamp is formatted with the device's time format so it can be compared with the
			// label text.
			times.add(android.text.format.DateFormat.getTimeFormat(a).format(new WTZTimeStamp(stamp).asGregorianCalendar().getTime()));
		}
		assertTrue(times.contains(text(a, R.id.textViewIDTimeStamp)));
		assertNotNull(a.findViewById(R.id.color_scale).getBackground());
	}

	@Test
	public void farFromAnySiteWithDataSaysNoDataAvailable() throws Exception {
		WTZActivity a = startMain(40.75, -73.99);
		// New York's nearest site has no data in the replacement server, so no frame is drawn and
		// the info line asks for another site.
		assertEquals("OKX | No data available - select an alternate radar site", text(a, R.id.textViewIDInfo));
		assertTrue(StartApp.mapOf(a).getGroundOverlays().isEmpty());
	}

	@Test
	public void tappingASitesPinMovesThereAndShowsItsRadar() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(a);
		tapMarker(map, "FWS");
		assertNear(FWS, map.getCameraPosition().target);
		assertEquals("FWS | Clear Air mode", text(a, R.id.textViewIDInfo));
		assertEquals(1, map.getGroundOverlays().size());
		assertTrue(map.getGroundOverlays().get(0).getBounds().contains(FWS));
	}

	@Test
	public void stormCellsAreDrawnBySeverityAndATapShowsTheCellsValues() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(a);
		// Each cell's icon colour reflects its severity: red for C4, which has a TVS, down to
		// white for the new cell Z9.
		assertEquals(Arrays.asList("C4 circle_large_red", "K7 circle_large_yellow", "R2 circle_large_blue", "Z9 circle_large_white"),
				markers(map, "STORM_TRACK: "));
		// the new cell Z9 has no track: 15, 30 and 45 minute points and an arrowhead for each of the others
		assertEquals(12, markers(map, "NO_TAP").size());
		List<Integer> colors = new ArrayList<Integer>();
		for (Polyline line : map.getPolylines()) {
			colors.add(line.getColor());
		}
		// Each of the three tracked cells adds a black line and a line in its own severity colour,
		// six lines in all.
		assertEquals(Arrays.asList(Color.BLACK, Color.RED, Color.BLACK, Color.YELLOW, Color.BLACK, Color.BLUE), colors);

		tapMarker(map, "STORM_TRACK: C4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Storm Cell: C4", shadowOf(dialog).getTitle().toString());
		int[] ids = { R.id.cellSpeedValueTextView, R.id.tvsValueTextView, R.id.mesoValueTextView, R.id.hailProbValueTextView,
				R.id.severeHailValueTextView, R.id.maxHailSizeValueTextView, R.id.vilValueTextView,
				R.id.reflectivityValueTextView, R.id.maxHeightValueTextView, R.id.echoTopsValueTextView };
		List<String> values = new ArrayList<String>();
		for (int id : ids) {
			values.add(((TextView) dialog.findViewById(id)).getText().toString());
		}
		// The cell moves at 30 knots, which is about 34.5 mph and shows as 35 mph.
		assertEquals(Arrays.asList("35 mph", "TVS", "MESO", "100 %", "60 %", "2.00 inches", "65 kg/m^2", "68 dBZ",
				"22100 feet", "45000 feet"), values);
		// The dialog's OK button closes it.
		dialog.findViewById(R.id.stormTrackInfoOKButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void warningAreasAreColouredByType() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		List<Integer> strokes = new ArrayList<Integer>();
		for (Polygon area : StartApp.mapOf(a).getPolygons()) {
			strokes.add(area.getStrokeColor());
		}
		// warnings.txt lists a tornado, a severe thunderstorm and a flash flood warning
		assertEquals(Arrays.asList(Color.RED, Color.YELLOW, Color.GREEN), strokes);
	}

	@Test
	public void animateCyclesEveryFrameUntilTappedAgain() throws Exception {
		// A 50 ms interval lets six different frames show well within the 20-second deadline.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("animation_interval_key", 50).commit();
		WTZActivity a = startMain(35.4, -97.5);
		String newest = text(a, R.id.textViewIDTimeStamp);
		click(a, "Play");
		assertEquals("stop_active", picture(a, R.id.animateButton));
		Set<String> times = new HashSet<String>();
		long deadline = System.currentTimeMillis() + 20000;
		// Samples the time label until six different frame times have been seen or 20 seconds
		// pass.
		while (times.size() < 6 && System.currentTimeMillis() < deadline) {
			StartApp.settle();
			times.add(text(a, R.id.textViewIDTimeStamp));
		}
		assertEquals(6, times.size());

		click(a, "Play");
		assertEquals("play_active", picture(a, R.id.animateButton));
		// After stopping, the screen is expected to go back to the newest frame within 300 ms.
		Thread.sleep(300);
		StartApp.settle();
		assertEquals(newest, text(a, R.id.textViewIDTimeStamp));
	}

	@Test
	public void refreshSaysWhenTheDataIsCurrent() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		click(a, "Refresh");
		assertEquals("Data is current", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StartApp.mapOf(a).getGroundOverlays().size());
	}

	@Test
	public void refreshAndAnimateWithoutASiteAskForOne() throws Exception {
		String askForSite = RuntimeEnvironment.getApplication().getString(R.string.refresh_without_site_message);
		// Only created, so the map and site are not ready; refresh must still just ask for a site.
		WTZActivity beforeMap = Robolectric.buildActivity(WTZActivity.class).create().get();
		beforeMap.refreshButtonAction(null);
		assertEquals(askForSite, ShadowToast.getTextOfLatestToast());

		// A site with no data also counts as no site for Play, and the button stays in its play
		// state.
		WTZActivity a = startMain(40.75, -73.99);
		ShadowToast.reset();
		click(a, "Play");
		assertEquals(askForSite, ShadowToast.getTextOfLatestToast());
		assertEquals("play_active", picture(a, R.id.animateButton));
	}

	@Test
	public void eachToggleTakesItsLayerOffAndPutsItBack() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(a);
		// Each toggle flips its button picture and removes its layer, and a second tap puts both
		// back as before.
		click(a, "Radar");
		assertEquals("radar", picture(a, R.id.radarButton));
		assertTrue(map.getGroundOverlays().isEmpty());
		click(a, "Radar");
		assertEquals("radar_active", picture(a, R.id.radarButton));
		assertEquals(1, map.getGroundOverlays().size());

		click(a, "Tracks");
		assertEquals("stormtracks", picture(a, R.id.stormTracksButton));
		assertTrue(map.getPolylines().isEmpty());
		assertTrue(markers(map, "STORM_TRACK: ").isEmpty());
		click(a, "Tracks");
		assertEquals(6, map.getPolylines().size());
		assertEquals(4, markers(map, "STORM_TRACK: ").size());

		click(a, "Warnings");
		assertEquals("warnings", picture(a, R.id.warningsButton));
		assertTrue(map.getPolygons().isEmpty());
		click(a, "Warnings");
		assertEquals("warnings_active", picture(a, R.id.warningsButton));
		assertEquals(3, map.getPolygons().size());
	}

	@Test
	public void findMeCentresOnTheUserAndShowsTheNearestSite() throws Exception {
		// Started without a location, find me reports that no location is available.
		WTZActivity nowhere = start(WTZActivity.class, null);
		click(nowhere, "Find me");
		assertEquals("No location data available", text(nowhere, R.id.textViewIDInfo));
		leave(nowhere);

		WTZActivity a = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(a);
		// Moving to FWS first shows that find me recentres on the user and goes back to the
		// nearest site, TLX.
		tapMarker(map, "FWS");
		click(a, "Find me");
		assertNear(new LatLng(35.4, -97.5), map.getCameraPosition().target);
		assertEquals("TLX | Precipitation mode", text(a, R.id.textViewIDInfo));
	}

	@Test
	public void centreAndZoomAreKeptAcrossPauseAndRestart() throws Exception {
		// A screen that runs through resume and pause without a location comes first, so the
		// centre restored below must come from the later screen's pause.
		Robolectric.buildActivity(WTZActivity.class).create().start().resume().pause();

		WTZActivity a = startMain(35.4, -97.5);
		tapMarker(StartApp.mapOf(a), "FWS");
		away(a);
		// After leaving and coming back, the FWS pin is still there exactly once.
		assertEquals(1, markers(StartApp.mapOf(a), "FWS").size());
		leave(a);
		WTZActivity again = start(WTZActivity.class, null);
		GoogleMap map = StartApp.mapOf(again);
		assertNear(FWS, map.getCameraPosition().target);
		// A site tap leaves the camera at zoom 9, and a fresh start is expected to restore that
		// zoom along with the centre.
		assertEquals(9, map.getCameraPosition().zoom, 0);
		assertEquals("FWS | Clear Air mode", text(again, R.id.textViewIDInfo));
	}

	@Test
	public void backLeavesTheMainScreen() throws Exception {
		WTZActivity a = startMain(35.4, -97.5);
		// The on-screen Back button finishes the main screen.
		click(a, "Back");
		assertTrue(a.isFinishing());
	}
}
