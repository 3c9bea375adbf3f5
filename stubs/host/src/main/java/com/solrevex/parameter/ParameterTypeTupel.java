/*
 * Stand-in for the absent host program: a parameter made of several typed values, kept as one
 * string.
 */
package com.solrevex.parameter;

public class ParameterTypeTupel extends ParameterType {

	/**
	 * Separates the values in the string form; a character that XML allows, so a tupel can be kept
	 * in the operator's XML, also inside a list, and that differs from the list's separators.
	 */
	private static final char SEPARATOR = '\u241F';

	private final ParameterType[] types;

	public ParameterTypeTupel(String key, String description, ParameterType... types) {
		super(key, description);
		this.types = types;
	}

	/** The values' defaults as one tupel. */
	@Override
	public Object getDefaultValue() {
		String[] defaults = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			defaults[i] = types[i].getDefaultValueAsString();
		}
		return defaults;
	}

	@Override
	public void setDefaultValue(Object value) {
		String[] values = value instanceof String[] ? (String[]) value : transformString2Tupel(String.valueOf(value));
		for (int i = 0; i < types.length && i < values.length; i++) {
			types[i].setDefaultValue(values[i]);
		}
	}

	@Override
	public String toString(Object value) {
		return value instanceof String[] ? transformTupel2String((String[]) value) : super.toString(value);
	}

	public static String transformTupel2String(String... values) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(SEPARATOR);
			}
			builder.append(values[i] == null ? "" : values[i]);
		}
		return builder.toString();
	}

	public static String[] transformString2Tupel(String tupelString) {
		return tupelString == null ? new String[0] : tupelString.split(String.valueOf(SEPARATOR), -1);
	}
}
