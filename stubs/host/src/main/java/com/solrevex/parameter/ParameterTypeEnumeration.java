/*
 * Stand-in for the absent host program: a list of values of one parameter type, kept as one
 * string.
 */
package com.solrevex.parameter;

import java.util.List;

public class ParameterTypeEnumeration extends ParameterType {

	/** Separates the values in the string form. */
	private static final char SEPARATOR = '\u001E';

	private final ParameterType valueType;
	private String defaultValue;

	public ParameterTypeEnumeration(String key, String description, ParameterType valueType) {
		this(key, description, valueType, false);
	}

	public ParameterTypeEnumeration(String key, String description, ParameterType valueType, boolean expert) {
		super(key, description);
		this.valueType = valueType;
	}

	public ParameterType getValueType() {
		return valueType;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(Object value) {
		defaultValue = value == null ? null : value.toString();
	}

	public static String transformEnumeration2String(List<String> values) {
		return String.join(String.valueOf(SEPARATOR), values);
	}

	/** The values of the string form; none for null or an empty string. */
	public static String[] transformString2Enumeration(String enumerationString) {
		if (enumerationString == null || enumerationString.isEmpty()) {
			return new String[0];
		}
		return enumerationString.split(String.valueOf(SEPARATOR), -1);
	}
}
