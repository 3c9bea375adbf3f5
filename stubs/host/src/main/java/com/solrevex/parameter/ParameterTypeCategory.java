/*
 * Stand-in for the absent host program: a choice among fixed categories. The value is the
 * category's name (or its index); the operator reads it back as the index.
 */
package com.solrevex.parameter;

public class ParameterTypeCategory extends ParameterType {

	private final String[] categories;
	private int defaultValue;

	public ParameterTypeCategory(String key, String description, String[] categories, int defaultValue) {
		this(key, description, categories, defaultValue, false);
	}

	public ParameterTypeCategory(String key, String description, String[] categories, int defaultValue, boolean expert) {
		super(key, description);
		this.categories = categories;
		this.defaultValue = defaultValue;
	}

	/** The index of the category with the given name or index, or -1. */
	public int getIndex(String value) {
		for (int i = 0; i < categories.length; i++) {
			if (categories[i].equals(value)) {
				return i;
			}
		}
		try {
			int index = Integer.parseInt(value.trim());
			return index >= 0 && index < categories.length ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getCategory(int index) {
		return categories[index];
	}

	public int getNumberOfCategories() {
		return categories.length;
	}

	public String[] getValues() {
		return categories;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue >= 0 && defaultValue < categories.length ? categories[defaultValue] : null;
	}

	@Override
	public void setDefaultValue(Object value) {
		defaultValue = value instanceof Number ? ((Number) value).intValue() : getIndex(String.valueOf(value));
	}
}
