package com.solrevex.net;

import com.solrevex.stubs.recommender.RecommenderServer;
import com.solrevex.tools.FileSystemService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The replacement of the recommender service, started on 127.0.0.1 with the usage data of the
 * tests (usage.json), and named in extension.recommender.properties before {@link Tools} reads it.
 */
public final class LocalRecommenderService {

	private static RecommenderServer server;
	private static int port;

	private LocalRecommenderService() {}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new RecommenderServer(port, Path.of("src/test/resources/usage.json"));
			if (port == 0) {
				port = server.getPort();
				Files.writeString(FileSystemService.getUserConfigFile("extension.recommender.properties").toPath(),
						"recommendation_server_url=http://127.0.0.1:" + port + "\n");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void stop() {
		server.stop();
		server = null;
	}

	/** Starts the service again on its port, with the usage data only. */
	public static void restart() {
		stop();
		start();
	}
}
