/*
 * Stand-in for the absent host program: one row of a belt table, read by column index.
 */
package com.solrevex.belt.reader;

public interface MixedRow {

	/** The object in the column, cast to the type; null if missing. */
	<T> T getObject(int index, Class<T> type);

	/** The object in the column; null if missing. */
	Object getObject(int index);

	/** The number in a numeric column; NaN if missing. */
	double getNumeric(int index);
}
