/*
 * Small working replacement of the recommender web service that the recommender plug-in
 * (005_solrevex) asks; the real service is not available. It listens on 127.0.0.1 and computes its
 * answers from a usage file it is started with and from the usage reported to it.
 *
 * Usage file: a JSON array of uses of an operator chain, each
 *   {"chain": chain operator key, "count": how often (default 1),
 *    "operators": [{"operator": operator key, "parameters": {parameter key: value set, ...}}, ...]}
 * with the operators in their order in the chain. Parameter values are JSON strings, booleans or
 * numbers.
 *
 * Service (below /RecommenderServer/service/):
 *   GET  parameters/                       the share of each value set per operator parameter:
 *        [{"operator": key, "parameter": key, "values": [{"value": v, "frequency": share}]}];
 *        a number v is sent as the bin {"lowerBound": v, "upperBound": v}
 *   GET  recommendationservice/{operator}  the operators that followed the operator, best first:
 *        [{"operator": key, "confidence": share of the operator's uses they followed}]
 *   GET  recommendationservice/empty?context={chain operator key}   likewise, the operators that
 *        came first in chains of that key (in all chains without context)
 *   POST usageservice/{chain operator key} with the JSON array of the chain's operator keys in
 *        order: recorded as one use; answers {}
 * The context of recommendationservice/{operator} (the chain's name) is not used.
 *
 * Start: java com.solrevex.stubs.recommender.RecommenderServer <port> [<usage file>]
 */
package com.solrevex.stubs.recommender;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecommenderServer {

	private static final String SERVICE = "/RecommenderServer/service/";

	private final ObjectMapper mapper = new ObjectMapper();
	/** operator key -> operator key that followed it -> count */
	private final Map<String, Map<String, Integer>> followers = new HashMap<>();
	/** chain operator key -> operator key that came first -> count */
	private final Map<String, Map<String, Integer>> firsts = new HashMap<>();
	/** [operator key, parameter key] -> value set -> count */
	private final Map<List<String>, Map<JsonNode, Integer>> parameterValues = new HashMap<>();
	private final HttpServer server;

	/** Reads the usage file (null for none) and starts serving on 127.0.0.1 (port 0: any free port). */
	public RecommenderServer(int port, Path usageFile) throws IOException {
		if (usageFile != null) {
			for (JsonNode use : mapper.readTree(usageFile.toFile())) {
				List<String> keys = new ArrayList<>();
				for (JsonNode operator : use.get("operators")) {
					keys.add(operator.get("operator").asText());
					operator.path("parameters").fields().forEachRemaining(parameter -> count(parameterValues,
							List.of(operator.get("operator").asText(), parameter.getKey()), parameter.getValue(), use.path("count").asInt(1)));
				}
				record(use.get("chain").asText(), keys, use.path("count").asInt(1));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(SERVICE, this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void record(String chain, List<String> keys, int count) {
		if (keys.isEmpty()) {
			return;
		}
		count(firsts, chain, keys.get(0), count);
		for (int i = 1; i < keys.size(); i++) {
			count(followers, keys.get(i - 1), keys.get(i), count);
		}
	}

	private static <K, V> void count(Map<K, Map<V, Integer>> counts, K key, V value, int count) {
		counts.computeIfAbsent(key, k -> new HashMap<>()).merge(value, count, Integer::sum);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getRawPath().substring(SERVICE.length()).split("/");
		String id = path.length > 1 ? URLDecoder.decode(path[1], StandardCharsets.UTF_8) : null;
		JsonNode answer = null;
		synchronized (this) {
			if ("parameters".equals(path[0]) && "GET".equals(exchange.getRequestMethod())) {
				answer = parameterStatistics();
			} else if ("recommendationservice".equals(path[0]) && "empty".equals(id)) {
				String context = query(exchange, "context");
				Map<String, Integer> counts = new HashMap<>();
				firsts.forEach((chain, chainCounts) -> {
					if (context == null || context.equals(chain)) {
						chainCounts.forEach((key, count) -> counts.merge(key, count, Integer::sum));
					}
				});
				answer = recommendations(counts);
			} else if ("recommendationservice".equals(path[0]) && id != null) {
				answer = recommendations(followers.getOrDefault(id, Map.of()));
			} else if ("usageservice".equals(path[0]) && id != null && "POST".equals(exchange.getRequestMethod())) {
				List<String> keys = new ArrayList<>();
				mapper.readTree(exchange.getRequestBody()).forEach(key -> keys.add(key.asText()));
				record(id, keys, 1);
				answer = mapper.createObjectNode();
			}
		}
		byte[] body = answer == null ? new byte[0] : mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	/** The keys by count, highest first (ties by key), each with its share of all counts. */
	private ArrayNode recommendations(Map<String, Integer> counts) {
		double total = counts.values().stream().mapToInt(Integer::intValue).sum();
		ArrayNode answer = mapper.createArrayNode();
		counts.entrySet().stream()
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
				.forEach(entry -> answer.addObject().put("operator", entry.getKey()).put("confidence", entry.getValue() / total));
		return answer;
	}

	private ArrayNode parameterStatistics() {
		ArrayNode answer = mapper.createArrayNode();
		parameterValues.forEach((parameter, counts) -> {
			ObjectNode entry = answer.addObject().put("operator", parameter.get(0)).put("parameter", parameter.get(1));
			ArrayNode values = entry.putArray("values");
			double total = counts.values().stream().mapToInt(Integer::intValue).sum();
			counts.forEach((value, count) -> {
				ObjectNode valueEntry = values.addObject();
				if (value.isNumber()) {
					valueEntry.putObject("value").put("lowerBound", value.asDouble()).put("upperBound", value.asDouble());
				} else {
					valueEntry.set("value", value);
				}
				valueEntry.put("frequency", count / total);
			});
		});
		return answer;
	}

	public static void main(String[] args) throws IOException {
		RecommenderServer server = new RecommenderServer(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null);
		System.out.println("Recommender service at http://127.0.0.1:" + server.getPort());
	}
}
