/*
 * Stand-in for the absent host program: a numeric value an operator offers for logging.
 */
package com.solrevex.operator;

public abstract class ValueDouble extends Value {

	public ValueDouble(String key, String description, boolean documented) {
		super(key, description, documented);
	}

	public abstract double getDoubleValue();

	@Override
	public Object getValue() {
		return getDoubleValue();
	}
}
