/*
 * Stand-in for the absent host program: the program's own settings for the licence detection.
 */
package com.solrevex.altair.license;

public interface StudioAltairLicenseSettings {

	LicenseFramework getPreferedLicenseFramework();

	int getThreads();

	int getReservedBackgroundThreads();
}
