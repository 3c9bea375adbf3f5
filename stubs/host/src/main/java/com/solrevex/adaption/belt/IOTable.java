/*
 * Stand-in for the absent host program: the IOObject that carries a belt table between ports.
 */
package com.solrevex.adaption.belt;

import com.solrevex.belt.table.Table;
import com.solrevex.operator.ResultObjectAdapter;

public class IOTable extends ResultObjectAdapter implements IODataTable {

	private static final long serialVersionUID = 1L;

	private final Table table;

	public IOTable(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}
}
