/*
 * Stand-in for the absent host program: a version number, major.minor.patch with an optional
 * qualifier (such as SNAPSHOT); a version with a qualifier is a development build.
 */
package com.solrevex.gui.tools;

public final class VersionNumber {

	private final int major;
	private final int minor;
	private final int patch;
	private final String qualifier;

	public VersionNumber(int major, int minor, int patch, String qualifier) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.qualifier = qualifier;
	}

	public boolean isDevelopmentBuild() {
		return qualifier != null;
	}
}
