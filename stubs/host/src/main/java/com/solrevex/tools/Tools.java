/*
 * Stand-in for the absent host program: small helpers for values read from settings, and for
 * streams and resources on the class path.
 */
package com.solrevex.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Tools {

	private Tools() {}

	/** "true" or "false" in any case as that value; anything else, null included, as the default. */
	public static boolean booleanValue(String value, boolean defaultValue) {
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		return "false".equalsIgnoreCase(value) ? false : defaultValue;
	}

	/** Copies the input to its end into the output, which is closed afterwards if asked. */
	public static void copyStreamSynchronously(InputStream in, OutputStream out, boolean closeOutputStream) throws IOException {
		in.transferTo(out);
		if (closeOutputStream) {
			out.close();
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readInputStream(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	/** Opens the resource of that path (such as "com/solrevex/a/page.html") on the program's class path. */
	public static InputStream openStreamFromResources(String path) throws IOException {
		InputStream in = Tools.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException("No resource " + path);
		}
		return in;
	}
}
