/*
 * Stand-in for the absent host program: the entry to writing new belt columns.
 */
package com.solrevex.belt.buffer;

import java.time.Instant;

import com.solrevex.belt.column.ColumnType;

public final class Buffers {

	private Buffers() {}

	public static NumericBuffer realBuffer(int length) {
		return new NumericBuffer(ColumnType.REAL, length);
	}

	/** A buffer whose values are rounded to integers. */
	public static NumericBuffer integer53BitBuffer(int length) {
		return new NumericBuffer(ColumnType.INTEGER_53_BIT, length);
	}

	public static ObjectBuffer<String> nominalBuffer(int length) {
		return new ObjectBuffer<>(ColumnType.NOMINAL, length);
	}

	public static ObjectBuffer<Instant> dateTimeBuffer(int length) {
		return new ObjectBuffer<>(ColumnType.DATETIME, length);
	}
}
