/*
 * Stand-in for the absent host program: a value that the active licence's constraint does not allow.
 */
package com.solrevex.license.violation;

public class LicenseConstraintViolation<S, C> {

	private final S constraintValue;
	private final C violatingValue;

	public LicenseConstraintViolation(S constraintValue, C violatingValue) {
		this.constraintValue = constraintValue;
		this.violatingValue = violatingValue;
	}

	/** The licence's limit. */
	public S getConstraintValue() {
		return constraintValue;
	}

	/** The value that exceeds it. */
	public C getViolatingValue() {
		return violatingValue;
	}
}
