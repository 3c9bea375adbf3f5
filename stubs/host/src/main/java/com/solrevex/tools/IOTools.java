/*
 * Stand-in for the absent host program: stream helpers.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOTools {

	private IOTools() {}

	/** Copies the input to the output; closes both if asked. */
	public static void copyStreamSynchronously(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
		try {
			in.transferTo(out);
			out.flush();
		} finally {
			if (closeStreams) {
				try (InputStream i = in; OutputStream o = out) {
					// closed here
				}
			}
		}
	}
}
