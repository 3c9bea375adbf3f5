/*
 * Stand-in for the absent host program: the active licence puts no limit on the constraint.
 */
package com.solrevex.license;

public class ConstraintNotRestrictedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConstraintNotRestrictedException(String constraintKey) {
		super("The licence does not restrict " + constraintKey);
	}
}
