/*
 * Stand-in for the absent host program: the version an operator's behaviour is compatible with.
 */
package com.solrevex.operator;

public class OperatorVersion implements Comparable<OperatorVersion> {

	/** The version of this host: new operators behave as of this version. */
	public static final OperatorVersion CURRENT = new OperatorVersion(10, 0, 0);

	private final int major;
	private final int minor;
	private final int build;

	public OperatorVersion(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	@Override
	public int compareTo(OperatorVersion other) {
		int c = Integer.compare(major, other.major);
		if (c == 0) {
			c = Integer.compare(minor, other.minor);
		}
		return c == 0 ? Integer.compare(build, other.build) : c;
	}

	public boolean isAtMost(OperatorVersion other) {
		return compareTo(other) <= 0;
	}

	public boolean isAbove(OperatorVersion other) {
		return compareTo(other) > 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OperatorVersion && compareTo((OperatorVersion) o) == 0;
	}

	@Override
	public int hashCode() {
		return (major * 1000 + minor) * 1000 + build;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build;
	}
}
