/*
 * Stand-in for the absent host program: facts about the machine the program runs on.
 */
package com.solrevex.tools;

import java.util.Locale;

public final class SystemInfoUtilities {

	public enum OperatingSystem {
		WINDOWS, OSX, UNIX, SOLARIS, OTHER
	}

	private SystemInfoUtilities() {}

	public static OperatingSystem getOperatingSystem() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.contains("win")) {
			return OperatingSystem.WINDOWS;
		}
		if (name.contains("mac")) {
			return OperatingSystem.OSX;
		}
		if (name.contains("sunos")) {
			return OperatingSystem.SOLARIS;
		}
		return name.contains("nix") || name.contains("nux") || name.contains("aix") ? OperatingSystem.UNIX : OperatingSystem.OTHER;
	}
}
