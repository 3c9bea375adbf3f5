/*
 * Renders each pivot table header cell by reconfiguring one component tree that the constructor
 * builds once: a white main panel holding a header panel with a bold name label, a sorting
 * indicator beside it, and a smaller italic subtitle label below. Each call to
 * getTableCellRendererComponent rewrites that panel's border, background, texts, sort direction
 * and tooltip for the requested column, then returns the same main panel. Columns whose index,
 * minus the grouping column count, falls inside the viewer's aggregate list are drawn as
 * aggregates; all other columns are drawn as grouping columns.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.set.CustomFilter.CustomFilters;
import com.solrevex.extension.modelsimulator.dataviewer.SortingIndicator;
import com.solrevex.extension.modelsimulator.dataviewer.SortingIndicator.Direction;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer component to render the table header of the pivot table correctly. Supports multi-line table headers.
 *
 */
class PivotAggregationTableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7198206297079253287L;

	/**
	 * Width in pixels of the white matte border that separates the block of grouping columns from
	 * the block of aggregate columns.
	 */
	private static final int GAP = 7;

	/**
	 * Read on every render call for the grouping and aggregate lists, filters, highlight colours
	 * and sorter state.
	 */
	private PivotAggregationTable dataTable;

	// components
	private JPanel mainPanel;
	private JPanel headerPanel;
	private JLabel nameLabel;
	private JLabel functionLabel;
	private SortingIndicator sortingIndicator;

	PivotAggregationTableHeaderRenderer(PivotAggregationTable dataTable) {
		this.dataTable = dataTable;
		initGUI();
	}

	private void initGUI() {
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBackground(Color.WHITE);
		GridBagConstraints mainC = new GridBagConstraints();
		mainC.fill = GridBagConstraints.BOTH;
		mainC.weightx = 1.0;
		mainC.weighty = 0.0;
		mainC.anchor = GridBagConstraints.NORTHWEST;
		mainC.gridwidth = GridBagConstraints.REMAINDER;
		mainC.insets = new Insets(0, 6, 0, 6);

		headerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints headerC = new GridBagConstraints();
		headerC.fill = GridBagConstraints.BOTH;
		headerC.weightx = 1.0;
		headerC.weighty = 0.0;
		headerC.anchor = GridBagConstraints.NORTHWEST;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerC.insets = new Insets(0, 3, 0, 3);
		// A one-pixel strut as the first full-width row gives a small top margin above the name
		// row.
		headerPanel.add(Box.createVerticalStrut(1), headerC);

		nameLabel = new JLabel();
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize() + 1.0F));
		nameLabel.setForeground(Color.WHITE);
		nameLabel.setOpaque(false);
		headerC.weightx = 1.0;
		// RELATIVE makes the name label take every cell but the last of its row, so the sorting
		// indicator added next with REMAINDER ends that same row.
		headerC.gridwidth = GridBagConstraints.RELATIVE;
		headerPanel.add(nameLabel, headerC);

		sortingIndicator = new SortingIndicator();
		headerC.weightx = 0.0;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerPanel.add(sortingIndicator, headerC);

		functionLabel = new JLabel();
		functionLabel.setFont(functionLabel.getFont().deriveFont(Font.ITALIC, functionLabel.getFont().getSize() - 2.0F));
		functionLabel.setForeground(Color.WHITE);
		functionLabel.setOpaque(false);
		headerC.weightx = 1.0;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerPanel.add(functionLabel, headerC);

		// A four-pixel strut below the subtitle row gives the header its bottom margin.
		headerPanel.add(Box.createVerticalStrut(4), headerC);

		// Insets are reset before the header panel is added, so the header panel fills the main
		// panel with no side margins.
		mainC.insets = new Insets(0, 0, 0, 0);
		mainPanel.add(headerPanel, mainC);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// Counts are read on each call, so borders and column mapping follow any change to the
		// viewer's selection.
		int numberOfGroupingAttributes = dataTable.getPivotViewer().getGroupingColumns().size();
		int numberOfAggregationAttributes = dataTable.getPivotViewer().getAggregateColumns().size();

		// Example with 2 grouping and 3 aggregate columns: column 1 gets a GAP-wide right border,
		// column 2 a GAP-wide left border plus a 1-pixel divider, column 3 a 1-pixel divider, and
		// the last column 4 no border. A last column that is also the first aggregate gets only
		// the GAP-wide left border.
		if (column == dataTable.getColumnCount() - 1) {
			headerPanel.setBorder(null);
			if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE));
			}

		} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes - 1) {
			headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, GAP, Color.WHITE));
		} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
			// The 1-pixel right divider is added only when more aggregate columns follow.
			if (numberOfAggregationAttributes > 1) {
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, GAP, 0, 1, Color.WHITE));
			} else {
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE));
			}
		} else {
			headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));
		}

		AggregationAttribute aggregationAttribute = null;
		List<AggregationAttribute> aggColumns = dataTable.getPivotViewer().getAggregateColumns();
		// Example with 2 grouping columns: column 3 gives index 1, the second aggregate; column 1
		// gives -1, so it is treated as a grouping column.
		int aggColumn = column - numberOfGroupingAttributes;
		if (aggColumn >= 0 && aggColumn < aggColumns.size()) {
			aggregationAttribute = aggColumns.get(aggColumn);
		}

		// The cell value gives the name for grouping columns and must not be null; aggregate
		// columns take their name from the attribute instead.
		String attributeName = value.toString();
		if (aggregationAttribute != null) {
			attributeName = aggregationAttribute.getName();
			headerPanel.setBackground(dataTable.getHighlightedColor(column, PivotViewer.AGGREGATE_COLOR));
		} else {
			headerPanel.setBackground(dataTable.getHighlightedColor(column, PivotViewer.GROUPING_COLOR));
		}
		// The tooltip is HTML: the bold name, then an optional function line and an optional
		// sorting line.
		StringBuilder toolTipText = new StringBuilder("<html><b>");
		toolTipText.append(attributeName).append("</b>");
		nameLabel.setText(attributeName);
		if (aggregationAttribute != null) {
			String subtitle = aggregationAttribute.getFunction();
			PivotFilter pivotFilter = dataTable.getPivotViewer().getAggregationFilter(aggregationAttribute);
			if (pivotFilter != null) {
				// The stored filter type is a label, resolved back to a CustomFilters entry so the
				// subtitle reads as the function, a bar, then the filter's label and text.
				CustomFilters filter = CustomFilters.getByLabel(pivotFilter.getFilterType());
				subtitle += " | " + filter.getLabel() + " " + pivotFilter.getFilterText();
			}
			functionLabel.setText(subtitle);
			toolTipText.append("<br />Function: ").append(aggregationAttribute.getFunction());

		} else {
			// grouping function:
			SelectedColumn groupingColumn = null;
			// The index is checked before get, so columns outside the grouping list fall through
			// to the blank subtitle.
			if(column < dataTable.getPivotViewer().getGroupingColumns().size()) {
				groupingColumn = dataTable.getPivotViewer().getGroupingColumns().get(column);
			}
			if(groupingColumn != null) {
				PivotFilter pivotFilter = dataTable.getPivotViewer().getGroupingFilter(groupingColumn);
				if(pivotFilter != null) {
					CustomFilters filter = CustomFilters.getByLabel(pivotFilter.getFilterType());
					functionLabel.setText(filter.getLabel() + " " + pivotFilter.getFilterText());
				} else {
					// A single space instead of empty text keeps the subtitle label one text line
					// tall, so all headers keep the same height.
					functionLabel.setText(" ");
				}
			} else {
				functionLabel.setText(" ");
			}

		}

		if (dataTable.getTableSorter() != null) {
			// sorting status: 1 ascending, -1 descending, 0 unsorted
			int sortingStatus = dataTable.getTableSorter().getSortingStatus(column);
			switch (sortingStatus) {
				case 1:
					sortingIndicator.setSortingDirection(Direction.ASCENDING);
					toolTipText.append("<br />Sorting: ascending");
					break;
				case -1:
					sortingIndicator.setSortingDirection(Direction.DESCENDING);
					toolTipText.append("<br />Sorting: descending");
					break;
				case 0:
					sortingIndicator.setSortingDirection(Direction.NONE);
					break;
				// Any other status leaves the indicator as the previous render call set it,
				// because the component is shared.
				default:
					break;
			}
		} else {
			sortingIndicator.setSortingDirection(Direction.NONE);
		}
		toolTipText.append("</html>");
		// The same tooltip goes on every child, so it appears wherever the pointer rests within
		// the header cell.
		nameLabel.setToolTipText(toolTipText.toString());
		functionLabel.setToolTipText(toolTipText.toString());
		sortingIndicator.setToolTipText(toolTipText.toString());
		headerPanel.setToolTipText(toolTipText.toString());
		mainPanel.setToolTipText(toolTipText.toString());
		return mainPanel;
	}

}
