/*
 * Draws pivot table cells with thin lines and a white gap that sets the group-by columns apart
 * from the value columns. It reads the grouping column count from the table's PivotViewer on every
 * call and keeps the label returned by the colored base renderer.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.ColoredTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * This renderer renders the cells of the {@link PivotTable} by adding some borders.
 *
 */
class PivotTableCellRenderer extends ColoredTableCellRenderer{

	private static final int GAP = 7;
	private PivotTable pivotTable;

	PivotTableCellRenderer(PivotTable pivotTable){
		this.pivotTable = pivotTable;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		List<SelectedColumn> groupingColumns = pivotTable.getPivotViewer().getGroupingColumns();

		int numberOfGroupingAttributes = groupingColumns == null ? 0 : groupingColumns.size();
		// A left line is drawn only on column 0 and on the first value column; the other lines
		// come from the right and bottom edges. Example: with two grouping columns, columns 0 and
		// 2 get a left line.
		int leftBorder = column == 0 || column == numberOfGroupingAttributes ? 1 : 0;

		Border standardBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, leftBorder, 1, 1, Colors.TABLE_CELL_BORDER),
				BorderFactory.createEmptyBorder(0, 10, 0, 5));

		// The white gap of GAP pixels lies outside the line border. Example: with two grouping
		// columns and five columns, column 1 gets the gap on its right and column 2 on its left.
		// If column 2 is the last column, only its left gap applies.
		Border separationBorder = null;
		if (column == pivotTable.getColumnCount() - 1) {
			if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
			separationBorder = BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE);
			}
		} else {
			if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes - 1) {
				separationBorder = BorderFactory.createMatteBorder(0, 0, 0, GAP, Color.WHITE);
			} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
					separationBorder = BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE);
			}
		}


		if (separationBorder != null) {
			label.setBorder(BorderFactory.createCompoundBorder(separationBorder, standardBorder));
		} else {
			label.setBorder(standardBorder);
		}

		return label;
	}

}
