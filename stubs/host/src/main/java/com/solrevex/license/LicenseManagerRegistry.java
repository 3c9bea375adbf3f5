/*
 * Stand-in for the absent host program: holds the licence manager, which here is the one that
 * always refuses (see RefusingLicenseManager).
 */
package com.solrevex.license;

public enum LicenseManagerRegistry {

	INSTANCE;

	private final LicenseManager manager = new RefusingLicenseManager();

	public LicenseManager get() {
		return manager;
	}
}
