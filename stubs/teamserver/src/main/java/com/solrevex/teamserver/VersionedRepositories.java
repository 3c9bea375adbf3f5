/*
 * Stand-in for the team server: its versioned (git) repositories. Each is a bare git repository in the
 * folder given, with an empty first commit on master, served over smart HTTP by JGit's git servlet and
 * its large files by JGit's LFS server, both in a Jetty server on a loopback port of its own; the team
 * server hands every request below /executions/git/ on to it, once it has signed the user in. A
 * repository's description (name, display name, uid, LFS, secret, permissions) is kept beside it as
 * NAME.json; a repository created without a secret gets a new encryption keyset (Tink, AES-256-GCM).
 */
package com.solrevex.teamserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.http.server.GitServlet;
import org.eclipse.jgit.lfs.lib.AnyLongObjectId;
import org.eclipse.jgit.lfs.server.LargeFileRepository;
import org.eclipse.jgit.lfs.server.LfsProtocolServlet;
import org.eclipse.jgit.lfs.server.Response;
import org.eclipse.jgit.lfs.server.fs.FileLfsRepository;
import org.eclipse.jgit.lfs.server.fs.FileLfsServlet;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.transport.resolver.FileResolver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.JsonKeysetWriter;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;
import com.sun.net.httpserver.HttpExchange;

public class VersionedRepositories {

	/** The path below which the team server serves git. */
	public static final String GIT_PATH = "/executions/git/";
	private static final Pattern NAME = Pattern.compile("[a-z0-9][a-z0-9_-]*");
	private static final Pattern LFS_BATCH = Pattern.compile("([^/]+)\\.git/info/lfs/objects/batch");
	private static final Pattern LFS_OBJECT = Pattern.compile("[^/]+\\.git/info/lfs/objects/([0-9a-f]{64})");
	/** The header by which the hand-over tells the LFS server the URL the client called. */
	private static final String PUBLIC_URL = "X-Public-Url";
	private static final List<String> FORWARDED = List.of("Content-Type", "Content-Encoding", "Accept", "Authorization", "Git-Protocol");

	private final ObjectMapper mapper = new ObjectMapper();
	private final Path folder;
	private final Server jetty;
	private final String jettyUrl;

	/** Serves the repositories of the folder on a free loopback port. */
	public VersionedRepositories(Path folder) throws IOException {
		this.folder = Files.createDirectories(folder);
		Path lfsStore = Files.createDirectories(folder.resolve("lfs"));
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		GitServlet git = new GitServlet();
		git.setRepositoryResolver(new FileResolver<>(folder.toFile(), true));
		context.addServlet(new ServletHolder(git), "/git/*");
		context.addServlet(new ServletHolder(new FileLfsServlet(new FileLfsRepository(null, lfsStore), 30000)), "/lfs/objects/*");
		context.addServlet(new ServletHolder(new LfsProtocolServlet() {

			private final ThreadLocal<String> publicUrl = new ThreadLocal<>();

			@Override
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				publicUrl.set(request.getHeader(PUBLIC_URL));
				super.doPost(request, response);
			}

			@Override
			protected LargeFileRepository getLargeFileRepository(LfsRequest request, String path, String auth) {
				try {
					return new AuthorizedLfsRepository(publicUrl.get(), lfsStore, auth);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}), "/lfs/batch/*");
		jetty.setHandler(context);
		try {
			AeadConfig.register();
			jetty.start();
		} catch (Exception e) {
			throw new IOException("Cannot serve git: " + e.getMessage(), e);
		}
		jettyUrl = "http://127.0.0.1:" + connector.getLocalPort();
	}

	/** The LFS store; the actions it hands out carry the authorization the client signed in with. */
	private static class AuthorizedLfsRepository extends FileLfsRepository {

		private final String authorization;

		AuthorizedLfsRepository(String url, Path dir, String authorization) throws IOException {
			super(url, dir);
			this.authorization = authorization;
		}

		private Response.Action authorized(Response.Action action) {
			if (action != null) {
				action.header = Collections.singletonMap("Authorization", authorization);
			}
			return action;
		}

		@Override
		public Response.Action getDownloadAction(AnyLongObjectId id) {
			return authorized(super.getDownloadAction(id));
		}

		@Override
		public Response.Action getUploadAction(AnyLongObjectId id, long size) {
			return authorized(super.getUploadAction(id, size));
		}
	}

	public void stop() {
		try {
			jetty.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers the repositories service: POST repositories creates one (a versioned repository request),
	 * GET repositories/NAME describes one.
	 */
	public void handle(HttpExchange exchange, String service) throws IOException {
		ObjectNode answer;
		try {
			if ("POST".equals(exchange.getRequestMethod()) && "repositories".equals(service)) {
				try (InputStream in = exchange.getRequestBody()) {
					answer = create(exchange, mapper.readTree(in));
				}
			} else {
				answer = service.startsWith("repositories/") ? get(exchange, service.substring("repositories/".length())) : null;
			}
		} catch (GeneralSecurityException | GitAPIException e) {
			throw new IOException(e);
		}
		byte[] body = answer != null ? mapper.writeValueAsBytes(answer)
				: mapper.writeValueAsBytes(mapper.createObjectNode().put("code", "-1").put("message", "No such repository or name taken: " + service));
		TeamServer.send(exchange, answer != null ? 200 : "POST".equals(exchange.getRequestMethod()) ? 409 : 404, "application/json", body);
	}

	private static String cloneUrl(HttpExchange exchange, String name) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + GIT_PATH + name + ".git";
	}

	/** The repository's description with its clone URL as the caller reaches it, or null if there is none. */
	private ObjectNode get(HttpExchange exchange, String name) throws IOException {
		Path description = folder.resolve(name + ".json");
		if (!NAME.matcher(name).matches() || !Files.isRegularFile(description)) {
			return null;
		}
		ObjectNode information = (ObjectNode) mapper.readTree(description.toFile());
		return information.put("cloneUrl", cloneUrl(exchange, name));
	}

	/** Creates the repository of the request (a versioned repository request); null if the name is taken or not allowed. */
	private ObjectNode create(HttpExchange exchange, JsonNode request) throws IOException, GeneralSecurityException, GitAPIException {
		String name = request.path("name").asText();
		if (!NAME.matcher(name).matches() || Files.exists(folder.resolve(name + ".json"))) {
			return null;
		}
		try (Git git = Git.init().setBare(true).setDirectory(folder.resolve(name + ".git").toFile()).call()) {
			Repository repository = git.getRepository();
			StoredConfig config = repository.getConfig();
			config.setBoolean("http", null, "receivepack", true);
			config.save();
			try (ObjectInserter inserter = repository.newObjectInserter()) {
				CommitBuilder commit = new CommitBuilder();
				PersonIdent server = new PersonIdent("Team server", "teamserver@localhost");
				commit.setTreeId(inserter.insert(new TreeFormatter()));
				commit.setAuthor(server);
				commit.setCommitter(server);
				commit.setMessage("Project created");
				ObjectId first = inserter.insert(commit);
				inserter.flush();
				RefUpdate update = repository.updateRef(Constants.R_HEADS + Constants.MASTER);
				update.setNewObjectId(first);
				update.update();
			}
		}
		ObjectNode information = mapper.createObjectNode();
		information.put("name", name);
		information.put("displayName", request.path("displayName").asText(name));
		information.put("uid", UUID.randomUUID().toString());
		information.put("lfsEnabled", request.path("lfsEnabled").asBoolean());
		information.set("secret", request.hasNonNull("secret") ? request.get("secret") : newKeyset());
		information.set("permissions", request.hasNonNull("permissions") ? request.get("permissions") : mapper.createArrayNode());
		mapper.writeValue(folder.resolve(name + ".json").toFile(), information);
		return information.put("cloneUrl", cloneUrl(exchange, name));
	}

	private JsonNode newKeyset() throws GeneralSecurityException, IOException {
		ByteArrayOutputStream json = new ByteArrayOutputStream();
		CleartextKeysetHandle.write(KeysetHandle.generateNew(KeyTemplates.get("AES256_GCM")), JsonKeysetWriter.withOutputStream(json));
		return mapper.readTree(json.toByteArray());
	}

	/** Hands a git or LFS request below GIT_PATH on to the git and LFS servers and their answer back. */
	public void handleGit(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(GIT_PATH.length());
		// a repository that is not there is not found, as a git server over HTTP answers it
		if (!Files.isDirectory(folder.resolve(path.substring(0, Math.max(path.indexOf(".git/"), 0)) + ".git"))) {
			TeamServer.send(exchange, 404, "text/plain", "No such repository");
			return;
		}
		Matcher batch = LFS_BATCH.matcher(path);
		Matcher object = LFS_OBJECT.matcher(path);
		String target = batch.matches() ? "/lfs/batch/" + batch.group(1) : object.matches() ? "/lfs/objects/" + object.group(1) : "/git/" + path;
		String query = exchange.getRequestURI().getRawQuery();
		HttpURLConnection connection = (HttpURLConnection) new URL(jettyUrl + target + (query != null ? "?" + query : "")).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(exchange.getRequestMethod());
		for (String header : FORWARDED) {
			String value = exchange.getRequestHeaders().getFirst(header);
			if (value != null) {
				connection.setRequestProperty(header, value);
			}
		}
		if (batch.matches()) {
			connection.setRequestProperty(PUBLIC_URL, "http://" + exchange.getRequestHeaders().getFirst("Host") + GIT_PATH
					+ batch.group(1) + ".git/info/lfs/objects/");
		}
		if ("POST".equals(exchange.getRequestMethod()) || "PUT".equals(exchange.getRequestMethod())) {
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		byte[] answer;
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			answer = in != null ? in.readAllBytes() : new byte[0];
		}
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null && !"Content-Length".equalsIgnoreCase(header.getKey())
					&& !"Transfer-Encoding".equalsIgnoreCase(header.getKey()) && !"Connection".equalsIgnoreCase(header.getKey())) {
				exchange.getResponseHeaders().put(header.getKey(), header.getValue());
			}
		}
		TeamServer.send(exchange, status, null, answer);
	}
}
