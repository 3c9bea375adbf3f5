/*
 * Stand-in for the absent host program: what the licence detection is given: the preferred
 * framework and the stored settings of the units licence.
 */
package com.solrevex.altair.license;

public interface AltairLicenseConfig {

	LicenseFramework getPreferedLicenseFramework();

	AltairLicenseSettings getSettings();
}
