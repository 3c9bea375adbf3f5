package com.solrevex.extension.dataeditor.gui.table.renderer;

import com.solrevex.extension.dataeditor.gui.table.util.AttributeConversionHelper;
import com.solrevex.gui.tools.ColoredTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders every cell of the data editor as its display text (dates, times and date-times in the
 * formats of the settings), in the colours of the table's cell colour provider. Empty cells stay
 * blank.
 */
public class DataEditorTableDefaultCellRenderer extends ColoredTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return super.getTableCellRendererComponent(table, AttributeConversionHelper.createDisplayValue(value, table.getColumnClass(column)),
				isSelected, hasFocus, row, column);
	}
}
