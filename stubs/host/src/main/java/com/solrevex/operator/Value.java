/*
 * Stand-in for the absent host program: a value an operator offers for logging, under a key.
 */
package com.solrevex.operator;

public abstract class Value {

	private final String key;
	private final String description;
	private final boolean documented;

	public Value(String key, String description, boolean documented) {
		this.key = key;
		this.description = description;
		this.documented = documented;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	public boolean isDocumented() {
		return documented;
	}

	/** The value as it is now. */
	public abstract Object getValue();
}
