/*
 * Stand-in for the concurrency extension, which is not in the code base: its plug-in entry point.
 * Other extensions only name the class (their integrity checks verify where it was loaded from).
 */
package com.solrevex.extension.concurrency;

public final class PluginInitConcurrency {

	private PluginInitConcurrency() {}
}
