/*
 * Stand-in for the absent host program: a macro of a process context.
 */
package com.solrevex.repository.internal.remote.model;

public class MacroDefinition {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
