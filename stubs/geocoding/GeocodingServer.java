/*
 * Stand-in for Google's geocoding web service (a server that can't be had here). It answers the
 * reverse-geocode requests that geocoder-java sends (/maps/api/geocode/json?latlng=LAT,LNG) with
 * the nearest place of a small table, in the service's JSON. geocoder-java reaches it over plain
 * HTTP when the JVM's http.proxyHost / http.proxyPort point at it.
 * Run alone: java -cp target/classes geocoding.GeocodingServer [port]
 */
package geocoding;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class GeocodingServer implements HttpHandler {

	/** locality, administrative_area_level_2, administrative_area_level_1, country, country code, latitude, longitude */
	private static final String[][] PLACES = {
		{"London", "", "England", "United Kingdom", "GB", "51.5074", "-0.1278"},
		{"Jakarta", "Central Jakarta", "Jakarta", "Indonesia", "ID", "-6.2", "106.8"},
		{"Mecca", "", "Makkah Province", "Saudi Arabia", "SA", "21.4225", "39.8262"},
		{"New York", "", "New York", "United States", "US", "40.7128", "-74.006"},
		{"Cairo", "", "Cairo Governorate", "Egypt", "EG", "30.0444", "31.2357"},
		{"", "Kutai Kartanegara", "East Kalimantan", "Indonesia", "ID", "-0.14", "116.98"},
	};
	private static final String[] LEVELS = {"locality", "administrative_area_level_2", "administrative_area_level_1", "country"};

	private final HttpServer server;

	private GeocodingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/maps/api/geocode/json", this);
		server.start();
	}

	/** Starts the server on the port (0: any free one). */
	public static GeocodingServer start(int port) throws IOException {
		return new GeocodingServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String latlng = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("latlng=")) {
				latlng = URLDecoder.decode(pair.substring(7), "UTF-8");
			}
		}
		byte[] body = answer(latlng).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * This always answers with the one nearest table place, however far away, while Google's
	 * service can return several results or ZERO_RESULTS.
	 */
	private static String answer(String latlng) {
		String[] parts = latlng == null ? new String[0] : latlng.split(",");
		if (parts.length != 2) {
			return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		}
		double lat = Double.parseDouble(parts[0].trim());
		double lng = Double.parseDouble(parts[1].trim());
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] place : PLACES) {
			double distance = distance(lat, lng, Double.parseDouble(place[5]), Double.parseDouble(place[6]));
			if (distance < best) {
				best = distance;
				nearest = place;
			}
		}
		StringBuilder components = new StringBuilder();
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < LEVELS.length; i++) {
			if (nearest[i].isEmpty()) {
				continue;
			}
			// Only the country gets a short name that differs from its long one (its code), while
			// Google's service also abbreviates other levels, such as states.
			String shortName = i == 3 ? nearest[4] : nearest[i];
			components.append(components.length() == 0 ? "" : ",")
					.append("{\"long_name\":\"").append(nearest[i]).append("\",\"short_name\":\"").append(shortName)
					.append("\",\"types\":[\"").append(LEVELS[i]).append("\",\"political\"]}");
			formatted.append(formatted.length() == 0 ? "" : ", ").append(nearest[i]);
		}
		return "{\"status\":\"OK\",\"results\":[{\"address_components\":[" + components
				+ "],\"formatted_address\":\"" + formatted + "\",\"types\":[\"political\"]}]}";
	}

	/** Central angle between two points, in radians. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double cos = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(lng2 - lng1));
		return Math.acos(Math.max(-1, Math.min(1, cos)));
	}

	public static void main(String[] args) throws IOException {
		GeocodingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("geocoding stand-in on 127.0.0.1:" + server.getPort());
	}
}
