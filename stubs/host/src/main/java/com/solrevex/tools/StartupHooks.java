/*
 * Stand-in for the absent host program: work to run once the program has started. The stand-in
 * launcher has started the program when the extensions are initialised, so hooks run at once.
 */
package com.solrevex.tools;

public final class StartupHooks {

	private StartupHooks() {}

	public static void addStartupHook(Runnable hook) {
		hook.run();
	}
}
