/*
 * Replacement for the radar data and forecast server that the app asks, which cannot be had here:
 * a JDK HttpServer that computes its answers from the data files in stubs/data (radar.txt,
 * warnings.txt, places.txt) and from each request. Its frames are the recent past, one every
 * FRAME_MINUTES back from now, as a live feed's are. It also serves the sign-in stand-in.
 *
 *   /apphub/RAD_{site}_N0Q_RLAB?list=N          the site's frame stamps (yyyymmdd.hhmm GMT), newest first
 *   /wxhub/RadarReproj?site=S&target=STAMP      that frame as a PNG, with headers Opmode,
 *                                               Topleftlatlon and Bottomrightlatlon
 *   /wxhub/RAD_{site}_N0Q_STM?target=STAMP&targetdelta=M
 *                                               the storm structure table of the frame nearest the stamp
 *   /apphub/DB_WWA                              the warnings in force, one a line
 *   /apphub/text_{id}                           one warning's full text
 *   /httpauth/forecast?method=getlatlon&zip=Z   or &city=C&state=S: lat|lon|city|state of that place
 *   /httpauth/forecast?method=getforecast&lat=A&lon=B
 *                                               conditions and forecast of the place nearest the point
 *   /httpauth/login                             the sign-in stand-in (SignInServer)
 *
 * A site, stamp, warning or place that it has no data for gets 404 and no data.
 * Run alone: java -cp target/classes servers.RadarDataServer [port]
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Loads radar.txt into per-site rows, which give the operating mode and the latitude and longitude
 * by site name, and storm-cell rows, then keeps the warnings and places rows as read. handle picks
 * an answer method by the request path and the query's method value, and turns any
 * RuntimeException, such as a bad number or stamp or a query value that is needed but absent, into
 * a 400. All times come from the clock rounded down to a multiple of FRAME_MINUTES. This means the
 * stamps, images, tables and warning times move with wall time. A requested stamp is accepted only
 * when it rounds to one of the last MAX_FRAMES frames within the allowed delta, which is 0 for
 * images. Each cell is placed by moving its newest-frame position back along its heading by the
 * frame's age, so the same frame's image and table agree.
 */
public class RadarDataServer implements HttpHandler {

	public static final int FRAME_MINUTES = 5;
	private static final int MAX_FRAMES = 20;
	private static final int IMAGE_SIZE = 256;
	/** Half the height of a frame, in degrees of latitude: the radar's 230 km range. */
	private static final double HALF_SPAN = 2.07;

	private static final Pattern STAMPS = Pattern.compile("/apphub/RAD_(\\w+)_N0Q_RLAB");
	private static final Pattern TABLE = Pattern.compile("/wxhub/RAD_(\\w+)_N0Q_STM");
	private static final Pattern TEXT = Pattern.compile("/apphub/text_(.+)");

	private final Map<String, String> modes = new HashMap<String, String>();
	private final Map<String, double[]> locations = new HashMap<String, double[]>();
	private final List<String[]> cells = new ArrayList<String[]>();
	private final List<String[]> warnings = new ArrayList<String[]>();
	private final List<String[]> places = new ArrayList<String[]>();

	public RadarDataServer(File dataDir) throws IOException {
		for (String[] f : read(new File(dataDir, "radar.txt"))) {
			if (f[0].equals("site")) {
				modes.put(f[1], f[2]);
				locations.put(f[1], new double[] { Double.parseDouble(f[3]), Double.parseDouble(f[4]) });
			} else {
				cells.add(f);
			}
		}
		warnings.addAll(read(new File(dataDir, "warnings.txt")));
		places.addAll(read(new File(dataDir, "places.txt")));
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.length() > 0 && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	/** Starts this server and the sign-in stand-in on 127.0.0.1 (port 0: any free port), data from dataDir. */
	public static HttpServer start(int port, File dataDir) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		RadarDataServer radar = new RadarDataServer(dataDir);
		server.createContext("/apphub/", radar);
		server.createContext("/wxhub/", radar);
		server.createContext("/httpauth/forecast", radar);
		server.createContext("/httpauth/login", new SignInServer());
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File("stubs/data"));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			Matcher m;
			if ((m = STAMPS.matcher(path)).matches()) {
				answerStamps(exchange, m.group(1), query);
			} else if (path.equals("/wxhub/RadarReproj")) {
				answerImage(exchange, query);
			} else if ((m = TABLE.matcher(path)).matches()) {
				answerTable(exchange, m.group(1), query);
			} else if (path.equals("/apphub/DB_WWA")) {
				answerWarnings(exchange);
			} else if ((m = TEXT.matcher(path)).matches()) {
				answerWarningText(exchange, m.group(1));
			} else if (path.equals("/httpauth/forecast") && "getlatlon".equals(query.get("method"))) {
				answerPlace(exchange, query);
			} else if (path.equals("/httpauth/forecast") && "getforecast".equals(query.get("method"))) {
				answerForecast(exchange, query);
			} else {
				send(exchange, 404, null);
			}
		} catch (RuntimeException e) {
			// a malformed number or stamp in the request
			send(exchange, 400, null);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static void sendText(HttpExchange exchange, String text) throws IOException {
		if (text == null) {
			send(exchange, 404, null);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	// Frames

	private static SimpleDateFormat stampFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		format.setLenient(false);
		return format;
	}

	/** The newest frame's time, in whole minutes since 1970. */
	private static long newestFrameMinute() {
		long minute = System.currentTimeMillis() / 60000;
		return minute - minute % FRAME_MINUTES;
	}

	private static String stamp(long minute) {
		return stampFormat().format(new Date(minute * 60000));
	}

	private static long minuteOf(String stamp) {
		try {
			return stampFormat().parse(stamp).getTime() / 60000;
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(stamp);
		}
	}

	/** The frame within maxDelta minutes of the stamp, or -1 when the feed, whose newest frame is given, has none. */
	private static long frameNear(String stamp, long maxDelta, long newest) {
		long wanted = minuteOf(stamp);
		long frame = Math.round((double) wanted / FRAME_MINUTES) * FRAME_MINUTES;
		if (Math.abs(frame - wanted) > maxDelta || frame > newest || frame <= newest - MAX_FRAMES * FRAME_MINUTES) {
			return -1;
		}
		return frame;
	}

	private void answerStamps(HttpExchange exchange, String site, Map<String, String> query) throws IOException {
		if (!modes.containsKey(site)) {
			sendText(exchange, null);
			return;
		}
		int count = Math.min(MAX_FRAMES, query.containsKey("list") ? Integer.parseInt(query.get("list")) : MAX_FRAMES);
		long newest = newestFrameMinute();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(stamp(newest - i * FRAME_MINUTES)).append('\n');
		}
		sendText(exchange, text.toString());
	}

	/**
	 * The cell's azimuth (degrees) and range (nautical miles) from its site at the frame: the newest
	 * frame's position moved back along its track by the frame's age.
	 */
	private static double[] cellPosition(String[] cell, long frame, long newest) {
		double east = Double.parseDouble(cell[4]) * Math.sin(Math.toRadians(Double.parseDouble(cell[3])));
		double north = Double.parseDouble(cell[4]) * Math.cos(Math.toRadians(Double.parseDouble(cell[3])));
		if (!cell[14].equals("NEW")) {
			double hoursBack = (newest - frame) / 60.0;
			double heading = Math.toRadians(Double.parseDouble(cell[14]) + 180);
			east -= Double.parseDouble(cell[15]) * hoursBack * Math.sin(heading);
			north -= Double.parseDouble(cell[15]) * hoursBack * Math.cos(heading);
		}
		double azimuth = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
		return new double[] { azimuth, Math.hypot(east, north) };
	}

	private void answerImage(HttpExchange exchange, Map<String, String> query) throws IOException {
		String site = query.get("site");
		double[] location = locations.get(site);
		long newest = newestFrameMinute();
		long frame = query.containsKey("target") ? frameNear(query.get("target"), 0, newest) : -1;
		if (location == null || frame < 0) {
			send(exchange, 404, null);
			return;
		}
		double halfWidth = HALF_SPAN / Math.cos(Math.toRadians(location[0]));
		BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (modes.get(site).equals("CLEAR AIR")) {
			// clear-air returns: a faint ring close to the radar
			g.setColor(new Color(120, 160, 200));
			g.drawOval(IMAGE_SIZE / 2 - 24, IMAGE_SIZE / 2 - 24, 48, 48);
		}
		double pixelsPerNm = IMAGE_SIZE / (2 * HALF_SPAN * 60);
		int[] levels = { 30, 40, 50, 60 };
		Color[] colors = { new Color(0, 200, 0), new Color(250, 220, 0), new Color(230, 0, 0), new Color(200, 0, 200) };
		for (String[] cell : cells) {
			if (!cell[1].equals(site)) {
				continue;
			}
			double[] position = cellPosition(cell, frame, newest);
			int x = IMAGE_SIZE / 2 + (int) Math.round(position[1] * Math.sin(Math.toRadians(position[0])) * pixelsPerNm);
			int y = IMAGE_SIZE / 2 - (int) Math.round(position[1] * Math.cos(Math.toRadians(position[0])) * pixelsPerNm);
			int dbz = Integer.parseInt(cell[11]);
			for (int i = 0; i < levels.length && levels[i] <= dbz; i++) {
				int r = (dbz - levels[i]) / 2 + 3;
				g.setColor(colors[i]);
				g.fillOval(x - r, y - r, 2 * r, 2 * r);
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.getResponseHeaders().set("Opmode", modes.get(site));
		exchange.getResponseHeaders().set("Topleftlatlon", String.format(Locale.US, "%.4f,%.4f",
				location[0] + HALF_SPAN, location[1] - halfWidth));
		exchange.getResponseHeaders().set("Bottomrightlatlon", String.format(Locale.US, "%.4f,%.4f",
				location[0] - HALF_SPAN, location[1] + halfWidth));
		send(exchange, 200, png.toByteArray());
	}

	private void answerTable(HttpExchange exchange, String site, Map<String, String> query) throws IOException {
		long delta = query.containsKey("targetdelta") ? Long.parseLong(query.get("targetdelta")) : 0;
		long newest = newestFrameMinute();
		long frame = query.containsKey("target") ? frameNear(query.get("target"), delta, newest) : -1;
		if (!modes.containsKey(site) || frame < 0) {
			sendText(exchange, null);
			return;
		}
		StringBuilder table = new StringBuilder();
		table.append("                    STORM STRUCTURE  ").append(site).append("  ").append(stamp(frame)).append('\n');
		table.append("  STM ID  AZ/RAN  TVS   MESO  POSH/POH/MX SIZE   VIL DBZM  HT   TOP  FCST MVMT\n");
		for (String[] cell : cells) {
			if (!cell[1].equals(site)) {
				continue;
			}
			double[] position = cellPosition(cell, frame, newest);
			String hail = cell[7].equals("UNKNOWN") ? "     UNKNOWN     "
					: String.format(Locale.US, "%5s/%3s/%6s", cell[7], cell[8], cell[9].replace("<", "< "));
			String movement = cell[14].equals("NEW") ? "  NEW" : String.format(Locale.US, "%3s/%3s", cell[14], cell[15]);
			table.append(String.format(Locale.US, "    %-3s %4d/%3d  %-5s %-5s %s %5s %4s %5s %5s  %s\n", cell[2],
					Math.round(position[0]) % 360, Math.round(position[1]), cell[5], cell[6], hail,
					cell[10], cell[11], cell[12], cell[13], movement));
		}
		sendText(exchange, table.toString());
	}

	// Warnings

	/** Every warning was issued a quarter of an hour before the newest frame. */
	private static long issuedMinute() {
		return newestFrameMinute() - 15;
	}

	private void answerWarnings(HttpExchange exchange) throws IOException {
		long issued = issuedMinute();
		StringBuilder text = new StringBuilder();
		for (String[] w : warnings) {
			text.append(w[2]).append("|W|").append(w[1]).append('|').append(stamp(issued)).append('|')
					.append(stamp(issued + Long.parseLong(w[3]))).append('|').append(w[0]).append('|').append(w[4]).append('\n');
		}
		sendText(exchange, text.toString());
	}

	private void answerWarningText(HttpExchange exchange, String id) throws IOException {
		for (String[] w : warnings) {
			if (w[0].equals(id)) {
				String kind = w[1].equals("TO") ? "TORNADO WARNING" : w[1].equals("FF") ? "FLASH FLOOD WARNING"
						: "SEVERE THUNDERSTORM WARNING";
				long issued = issuedMinute();
				sendText(exchange, kind + "\nNATIONAL WEATHER SERVICE " + w[2] + "\nISSUED " + stamp(issued) + " GMT\n"
						+ "IN FORCE UNTIL " + stamp(issued + Long.parseLong(w[3])) + " GMT\n\n" + w[5] + "\n\nLAT...LON "
						+ w[4].replace(',', ' ') + "\n");
				return;
			}
		}
		sendText(exchange, null);
	}

	// Places and forecasts

	private void answerPlace(HttpExchange exchange, Map<String, String> query) throws IOException {
		for (String[] p : places) {
			if (p[0].equals(query.get("zip"))
					|| (p[1].equalsIgnoreCase(query.get("city")) && p[2].equalsIgnoreCase(query.get("state")))) {
				sendText(exchange, p[3] + "|" + p[4] + "|" + p[1] + "|" + p[2]);
				return;
			}
		}
		sendText(exchange, null);
	}

	private void answerForecast(HttpExchange exchange, Map<String, String> query) throws IOException {
		double lat = Double.parseDouble(query.get("lat"));
		double lon = Double.parseDouble(query.get("lon"));
		String[] nearest = null;
		double nearestMiles = Double.MAX_VALUE;
		for (String[] p : places) {
			double north = (Double.parseDouble(p[3]) - lat) * 69.1;
			double east = (Double.parseDouble(p[4]) - lon) * 69.1 * Math.cos(Math.toRadians(lat));
			if (Math.hypot(north, east) < nearestMiles) {
				nearestMiles = Math.hypot(north, east);
				nearest = p;
			}
		}
		StringBuilder text = new StringBuilder();
		text.append(String.format(Locale.US, "%s, %s (%.0f miles from %.2f, %.2f)\n\nCurrent conditions: %s\n",
				nearest[1], nearest[2], nearestMiles, lat, lon, nearest[5]));
		for (String period : nearest[6].split(";")) {
			text.append('\n').append(period).append('\n');
		}
		sendText(exchange, text.toString());
	}
}
