/*
 * Stand-in for the ad service that License downloads its banner from (it cannot be reached
 * here). A plain HTTP server on this machine: it answers the banner request (/show.php) with
 * the image file kept beside it, stubs/banner.gif, a blank two-frame placeholder, with its
 * Content-Type and Content-Length. The game reaches it through Java's http.proxyHost and
 * http.proxyPort pointing at this machine, so the URLs in License stay as they are.
 *
 * Start: java stubs/AdServer.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path banner = Paths.get(AdServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolveSibling("banner.gif");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/show.php", exchange -> send(exchange, banner));
		server.start();
		System.out.println("ad service stand-in on port " + port + ", serving " + banner);
	}

	private static void send(HttpExchange exchange, Path file) throws java.io.IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		byte[] body = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.toString()));
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
