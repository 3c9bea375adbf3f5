package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.ColoredTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * This color delegating {@link ColoredTableCellRenderer} sets the cell borders and adds a white gap between the last
 * grouping column and the first aggregation column.
 */
class PivotAggregationTableCellRenderer extends ColoredTableCellRenderer {

	/**
	 * White gap in pixels on each side of the grouping/aggregation boundary, 14 pixels in total.
	 */
	private static final int GAP = 7;
	private PivotAggregationTable dataTable;

	/**
	 * Constructor.
	 *
	 * @param aggregationTable
	 * 		the table which uses this renderer
	 */
	PivotAggregationTableCellRenderer(PivotAggregationTable aggregationTable) {
		this.dataTable = aggregationTable;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
											   int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// get amount of groupings
		int numberOfGroupingAttributes = dataTable.getPivotViewer().getGroupingColumns().size();
		// left border only for the first column and the first aggregation column
		int leftBorder = (column == 0 || column == numberOfGroupingAttributes) ? 1 : 0;
		// Each cell draws its right and bottom lines. A left line is added only where no line lies
		// to its left: at column 0, and at the first aggregation column after the white gap.
		Border standardBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, leftBorder, 1, 1, Colors.TABLE_CELL_BORDER),
				BorderFactory.createEmptyBorder(0, 10, 0, 5));
		Border separationBorder = null;
		// With 2 groupings and 3 aggregations, column 1 gets the right gap and column 2 gets the
		// left gap. A last column that is the last grouping column gets no right gap.
		if (column == dataTable.getColumnCount() - 1) {
			// last column: gap on the left only if it is the first aggregation column after a grouping
			if (!(numberOfGroupingAttributes <= 0 || column != numberOfGroupingAttributes)) {
				separationBorder = BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE);
			}
		} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes - 1) {
			// right of the last grouping one:
			separationBorder = BorderFactory.createMatteBorder(0, 0, 0, GAP, Color.WHITE);
		} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
			// left of the first aggregation one:
			separationBorder = BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE);
		}
		// The separation border is the outer one, so the white gap lies outside the grey cell line
		// and the text padding.
		if (separationBorder != null) {
			label.setBorder(BorderFactory.createCompoundBorder(separationBorder, standardBorder));
		} else {
			label.setBorder(standardBorder);
		}
		return label;
	}

}
