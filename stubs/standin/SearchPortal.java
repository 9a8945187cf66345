package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the search portal (portal.example, port 80) that the web search screen asks where
 * a typed query leads: GET /php/AdSenseJumpUrl.php?q=...&language=... answers
 * {"status":1,"msg":"ok","data":{"jumpUrl":...}}, the portal's result page for that query and
 * language, or status 0 when there is no query.
 */
public final class SearchPortal {

	public static final String RESULTS_PAGE = "http://portal.example/search";

	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		StandInServers.on(80).createContext("/php/AdSenseJumpUrl.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				String query = params.get("q");
				String body;
				if (query == null || query.trim().isEmpty()) {
					body = "{\"status\":0,\"msg\":\"no query\"}";
				} else {
					String language = params.get("language") == null ? "" : params.get("language");
					String jumpUrl = RESULTS_PAGE + "?q=" + URLEncoder.encode(query, "UTF-8") + "&hl="
							+ URLEncoder.encode(language, "UTF-8");
					body = "{\"status\":1,\"msg\":\"ok\",\"data\":{\"jumpUrl\":\"" + jumpUrl + "\"}}";
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		started = true;
	}

	static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}
}
