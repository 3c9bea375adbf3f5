/*
 * Stand-in for the absent host program: how the program runs (with or without a window), its
 * version (a release, not a development build), and its shutdown hooks.
 */
package com.solrevex;

import com.solrevex.gui.tools.VersionNumber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SolreVex {

	public enum ExecutionMode {
		UI(false), COMMAND_LINE(true), APPSERVER(true), UNKNOWN(true);

		private final boolean headless;

		ExecutionMode(boolean headless) {
			this.headless = headless;
		}

		public boolean isHeadless() {
			return headless;
		}
	}

	public enum ExitMode {
		NORMAL
	}

	private static final VersionNumber VERSION = new VersionNumber(10, 0, 0, null);
	private static volatile ExecutionMode executionMode = ExecutionMode.UNKNOWN;
	private static final List<Runnable> SHUTDOWN_HOOKS = new CopyOnWriteArrayList<>();

	private SolreVex() {}

	public static VersionNumber getVersion() {
		return VERSION;
	}

	/** The version as major.minor.patch. */
	public static String getShortVersion() {
		return VERSION.getShortVersion();
	}

	public static ExecutionMode getExecutionMode() {
		return executionMode;
	}

	public static void setExecutionMode(ExecutionMode mode) {
		executionMode = mode;
	}

	public static void addShutdownHook(Runnable hook) {
		SHUTDOWN_HOOKS.add(hook);
	}

	/** Runs the shutdown hooks and ends the program. */
	public static void quit(ExitMode exitMode) {
		for (Runnable hook : SHUTDOWN_HOOKS) {
			try {
				hook.run();
			} catch (RuntimeException e) {
				Logger.getLogger("com.solrevex").log(Level.WARNING, "Shutdown hook failed", e);
			}
		}
		System.exit(0);
	}
}
