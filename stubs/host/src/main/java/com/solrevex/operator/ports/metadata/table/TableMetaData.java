/*
 * Stand-in for the absent host program: what is known of a belt table before the process runs, the
 * labels of its columns in order with their types and column meta data (such as roles).
 */
package com.solrevex.operator.ports.metadata.table;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.util.ColumnMetaData;
import com.solrevex.operator.ports.metadata.MetaData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableMetaData extends MetaData {

	final Map<String, ColumnType<?>> types;
	final Map<String, List<ColumnMetaData>> columnMetaData;

	TableMetaData(Map<String, ColumnType<?>> types, Map<String, List<ColumnMetaData>> columnMetaData) {
		super(IOTable.class);
		this.types = types;
		this.columnMetaData = columnMetaData;
	}

	/** The meta data of the table. */
	public TableMetaData(Table table) {
		this(new LinkedHashMap<>(), new LinkedHashMap<>());
		for (String label : table.labels()) {
			types.put(label, table.column(label).type());
			columnMetaData.put(label, new ArrayList<>(table.getMetaData(label)));
		}
	}

	public List<String> labels() {
		return new ArrayList<>(types.keySet());
	}

	/** The type of the column, or null if there is no such column. */
	public ColumnType<?> column(String label) {
		return types.get(label);
	}

	/** The labels of the columns that have meta data of the type, in order. */
	public List<String> selectByColumnMetaData(Class<? extends ColumnMetaData> type) {
		List<String> labels = new ArrayList<>();
		columnMetaData.forEach((label, data) -> {
			if (data.stream().anyMatch(type::isInstance)) {
				labels.add(label);
			}
		});
		return labels;
	}

	/** The column's first meta data of the type, or null. */
	public <T extends ColumnMetaData> T getFirstColumnMetaData(String label, Class<T> type) {
		return columnMetaData.getOrDefault(label, List.of()).stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	/** The same meta data with the columns renamed from the keys to the values of the map. */
	public TableMetaData rename(Map<String, String> renames) {
		Map<String, ColumnType<?>> renamedTypes = new LinkedHashMap<>();
		Map<String, List<ColumnMetaData>> renamedMetaData = new LinkedHashMap<>();
		for (String label : types.keySet()) {
			String newLabel = renames.getOrDefault(label, label);
			renamedTypes.put(newLabel, types.get(label));
			renamedMetaData.put(newLabel, columnMetaData.get(label));
		}
		return new TableMetaData(renamedTypes, renamedMetaData);
	}

	/** The meta data of the given columns, in that order. */
	public TableMetaData columns(List<String> labels) {
		Map<String, ColumnType<?>> selectedTypes = new LinkedHashMap<>();
		Map<String, List<ColumnMetaData>> selectedMetaData = new LinkedHashMap<>();
		for (String label : labels) {
			selectedTypes.put(label, types.get(label));
			selectedMetaData.put(label, columnMetaData.get(label));
		}
		return new TableMetaData(selectedTypes, selectedMetaData);
	}
}
