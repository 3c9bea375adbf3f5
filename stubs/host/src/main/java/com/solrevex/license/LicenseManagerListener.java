/*
 * Stand-in for the absent host program: told of changes of the licences.
 */
package com.solrevex.license;

public interface LicenseManagerListener {

	<S, C> void handleLicenseEvent(LicenseEvent<S, C> event);
}
