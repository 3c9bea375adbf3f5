/*
 * Stand-in for the absent host program: builds a belt table from columns and their meta data.
 */
package com.solrevex.belt.table;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.execution.Context;
import com.solrevex.belt.util.ColumnMetaData;

public final class TableBuilder {

	private final int height;
	private final List<String> labels = new ArrayList<>();
	private final List<Column> columns = new ArrayList<>();
	private final List<List<ColumnMetaData>> metaData = new ArrayList<>();

	TableBuilder(int height) {
		this.height = height;
	}

	TableBuilder(Table table) {
		this(table.height);
		labels.addAll(table.labels);
		columns.addAll(table.columns);
		table.metaData.forEach(data -> metaData.add(new ArrayList<>(data)));
	}

	public TableBuilder add(String label, Column column) {
		if (labels.contains(label) || column.size() != height) {
			throw new IllegalArgumentException("Column " + label + " exists or does not have " + height + " rows");
		}
		labels.add(label);
		columns.add(column);
		metaData.add(new ArrayList<>());
		return this;
	}

	public TableBuilder addMetaData(String label, ColumnMetaData data) {
		metaData.get(Table.indexOf(labels, label)).add(data);
		return this;
	}

	/** Removes the column's meta data of that type. */
	public TableBuilder removeMetaData(String label, Class<? extends ColumnMetaData> type) {
		metaData.get(Table.indexOf(labels, label)).removeIf(type::isInstance);
		return this;
	}

	public Table build(Context context) {
		List<List<ColumnMetaData>> metaDataCopy = new ArrayList<>();
		metaData.forEach(data -> metaDataCopy.add(new ArrayList<>(data)));
		return new Table(height, new ArrayList<>(labels), new ArrayList<>(columns), metaDataCopy);
	}
}
