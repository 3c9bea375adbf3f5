/*
 * Stand-in for the absent host program: facts about licence editions.
 */
package com.solrevex.gui.license;

public final class LicenseTools {

	/** The edition of the free licence. */
	public static final String FREE_EDITION = "free";

	private LicenseTools() {}

	/** Whether the product edition is the free one (or not known). */
	public static boolean isLicenseFree(String productEdition) {
		return productEdition == null || FREE_EDITION.equalsIgnoreCase(productEdition);
	}
}
