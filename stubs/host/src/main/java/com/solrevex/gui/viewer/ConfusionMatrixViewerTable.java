/*
 * Stand-in for the absent host program: a confusion matrix as a table, one row per predicted and
 * one column per true class, from counter[true][predicted].
 */
package com.solrevex.gui.viewer;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ConfusionMatrixViewerTable extends JTable {

	private static final long serialVersionUID = 1L;

	public ConfusionMatrixViewerTable(String[] classNames, double[][] counter) {
		setModel(new AbstractTableModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return classNames.length + 1;
			}

			@Override
			public int getColumnCount() {
				return classNames.length + 1;
			}

			@Override
			public Object getValueAt(int row, int column) {
				if (row == 0) {
					return column == 0 ? "" : "true " + classNames[column - 1];
				}
				if (column == 0) {
					return "pred. " + classNames[row - 1];
				}
				return Math.round(counter[column - 1][row - 1]);
			}
		});
	}
}
