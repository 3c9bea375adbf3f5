/*
 * Replacement for a Zapier web hook (HTTPS on 127.0.0.1): a POST to /hooks/... is kept (its path,
 * whether it is a test call, and its body), appended to received.jsonl in the data folder, and
 * answered with 200; other paths are not found.
 */
package com.solrevex.cloudservices;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebhookServer implements AutoCloseable {

	/** A call that the hook received. */
	public static final class Call {

		public final String path;
		public final boolean test;
		public final String body;

		Call(String path, boolean test, String body) {
			this.path = path;
			this.test = test;
			this.body = body;
		}
	}

	private final HttpsServer server;
	private final Path folder;
	private final List<Call> calls = new CopyOnWriteArrayList<>();

	public WebhookServer(int port, Path folder) throws Exception {
		this.folder = folder;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.startsWith("/hooks/") || !"POST".equals(exchange.getRequestMethod())) {
			Exchanges.send(exchange, 404, "application/json", "{\"status\":\"not found\"}");
			return;
		}
		Call call = new Call(path, "true".equals(exchange.getRequestHeaders().getFirst("X-Hook-Test")), Exchanges.body(exchange));
		calls.add(call);
		if (folder != null) {
			String line = new ObjectMapper().writeValueAsString(Map.of("path", call.path, "test", call.test, "body", call.body)) + "\n";
			Files.write(folder.resolve("received.jsonl"), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		}
		Exchanges.send(exchange, 200, "application/json", "{\"status\":\"success\"}");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The calls received so far, in order. */
	public List<Call> getCalls() {
		return calls;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
