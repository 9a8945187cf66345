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
 * Stand-in for the search portal (portal.example, port 80) that the search screen asks: its
 * /php/AdSenseJumpUrl.php answers, for the query q and the caller's language, the portal's
 * result page to open, as {"status":1,"msg":"ok","data":{"jumpUrl":...}}; without a query it
 * answers status 0.
 */
public final class SearchPortal implements HttpHandler {

	static final String HOST = "http://portal.example";
	public static final String RESULTS_PAGE = HOST + "/Search.html";

	private static boolean started;

	/** Registers the portal's paths on this machine's port 80 (once). */
	public static synchronized void start() throws IOException {
		if (!started) {
			StandInServers.on(80).createContext("/php/AdSenseJumpUrl.php", new SearchPortal());
			started = true;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String q = query.get("q");
		String body;
		if (q == null || q.trim().isEmpty()) {
			body = "{\"status\":0,\"msg\":\"no query\"}";
		} else {
			String jumpUrl = RESULTS_PAGE + "?q=" + URLEncoder.encode(q.trim(), "UTF-8")
					+ (query.containsKey("language") ? "&language=" + URLEncoder.encode(query.get("language"), "UTF-8") : "");
			body = "{\"status\":1,\"msg\":\"ok\",\"data\":{\"jumpUrl\":\"" + jumpUrl + "\"}}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return values;
	}
}
