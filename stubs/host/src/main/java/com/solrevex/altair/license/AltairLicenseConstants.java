/*
 * Stand-in for the absent host program: constants of the units licence framework.
 */
package com.solrevex.altair.license;

import java.io.File;

public final class AltairLicenseConstants {

	/** Separates the entries of a list of licence files or servers, as in the system's path lists. */
	public static final char LICENSE_SEPARATOR_CHAR = File.pathSeparatorChar;

	private AltairLicenseConstants() {}
}
