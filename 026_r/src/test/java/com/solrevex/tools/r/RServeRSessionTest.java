package com.solrevex.tools.r;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.rosuda.REngine.Rserve.RConnection;

/** A session over a connection to an Rserve server that the test starts on this machine. */
class RServeRSessionTest {

	@TempDir
	static Path folder;
	static int port;

	@BeforeAll
	static void startRserve() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Debian keeps the Rserve program in the package's folder, not in R's bin
		String rserve = System.getenv("R_HOME") + "/site-library/Rserve/libs/Rserve";
		new ProcessBuilder("R", "CMD", rserve, "--no-save", "--RS-port", String.valueOf(port),
				"--RS-pidfile", folder.resolve("pid").toString()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("rserve.log").toFile()).start().waitFor();
	}

	@AfterAll
	static void stopRserve() throws Exception {
		ProcessHandle.of(Long.parseLong(Files.readString(folder.resolve("pid")).trim())).ifPresent(ProcessHandle::destroy);
	}

	@Test
	void sessionRunsRCode() throws Exception {
		RConnection connection = new RConnection("localhost", port);
		try {
			RecordingListener.runJobs(new RServeRSession(connection));
		} finally {
			connection.close();
		}
	}
}
