package com.solrevex.extension.modelsimulator.columninfo;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * A two-column table: each statistic's name and its value, in the order of the names. The values
 * are shown as the texts given, whatever the class of the statistic.
 */
class StatisticsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<String> names;
	private final Map<String, String> values;

	StatisticsTableModel(List<String> names, Map<String, String> values, Class<?> valueClass) {
		this.names = names;
		this.values = values;
	}

	@Override
	public int getRowCount() {
		return names.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Statistic" : "Value";
	}

	@Override
	public Object getValueAt(int row, int column) {
		String name = names.get(row);
		return column == 0 ? name : values.get(name);
	}
}
