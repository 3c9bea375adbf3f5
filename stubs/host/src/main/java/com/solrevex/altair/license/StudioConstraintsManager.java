/*
 * Stand-in for the absent host program: which licence framework the licence detection settled on.
 */
package com.solrevex.altair.license;

public final class StudioConstraintsManager {

	private static volatile boolean solreVexLicense;

	private StudioConstraintsManager() {}

	/** True once the detection has started the program on its own licence. */
	public static boolean isSolreVexLicense() {
		return solreVexLicense;
	}

	static void useSolreVexLicense() {
		solreVexLicense = true;
	}
}
