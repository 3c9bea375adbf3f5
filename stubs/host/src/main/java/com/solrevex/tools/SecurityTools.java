/*
 * Stand-in for the absent host program: guards the program's internal operations against
 * extensions without the internal permission. The stand-in runs without a security manager, where
 * every caller holds every permission.
 */
package com.solrevex.tools;

public final class SecurityTools {

	private SecurityTools() {}

	/** Fails with a SecurityException if the caller may not run internal operations. */
	public static void requireInternalPermission() {
		// no security manager: every caller may
	}
}
