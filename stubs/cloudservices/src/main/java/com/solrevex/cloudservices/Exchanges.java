/*
 * Replacement helpers: reading requests and writing answers of the JDK's HTTP server.
 */
package com.solrevex.cloudservices;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class Exchanges {

	private Exchanges() {}

	/** The request's body, unpacked if it is sent gzipped. */
	static String body(HttpExchange exchange) throws IOException {
		return new String(bytes(exchange), StandardCharsets.UTF_8);
	}

	static byte[] bytes(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		return ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The parameters of a query string or form body ("a=1&b=2"). */
	static Map<String, String> form(String text) {
		Map<String, String> parameters = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				parameters.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
			}
		}
		return parameters;
	}

	static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
