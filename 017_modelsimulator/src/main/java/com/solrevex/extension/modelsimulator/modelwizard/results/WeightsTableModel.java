/*
 * Read-only two-column table over a list of key-value pairs: attribute names in column 0 and
 * weights in column 1, typed Double. The list is held by reference, so changes to it appear on the
 * next read but fire no table event.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.tools.KeyAndValue;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The attributes and their weights, one per row in the order given.
 */
class WeightsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<KeyAndValue> weights;

	WeightsTableModel(List<KeyAndValue> weights) {
		this.weights = weights;
	}

	@Override
	public int getRowCount() {
		return weights.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Attribute" : "Weight";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? String.class : Double.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		KeyAndValue weight = weights.get(row);
		// Any column index other than 0 reads the weight.
		return column == 0 ? weight.getKey() : (Object) weight.getValue();
	}
}
