/*
 * Stand-in for the absent host program: readers for reading few rows of a belt table.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.table.Table;

public final class SmallReaders {

	private SmallReaders() {}

	/** A reader of all columns of the table, placed before its first row. */
	public static MixedRowReader unbufferedMixedRowReader(Table table) {
		return new MixedRowReader(table);
	}
}
