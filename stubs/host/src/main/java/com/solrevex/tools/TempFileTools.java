/*
 * Stand-in for the absent host program: temporary files, deleted when the program ends.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TempFileTools {

	private TempFileTools() {}

	/** Deletes the file or folder when the program ends. */
	public static void registerCleanup(Path path) {
		registerShutdowncleanup(path);
	}

	public static void registerCleanup(java.io.File file) {
		registerShutdowncleanup(file.toPath());
	}

	/** Deletes the file or folder with its content when the program ends. */
	public static void registerShutdowncleanup(Path path) {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(path.toFile())));
	}

	public static Path createTempFile(String prefix, String suffix) throws IOException {
		Path path = Files.createTempFile(prefix, suffix);
		path.toFile().deleteOnExit();
		return path;
	}
}
