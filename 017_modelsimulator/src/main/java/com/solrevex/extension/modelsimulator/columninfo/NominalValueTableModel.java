/*
 * Table model for the value counts of a nominal column. Rows are appended as (value, count,
 * fraction) triples and read back by index. The columns are typed String, Integer and Double, so a
 * table can sort and render them accordingly.
 */
package com.solrevex.extension.modelsimulator.columninfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The values of a nominal column with their count and their share of the non-missing values.
 */
class NominalValueTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = { "Value", "Count", "Fraction" };

	/**
	 * One triple per row, kept in the order appended; the constructor's size only sets the initial
	 * capacity.
	 */
	private final List<Object[]> rows;

	NominalValueTableModel(int size) {
		rows = new ArrayList<>(size);
	}

	/**
	 * Appends at the end and fires no table event; the fraction is stored exactly as given.
	 */
	void addCountEntry(String value, int count, double fraction) {
		rows.add(new Object[] { value, count, fraction });
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Column 0 is the value and column 1 the count; any other index is the fraction.
		return column == 0 ? String.class : column == 1 ? Integer.class : Double.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows.get(row)[column];
	}
}
