package com.telteto;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * For answers the lens server replacement never gives: on 127.0.0.1, a fixed body (status 200)
 * per path, 404 for any other path; the request bodies it received are kept in order.
 */
public class FixtureServer {
	/**
	 * Filled on the server's handler thread while the test thread reads it, hence the synchronized
	 * list.
	 */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer http;

	public FixtureServer(Map<String, String> bodies) throws IOException {
		// Port 0 takes any free port, so prefix() is the only way to learn the address.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", ex -> {
			// Every request body is recorded, including those for paths that get 404.
			received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String body = bodies.get(ex.getRequestURI().getPath());
			byte[] b = (body == null ? "not here" : body).getBytes(StandardCharsets.UTF_8);
			// The length is known up front, so the response is sent with a fixed length.
			ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		http.start();
	}

	public String prefix() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}
}
