/*
 * Stand-in for the SDK's server, which is not rebuilt here: an HTTP server on 127.0.0.1, on a free
 * port, that answers each request with what it received, on one line: the method and the path with
 * its query, the body, and the request's headers.
 */
package com.melredor.sdk.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EchoServer {
	private final HttpServer server;

	public EchoServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder echo = new StringBuilder();
			echo.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI());
			echo.append(" body=").append(body).append(" headers=");
			for (Map.Entry<String, List<String>> h : new TreeMap<>(exchange.getRequestHeaders()).entrySet()) {
				echo.append(h.getKey()).append(": ").append(String.join(",", h.getValue())).append("; ");
			}
			byte[] answer = echo.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** The server's address, such as http://127.0.0.1:41234/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
