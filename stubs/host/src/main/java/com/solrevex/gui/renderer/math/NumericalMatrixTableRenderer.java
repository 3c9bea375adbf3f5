/*
 * Stand-in for the absent host program: shows a numerical matrix (such as correlations) as a
 * table, the row names in the first column, in a panel.
 */
package com.solrevex.gui.renderer.math;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.report.Reportable;

public class NumericalMatrixTableRenderer extends AbstractRenderer {

	@Override
	public String getName() {
		return "Table View";
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		NumericalMatrix matrix = (NumericalMatrix) renderable;
		JPanel panel = new JPanel(new java.awt.BorderLayout());
		panel.add(new JScrollPane(new JTable(new AbstractTableModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return matrix.getNumberOfRows();
			}

			@Override
			public int getColumnCount() {
				return matrix.getNumberOfColumns() + 1;
			}

			@Override
			public String getColumnName(int column) {
				return column == 0 ? "Attributes" : matrix.getColumnName(column - 1);
			}

			@Override
			public Object getValueAt(int row, int column) {
				return column == 0 ? matrix.getRowName(row) : (Object) matrix.getValue(row, column - 1);
			}
		})));
		return panel;
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		return new DefaultReadable(renderable.toString());
	}
}
