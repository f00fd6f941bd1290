/*
 * Exercises the plain data classes directly, without starting any screen: time stamp parsing and
 * ordering, the per-site frame list, the per-site stamp cache, storm track rows and tables,
 * warning lines and outlines, and saved location lines. Each test builds its objects from literal
 * strings, so the expected numbers below can be traced by hand from those strings. The cache test
 * sleeps for over 20 seconds, and the frame test runs one animation step on its own thread to
 * catch a step that never returns.
 */
package com.cysarix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** The rules of the data classes that the main screen and the locations rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * The radar site that every storm track and frame list here is placed against; its latitude is
	 * the base for the storm track positions worked out below.
	 */
	private static final WTZRadarSite TLX = new WTZRadarSite("tlx", 35.333, -97.278);

	/**
	 * A one-pixel bitmap is enough, because the frame list only tells a frame with an image from
	 * one without.
	 */
	private static Bitmap image() {
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void timeStampsParseOnlyTheirFormatAndOrderByTime() {
		WTZTimeStamp stamp = new WTZTimeStamp("20261217.1405");
		// A stamp has the form date, dot, then hours and minutes, so "1405" gives hour 14.
		assertEquals(14, stamp.asGregorianCalendar().get(java.util.Calendar.HOUR_OF_DAY));
		// One minute digit short and a letter in the date are both expected to leave the value
		// null instead of throwing.
		assertNull(new WTZTimeStamp("20261217.140").getValue());
		assertNull(new WTZTimeStamp("2026121x.1405").getValue());
		assertFalse(new WTZTimeStamp(null).isRecent());
		assertTrue(stamp.isMoreRecentThan(new WTZTimeStamp("20261217.1400")));
		// Equal stamps are not more recent than each other, so the comparison is strict.
		assertFalse(stamp.isMoreRecentThan(new WTZTimeStamp("20261217.1405")));
	}

	@Test
	public void radarDataKeepsFramesNewestFirstReplacesByStampAndTrims() throws Exception {
		WTZRadarData data = new WTZRadarData(TLX);
		WTZTimeStamp older = new WTZTimeStamp("20261217.1400");
		WTZTimeStamp newer = new WTZTimeStamp("20261217.1405");
		// A frame whose image has not arrived yet still takes its place in the stamp list but is
		// not counted by size.
		data.addImage(null, older);
		data.addImage(image(), newer);
		assertEquals(Arrays.asList(newer, older), data.getTimeStamps());
		assertEquals(1, data.size());
		Bitmap replacement = image();
		// Adding under an existing stamp replaces that frame's image in place, so the list still
		// has two stamps and size now counts both.
		data.addImage(replacement, older);
		assertSame(replacement, data.getImage(older));
		assertEquals(2, data.size());
		// the newest frame comes after the oldest when an animation wraps
		assertEquals(newer, data.getNextTimeStamp(older));
		assertEquals(older, data.getNextTimeStamp(newer));
		// Twenty more frames, 1410 to 1429, on top of the two already held push the list past its
		// limit; the assertions expect the oldest to go and 1429 to lead.
		for (int minute = 10; minute < 30; minute++) {
			data.addImage(image(), new WTZTimeStamp("20261217.14" + minute));
		}
		assertEquals(WTZRadarData.MAX_NUM_ENTRIES, data.getTimeStamps().size());
		assertEquals("20261217.1429", data.getMostRecentTimeStamp().getValue());

		// an animation step over frames whose images have not come yet goes once round and stops
		WTZRadarData waiting = new WTZRadarData(TLX);
		waiting.addImage(null, older);
		waiting.addImage(null, newer);
		WTZRadarOverlay overlay = new WTZRadarOverlay(waiting);
		// The step runs on its own daemon thread so a step that never ends fails the join below
		// instead of hanging the whole run.
		Thread step = new Thread(overlay::update);
		step.setDaemon(true);
		step.start();
		step.join(5000);
		assertFalse(step.isAlive());
		assertEquals(newer, overlay.getCurrentTimeStamp());
	}

	@Test
	public void timeStampsCacheEvictsTheOldestSiteMovesAReaddedOneToNewestAndDropsStaleOnes() throws Exception {
		WTZTimeStampsCache cache = new WTZTimeStampsCache();
		// Fills the cache to its limit with sites S0 upward, all with the same single stamp.
		for (int i = 0; i < WTZTimeStampsCache.MAX_NUM_TO_CACHE; i++) {
			cache.add(new WTZTimeStamp[] { new WTZTimeStamp("20261217.1405") }, "S" + i);
		}
		WTZTimeStamp[] readded = { new WTZTimeStamp("20261217.1410") };
		// Re-adding S0 replaces its array and makes it the newest entry, which leaves S1 as the
		// oldest when S5 is added next, so the assertions expect S1 to be the one dropped and S2
		// to survive.
		cache.add(readded, "S0");
		cache.add(new WTZTimeStamp[] { new WTZTimeStamp("20261217.1405") }, "S5");
		assertSame(readded, cache.get("S0"));
		assertNull(cache.get("S1"));
		assertEquals("20261217.1405", cache.get("S2")[0].getValue());

		// a newest stamp an hour old stays recent only for the first 20 seconds after its download
		SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMdd.HHmm");
		// The stamp is built in GMT so that it reads as an hour old in the stamp format used
		// above.
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		cache.add(new WTZTimeStamp[] { new WTZTimeStamp(gmt.format(new Date(System.currentTimeMillis() - 3600000))) }, "OLD");
		assertTrue(cache.get("OLD") != null);
		// Waits half a second past the 20 seconds so the cached entry has certainly aged out.
		Thread.sleep(20500);
		assertNull(cache.get("OLD"));
	}

	@Test
	public void stormTracksReadUnknownHailAndNewCellsAndProjectTheirPath() {
		// Azimuth 0 and range 60 put the cell 60 nautical miles due north, and 60 nautical miles
		// is one degree of latitude, so 35.333 becomes 36.333, that is 36333000 in micro-degrees,
		// within 10.
		WTZStormTrack track = new WTZStormTrack("    C4     0/ 60  TVS   NONE     60/100/< 0.50    65   68  22.1  45.0  180/ 30", TLX);
		assertEquals(35333000 + 1000000, track.getGeoPoint00().getLatitudeE6(), 10);
		// The hail field "< 0.50" is expected back with its space removed.
		assertEquals("<0.50", track.getMaxHailSizeInInches());
		assertTrue(track.isTornadic() && !track.isMesocyclonic() && track.isProbabilityOfHail());
		// moving from the south at 30 knots: 34 miles north in the hour
		assertEquals(36.333 + 34 / 69.57, track.getGeoPoint60().getLatitudeE6() / 1e6, 0.001);
		// A movement "from" 180 degrees heads due north, which is reported as 360 and not 0.
		assertEquals(360f, track.getDegreesClockwiseFromNorth(), 0);
		// The height column is in thousands of feet, so 22.1 becomes "22100".
		assertEquals("22100", track.getMaxHeightInFeet());

		// A new cell has "NEW" in place of its movement and "UNKNOWN" in place of the hail fields,
		// which shifts the VIL and reflectivity columns left.
		WTZStormTrack unknown = new WTZStormTrack("    Z9   300/ 70  NONE  NONE       UNKNOWN         12   44   9.6  21.0    NEW", TLX);
		assertEquals("UNKNOWN", unknown.getHailProbability());
		assertEquals("UNKNOWN", unknown.getMaxHailSizeInInches());
		assertEquals("12", unknown.getVIL());
		assertEquals("44", unknown.getReflectivityInDBZ());
		assertFalse(unknown.isEstablishedDirection() || unknown.isProbabilityOfHail());
		// Without an established direction there is no projected point, and its speed reads as 0.
		assertNull(unknown.getGeoPoint15());
		assertEquals(0, unknown.getMPH(), 0);
	}

	@Test
	public void stormTrackListsTakeOnlyTheCellsOfTheFirstTable() {
		String header = "  STORM STRUCTURE TLX";
		String columns = "  STM ID  AZ/RAN  TVS   MESO  POSH/POH/MX SIZE   VIL DBZM  HT   TOP  FCST MVMT";
		String cell = "    C4   225/ 40  TVS   MESO     60/100/  2.00    65   68  22.1  45.0  240/ 30";
		WTZTimeStamp stamp = new WTZTimeStamp("20261217.1405");
		// Three cell lines appear in all, one of them between the second header and its column
		// line; the expected count is two.
		String text = String.join("\n", header, columns, cell, "", header, cell, columns, cell);
		WTZStormTrackList list = WTZStormTrackListFactory.getStormTrackList(text, TLX, stamp);
		assertEquals(2, list.size());
		assertSame(stamp, list.getTimeStamp());
		// A header and column line with no cell rows gives an empty list, not null.
		assertTrue(WTZStormTrackListFactory.getStormTrackList(header + "\n" + columns, TLX, stamp).isEmpty());
	}

	@Test
	public void warningsRejectBadLinesAndContainOnlyWhatIsInsideTheirOutline() throws Exception {
		// Corners of a one-degree square, latitude then longitude, from 35 N 98 W round to 34 N 98
		// W.
		String square = "35.0,-98.0,35.0,-97.0,34.0,-97.0,34.0,-98.0";
		// Seven fields with the id sixth and a five-field line with the id fourth both parse, so
		// the id is read relative to the outline at the end.
		WTZWarning tornado = WTZWarningFactory.getWarning("OUN|W|TO|s|e|ID1|" + square);
		assertEquals(WTZWarning.TORNADO, tornado.getType());
		assertEquals("ID1", tornado.getId());
		assertEquals(WTZWarning.NON_SEVERE, WTZWarningFactory.getWarning("OUN|W|XX|ID2|" + square).getType());
		assertNull(WTZWarningFactory.getWarning(""));
		// An outline that is blank, has an odd count of numbers, holds a word, or gives only two
		// points is expected to yield no warning.
		assertNull(WTZWarningFactory.getWarning("OUN|W|TO|ID3| "));
		assertNull(WTZWarningFactory.getWarning("OUN|W|TO|ID4|35.0,-98.0,35.0"));
		assertNull(WTZWarningFactory.getWarning("OUN|W|TO|ID5|35.0,-98.0,35.0,north"));
		assertNull(WTZWarningFactory.getWarning("OUN|W|TO|ID6|35.0,-98.0,35.0,-97.0"));
		// 34.5 N 97.5 W is the centre of the square; 35.5 N lies half a degree north of its top
		// edge.
		assertTrue(tornado.contains(new GeoPoint(34500000, -97500000)));
		assertFalse(tornado.contains(new GeoPoint(35500000, -97500000)));
		// Two warning lines and a blank one are expected to yield exactly one warning.
		assertEquals(1, new WTZWarningsData("OUN|W|TO|ID1|" + square + "\n\nOUN|W|XX|ID2|" + square + "\n").getWarnings().size());

		// A serialize and read round trip must keep the outline points and still answer contains
		// for the centre point.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(tornado);
		WTZWarning read = (WTZWarning) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(tornado.getPoints(), read.getPoints());
		assertTrue(read.contains(new GeoPoint(34500000, -97500000)));
	}

	@Test
	public void locationsReadDegreesOrMicroDegreesAndNothingFromMalformedLines() {
		// A line is latitude, longitude, city and state separated by bars; the coordinates may be
		// decimal degrees or whole micro-degrees and give the same point.
		WTZLocation degrees = new WTZLocation("35.5|-97.25|Oklahoma City|OK");
		assertEquals(new GeoPoint(35500000, -97250000), degrees.getGeoPoint());
		assertEquals("Oklahoma City", degrees.getCity());
		assertEquals("OK", degrees.getState());
		assertEquals(new GeoPoint(35500000, -97250000), new WTZLocation("35500000|-97250000|Oklahoma City|OK").getGeoPoint());
		// An empty line, a word for the latitude and a missing state all leave both point and city
		// null.
		for (String bad : new String[] { "", "north|-97.25|City|OK", "35.5|-97.25|City" }) {
			WTZLocation location = new WTZLocation(bad);
			assertNull(location.getGeoPoint());
			assertNull(location.getCity());
		}
	}
}
