/*
 * Plain stand-in for the cloud server of the cloud execution plug-in (010_solrevex). The real
 * server signs users in and runs their processes on other machines; it cannot be had. This one
 * listens on 127.0.0.1 under /rmc/rest/ and keeps one user with his password, one subscription
 * plan with its hardware, the operator whitelist, a broadcast, the maintenance windows, the user's
 * repository as a folder on disk, and the jobs it is sent. A job that is executed is decrypted, its
 * files are written to the execution's log, and it is listed as an execution with its state; it
 * can be stopped. Nothing is run: an execution stays pending until it is stopped or marked done
 * with complete(). The terms of service are served at /rmc/terms.
 *
 * Settings (system properties): cloud.port (18181), cloud.dir (cloud-data, the repository and the
 * logs), cloud.user (user@example.com), cloud.password (secret), cloud.whitelist (operator keys,
 * comma-separated), cloud.credits (1000), cloud.quota (bytes, 100000000).
 */
package com.solrevex.cloudserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jasypt.encryption.pbe.StandardPBEByteEncryptor;

public class CloudServer {

	public static final int API_LEVEL = 3;
	public static final String REPOSITORY_ID = "r1";
	private static final long TOKEN_LIFETIME = 2 * 60 * 60 * 1000L;
	private static final String PROCESS_TYPE = "application/vnd.solrevex.process+xml";
	private static final String IOOBJECT_TYPE = "application/vnd.solrevex.ioo";
	/** The terms of service: longer than a dialog shows at once, as terms are. */
	private static final String TERMS = "Terms of service of the cloud stand-in.\n\n"
			+ "The stand-in runs no process and keeps your data in a folder on this machine.\n".repeat(30);

	/** One execution of a job: its state as the client reads it, and its log. */
	private static final class Execution {

		private final Map<String, Object> entry = new LinkedHashMap<>();
		private final StringBuilder log = new StringBuilder();
		private long changed = System.currentTimeMillis();
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer server;
	private final Path repository;
	private final String user;
	private final String password;
	private final Map<String, Long> tokens = new ConcurrentHashMap<>();
	private final Map<String, Map<?, ?>> jobs = new ConcurrentHashMap<>();
	private final Map<String, Execution> executions = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();
	private final List<Map<String, Object>> hardware = new ArrayList<>();
	private final Map<String, Object> plan = new LinkedHashMap<>();
	private volatile int apiLevel = API_LEVEL;
	private volatile int credits = Integer.getInteger("cloud.credits", 1000);
	private final long quota = Long.getLong("cloud.quota", 100_000_000L);
	private volatile List<String> whitelist;
	private volatile Map<String, Object> broadcast = Map.of();
	private volatile List<Map<String, Object>> maintenance = List.of();

	public CloudServer(int port, Path dataDir, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		this.repository = Files.createDirectories(dataDir.resolve(REPOSITORY_ID));
		whitelist = Arrays.asList(System.getProperty("cloud.whitelist", "process").split(","));
		hardware.add(hardware("small", "Small", "2 cores, 8 GB memory", 1));
		hardware.add(hardware("large", "Large", "8 cores, 32 GB memory", 4));
		plan.put("id", 1);
		plan.put("name", "Cloud");
		plan.put("precedence", 1);
		plan.put("enabled", true);
		plan.put("allowsCloudOperators", true);
		plan.put("hardware", hardware);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rmc/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	private static Map<String, Object> hardware(String id, String name, String description, int creditsPerMinute) {
		Map<String, Object> hardware = new LinkedHashMap<>();
		hardware.put("id", id);
		hardware.put("name", name);
		hardware.put("hardwareDescription", description);
		hardware.put("creditsPerMinute", creditsPerMinute);
		hardware.put("enabled", true);
		return hardware;
	}

	public static void main(String[] args) throws IOException {
		CloudServer server = new CloudServer(Integer.getInteger("cloud.port", 18181), Paths.get(System.getProperty("cloud.dir", "cloud-data")),
				System.getProperty("cloud.user", "user@example.com"), System.getProperty("cloud.password", "secret"));
		server.start();
		System.out.println("Cloud stand-in listening on http://127.0.0.1:" + server.getPort() + "/rmc/rest/");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	/** The current broadcast; a null or empty message means none. The type is "information" or "blocking". */
	public void setBroadcast(String message, String type) {
		broadcast = message == null ? Map.of() : Map.of("message", message, "type", type);
	}

	/** A maintenance window (start and end in milliseconds since the epoch); null for none. */
	public void setMaintenance(Long startTime, Long endTime, String description) {
		maintenance = startTime == null ? List.of() : List.of(Map.of("startTime", startTime, "endTime", endTime, "description", description));
	}

	public void setWhitelist(List<String> operatorKeys) {
		whitelist = operatorKeys;
	}

	/**
	 * Marks an execution done, as if it had run: COMPLETED with the results (locations relative to
	 * the process's folder, each with the class of the stored object), or ERROR with the message.
	 */
	public void complete(String executionId, Map<String, String> results, String errorMessage) {
		Execution execution = executions.get(executionId);
		synchronized (execution) {
			execution.entry.put("state", errorMessage == null ? "COMPLETED" : "ERROR");
			execution.entry.put("errorMessage", errorMessage);
			execution.entry.put("completionDate", String.valueOf(System.currentTimeMillis()));
			execution.entry.put("results", results.entrySet().stream().map(r -> Map.of("location", r.getKey(), "className", r.getValue()))
					.collect(Collectors.toList()));
			execution.log.append(execution.entry.get("state")).append('\n');
			execution.changed = System.currentTimeMillis();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String method = exchange.getRequestMethod();
		if (path.equals("/rmc/terms")) {
			send(exchange, 200, "text/plain", TERMS.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path.startsWith("/rmc/rest/")) {
			send(exchange, 404, null, null);
			return;
		}
		path = path.substring("/rmc/rest/".length());
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.equals("apilevel")) {
			send(exchange, 200, "text/plain", String.valueOf(apiLevel).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("broadcast/current")) {
			sendJson(exchange, 200, broadcast);
		} else if (path.equals("me/token") && method.equals("POST")) {
			Map<?, ?> credentials = mapper.readValue(exchange.getRequestBody(), Map.class);
			if (!user.equals(credentials.get("username")) || !password.equals(credentials.get("password"))) {
				send(exchange, 401, null, null);
				return;
			}
			String token = UUID.randomUUID().toString();
			long expireDate = System.currentTimeMillis() + TOKEN_LIFETIME;
			tokens.put(token, expireDate);
			sendJson(exchange, 200, Map.of("token", token, "expireDate", expireDate));
		} else if (!isSignedIn(exchange)) {
			send(exchange, 401, null, null);
		} else if (path.equals("me")) {
			sendJson(exchange, 200, userInfo());
		} else if (path.equals("subscription-plan/available")) {
			sendJson(exchange, 200, List.of(plan));
		} else if (path.startsWith("subscription-plan/")) {
			boolean own = path.substring("subscription-plan/".length()).equals(String.valueOf(plan.get("id")));
			send(exchange, 200, "application/json", own ? mapper.writeValueAsBytes(plan) : new byte[0]);
		} else if (path.equals("hardware/all")) {
			sendJson(exchange, 200, hardware);
		} else if (path.equals("operatorwhitelist/")) {
			sendJson(exchange, 200, whitelist);
		} else if (path.equals("maintenance/active")) {
			sendJson(exchange, 200, maintenance);
		} else if (path.equals("job") && method.equals("PUT")) {
			String jobId = "job-" + ids.incrementAndGet();
			jobs.put(jobId, mapper.readValue(exchange.getRequestBody(), Map.class));
			exchange.getResponseHeaders().set("Location", "/rmc/rest/job/" + jobId);
			send(exchange, 201, null, null);
		} else if (path.equals("execute") && method.equals("POST")) {
			execute(exchange, query.get("jobId"));
		} else if (path.equals("execute/all")) {
			listExecutions(exchange, query.get("from"));
		} else if (path.startsWith("execute/") && path.endsWith("/stop") && method.equals("POST")) {
			stopExecution(exchange, path.substring("execute/".length(), path.length() - "/stop".length()));
		} else if (path.startsWith("log/")) {
			Execution execution = executions.get(path.substring("log/".length()));
			send(exchange, execution == null ? 404 : 200, "text/plain",
					execution == null ? null : execution.log.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("repository/move/" + REPOSITORY_ID) && method.equals("PUT")) {
			Path from = resolve(query.get("from"));
			Path to = resolve(query.get("to"));
			if (!Files.exists(from) || Files.exists(to)) {
				send(exchange, 409, null, null);
				return;
			}
			for (String sidecar : new String[] { "", ".properties", ".md" }) {
				if (Files.exists(sidecar(from, sidecar))) {
					Files.move(sidecar(from, sidecar), sidecar(to, sidecar), StandardCopyOption.ATOMIC_MOVE);
				}
			}
			send(exchange, 200, null, null);
		} else if (path.equals("repository/" + REPOSITORY_ID) || path.startsWith("repository/" + REPOSITORY_ID + "/")) {
			repository(exchange, resolve(decode(path.substring(("repository/" + REPOSITORY_ID).length()))), query);
		} else if (path.startsWith("repository/")) {
			send(exchange, 403, null, null);
		} else {
			send(exchange, 404, null, null);
		}
	}

	private boolean isSignedIn(HttpExchange exchange) {
		Long expireDate = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Auth-Token")));
		return expireDate != null && expireDate > System.currentTimeMillis();
	}

	private Map<String, Object> userInfo() throws IOException {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("user_id", user);
		info.put("displayName", user.contains("@") ? user.substring(0, user.indexOf('@')) : user);
		info.put("email", user);
		info.put("currentCredits", credits);
		info.put("quota", quota);
		info.put("subscriptionPlanId", plan.get("id"));
		info.put("repositories", List.of(Map.of("id", REPOSITORY_ID, "size", size(repository))));
		return info;
	}

	private static long size(Path folder) throws IOException {
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
		}
	}

	/** Keeps the execution of the job, after reading the encrypted job with the password sent. */
	private void execute(HttpExchange exchange, String jobId) throws IOException {
		Map<?, ?> settings = mapper.readValue(exchange.getRequestBody(), Map.class);
		Map<?, ?> job = jobs.get(jobId);
		if (job == null) {
			send(exchange, 404, null, null);
			return;
		}
		if (hardware.stream().noneMatch(h -> h.get("id").equals(settings.get("hwSpecs")))) {
			send(exchange, 410, null, null);
			return;
		}
		if (credits <= 0) {
			send(exchange, 403, null, null);
			return;
		}
		Execution execution = new Execution();
		String id = String.valueOf(ids.incrementAndGet());
		execution.entry.put("id", id);
		execution.entry.put("state", "PENDING");
		execution.entry.put("submissionDate", String.valueOf(System.currentTimeMillis()));
		execution.entry.put("hwSpecs", settings.get("hwSpecs"));
		execution.entry.put("processLocation", settings.get("processLocation"));
		execution.entry.put("executionTimeLimit", settings.get("executionTimeLimit"));
		execution.entry.put("creditsConsumed", 0);
		execution.entry.put("results", List.of());
		execution.log.append("Submitted ").append(settings.get("processLocation")).append(" on ").append(settings.get("hwSpecs"))
				.append(", e-mail ").append(settings.get("emailRequested")).append(", time limit ").append(settings.get("executionTimeLimit"))
				.append(" h\n");
		try {
			for (Map.Entry<String, byte[]> file : readJob(job, String.valueOf(settings.get("keyChainPassword"))).entrySet()) {
				execution.log.append("Job file ").append(file.getKey()).append(":\n").append(new String(file.getValue(), StandardCharsets.UTF_8))
						.append('\n');
			}
		} catch (RuntimeException | IOException e) {
			send(exchange, 400, "text/plain", ("Cannot read the job: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		execution.log.append("PENDING\n");
		executions.put(id, execution);
		send(exchange, 201, null, null);
	}

	/** The files of the job's zip, decrypted with the password by the algorithm the job names. */
	private static Map<String, byte[]> readJob(Map<?, ?> job, String password) throws IOException {
		Security.addProvider(new BouncyCastleProvider());
		StandardPBEByteEncryptor encryptor = new StandardPBEByteEncryptor();
		encryptor.setAlgorithm(String.valueOf(job.get("algorithm")));
		encryptor.setPassword(password);
		byte[] zip = encryptor.decrypt(Base64.getDecoder().decode(String.valueOf(job.get("job"))));
		Map<String, byte[]> files = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), StandardCharsets.UTF_8)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				files.put(entry.getName(), in.readAllBytes());
			}
		}
		return files;
	}

	/** The executions changed since the time "from" (format "yyyy-MM-dd hh:mm:ss aa Z"), or all. */
	private void listExecutions(HttpExchange exchange, String from) throws IOException {
		long since = 0;
		if (from != null) {
			try {
				since = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa Z").parse(from).getTime();
			} catch (ParseException e) {
				send(exchange, 400, null, null);
				return;
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Execution execution : executions.values()) {
			synchronized (execution) {
				if (execution.changed >= since) {
					list.add(new LinkedHashMap<>(execution.entry));
				}
			}
		}
		sendJson(exchange, 200, list);
	}

	private void stopExecution(HttpExchange exchange, String id) throws IOException {
		Execution execution = executions.get(id);
		if (execution == null) {
			send(exchange, 404, null, null);
			return;
		}
		synchronized (execution) {
			Object state = execution.entry.get("state");
			if (!"PENDING".equals(state) && !"RUNNING".equals(state)) {
				send(exchange, 409, null, null);
				return;
			}
			execution.entry.put("state", "STOPPED");
			execution.entry.put("completionDate", String.valueOf(System.currentTimeMillis()));
			execution.log.append("STOPPED\n");
			execution.changed = System.currentTimeMillis();
		}
		send(exchange, 200, null, null);
	}

	private void repository(HttpExchange exchange, Path target, Map<String, String> query) throws IOException {
		String type = query.get("type");
		switch (exchange.getRequestMethod()) {
			case "GET":
				if (Files.isDirectory(target) && type == null) {
					List<Map<String, Object>> children = new ArrayList<>();
					try (Stream<Path> files = Files.list(target)) {
						for (Path child : files.filter(f -> !f.getFileName().toString().startsWith(".")).sorted().collect(Collectors.toList())) {
							children.add(properties(child));
						}
					}
					sendJson(exchange, 200, Map.of("children", children));
				} else if (!Files.exists(target)) {
					send(exchange, 404, null, null);
				} else if ("properties".equals(type)) {
					sendJson(exchange, 200, properties(target));
				} else if ("md".equals(type)) {
					send(exchange, Files.exists(sidecar(target, ".md")) ? 200 : 404, "application/octet-stream",
							Files.exists(sidecar(target, ".md")) ? Files.readAllBytes(sidecar(target, ".md")) : null);
				} else {
					send(exchange, 200, String.valueOf(sidecarProperties(target).getProperty("mimeType")), Files.readAllBytes(target));
				}
				break;
			case "PUT":
				Files.createDirectories(target.getParent());
				if ("folder".equals(type)) {
					Files.createDirectories(target);
					send(exchange, 201, null, null);
					return;
				}
				byte[] content = exchange.getRequestBody().readAllBytes();
				if (size(repository) + content.length > quota) {
					send(exchange, 499, null, null);
					return;
				}
				Properties properties = sidecarProperties(target);
				if ("md".equals(type)) {
					Files.write(sidecar(target, ".md"), content);
					properties.setProperty("className", query.getOrDefault("className", ""));
				} else {
					String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
					Files.write(target, content);
					properties.setProperty("type", PROCESS_TYPE.equals(contentType) ? "process" : IOOBJECT_TYPE.equals(contentType) ? "data" : "blob");
					properties.setProperty("mimeType", contentType);
				}
				try (OutputStream out = Files.newOutputStream(sidecar(target, ".properties"))) {
					properties.store(out, null);
				}
				sendJson(exchange, 201, properties(target));
				break;
			case "DELETE":
				if (!Files.exists(target) || target.equals(repository)) {
					send(exchange, 404, null, null);
					return;
				}
				try (Stream<Path> files = Files.walk(target)) {
					for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
						Files.delete(file);
					}
				}
				Files.deleteIfExists(sidecar(target, ".properties"));
				Files.deleteIfExists(sidecar(target, ".md"));
				send(exchange, 200, null, null);
				break;
			default:
				send(exchange, 405, null, null);
		}
	}

	/** The properties of a repository entry as the client reads them. */
	private Map<String, Object> properties(Path file) throws IOException {
		Properties sidecar = sidecarProperties(file);
		Map<String, Object> properties = new LinkedHashMap<>();
		properties.put("name", file.getFileName().toString());
		properties.put("author", user);
		properties.put("type", Files.isDirectory(file) ? "folder" : sidecar.getProperty("type", "blob"));
		properties.put("size", Files.isDirectory(file) ? 0 : Files.size(file));
		properties.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(Files.getLastModifiedTime(file).toMillis()));
		properties.put("mimeType", sidecar.getProperty("mimeType"));
		properties.put("className", sidecar.getProperty("className"));
		return properties;
	}

	private static Properties sidecarProperties(Path file) throws IOException {
		Properties properties = new Properties();
		if (Files.exists(sidecar(file, ".properties"))) {
			try (InputStream in = Files.newInputStream(sidecar(file, ".properties"))) {
				properties.load(in);
			}
		}
		return properties;
	}

	/** The hidden file beside an entry that keeps its kind ("properties") or its meta data ("md"). */
	private static Path sidecar(Path file, String suffix) {
		return suffix.isEmpty() ? file : file.resolveSibling("." + file.getFileName() + suffix);
	}

	/** The file of a path in the repository; no path leaves the repository's folder. */
	private Path resolve(String path) {
		Path resolved = repository.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
		if (!resolved.startsWith(repository)) {
			throw new IllegalArgumentException("Path outside the repository: " + path);
		}
		return resolved;
	}

	private static String decode(String rawPath) {
		return Arrays.stream(rawPath.split("/", -1)).map(c -> URLDecoder.decode(c.replace("+", "%2B"), StandardCharsets.UTF_8))
				.collect(Collectors.joining("/"));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private void sendJson(HttpExchange exchange, int code, Object value) throws IOException {
		send(exchange, code, "application/json", mapper.writeValueAsBytes(value));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
