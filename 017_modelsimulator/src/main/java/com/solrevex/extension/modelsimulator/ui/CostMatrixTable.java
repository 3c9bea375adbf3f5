/*
 * Shows a cost matrix as a Swing table by acting as its own table model. The panel hands itself to
 * an ExtendedJTable inside a scroll pane, and every cell read or write goes straight to the
 * wrapped CostMatrix, so edits change the matrix in place. Rows are predicted classes, and the
 * columns after the first are true classes; both come from the matrix's class list.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table Model for the cost matrix
 *
 */
public class CostMatrixTable extends JPanel implements TableModel {

	private static final long serialVersionUID = -8069222258291869783L;

	private CostMatrix costMatrix;
	private boolean editable;

	public CostMatrixTable(CostMatrix costMatrix) {
		this(costMatrix, true, null, true);
	}

	public CostMatrixTable(CostMatrix costMatrix, boolean editable, Color bgColor, boolean addBorder) {
		this.costMatrix = costMatrix;
		this.editable = editable;
		initGUI(bgColor, addBorder);
	}

	private void initGUI(Color bgColor, boolean addBorder) {
		setLayout(new BorderLayout());

		ExtendedJTable table = new ExtendedJTable(this, false, false, true);
		ExtendedJScrollPane tablePane = new ExtendedJScrollPane(table);
		if (addBorder) {
			tablePane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR));
		} else {
			tablePane.setBorder(null);
		}
		add(tablePane, BorderLayout.CENTER);
		if (bgColor != null) {
			setBackground(bgColor);
			table.setBackground(bgColor);
			tablePane.setBackground(bgColor);
			// The viewport paints the area below the last row, so it also needs the color for the
			// background to look uniform.
			tablePane.getViewport().setBackground(bgColor);
		}
	}

	@Override
	public int getRowCount() {
		return costMatrix.getClasses().size();
	}

	@Override
	public int getColumnCount() {
		// One extra column holds the row labels, so classes [yes, no] give 2 rows and 3 columns.
		return costMatrix.getClasses().size() + 1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Cost Matrix";
		} else {
			return "True " + costMatrix.getClasses().get(columnIndex - 1);
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return String.class;
		}
		return Double.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (editable) {
			return columnIndex != 0;
		}
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return "Predicted " + costMatrix.getClasses().get(rowIndex);
		}
		// Column indices shift by one to skip the label column: with classes [yes, no], cell (1,
		// 1) returns getCost("no", "yes").
		String predictedClass = costMatrix.getClasses().get(rowIndex);
		String trueClass = costMatrix.getClasses().get(columnIndex - 1);
		return costMatrix.getCost(predictedClass, trueClass);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (!editable) {
			return;
		}
		// Values that are not Double, and writes to the label column, are ignored without notice;
		// this matches the Double class reported for the cost columns.
		if (value instanceof Double && columnIndex > 0) {
			String predictedClass = costMatrix.getClasses().get(rowIndex);
			String trueClass = costMatrix.getClasses().get(columnIndex - 1);
			costMatrix.setCost(predictedClass, trueClass, (Double) value);
		}
	}

	@Override
	public void addTableModelListener(TableModelListener l) {

	}

	@Override
	public void removeTableModelListener(TableModelListener l) {

	}

}
