/*
 * Stand-in for the absent host program: the licence frameworks the program can start with. The
 * units framework, and the first try of it while no framework was chosen yet, are the units one.
 */
package com.solrevex.altair.license;

public enum LicenseFramework {
	ALTAIR(true), ALTAIR_FIRST(true), SOLREVEX(false);

	private final boolean altairLicense;

	LicenseFramework(boolean altairLicense) {
		this.altairLicense = altairLicense;
	}

	public boolean isAltairLicense() {
		return altairLicense;
	}
}
