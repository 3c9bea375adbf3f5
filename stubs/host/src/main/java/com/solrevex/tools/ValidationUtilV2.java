/*
 * Stand-in for the absent host program: argument checks.
 */
package com.solrevex.tools;

public final class ValidationUtilV2 {

	private ValidationUtilV2() {}

	/** The value; fails with an IllegalArgumentException naming the argument if it is null. */
	public static <T> T requireNonNull(T value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null");
		}
		return value;
	}
}
