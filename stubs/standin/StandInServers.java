package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in servers' ports on this machine. The app names outside hosts (theme.vendor.example,
 * push.example, ...); a hosts file maps them to 127.0.0.1 (-Djdk.net.hosts.file), and each
 * stand-in registers its paths on the HTTP server of the port the app names.
 */
public final class StandInServers {

	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

	/** The server listening on 127.0.0.1:port, started on first use. */
	public static synchronized HttpServer on(int port) throws IOException {
		HttpServer server = servers.get(port);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.start();
			servers.put(port, server);
		}
		return server;
	}
}
