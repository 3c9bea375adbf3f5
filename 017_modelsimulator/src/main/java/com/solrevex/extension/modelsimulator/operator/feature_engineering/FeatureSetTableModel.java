/*
 * Shows the features of a FeatureSet in a Swing table, one row per feature in the order
 * getFeatures returns them, with three columns: the feature's text, whether it is an original
 * attribute, and its complexity.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import javax.swing.table.AbstractTableModel;

/**
 * The features of a feature set, one per row: its expression, whether it is an original attribute,
 * and its complexity.
 */
public class FeatureSetTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = { "Feature", "Original", "Complexity" };

	private final FeatureSet featureSet;

	public FeatureSetTableModel(FeatureSet featureSet) {
		this.featureSet = featureSet;
	}

	@Override
	public int getRowCount() {
		// Rows are read from the feature set on every call rather than cached, so the table shows
		// the feature list as it is when asked.
		return featureSet.getFeatures().size();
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
		// Any column other than 0 or 1 is the complexity column, matching the default branch of
		// getValueAt.
		return column == 0 ? String.class : column == 1 ? Boolean.class : Integer.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		FeatureSet.Feature feature = featureSet.getFeatures().get(row);
		switch (column) {
			case 0:
				return feature.toString();
			case 1:
				return feature.isOriginal();
			default:
				return feature.getComplexity();
		}
	}
}
