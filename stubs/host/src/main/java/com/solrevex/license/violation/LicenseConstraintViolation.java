/*
 * Stand-in for the absent host program: a value that the active licence's constraint does not allow.
 */
package com.solrevex.license.violation;

import com.solrevex.license.product.Constraint;

public class LicenseConstraintViolation<S, C> {

	private final Constraint<S, C> constraint;
	private final S constraintValue;
	private final C violatingValue;

	public LicenseConstraintViolation(Constraint<S, C> constraint, S constraintValue, C violatingValue) {
		this.constraint = constraint;
		this.constraintValue = constraintValue;
		this.violatingValue = violatingValue;
	}

	public Constraint<S, C> getConstraint() {
		return constraint;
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
