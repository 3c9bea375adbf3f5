/*
 * Stand-in for the absent host program: a text parameter with suggested values.
 */
package com.solrevex.parameter;

public class ParameterTypeStringCategory extends ParameterTypeString {

	private final String[] values;

	public ParameterTypeStringCategory(String key, String description, String[] values, String defaultValue) {
		this(key, description, values, defaultValue, true);
	}

	public ParameterTypeStringCategory(String key, String description, String[] values, String defaultValue, boolean editable) {
		super(key, description, defaultValue);
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}
}
