/*
 * Stand-in for the absent host program: the example-set value type of a column, kept where it is not
 * the default for the column's type. Declared in the order of Ontology's value types, so that the
 * ordinal is the value type.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.util.ColumnMetaData;

public enum LegacyType implements ColumnMetaData {
	ATTRIBUTE_VALUE, NOMINAL, NUMERICAL, INTEGER, REAL, STRING, BINOMINAL, POLYNOMINAL, FILE_PATH, DATE_TIME, DATE, TIME
}
