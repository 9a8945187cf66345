package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server (push.example:8899, see ui350.ClientMainActivity and
 * pink.helper.ThemeManager). /user/gcm/upload records a device's registration (the JSON of its
 * "content" field) by registration id; /user/gcm/report records what a device did with a push
 * message. It also serves the files it is given under /push/ (a mascot's pictures), with their
 * length.
 */
public final class PushServer {

	public static final int PORT = 8899;

	private final Map<String, JSONObject> registrations = new LinkedHashMap<String, JSONObject>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** An empty server that now answers the push paths. */
	public static PushServer start() throws IOException {
		final PushServer server = new PushServer();
		StandInServers.register(PORT, "/user/gcm/upload", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject device = new JSONObject(form(exchange).get("content"));
					synchronized (server) {
						server.registrations.put(device.getString("regid"), device);
					}
					send(exchange, 200, new JSONObject().put("code", 0).toString().getBytes("UTF-8"));
				} catch (Exception e) {
					send(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		StandInServers.register(PORT, "/user/gcm/report", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> report = form(exchange);
				synchronized (server) {
					server.reports.add(report);
				}
				send(exchange, 200, "{\"code\":0}".getBytes("UTF-8"));
			}
		});
		StandInServers.register(PORT, "/push/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file;
				synchronized (server) {
					file = server.files.get(exchange.getRequestURI().getPath().substring("/push/".length()));
				}
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
			}
		});
		return server;
	}

	/** The registration the device uploaded with that id, or null. */
	public synchronized JSONObject registration(String regid) {
		return registrations.get(regid);
	}

	/** The reports so far, each its form fields (msgid, action, uuid, ...). */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	/** Serves the file at http://push.example:8899/push/NAME. */
	public synchronized void putFile(String name, byte[] content) {
		files.put(name, content);
	}

	/** The fields of a form body. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) != -1; ) {
			body.write(buffer, 0, count);
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
