/*
 * Walks the information menu, the help guide and its topic pages, the FAQ list and the settings
 * screen. Screens are reached by tapping on-screen text and then starting the intent the previous
 * screen fired. The preference test writes a short animation interval before the main screen
 * starts, changes three settings through their dialogs, then returns to the main screen without a
 * request code so only its pause and resume run, and checks that the map and the animation follow
 * the new values.
 */
package com.cysarix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** The information screens and the preferences. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends AppTest {

	/**
	 * Each help topic is tapped in turn and the page it opens is matched, by position, against the
	 * expected screen class.
	 */
	@Test
	public void informationOpensTheHelpGuideWhoseTopicsOpenTheirPagesAndTheFaqs() throws Exception {
		WTZActivity main = startMain(35.4, -97.5);
		click(main, "Info");
		Activity information = next(main);
		click(information, "Help Guide");
		Activity guide = next(information);
		String[] topics = { "Precipitation", "Storm Tracks", "Severe Weather Warnings", "Current Conditions and Forecast", "Controls" };
		Class<?>[] pages = { WTZHelpPrecipitationActivity.class, WTZHelpStormTracksActivity.class, WTZHelpWarningsActivity.class,
				WTZHelpForecastActivity.class, WTZHelpControlsActivity.class };
		for (int i = 0; i < topics.length; i++) {
			assertTrue(StartApp.click(guide.getWindow().getDecorView(), topics[i]));
			Activity page = next(guide);
			assertEquals(pages[i], page.getClass());
			// Over 100 characters of rendered text shows that the page has real content and not
			// just a title.
			assertTrue(StartApp.describe(page.getWindow().getDecorView(), "").length() > 100);
		}
		click(information, "FAQs");
		assertEquals(WTZFAQActivity.class, next(information).getClass());
	}

	@Test
	public void faqRowsExpandOneAtATimeAndCollapseOnASecondTap() throws Exception {
		Activity faqs = start(WTZFAQActivity.class, null);
		ListView list = faqs.findViewById(R.id.faqsList);
		String q0 = faqs.getString(R.string.faqQ0);
		String q1 = faqs.getString(R.string.faqQ1);
		// A tapped row shows its question, a blank line and its answer; tapping another row
		// collapses the first.
		click(faqs, q0);
		assertEquals(q0 + "\n\n" + faqs.getString(R.string.faqA0), ((TextView) list.getChildAt(0)).getText().toString());
		click(faqs, q1);
		assertEquals(q0, ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(q1 + "\n\n" + faqs.getString(R.string.faqA1), ((TextView) list.getChildAt(1)).getText().toString());
		// A second tap on the expanded row collapses it back to the question alone.
		click(faqs, q1);
		assertEquals(q1, ((TextView) list.getChildAt(1)).getText().toString());

		// a scroll hands the expanded row's view to another row; a tap elsewhere leaves that row be
		click(faqs, q0);
		// Reusing the expanded row's view for row 3 makes it show question 3; the tap on row 1
		// afterwards must not change that reused view.
		TextView reused = (TextView) list.getAdapter().getView(3, list.getChildAt(0), list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(faqs.getString(R.string.faqQ3), reused.getText().toString());
		assertEquals(q1 + "\n\n" + faqs.getString(R.string.faqA1), ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
	}

	@Test
	public void chosenPreferencesAreAppliedWhenTheMainScreenReturns() throws Exception {
		// A 50 ms frame interval keeps the animation check below short.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("animation_interval_key", 50).commit();
		WTZActivity main = startMain(35.4, -97.5);
		GoogleMap map = StartApp.mapOf(main);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		click(main, "Settings");
		Activity settings = next(main);
		String[][] choices = { { "Map type", "Standard" }, { "Radar opacity", "100%" }, { "Frames to animate", "2" } };
		for (String[] choice : choices) {
			click(settings, choice[0]);
			assertTrue(StartApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice[1]));
			StartApp.settle();
		}
		System.out.println("PREF " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());
		// A request code of -1 skips the result hand-off, so only pause and resume show the
		// changed preferences to the main screen.
		returnTo(main, -1, settings);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		// An opacity of 100% shows up on the ground overlay as a transparency of 0.
		assertEquals(0f, map.getGroundOverlays().get(0).getTransparency(), 0);

		click(main, "Play");
		Set<String> times = new HashSet<String>();
		// For 1.5 seconds the shown frame time is sampled; with two frames to animate, exactly two
		// different times must appear.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			StartApp.settle();
			times.add(MainScreenTest.text(main, R.id.textViewIDTimeStamp));
		}
		// Reads the main screen's current overlay so that its stamp list is added to the failure
		// message.
		java.lang.reflect.Field f = WTZActivity.class.getDeclaredField("currentRadarOverlay"); f.setAccessible(true);
		WTZRadarOverlay o = (WTZRadarOverlay) f.get(main);
		assertEquals(times.toString() + o.getSiteData().getTimeStamps(), 2, times.size());
	}
}
