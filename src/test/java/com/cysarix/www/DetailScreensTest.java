/*
 * Drives the saved locations list, the forecast screen and the warning detail screen through the
 * replacement server, the way a user would. Locations are added through the add dialog and read
 * back by rendering each list row to text, and a row is acted on by tapping it and then an item in
 * the menu that opens. Screens are chained by starting whatever intent the previous screen last
 * fired, and results are handed back through the base class's returnTo. Persistence is checked by
 * leaving the list screen entirely and starting a fresh one.
 */
package com.cysarix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saved locations, the forecast screen and the warning detail. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends AppTest {

	/**
	 * Looks strings up from the application's resources so expected messages follow the app's own
	 * text.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Adds a location through the add dialog: a zip code, or a city and a state. */
	private static void add(Activity locations, String zip, String city, String state) throws InterruptedException {
		click(locations, "Add location");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.zipText)).setText(zip);
		((EditText) dialog.findViewById(R.id.cityText)).setText(city);
		((EditText) dialog.findViewById(R.id.stateText)).setText(state);
		// The positive button submits the entry; settling afterwards lets the lookup against the
		// server finish before the caller reads rows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
	}

	private static List<String> rows(Activity locations) {
		ListView list = (ListView) locations.findViewById(R.id.locationsList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built straight from the adapter instead of read from laid-out children,
			// so rows past the visible area are counted too.
			rows.add(StartApp.describe(list.getAdapter().getView(i, null, list), "").toString().trim());
		}
		return rows;
	}

	/** Taps the location's row and the menu's item. */
	private static void choose(Activity locations, String row, String item) throws InterruptedException {
		// Tapping a row opens a menu dialog; the item is then tapped inside that latest dialog's
		// view tree.
		click(locations, row);
		assertTrue(StartApp.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), item));
		StartApp.settle();
	}

	@Test
	public void addedByZipOrByCityAndStateTheLocationsAreKeptAcrossARestart() throws Exception {
		Activity locations = start(WTZLocationsListActivity.class, null);
		// A zip code alone, and then a lower-case city with a state, are both expected to resolve
		// to properly capitalised names.
		add(locations, "73102", "", "");
		add(locations, "", "fort worth", "TX");
		assertEquals(Arrays.asList("Oklahoma City, OK", "Fort Worth, TX"), rows(locations));
		// Leaving destroys the screen, so the rows seen by the new screen come only from what was
		// stored.
		leave(locations);
		assertEquals(Arrays.asList("Oklahoma City, OK", "Fort Worth, TX"), rows(start(WTZLocationsListActivity.class, null)));
	}

	@Test
	public void aBadEntryOrAnUnknownPlaceSaysWhy() throws Exception {
		Activity locations = start(WTZLocationsListActivity.class, null);
		// A three-digit zip together with a spelled-out state is expected to be refused as bad
		// input before any lookup.
		add(locations, "123", "Tulsa", "Oklahoma");
		assertEquals(string(R.string.data_entry_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A well-formed zip that the server cannot place gives a different message, and neither
		// attempt adds a row.
		add(locations, "99999", "", "");
		assertEquals(string(R.string.null_location_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(rows(locations).isEmpty());
	}

	@Test
	public void viewRadarReturnsThePlaceAndTheMainScreenCentresThere() throws Exception {
		WTZActivity main = startMain(35.4, -97.5);
		click(main, "Locations");
		Activity locations = next(main);
		add(locations, "76102", "", "");
		choose(locations, "Fort Worth, TX", "View radar");
		// Choosing View radar finishes the list screen with a result instead of starting a new
		// screen.
		assertTrue(locations.isFinishing());
		assertEquals(WTZActivity.RESULT_CODE_RADAR_FOR_LOCATION, shadowOf(locations).getResultCode());
		// The latitude comes back in micro-degrees: 32.7555 degrees is 32755500, allowed to be off
		// by one.
		assertEquals(32755500, shadowOf(locations).getResultIntent().getIntExtra("LAT", 0), 1);

		// The result is delivered under request code 82, the code the main screen is expected to
		// handle it by.
		returnTo(main, 82, locations);
		MainScreenTest.assertNear(new LatLng(32.7555, -97.3308), StartApp.mapOf(main).getCameraPosition().target);
		// Centring on Fort Worth makes FWS the nearest site, so its mode is what the info line
		// shows.
		assertEquals("FWS | Clear Air mode", MainScreenTest.text(main, R.id.textViewIDInfo));
	}

	@Test
	public void viewForecastShowsThePlacesForecast() throws Exception {
		Activity locations = start(WTZLocationsListActivity.class, null);
		add(locations, "76102", "", "");
		choose(locations, "Fort Worth, TX", "View forecast");
		Activity forecast = next(locations);
		assertEquals(32.7555, forecast.getIntent().getDoubleExtra("LAT", 0), 1e-6);
		// The forecast is for the saved place itself, so its distance from the requested point is
		// 0 miles.
		assertTrue(MainScreenTest.text(forecast, R.id.forecastTextView).startsWith("Fort Worth, TX (0 miles"));
	}

	@Test
	public void aDeletedLocationIsStillGoneAfterARestart() throws Exception {
		Activity locations = start(WTZLocationsListActivity.class, null);
		add(locations, "73102", "", "");
		add(locations, "76102", "", "");
		choose(locations, "Oklahoma City, OK", "Delete");
		assertEquals(Arrays.asList("Fort Worth, TX"), rows(locations));
		leave(locations);
		assertEquals(Arrays.asList("Fort Worth, TX"), rows(start(WTZLocationsListActivity.class, null)));
	}

	@Test
	public void longPressOutsideTheWarningsShowsThatPointsForecastOrSaysThereIsNone() throws Exception {
		WTZActivity main = startMain(35.4, -97.5);
		StartApp.mapOf(main).longClick(new LatLng(36.5, -99.5));
		Activity forecast = next(main);
		assertEquals(WTZForecastActivity.class, forecast.getClass());
		// A long press away from any warning opens the forecast for the nearest place, here 131
		// miles from the pressed point.
		assertTrue(MainScreenTest.text(forecast, R.id.forecastTextView).startsWith("Oklahoma City, OK (131 miles from 36.50, -99.50)"));
		// The loading dialog must be gone once the forecast has shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the server stopped the forecast cannot load, so the screen shows the forecast error
		// text instead.
		server.stop(0);
		Intent intent = new Intent().putExtra("LAT", 36.5).putExtra("LON", -99.5);
		assertEquals(string(R.string.forecast_error), MainScreenTest.text(start(WTZForecastActivity.class, intent), R.id.forecastTextView));

		// held on the map view: the point pressed counts, though the phone reuses the touch's event
		WTZMapView mapView = (WTZMapView) main.findViewById(R.id.mapview);
		int[] xy = new int[2];
		mapView.getLocationOnScreen(xy);
		// A press 10 by 20 pixels into the map view, dispatched and then recycled.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0] + 10, xy[1] + 20, 0);
		mapView.dispatchTouchEvent(down);
		down.recycle();
		// Obtaining a new event after the recycle can hand back the same pooled object with the
		// coordinates overwritten; the assertion below expects the long press to still use the
		// first point.
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0] + 200, xy[1] + 300, 0);
		// Waits past the view's long-press threshold so the held press fires.
		Thread.sleep(WTZMapView.LONGPRESS_THRESHOLD + 200);
		StartApp.settle();
		GeoPoint pressed = mapView.getProjection().fromPixels(10, 20);
		assertEquals(pressed.getLongitudeE6() / 1e6, shadowOf(main).getNextStartedActivity().getDoubleExtra("LON", 0), 1e-6);
	}

	@Test
	public void longPressInsideWarningsShowsTheirTextsWithABannerWhenThereAreSeveral() throws Exception {
		WTZActivity main = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(main);
		// The expected text shows that this point lies inside both the tornado and the severe
		// thunderstorm outlines.
		map.longClick(new LatLng(34.9, -97.8));
		String both = MainScreenTest.text(next(main), R.id.warningDetailTextView);
		// With several warnings the detail opens with a dashed banner that gives their count.
		assertTrue(both.startsWith("--------------------------------------\nNOTE: There are 2 warnings"));
		assertTrue(both.contains("TORNADO WARNING") && both.contains("SEVERE THUNDERSTORM WARNING"));

		// A point inside only the flash flood outline shows that warning's text with no banner.
		map.longClick(new LatLng(35.5, -97.45));
		Activity one = next(main);
		assertTrue(MainScreenTest.text(one, R.id.warningDetailTextView).startsWith("FLASH FLOOD WARNING\n"));
		click(one, string(R.string.forecast_button));
		Activity forecast = next(one);
		// The forecast button passes on the longitude of the original long press.
		assertEquals(-97.45, forecast.getIntent().getDoubleExtra("LON", 0), 1e-6);

		// Started with no intent, the detail screen has nothing to load and shows the warning
		// error text.
		Activity none = start(WTZWarningsDetailActivity.class, null);
		assertEquals(string(R.string.warning_error), MainScreenTest.text(none, R.id.warningDetailTextView));

		// the screen closed while the texts still load takes its loading dialog with it
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		ActivityController<WTZWarningsDetailActivity> closed = Robolectric.buildActivity(WTZWarningsDetailActivity.class, one.getIntent()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Destroying the screen while the load is still pending must dismiss the dialog it opened.
		closed.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}
}
