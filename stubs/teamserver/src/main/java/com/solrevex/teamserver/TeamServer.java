/*
 * Stand-in for the team server, which cannot be had: a plain HTTP server on 127.0.0.1 that answers
 * the REST and SOAP calls of 001_com's server repositories. It keeps its repository in a folder
 * (ResourceStore), signs users in by basic authentication or by the JWTs it issues itself (token
 * service, SAML token page), keeps execution queues and scheduled jobs without running them, and
 * keeps vault values of connections.
 *
 * Start: java com.solrevex.teamserver.TeamServer [port=8090] [data=FOLDER] [user=NAME:PASSWORD:GROUP,...]...
 *        [edition=free] [version=9.10.0] [queues=DEFAULT,...] [samluser=NAME] [git=FOLDER]
 * Its versioned (git) repositories: see VersionedRepositories.
 */
package com.solrevex.teamserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.ws.Endpoint;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.extension.remote.repository.remote.RMContentType;
import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;

public class TeamServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String RESOURCES = "/api/rest/resources";
	private static final String PUBLIC_RESOURCES = "/api/rest/public/resources";
	private static final String EXECUTIONS = "/executions/";
	private static final String PROCESS_SERVICES = "/api/rest/process";
	private static final long TOKEN_LIFETIME_MILLIS = 3_600_000L;

	private final Map<String, String> settings;
	private final Users users = new Users();
	private final ResourceStore store;
	private final Schedules schedules;
	private final Map<String, ArrayNode> vault = new ConcurrentHashMap<>();
	private final Algorithm jwtAlgorithm;
	private final HttpServer server;
	private final List<Endpoint> endpoints = new ArrayList<>();
	private final VersionedRepositories versionedRepositories;

	/** Reads key=value settings; "user" may be given several times (separated by ';' in the map). */
	private TeamServer(Map<String, String> settings) throws IOException {
		this.settings = settings;
		for (String user : settings.getOrDefault("user", "alice:secret:users").split(";")) {
			users.add(user);
		}
		store = new ResourceStore(Paths.get(settings.getOrDefault("data",
				Files.createTempDirectory("teamserver").toString())));
		schedules = new Schedules(new ArrayList<>(Arrays.asList(settings.getOrDefault("queues", "DEFAULT").split(","))));
		jwtAlgorithm = Algorithm.HMAC256(settings.getOrDefault("secret", Long.toHexString(Double.doubleToLongBits(Math.random()))));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getOrDefault("port", "8090"))), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		versionedRepositories = new VersionedRepositories(Paths.get(settings.getOrDefault("git",
				Files.createTempDirectory("teamserver-git").toString())));
	}

	/** Starts a server with the settings (see the class comment); port 0 takes a free port. */
	public static TeamServer start(Map<String, String> settings) throws IOException {
		TeamServer teamServer = new TeamServer(settings);
		teamServer.publish();
		teamServer.server.start();
		return teamServer;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> settings = new LinkedHashMap<>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			settings.merge(arg.substring(0, equals), arg.substring(equals + 1), (a, b) -> a + ";" + b);
		}
		TeamServer teamServer = start(settings);
		System.out.println("Team server stand-in on http://127.0.0.1:" + teamServer.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public Schedules getSchedules() {
		return schedules;
	}

	public void stop() {
		endpoints.forEach(Endpoint::stop);
		server.stop(0);
		versionedRepositories.stop();
	}

	/** A JWT for the user, with the user's groups, signed by this server. */
	public String createJwt(String user) {
		return JWT.create().withSubject(user).withClaim("grp", users.groups(user))
				.withExpiresAt(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)).sign(jwtAlgorithm);
	}

	/** Accepts basic authentication of a user and the JWTs this server issued. */
	private final Authenticator authenticator = new Authenticator() {

		@Override
		public Result authenticate(HttpExchange exchange) {
			String header = exchange.getRequestHeaders().getFirst("Authorization");
			String user = null;
			if (header != null && header.startsWith("Basic ")) {
				String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
				user = credentials.length == 2 && users.check(credentials[0], credentials[1]) ? credentials[0] : null;
			} else if (header != null && header.startsWith("Bearer ")) {
				try {
					user = JWT.require(jwtAlgorithm).build().verify(header.substring(7).trim()).getSubject();
				} catch (JWTVerificationException e) {
					user = null;
				}
			}
			return user != null && users.exists(user) ? new Success(new HttpPrincipal(user, "teamserver")) : new Failure(401);
		}
	};

	private void publish() {
		server.createContext("/", this::handleAuthenticated).setAuthenticator(authenticator);
		server.createContext(VersionedRepositories.GIT_PATH, versionedRepositories::handleGit).setAuthenticator(authenticator);
		server.createContext("/api/rest/public/", this::handlePublic);
		server.createContext("/api/rest/saml/tokenservice", exchange -> {
			String samlUser = settings.get("samluser");
			if (samlUser == null) {
				send(exchange, 404, "text/plain", "No SAML sign-in");
			} else {
				send(exchange, 200, "text/plain", createJwt(samlUser));
			}
		});
		server.createContext("/saml/", exchange -> send(exchange, 200, "text/html", "<html><body>Signed out</body></html>"));
		server.createContext("/faces/", exchange -> send(exchange, 200, "text/html", "<html><body>Team server</body></html>"));
		Object[][] services = {{"/api/soap/RepositoryService", new RepositoryServiceEndpoint(store, users)},
				{"/api/soap/RAInfoService", new InfoServiceEndpoint(version())}, {"/api/soap/ProcessService", new ProcessServiceEndpoint(schedules)}};
		for (Object[] service : services) {
			HttpContext context = server.createContext((String) service[0]);
			context.setAuthenticator(authenticator);
			Endpoint endpoint = Endpoint.create(service[1]);
			endpoint.publish(context);
			endpoints.add(endpoint);
		}
	}

	private String version() {
		return settings.getOrDefault("version", "9.10.0");
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/** Answers with the body; a HEAD request or an empty body gets the headers alone. */
	static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange exchange, Object json) throws IOException {
		send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(json));
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private ObjectNode instance() {
		ObjectNode instance = MAPPER.createObjectNode();
		instance.put("serverVersion", version());
		instance.put("coreVersion", version());
		instance.put("fullyInitialized", true);
		instance.put("productEdition", settings.getOrDefault("edition", "free"));
		instance.put("userOrigin", "internal");
		return instance;
	}

	private void handlePublic(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/api/rest/public/instance")) {
				sendJson(exchange, instance());
			} else if (path.startsWith(PUBLIC_RESOURCES)) {
				getResource(exchange, path.substring(PUBLIC_RESOURCES.length()), null);
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	private void handleAuthenticated(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String user = exchange.getPrincipal().getUsername();
		try {
			if (path.startsWith("/api/rest/instance")) {
				sendJson(exchange, instance());
			} else if (path.startsWith(RESOURCES)) {
				String location = path.substring(RESOURCES.length());
				switch (exchange.getRequestMethod()) {
					case "POST":
						postResource(exchange, location, user);
						break;
					case "PUT":
						store.writeMetaData(location, body(exchange));
						send(exchange, 204, null, new byte[0]);
						break;
					default:
						getResource(exchange, location, user);
				}
			} else if (path.startsWith("/internal/jaxrest/tokenservice")) {
				sendJson(exchange, MAPPER.createObjectNode().put("idToken", createJwt(user)));
			} else if (path.startsWith("/api/rest/repository/checkProcess")) {
				send(exchange, 204, null, new byte[0]);
			} else if (path.startsWith("/api/rest/repository/fileBlacklist")) {
				send(exchange, 200, "text/plain", "false");
			} else if (path.startsWith(PROCESS_SERVICES)) {
				callProcessService(exchange, path.substring(PROCESS_SERVICES.length()));
			} else if (path.startsWith(EXECUTIONS)) {
				handleExecutions(exchange, path.substring(EXECUTIONS.length()), user);
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (ResourceStore.StoreException e) {
			send(exchange, e.getStatus() == -12 ? 403 : e.getStatus() == -1 ? 404 : 409, "text/plain", e.getMessage());
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	/** A folder as XML listing, or an entry's content, meta data (format=binmeta) or revisions (format=history). */
	private void getResource(HttpExchange exchange, String location, String user) throws IOException {
		try {
			ResourceStore.Item item = store.get(location);
			if (user != null && !store.hasRight(item, users.groups(user), 'r')) {
				send(exchange, 403, "text/plain", "No read access");
				return;
			}
			String format = query(exchange).get("format");
			if (ResourceStore.FOLDER.equals(item.type)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><folder>");
				for (ResourceStore.Item child : store.list(location)) {
					xml.append("<entry type=\"").append(child.type).append("\">").append(escape(ResourceStore.nameOf(child.location)))
							.append("</entry>");
				}
				send(exchange, 200, "application/xml", xml.append("</folder>").toString());
			} else if ("history".equals(format)) {
				ArrayNode history = MAPPER.createArrayNode();
				for (String[] revision : store.history(location)) {
					history.addObject().put("revision", revision[0])
							.put("date", revision[1] == null ? "" : Instant.ofEpochSecond(Long.parseLong(revision[1]) / 1000).toString())
							.put("author", revision[2]);
				}
				sendJson(exchange, history);
			} else {
				byte[] content = "binmeta".equals(format) ? store.readMetaData(location) : store.readContent(location, 0);
				if (item.get("objectClass") != null) {
					exchange.getResponseHeaders().set("IOObject-Class", item.get("objectClass"));
				}
				exchange.getResponseHeaders().set("Last-Modified",
						DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(item.date()).atOffset(ZoneOffset.UTC)));
				String contentType = "binmeta".equals(format) ? RMContentType.METADATA.getContentTypeString()
						: ResourceStore.PROCESS.equals(item.type) ? "application/xml"
						: item.get("contentType") != null ? item.get("contentType") : "application/octet-stream";
				if ("HEAD".equals(exchange.getRequestMethod())) {
					exchange.getResponseHeaders().set("Content-Type", contentType);
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
					exchange.sendResponseHeaders(200, -1);
					exchange.close();
				} else {
					send(exchange, 200, contentType, content);
				}
			}
		} catch (ResourceStore.StoreException e) {
			send(exchange, e.getStatus() == -1 ? 404 : 409, "text/plain", e.getMessage());
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Stores a body: an object, a connection, or the bytes of a blob (its type taken from the content type). */
	private void postResource(HttpExchange exchange, String location, String user) throws IOException, ResourceStore.StoreException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String type = RMContentType.IOOBJECT.getContentTypeString().equals(contentType) ? ResourceStore.DATA
				: RMContentType.CONNECTION_INFORMATION.getContentTypeString().equals(contentType) ? ResourceStore.CONNECTION
				: RMContentType.PROCESS.getContentTypeString().equals(contentType) ? ResourceStore.PROCESS : ResourceStore.BLOB;
		ResourceStore.Item item = store.create(location, type, user, users.groups(user));
		if (!store.hasRight(item, users.groups(user), 'w')) {
			send(exchange, 403, "text/plain", "No write access");
			return;
		}
		store.writeContent(item.location, body(exchange), contentType, exchange.getRequestHeaders().getFirst("IOObject-Class"), user);
		send(exchange, 200, "text/plain", "stored " + item.location);
	}

	private void handleExecutions(HttpExchange exchange, String service, String user) throws IOException {
		Map<String, String> query = query(exchange);
		if (service.matches("repositories/[^/]+/checkProcess/.*")) {
			// as for server repositories: no operator of a project's process is unknown to the stand-in
			send(exchange, 204, null, new byte[0]);
			return;
		}
		if (service.startsWith("repositories")) {
			versionedRepositories.handle(exchange, service);
			return;
		}
		switch (service) {
			case "queues": {
				ArrayNode queues = MAPPER.createArrayNode();
				schedules.getQueues().forEach(queue -> queues.addObject().put("name", queue));
				sendJson(exchange, queues);
				break;
			}
			case "schedules": {
				JsonNode request = MAPPER.readTree(body(exchange));
				Map<String, String> macros = new LinkedHashMap<>();
				request.path("macros").fields().forEachRemaining(macro -> macros.put(macro.getKey(), macro.getValue().asText()));
				// a job may also come as {"job": {"location", "queue", "context"}, "cronExpression"} (016's alerts)
				JsonNode job0 = request.path("job");
				try {
					Schedules.Job job = schedules.schedule(request.has("location") ? request.path("location").asText() : job0.path("location").asText(),
							request.has("queueName") ? text(request, "queueName") : text(job0, "queue"),
							text(request, "cronExpression"), number(request, "startAt"), number(request, "endAt"), macros,
							strings(request.path("inputLocations")), strings(request.path("outputLocations")), user);
					sendJson(exchange, MAPPER.createObjectNode().put("id", String.valueOf(job.id)).put("nextFireTime", job.firstExecution));
				} catch (IllegalArgumentException e) {
					send(exchange, 400, "application/json",
							MAPPER.writeValueAsString(MAPPER.createObjectNode().put("code", "-1").put("message", e.getMessage())));
				}
				break;
			}
			case "connections/vault":
				if ("POST".equals(exchange.getRequestMethod())) {
					JsonNode request = MAPPER.readTree(body(exchange));
					ArrayNode values = MAPPER.createArrayNode();
					for (JsonNode entry : request.path("entries")) {
						ObjectNode value = values.addObject();
						ObjectNode parameter = value.putObject("parameter");
						parameter.putObject("key").put("group", text(entry, "group")).put("name", text(entry, "name"));
						parameter.put("name", text(entry, "name"));
						value.put("value", text(entry, "value"));
					}
					vault.put(locationKey(request.path("location").asText()), values);
					send(exchange, 204, null, new byte[0]);
				} else {
					sendJson(exchange, vault.getOrDefault(locationKey(query.get("location")), MAPPER.createArrayNode()));
				}
				break;
			case "connections/detail":
				send(exchange, vault.containsKey(locationKey(query.get("location"))) ? 200 : 404, "text/plain", "");
				break;
			default:
				if (service.startsWith("schedules/") && "DELETE".equals(exchange.getRequestMethod())) {
					boolean removed = schedules.remove(Integer.parseInt(service.substring("schedules/".length())));
					send(exchange, removed ? 200 : 404, "text/plain", removed ? "deleted" : "No such schedule");
				} else {
					send(exchange, 404, "text/plain", "Not found");
				}
		}
	}

	/**
	 * A stored process called as a web service (016's deployments): the stand-in runs no process, it
	 * answers with the process's location and the parameters it was called with.
	 */
	private void callProcessService(HttpExchange exchange, String location) throws IOException {
		try {
			if (!ResourceStore.PROCESS.equals(store.get(location).type)) {
				send(exchange, 404, "text/plain", "No process at " + location);
				return;
			}
		} catch (ResourceStore.StoreException e) {
			send(exchange, 404, "text/plain", "No process at " + location);
			return;
		}
		ObjectNode answer = MAPPER.createObjectNode().put("location", location);
		ObjectNode parameters = answer.putObject("parameters");
		query(exchange).forEach(parameters::put);
		sendJson(exchange, answer);
	}

	/** Vault keys: repository paths normalized, project locations (git://...) as they are. */
	private static String locationKey(String location) {
		return location != null && location.startsWith("git://") ? location : ResourceStore.normalize(location);
	}

	private static String text(JsonNode node, String field) {
		return node.hasNonNull(field) ? node.get(field).asText() : null;
	}

	private static Long number(JsonNode node, String field) {
		return node.hasNonNull(field) ? node.get(field).asLong() : null;
	}

	private static List<String> strings(JsonNode array) {
		List<String> strings = new ArrayList<>();
		array.forEach(value -> strings.add(value.asText()));
		return strings;
	}
}
