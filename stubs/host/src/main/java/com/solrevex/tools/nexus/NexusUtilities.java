/*
 * Stand-in for the absent host program: encodes names for use in URLs.
 */
package com.solrevex.tools.nexus;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class NexusUtilities {

	private NexusUtilities() {}

	/** The URL-encoded string, a space as %20. */
	public static String encodeString(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
