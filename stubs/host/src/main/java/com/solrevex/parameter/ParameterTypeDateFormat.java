/*
 * Stand-in for the absent host program: a date format pattern parameter.
 */
package com.solrevex.parameter;

public class ParameterTypeDateFormat extends ParameterTypeString {

	public ParameterTypeDateFormat(String key, String description, String defaultValue, boolean expert) {
		super(key, description, defaultValue, expert);
	}
}
