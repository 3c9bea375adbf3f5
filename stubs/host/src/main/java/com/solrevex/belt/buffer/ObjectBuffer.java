/*
 * Stand-in for the absent host program: a buffer of objects (missing = null) that becomes a column.
 */
package com.solrevex.belt.buffer;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;

public final class ObjectBuffer<T> {

	private final ColumnType<T> type;
	private final Object[] values;

	ObjectBuffer(ColumnType<T> type, int length) {
		this.type = type;
		this.values = new Object[length];
	}

	public void set(int index, T value) {
		values[index] = value;
	}

	public Column toColumn() {
		return new Column(type, values.clone());
	}
}
