/*
 * Stand-in for the absent host program: reads the rows of a belt table one after another; the
 * reader is itself the row it stands on.
 */
package com.solrevex.belt.reader;

import com.solrevex.belt.table.Table;

public final class MixedRowReader implements MixedRow {

	private final Table table;
	private int position = -1;

	MixedRowReader(Table table) {
		this.table = table;
	}

	/** Places the reader so that the next {@link #move()} goes to the row after this position. */
	public void setPosition(int position) {
		this.position = position;
	}

	public void move() {
		position++;
	}

	public boolean hasRemaining() {
		return position < table.height() - 1;
	}

	@Override
	public <T> T getObject(int index, Class<T> type) {
		return type.cast(getObject(index));
	}

	@Override
	public Object getObject(int index) {
		return table.column(index).getObject(position);
	}

	@Override
	public double getNumeric(int index) {
		return table.column(index).getNumeric(position);
	}
}
