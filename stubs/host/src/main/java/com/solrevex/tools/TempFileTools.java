/*
 * Stand-in for the absent host program: temporary files, deleted when the program ends.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TempFileTools {

	private TempFileTools() {}

	public static Path createTempFile(String prefix, String suffix) throws IOException {
		Path path = Files.createTempFile(prefix, suffix);
		path.toFile().deleteOnExit();
		return path;
	}
}
