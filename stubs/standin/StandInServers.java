package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The stand-in servers' ports on this machine. The app names outside hosts (theme.vendor.example,
 * push.example, ...); a hosts file maps them to 127.0.0.1 (-Djdk.net.hosts.file), and each
 * stand-in registers its paths on the HTTP server of the port the app names.
 */
public final class StandInServers {

	/**
	 * The server listening on 127.0.0.1:port, started on first use. It is kept in the system
	 * properties, so that tests in another Robolectric sandbox (another class loader) find the
	 * same server and take its paths over.
	 */
	public static HttpServer on(int port) throws IOException {
		synchronized (System.getProperties()) {
			HttpServer server = (HttpServer) System.getProperties().get("standin.server." + port);
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
				server.start();
				System.getProperties().put("standin.server." + port, server);
			}
			return server;
		}
	}

	/**
	 * Takes the path of the server of the port over from a server an earlier test started; a null
	 * handler only removes it.
	 */
	public static void register(int port, String path, HttpHandler handler) throws IOException {
		HttpServer server = on(port);
		try {
			server.removeContext(path);
		} catch (IllegalArgumentException e) {
			// not registered yet
		}
		if (handler != null) {
			server.createContext(path, handler);
		}
	}
}
