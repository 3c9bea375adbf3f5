/*
 * Stand-in for the absent host program: the entry to building belt tables.
 */
package com.solrevex.belt.table;

public final class Builders {

	private Builders() {}

	public static TableBuilder newTableBuilder(int numberOfRows) {
		return new TableBuilder(numberOfRows);
	}

	/** A builder that starts with the table's columns and meta data. */
	public static TableBuilder newTableBuilder(Table table) {
		return new TableBuilder(table);
	}
}
