/*
 * Stand-in for the absent host program: the value types of attributes and their hierarchy.
 */
package com.solrevex.tools;

public class Ontology {

	public static final int ATTRIBUTE_VALUE = 0;
	public static final int NOMINAL = 1;
	public static final int NUMERICAL = 2;
	public static final int INTEGER = 3;
	public static final int REAL = 4;
	public static final int STRING = 5;
	/** Free text; the same value type as STRING. */
	public static final int TEXT = STRING;
	public static final int BINOMINAL = 6;
	public static final int POLYNOMINAL = 7;
	public static final int FILE_PATH = 8;
	public static final int DATE_TIME = 9;
	public static final int DATE = 10;
	public static final int TIME = 11;

	public static final String[] VALUE_TYPE_NAMES = { "attribute_value", "nominal", "numeric", "integer", "real", "text",
			"binominal", "polynominal", "file_path", "date_time", "date", "time" };

	/** The parent of each value type, -1 for the root. */
	private static final int[] PARENTS = { -1, ATTRIBUTE_VALUE, ATTRIBUTE_VALUE, NUMERICAL, NUMERICAL, NOMINAL, NOMINAL,
			NOMINAL, NOMINAL, ATTRIBUTE_VALUE, DATE_TIME, DATE_TIME };

	public static final Ontology ATTRIBUTE_VALUE_TYPE = new Ontology();

	private Ontology() {}

	/** The names of the value types, each at the index of its constant. */
	public String[] getNames() {
		return VALUE_TYPE_NAMES;
	}

	public String mapIndex(int valueType) {
		return VALUE_TYPE_NAMES[valueType];
	}

	/** Whether the value type {@code child} is {@code parent} or lies below it. */
	public boolean isA(int child, int parent) {
		for (int type = child; type >= 0; type = PARENTS[type]) {
			if (type == parent) {
				return true;
			}
		}
		return false;
	}
}
