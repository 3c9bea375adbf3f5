/*
 * Stand-in for the absent host program: shows the dialogs about expired licences. The licence of
 * the stand-in never expires, so there are none to wait for.
 */
package com.solrevex.gui.license;

public enum GUILicenseManagerListener {

	INSTANCE;

	/** Returns once no licence-expired dialog is open. */
	public void waitForLicenseExpiredDialogs() {
		// none is ever opened
	}
}
