/*
 * Stand-in for the absent host program: a version number, major.minor.patch with an optional
 * qualifier (such as SNAPSHOT); a version with a qualifier is a development build.
 */
package com.solrevex.gui.tools;

public final class VersionNumber implements Comparable<VersionNumber> {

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

	public VersionNumber(int major, int minor, int patch) {
		this(major, minor, patch, null);
	}

	public VersionNumber(int major, int minor) {
		this(major, minor, 0, null);
	}

	/** Reads "major[.minor[.patch]][-qualifier]", e.g. "9.10.0" or "9.8.0-SNAPSHOT". */
	public VersionNumber(String version) {
		String[] parts = version.trim().split("-", 2);
		String[] numbers = parts[0].split("\\.");
		this.major = Integer.parseInt(numbers[0]);
		this.minor = numbers.length > 1 ? Integer.parseInt(numbers[1]) : 0;
		this.patch = numbers.length > 2 ? Integer.parseInt(numbers[2]) : 0;
		this.qualifier = parts.length > 1 ? parts[1] : null;
	}

	/** Whether this version is the other or later; a development build counts as its release. */
	public boolean isAtLeast(VersionNumber other) {
		return compareNumbers(other) >= 0;
	}

	/** Whether this version is later than the other. */
	public boolean isAbove(VersionNumber other) {
		return compareNumbers(other) > 0;
	}

	public boolean isAtLeast(int major, int minor, int patch) {
		return isAtLeast(new VersionNumber(major, minor, patch));
	}

	/** Whether this version's major.minor is later than the other's. */
	public boolean isAtLeastMinorVersionAbove(VersionNumber other) {
		return major > other.major || major == other.major && minor > other.minor;
	}

	private int compareNumbers(VersionNumber other) {
		if (major != other.major) {
			return Integer.compare(major, other.major);
		}
		return minor != other.minor ? Integer.compare(minor, other.minor) : Integer.compare(patch, other.patch);
	}

	/** By major, minor and patch; a development build (with a qualifier) comes before its release. */
	@Override
	public int compareTo(VersionNumber other) {
		int numbers = compareNumbers(other);
		if (numbers != 0 || (qualifier == null) == (other.qualifier == null)) {
			return numbers != 0 ? numbers : qualifier == null ? 0 : qualifier.compareTo(other.qualifier);
		}
		return qualifier != null ? -1 : 1;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof VersionNumber && compareTo((VersionNumber) other) == 0;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(major, minor, patch, qualifier);
	}

	/** "major.minor.patch", without the qualifier. */
	public String getShortVersion() {
		return major + "." + minor + "." + patch;
	}

	@Override
	public String toString() {
		return getShortVersion() + (qualifier != null ? "-" + qualifier : "");
	}

	public boolean isDevelopmentBuild() {
		return qualifier != null;
	}
}
