/*
 * Stand-in for the absent host program: a buffer of numbers (missing = NaN) that becomes a column.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;

public final class NumericBuffer {

	private final ColumnType<Double> type;
	private final double[] values;

	NumericBuffer(ColumnType<Double> type, int length) {
		this.type = type;
		this.values = new double[length];
	}

	public void set(int index, double value) {
		values[index] = type == ColumnType.INTEGER_53_BIT ? Math.rint(value) : value;
	}

	public Column toColumn() {
		return new Column(type, values.clone());
	}
}
