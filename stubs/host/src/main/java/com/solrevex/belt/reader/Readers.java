/*
 * Stand-in for the absent host program: the entry to reading belt columns.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

public final class Readers {

	private Readers() {}

	/** A reader of a numeric-readable column. */
	public static NumericReader numericReader(Column column) {
		if (!column.type().hasCapability(Column.Capability.NUMERIC_READABLE)) {
			throw new IllegalArgumentException("Column of type " + column.type() + " is not numeric-readable");
		}
		return new NumericReader(column);
	}

	/** A reader of an object-readable column whose elements are of the given type. */
	public static <T> ObjectReader<T> objectReader(Column column, Class<T> type) {
		if (!column.type().hasCapability(Column.Capability.OBJECT_READABLE)
				|| !type.isAssignableFrom(column.type().elementType())) {
			throw new IllegalArgumentException("Column of type " + column.type() + " cannot be read as " + type);
		}
		return new ObjectReader<>(column, type);
	}
}
