/*
 * Stand-in for the absent host program: builds new table meta data from given table meta data.
 */
package com.solrevex.operator.ports.metadata.table;

import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.util.ColumnMetaData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableMetaDataBuilder {

	private final Map<String, ColumnType<?>> types;
	private final Map<String, List<ColumnMetaData>> columnMetaData = new LinkedHashMap<>();

	public TableMetaDataBuilder(TableMetaData metaData) {
		types = new LinkedHashMap<>(metaData.types);
		metaData.columnMetaData.forEach((label, data) -> columnMetaData.put(label, new ArrayList<>(data)));
	}

	/** The type of the column, or null if there is no such column. */
	public ColumnType<?> column(String label) {
		return types.get(label);
	}

	/** Adds the meta data to the column, in place of any of the same class. */
	public TableMetaDataBuilder addColumnMetaData(String label, ColumnMetaData data) {
		removeColumnMetaData(label, data.getClass());
		columnMetaData.get(label).add(data);
		return this;
	}

	public TableMetaDataBuilder removeColumnMetaData(String label, Class<? extends ColumnMetaData> type) {
		columnMetaData.get(label).removeIf(type::isInstance);
		return this;
	}

	public TableMetaData build() {
		Map<String, List<ColumnMetaData>> data = new LinkedHashMap<>();
		columnMetaData.forEach((label, list) -> data.put(label, new ArrayList<>(list)));
		return new TableMetaData(new LinkedHashMap<>(types), data);
	}
}
