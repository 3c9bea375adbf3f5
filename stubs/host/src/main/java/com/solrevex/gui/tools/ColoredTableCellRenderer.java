/*
 * Stand-in for the absent host program: renders a table cell as a label whose background, unless
 * the cell is selected, is the colour the table's CellColorProvider gives.
 */
package com.solrevex.gui.tools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ColoredTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		Component label = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected && table instanceof ExtendedJTable && ((ExtendedJTable) table).getCellColorProvider() != null) {
			label.setBackground(((ExtendedJTable) table).getCellColorProvider().getCellColor(row, column));
		}
		return label;
	}
}
