/*
 * Stand-in for the absent host program: selects the columns of a belt table by their meta data.
 */
package com.solrevex.belt.table;

import com.solrevex.belt.util.ColumnMetaData;

import java.util.List;
import java.util.stream.Collectors;

public final class ColumnSelector {

	private final Table table;
	private final ColumnMetaData metaData;

	ColumnSelector(Table table, ColumnMetaData metaData) {
		this.table = table;
		this.metaData = metaData;
	}

	/** Selects the columns that have this meta data. */
	public ColumnSelector withMetaData(ColumnMetaData metaData) {
		return new ColumnSelector(table, metaData);
	}

	/** The labels of the selected columns, in table order. */
	public List<String> labels() {
		return table.labels().stream().filter(label -> metaData == null || table.getMetaData(label).contains(metaData))
				.collect(Collectors.toList());
	}
}
