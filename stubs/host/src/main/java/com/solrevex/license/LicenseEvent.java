/*
 * Stand-in for the absent host program: a change of the licences.
 */
package com.solrevex.license;

public class LicenseEvent<S, C> {

	public enum LicenseEventType {
		ACTIVE_LICENSE_CHANGED, LICENSE_EXPIRED
	}

	private final LicenseEventType type;

	public LicenseEvent(LicenseEventType type) {
		this.type = type;
	}

	public LicenseEventType getType() {
		return type;
	}
}
