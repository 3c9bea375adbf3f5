/*
 * Replacement for the Dropbox API v2 (HTTPS on 127.0.0.1) over a folder of this machine, for one
 * account with its access token: the account's details (users/get_current_account) and the
 * listing of a folder in pages (files/list_folder and its continue). Another token is refused as
 * Dropbox refuses it, and a path that is not there is not found.
 */
package com.solrevex.cloudservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

public class DropboxServer implements AutoCloseable {

	/** Entries in one page of a folder listing. */
	static final int PAGE_SIZE = 100;

	private static final ObjectMapper JSON = new ObjectMapper();

	private final HttpsServer server;
	private final Path root;
	private final String accessToken;
	private final String displayName;

	public DropboxServer(int port, Path root, String accessToken, String displayName) throws Exception {
		this.root = root;
		this.accessToken = accessToken;
		this.displayName = displayName;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
		server.createContext("/2/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = Exchanges.body(exchange);
		if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			error(exchange, 401, "invalid_access_token/", JSON.createObjectNode().put(".tag", "invalid_access_token"));
			return;
		}
		switch (exchange.getRequestURI().getPath()) {
			case "/2/users/get_current_account":
				Exchanges.send(exchange, 200, "application/json", JSON.writeValueAsString(account()));
				break;
			case "/2/files/list_folder":
				// Only the path argument is read here, so options such as recursive and limit are
				// ignored and each listing covers one folder level in pages of PAGE_SIZE. Dropbox
				// lists all descendants when recursive is true and treats limit as an approximate
				// page size.
				list(exchange, JSON.readTree(body).path("path").asText(""), 0);
				break;
			case "/2/files/list_folder/continue":
				String[] cursor = new String(Base64.getUrlDecoder().decode(JSON.readTree(body).path("cursor").asText()),
						StandardCharsets.UTF_8).split("\n", 2);
				list(exchange, cursor[1], Integer.parseInt(cursor[0]));
				break;
			default:
				Exchanges.send(exchange, 404, "text/plain", "Unknown API function");
		}
	}

	private ObjectNode account() {
		ObjectNode account = JSON.createObjectNode();
		account.put("account_id", "dbid:" + String.format("%35s", Integer.toHexString(displayName.hashCode())).replace(' ', 'A'));
		String[] names = (displayName + " ").split(" ", 2);
		account.putObject("name").put("given_name", names[0]).put("surname", names[1].trim()).put("familiar_name", names[0])
				.put("display_name", displayName).put("abbreviated_name", displayName.substring(0, 1));
		account.put("email", names[0].toLowerCase() + "@127.0.0.1").put("email_verified", true).put("disabled", false)
				.put("locale", "en").put("referral_link", "https://127.0.0.1/referrals").put("is_paired", false);
		account.putObject("account_type").put(".tag", "basic");
		account.putObject("root_info").put(".tag", "user").put("root_namespace_id", "1").put("home_namespace_id", "1");
		return account;
	}

	/** One page of the folder's entries from the offset, folders and files sorted by name. */
	private void list(HttpExchange exchange, String path, int offset) throws IOException {
		File folder = root.resolve(path.replaceFirst("^/", "")).normalize().toFile();
		// A path that names a file also gives null from listFiles, so this stub answers
		// path/not_found where Dropbox answers path/not_folder.
		File[] entries = folder.toPath().startsWith(root.normalize()) ? folder.listFiles() : null;
		if (entries == null) {
			ObjectNode notFound = JSON.createObjectNode().put(".tag", "path");
			notFound.putObject("path").put(".tag", "not_found");
			error(exchange, 409, "path/not_found/", notFound);
			return;
		}
		Arrays.sort(entries, Comparator.comparing(File::getName));
		ObjectNode result = JSON.createObjectNode();
		int end = Math.min(entries.length, offset + PAGE_SIZE);
		for (int i = offset; i < end; i++) {
			File entry = entries[i];
			String display = (path.endsWith("/") ? path : path + "/") + entry.getName();
			ObjectNode node = result.withArray("entries").addObject().put(".tag", entry.isDirectory() ? "folder" : "file")
					.put("name", entry.getName()).put("path_lower", display.toLowerCase()).put("path_display", display)
					.put("id", "id:" + Integer.toHexString(display.hashCode()));
			if (entry.isFile()) {
				String modified = Instant.ofEpochMilli(entry.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
				node.put("client_modified", modified).put("server_modified", modified)
						.put("rev", String.format("%016x", entry.lastModified())).put("size", entry.length());
			}
		}
		result.withArray("entries");
		result.put("cursor", Base64.getUrlEncoder().encodeToString((end + "\n" + path).getBytes(StandardCharsets.UTF_8)));
		result.put("has_more", end < entries.length);
		Exchanges.send(exchange, 200, "application/json", JSON.writeValueAsString(result));
	}

	private static void error(HttpExchange exchange, int status, String summary, JsonNode error) throws IOException {
		ObjectNode body = JSON.createObjectNode().put("error_summary", summary);
		body.set("error", error);
		Exchanges.send(exchange, status, "application/json", JSON.writeValueAsString(body));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
