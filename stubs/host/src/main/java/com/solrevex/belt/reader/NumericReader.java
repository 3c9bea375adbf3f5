/*
 * Stand-in for the absent host program: reads a column's numbers in order. The position is that of
 * the last value read, -1 at the start; read() moves to the next row.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.column.Column;

public final class NumericReader {

	private final Column column;
	private int position = -1;

	NumericReader(Column column) {
		this.column = column;
	}

	public double read() {
		return column.getNumeric(++position);
	}

	public boolean hasRemaining() {
		return position < column.size() - 1;
	}

	/** The next read() gives the row after {@code position}. */
	public void setPosition(int position) {
		this.position = position;
	}
}
