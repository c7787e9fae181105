// Stand-in for the ad server: on 127.0.0.1, keeps each request's path and query, answers each with the patch bytes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements HttpHandler {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final byte[] patch;
	final HttpServer server;

	public AdServer(byte[] patch) throws IOException {
		this.patch = patch;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
		exchange.sendResponseHeaders(200, patch.length);
		exchange.getResponseBody().write(patch);
		exchange.close();
	}
}
