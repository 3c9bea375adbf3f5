/*
 * Stand-in for the absent host program: small helpers for values read from settings.
 */
package com.solrevex.tools;

public final class Tools {

	private Tools() {}

	/** "true" or "false" in any case as that value; anything else, null included, as the default. */
	public static boolean booleanValue(String value, boolean defaultValue) {
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		return "false".equalsIgnoreCase(value) ? false : defaultValue;
	}
}
