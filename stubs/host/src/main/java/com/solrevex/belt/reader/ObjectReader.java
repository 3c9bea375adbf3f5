/*
 * Stand-in for the absent host program: reads a column's objects in order. The position is that of
 * the last value read, -1 at the start; read() moves to the next row.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

public final class ObjectReader<T> {

	private final Column column;
	private final Class<T> type;
	private int position = -1;

	ObjectReader(Column column, Class<T> type) {
		this.column = column;
		this.type = type;
	}

	public T read() {
		return type.cast(column.getObject(++position));
	}

	public boolean hasRemaining() {
		return position < column.size() - 1;
	}

	/** The next read() gives the row after {@code position}. */
	public void setPosition(int position) {
		this.position = position;
	}
}
