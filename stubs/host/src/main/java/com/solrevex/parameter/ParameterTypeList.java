/*
 * Stand-in for the absent host program: a list of key and value pairs, kept as one string.
 */
package com.solrevex.parameter;

import java.util.ArrayList;
import java.util.List;

public class ParameterTypeList extends ParameterType {

	/** Separates the entries, and the key from the value, in the string form. */
	private static final char ENTRY_SEPARATOR = '\u001E';
	private static final char VALUE_SEPARATOR = '\u001F';

	private List<String[]> defaultValue;

	public ParameterTypeList(String key, String description, ParameterType keyType, ParameterType valueType) {
		this(key, description, keyType, valueType, false);
	}

	public ParameterTypeList(String key, String description, ParameterType keyType, ParameterType valueType, boolean expert) {
		super(key, description);
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setDefaultValue(Object value) {
		defaultValue = (List<String[]>) value;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toString(Object value) {
		return value == null ? null : transformList2String((List<String[]>) value);
	}

	public static String transformList2String(List<String[]> list) {
		StringBuilder builder = new StringBuilder();
		for (String[] entry : list) {
			if (builder.length() > 0) {
				builder.append(ENTRY_SEPARATOR);
			}
			builder.append(entry[0]).append(VALUE_SEPARATOR).append(entry[1]);
		}
		return builder.toString();
	}

	/** The entries of the string form; empty for null or an empty string. */
	public static List<String[]> transformString2List(String listString) {
		List<String[]> list = new ArrayList<>();
		if (listString == null || listString.isEmpty()) {
			return list;
		}
		for (String entry : listString.split(String.valueOf(ENTRY_SEPARATOR), -1)) {
			int split = entry.indexOf(VALUE_SEPARATOR);
			list.add(split < 0 ? new String[] { entry, "" } : new String[] { entry.substring(0, split), entry.substring(split + 1) });
		}
		return list;
	}
}
