/*
 * Stand-in for the absent host program: hooks that run when the program quits.
 */
package com.solrevex.tools;

import com.solrevex.SolreVex;

public final class ShutdownHooks {

	private ShutdownHooks() {}

	public static void addShutdownHook(Runnable hook) {
		SolreVex.addShutdownHook(hook);
	}
}
