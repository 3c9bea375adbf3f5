/*
 * Stand-in for the absent host program: a table whose cells, where a coloured renderer is set, are
 * all drawn by it in the colours of the CellColorProvider.
 */
package com.solrevex.gui.tools;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ExtendedJTable extends JTable {

	private static final long serialVersionUID = 1L;

	private transient CellColorProvider cellColorProvider;
	private ColoredTableCellRenderer coloredRenderer;
	private boolean rowHighlighting;

	public ExtendedJTable(boolean sortable) {
		setAutoCreateRowSorter(sortable);
	}

	public CellColorProvider getCellColorProvider() {
		return cellColorProvider;
	}

	public void setCellColorProvider(CellColorProvider cellColorProvider) {
		this.cellColorProvider = cellColorProvider;
	}

	public void setColoredTableCellRenderer(ColoredTableCellRenderer renderer) {
		this.coloredRenderer = renderer;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return coloredRenderer != null ? coloredRenderer : super.getCellRenderer(row, column);
	}

	/** Whether the row under the mouse is highlighted; the stand-in draws no highlight. */
	public void setRowHighlighting(boolean rowHighlighting) {
		this.rowHighlighting = rowHighlighting;
	}
}
