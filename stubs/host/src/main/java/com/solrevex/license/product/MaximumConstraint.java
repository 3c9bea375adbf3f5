/*
 * Stand-in for the absent host program: a licence constraint that is a maximum count (rows,
 * threads ...); a count up to the maximum is allowed.
 */
package com.solrevex.license.product;

public class MaximumConstraint implements Constraint<Integer, Integer> {

	private static final long serialVersionUID = 1L;

	private final String key;

	public MaximumConstraint(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public boolean isAllowed(Integer constraintValue, Integer checkedValue) {
		return checkedValue <= constraintValue;
	}

	/** Without a value the constraint does not restrict. */
	@Override
	public Integer getDefaultValue() {
		return null;
	}

	@Override
	public String transformToString(Integer constraintValue) {
		return String.valueOf(constraintValue);
	}

	@Override
	public Integer transformFromString(String constraintValue) {
		return Integer.valueOf(constraintValue.trim());
	}

	@Override
	public Integer transformValueFromString(String value) {
		return Integer.valueOf(value.trim());
	}
}
