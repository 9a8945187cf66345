package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather server (weather.example:8080, see pink.assistive.WeatherManager). It
 * holds the cities it is given, each with its place and its weather, and answers from them:
 * /weather/query by city code, by the nearest city to lat/lng, or without either by the city it
 * places this machine in; /weather/search with the cities whose name or region holds the words.
 */
public final class WeatherServer {

	public static final int PORT = 8080;

	private static final class City {
		String code;
		String name;
		String region;
		double latitude;
		double longitude;
		JSONObject weather;
	}

	private final List<City> cities = new ArrayList<City>();
	private String homeCode;

	/** An empty server that now answers the weather paths. */
	public static WeatherServer start() throws IOException {
		final WeatherServer server = new WeatherServer();
		StandInServers.register(PORT, "/weather/query", new Handler() {
			JSONObject answer(Map<String, String> query) throws Exception {
				return server.query(query);
			}
		});
		StandInServers.register(PORT, "/weather/search", new Handler() {
			JSONObject answer(Map<String, String> query) throws Exception {
				return server.search(query.get("q"));
			}
		});
		return server;
	}

	/** Takes the weather paths off, as when the server cannot be reached. */
	public void stop() throws IOException {
		StandInServers.on(PORT).removeContext("/weather/query");
		StandInServers.on(PORT).removeContext("/weather/search");
	}

	/**
	 * A city and its weather: the fields of a weather answer other than status and location
	 * (temperature in Fahrenheit, forecasts, ...).
	 */
	public synchronized void addCity(String code, String name, String region, double latitude, double longitude,
			JSONObject weather) {
		City city = new City();
		city.code = code;
		city.name = name;
		city.region = region;
		city.latitude = latitude;
		city.longitude = longitude;
		city.weather = weather;
		cities.add(city);
	}

	/** The city this machine is placed in when a caller names neither a city nor a position. */
	public synchronized void placeCallersIn(String code) {
		homeCode = code;
	}

	private synchronized JSONObject query(Map<String, String> query) throws Exception {
		City found = null;
		if (query.containsKey("code")) {
			found = byCode(query.get("code"));
		} else if (query.containsKey("lat") && query.containsKey("lng")) {
			double lat = Double.parseDouble(query.get("lat"));
			double lng = Double.parseDouble(query.get("lng"));
			double best = Double.MAX_VALUE;
			for (City city : cities) {
				double d = (city.latitude - lat) * (city.latitude - lat) + (city.longitude - lng) * (city.longitude - lng);
				if (d < best) {
					best = d;
					found = city;
				}
			}
		} else if (homeCode != null) {
			found = byCode(homeCode);
		}
		if (found == null) {
			return new JSONObject().put("status", "404");
		}
		JSONObject answer = new JSONObject(found.weather.toString());
		answer.put("status", "200");
		answer.put("location", location(found));
		return answer;
	}

	private synchronized JSONObject search(String words) throws Exception {
		JSONArray locations = new JSONArray();
		String wanted = words == null ? "" : words.trim().toLowerCase(Locale.ROOT);
		for (City city : cities) {
			if (!wanted.isEmpty() && (city.name.toLowerCase(Locale.ROOT).contains(wanted)
					|| city.region.toLowerCase(Locale.ROOT).contains(wanted))) {
				locations.put(location(city));
			}
		}
		return new JSONObject().put("status", "200").put("locations", locations);
	}

	private City byCode(String code) {
		for (City city : cities) {
			if (city.code.equals(code)) {
				return city;
			}
		}
		return null;
	}

	private static JSONObject location(City city) throws Exception {
		return new JSONObject().put("code", city.code).put("name", city.name).put("region", city.region);
	}

	/** Answers the query parameters of a GET with a JSON body. */
	private abstract static class Handler implements HttpHandler {
		abstract JSONObject answer(Map<String, String> query) throws Exception;

		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			byte[] body;
			int code = 200;
			try {
				body = answer(query).toString().getBytes("UTF-8");
			} catch (Exception e) {
				code = 400;
				body = String.valueOf(e).getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
