/*
 * Replacement for Twitter's OAuth 1.0a PIN flow and credentials check (HTTP on 127.0.0.1) over
 * the users of a JSON file ([{"id": 1, "screen_name": "jane", "name": "Jane"}]): a request token
 * (oauth/request_token); the authorisation page (oauth/authorize?oauth_token=...&screen_name=...)
 * that grants it for the user and shows the PIN; the PIN exchanged for an access token
 * (oauth/access_token, the PIN as oauth_verifier), only the PIN issued for that request token; and the user of an access
 * token (1.1/account/verify_credentials.json). Signatures are not checked.
 */
package com.solrevex.cloudservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer implements AutoCloseable {

	private static final Pattern OAUTH_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private final JsonNode users;
	/** request token to the PIN issued for it and the user who granted it ("pin user") */
	private final Map<String, String> requestTokens = new ConcurrentHashMap<>();
	/** access token to the user's screen name */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

	public TwitterServer(int port, Path usersFile) throws IOException {
		users = new ObjectMapper().readTree(usersFile.toFile());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address that twitter4j's OAuth and REST URLs start with. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = oauthParameters(exchange);
		oauth.putAll(Exchanges.form(Exchanges.body(exchange)));
		switch (exchange.getRequestURI().getPath()) {
			case "/oauth/request_token":
				String requestToken = random();
				requestTokens.put(requestToken, "");
				Exchanges.send(exchange, 200, "text/plain",
						"oauth_token=" + requestToken + "&oauth_token_secret=" + random() + "&oauth_callback_confirmed=true");
				break;
			case "/oauth/authorize":
				Map<String, String> query = Exchanges.form(exchange.getRequestURI().getRawQuery());
				JsonNode user = user(query.get("screen_name"));
				if (!requestTokens.containsKey(query.get("oauth_token")) || user == null) {
					Exchanges.send(exchange, 403, "text/html", "<html><body>Unknown request token or user.</body></html>");
					break;
				}
				String pin = String.format("%07d", RANDOM.nextInt(10_000_000));
				requestTokens.put(query.get("oauth_token"), pin + " " + user.path("screen_name").asText());
				Exchanges.send(exchange, 200, "text/html", "<html><body>PIN: <code id=\"oauth_pin\">" + pin + "</code></body></html>");
				break;
			case "/oauth/access_token":
				String[] granted = requestTokens.getOrDefault(String.valueOf(oauth.get("oauth_token")), "").split(" ");
				if (granted.length < 2 || !granted[0].equals(oauth.get("oauth_verifier"))) {
					Exchanges.send(exchange, 401, "text/plain", "Invalid request token or PIN.");
					break;
				}
				requestTokens.remove(oauth.get("oauth_token"));
				JsonNode owner = user(granted[1]);
				String accessToken = owner.path("id").asText() + "-" + random();
				accessTokens.put(accessToken, granted[1]);
				Exchanges.send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + random()
						+ "&user_id=" + owner.path("id").asText() + "&screen_name=" + granted[1]);
				break;
			case "/1.1/account/verify_credentials.json":
				String screenName = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
				if (screenName == null) {
					Exchanges.send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
					break;
				}
				JsonNode account = user(screenName);
				Exchanges.send(exchange, 200, "application/json", "{\"id\":" + account.path("id").asLong() + ",\"id_str\":\""
						+ account.path("id").asText() + "\",\"screen_name\":\"" + screenName + "\",\"name\":\"" + account.path("name").asText()
						+ "\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2018\"}");
				break;
			default:
				Exchanges.send(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	private JsonNode user(String screenName) {
		for (JsonNode user : users) {
			if (user.path("screen_name").asText().equals(screenName)) {
				return user;
			}
		}
		return null;
	}

	/** The oauth_ parameters of the request's Authorization header (its body may add more). */
	private static Map<String, String> oauthParameters(HttpExchange exchange) {
		Map<String, String> parameters = new ConcurrentHashMap<>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher matcher = OAUTH_PARAMETER.matcher(header);
			while (matcher.find()) {
				parameters.put(matcher.group(1), Exchanges.decode(matcher.group(2)));
			}
		}
		return parameters;
	}

	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
