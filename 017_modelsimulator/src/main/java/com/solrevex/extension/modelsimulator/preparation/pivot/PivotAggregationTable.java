package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.dataviewer.SimpleExampleSetTableModel;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ExtendedJTableSorterModel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.ParameterService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

/**
 * A class that represents an improved {@link javax.swing.JTable} in order to display the aggregated {@link ExampleSet}
 * of the pivot view.
 */
class PivotAggregationTable extends ExtendedJTable {

	/**
	 * Cell texts are cut at line breaks and limited to this length in setExampleSet.
	 */
	private static final long serialVersionUID = -6004559751938181565L;

	private static final int MAXIMAL_CONTENT_LENGTH = 200;

	/**
	 * Default row limit for the sort menu items; a valid solrevex.gui.max_sortable_rows
	 * parameter overrides it.
	 */
	private static final int MAX_SORTING_ROWS = 100_000;

	private ExampleSet exampleSet;

	/**
	 * One code per attribute: 0 date, 1 time, 2 date_time, -1 anything else. getDateFormat reads
	 * it by column index.
	 */
	private int[] dateColumns;

	private class HighlightMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
			// Repaint only when the hovered column differs from the one last painted darker, not
			// on every mouse move.
			columnHighlight = columnAtPoint(e.getPoint());
			if (columnHighlight != lastColoredHighlightedColumn) {
				repaintCompleteTable();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			//A drag resets the highlighted column
			columnHighlight = -1;
		}
	}

	private class HighlightListener extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent e) {
			columnHighlight = columnAtPoint(e.getPoint());
			if (columnHighlight != lastColoredHighlightedColumn) {
				repaintCompleteTable();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			columnHighlight = -1;
			// -2 can never equal columnHighlight, even when columnAtPoint returns -1, so the next
			// entry always repaints.
			lastColoredHighlightedColumn = -2;
			repaintCompleteTable();
		}

	}

	/**
	 * -1 means no column is hovered.
	 */
	private int columnHighlight = -1;

	/**
	 * Set while cells are painted (see getHighlightedColor), not by the mouse listeners.
	 */
	private int lastColoredHighlightedColumn = -1;

	private PivotViewer pivotViewer;

	/**
	 * Constructor.  Needs a PivotViewer to determine the pivot grouping and aggregation columns and their filters.
	 *
	 * @param pivotViewer
	 * 		the pivot viewer instance
	 */
	PivotAggregationTable(PivotViewer pivotViewer) {
		super(null, true, false);
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		setRowHighlighting(false);
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setShowPopupMenu(false);
		setShowGrid(false);
		this.pivotViewer = pivotViewer;
		setRowHeight(32);

		// remove mouse listener on table header
		MouseListener[] listeners = getTableHeader().getMouseListeners();
		// Swing's default header mouse handler is matched by class name and removed, so a header
		// click only opens the column menu below. Any listener whose class name contains this text
		// is removed too.
		for (MouseListener listener : listeners) {
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		}

		// The header forwards its events to this table, so mouseReleased on the header opens the
		// popup menu. mousePressed and mouseClicked do nothing.
		getTableHeader().addMouseListener(this);
		getTableHeader().setDefaultRenderer(new PivotAggregationTableHeaderRenderer(this));

		setBorder(null);
		setIntercellSpacing(new Dimension(0, 0));

		HighlightMotionListener highlightMotionListener = new HighlightMotionListener();
		HighlightListener highlightListener = new HighlightListener();
		addMouseMotionListener(highlightMotionListener);
		addMouseListener(highlightListener);
		// Body and header share the same listener instances, so hovering either one highlights the
		// same column.
		getTableHeader().addMouseMotionListener(highlightMotionListener);
		getTableHeader().addMouseListener(highlightListener);
	}

	/**
	 * Sets the {@link ExampleSet} for this table and resembles it as a {@link SimpleExampleSetTableModel}.
	 * 
	 * @param exampleSet
	 *            The example set to show
	 */
	public void setExampleSet(ExampleSet exampleSet) {
		this.exampleSet = exampleSet;

		SimpleExampleSetTableModel dvTableModel = new SimpleExampleSetTableModel(exampleSet);

		setModel(dvTableModel);
		// Slots are filled in attribute iteration order, which is taken as the column order.
		dateColumns = new int[exampleSet.getAttributes().allSize()];
		int index = 0;
		for (Attribute attribute : exampleSet.getAttributes()) {
			// isA also accepts subtypes, so the specific DATE and TIME checks must come before
			// DATE_TIME.
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE)) {
				dateColumns[index] = 0;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.TIME)) {
				dateColumns[index] = 1;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE_TIME)) {
				dateColumns[index] = 2;
			} else {
				dateColumns[index] = -1;
			}
			index++;
		}

		setColoredTableCellRenderer(new PivotAggregationTableCellRenderer(this));
		// Columns below the grouping count are grouping columns and get the first color. All later
		// columns are aggregation columns.
		setCellColorProvider((row, column) -> {
			List<SelectedColumn> groupingColumns = pivotViewer.getGroupingColumns();
			if (groupingColumns != null && column < groupingColumns.size()) {
				return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE1_COLOR_LIGHT);
			} else {
				return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE2_COLOR_LIGHT);
			}
		});
		setCutOnLineBreak(true);
		setMaximalTextLength(MAXIMAL_CONTENT_LENGTH);

		// remove mouse listener on table header
		MouseListener[] listeners = getTableHeader().getMouseListeners();
		// Same name-based removal as in the constructor, run again after the new model is set.
		for (MouseListener listener : listeners) {
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		}

		// This is only a starting width. AUTO_RESIZE_ALL_COLUMNS spreads the actual width over all
		// columns.
		for (int i = 0; i < getColumnNumber(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(110);
		}

		clearSelection();
		revalidate();
	}

	/**
	 * Returns the example set of this table, which can be not entirely displayed at once.
	 * 
	 * @return The example set of this table
	 */
	public ExampleSet getExampleSet() {
		return exampleSet;
	}

	PivotViewer getPivotViewer() {
		return pivotViewer;
	}

	@Override
	public ExtendedJTableSorterModel getTableSorter() {
		return super.getTableSorter();
	}

	/**
	 * The row is ignored. The column must be below the attribute count of the current example set.
	 */
	public int getDateFormat(int row, int column) {
		return dateColumns[column];
	}

	/**
	 * Returns the current column widths of the {@link PivotAggregationTable}.
	 *
	 * @return a Map of all column widths. The keys are each column's name and the values are their current width.
	 */
	Map<String, Integer> getColumnWidths() {
		// Keys are header names, so two columns with the same name keep only the width of the
		// later one.
		Map<String, Integer> result = new HashMap<>();
			for (int i = 0; i < getColumnNumber(); i++) {
				TableColumn column = getColumnModel().getColumn(i);
				String name = (String) column.getHeaderValue();
				int width = column.getWidth();
				result.put(name, width);
			}
		return result;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		//do nothing
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		//do nothing
	}

	/**
	 * Also receives header events. columnAtPoint uses only x, and the header shares the table's
	 * column positions.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// get the coordinates of the mouse click
		Point p = e.getPoint();

		// get the column index at x,y
		int c = this.columnAtPoint(p);

		// no column was clicked, abort!
		if (c < 0 || c >= getColumnCount()) {
			return;
		}

		TableColumn column = columnModel.getColumn(c);
		String attributeName = (String) column.getHeaderValue();
		// Columns without a matching attribute in the example set get no menu.
		Attribute selectedAttribute = exampleSet.getAttributes().get(attributeName);
		if (selectedAttribute == null) {
			return;
		}

		createPopupMenuForColumn(e, c);
		e.consume();
	}

	/**
	 * 1 sorts ascending, -1 descending, 0 removes sorting. -1 as the column does nothing.
	 */
	private void sortTable(final int column, final int sortStatus) {
		if (column != -1) {
			// Clearing the previous sort first means only this column decides the order.
			getTableSorter().cancelSorting();
			getTableSorter().setSortingStatus(column, sortStatus);
		}
	}

	private void createPopupMenuForColumn(MouseEvent e, int columnNumber) {
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);

		AbstractAction removeColumnAction = new AbstractAction("Remove") {

			private static final long serialVersionUID = -7192312168741744474L;

			{
				putValue(Action.SHORT_DESCRIPTION, "Removes this column from the result table.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// Columns are laid out as all grouping columns first, then the aggregate columns
				// in list order.
				if (columnNumber < pivotViewer.getGroupingColumns().size()) {
					SelectedColumn groupingColumn = pivotViewer.getGroupingColumns().get(columnNumber);
					pivotViewer.getPivotPanel().removeGroupingColumnFromDropTarget(groupingColumn);
					pivotViewer.removeGroupingColumn(groupingColumn);
				} else {
					AggregationAttribute aggregationAttribute = pivotViewer.getAggregateColumns()
							.get(columnNumber - pivotViewer.getGroupingColumns().size());
					pivotViewer.getPivotPanel().removeAggregateColumnFromDropTarget(aggregationAttribute);
					pivotViewer.removeAggregateColumn(aggregationAttribute);
				}
			}
		};

		JMenuItem removeColumnItem = new JMenuItem(removeColumnAction);
		removeColumnItem.setFont(removeColumnItem.getFont().deriveFont(Font.BOLD));
		removeColumnItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		removeColumnItem.addActionListener(actionEvent -> popupMenu.setVisible(false));


		popupMenu.add(removeColumnItem);

		// filter items for a grouping column
		List<SelectedColumn> groupingColumns = pivotViewer.getGroupingColumns();
		if (groupingColumns != null && columnNumber < groupingColumns.size()) {
			SelectedColumn groupingColumn = groupingColumns.get(columnNumber);
			popupMenu.addSeparator();

			if (pivotViewer.getGroupingFilter(groupingColumn) == null) {
				// adding a filter item
				JMenuItem addFilterItem = new JMenuItem("Add filter...");
				popupMenu.add(addFilterItem);

				addFilterItem.addActionListener(event -> PivotPanel.createAddFilterDialog(groupingColumn.getAttributeName(),
						pivotFilter -> pivotViewer.addGroupingFilter(groupingColumn, pivotFilter),
						pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
			} else {
				// deleting a filter item
				JMenuItem removeFilterItem = new JMenuItem("Delete filter");
				popupMenu.add(removeFilterItem);
				removeFilterItem.addActionListener(event -> {
					pivotViewer.removeGroupingFilter(groupingColumn);
					popupMenu.setVisible(false);
				});
			}
		}

		// filter and function items for an aggregation column
		if (columnNumber >= pivotViewer.getGroupingColumns().size()) {
			// Column index minus grouping count gives the aggregate list index. With 2 groupings,
			// column 3 maps to aggregate 1.
			AggregationAttribute aggregationAttribute = pivotViewer.getAggregateColumns()
					.get(columnNumber - pivotViewer.getGroupingColumns().size());
			popupMenu.addSeparator();
			if (pivotViewer.getAggregationFilter(aggregationAttribute) == null) {
				// adding a filter item
				JMenuItem addFilterItem = new JMenuItem("Add filter...");
				popupMenu.add(addFilterItem);
				addFilterItem.addActionListener(event -> PivotPanel.createAddFilterDialog(aggregationAttribute.getName(),
						pivotFilter -> pivotViewer.addAggregateFilter(aggregationAttribute, pivotFilter),
						pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
			} else {
				// deleting a filter item
				JMenuItem removeFilterItem = new JMenuItem("Delete filter");
				popupMenu.add(removeFilterItem);
				removeFilterItem.addActionListener(event -> {
					pivotViewer.removeAggregationFilter(aggregationAttribute);
					popupMenu.setVisible(false);
				});
			}

			// list all applicable aggregation functions
			popupMenu.addSeparator();
			if (aggregationAttribute != null) {
				int originalValueType = aggregationAttribute.getOriginalValueType();
				List<String> applicableFunctions = AggregationFunctionManager.getFunctionsForType(originalValueType);
				for (String function : applicableFunctions) {

					AbstractAction changeFunctionAction = new AbstractAction(function) {

						private static final long serialVersionUID = -5483272543901817578L;

						{
							putValue(Action.SHORT_DESCRIPTION,
									"Changes the aggregation function of this column to '" + function + "'.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							pivotViewer.getPivotPanel().changeAggregationFunction(aggregationAttribute, function);
						}
					};

					JMenuItem changeFunctionItem = new JMenuItem(changeFunctionAction);
					changeFunctionItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					changeFunctionItem.addActionListener(actionEvent -> popupMenu.setVisible(false));

					// disable if the function is already used
					changeFunctionItem.setEnabled(PivotPanel.isFunctionUnused(function, aggregationAttribute.getName(),
							pivotViewer.getAggregateColumns()));
					popupMenu.add(changeFunctionItem);
				}
			}
		}

		popupMenu.addSeparator();

		// sorting of table

		AbstractAction sortAction = new AbstractAction("Sort View (Ascending)") {

			private static final long serialVersionUID = -7475385510523557301L;

			{
				putValue(Action.SHORT_DESCRIPTION,
						"Sorts this table view in ascending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, 1);
			}
		};

		AbstractAction sortDescAction = new AbstractAction("Sort View (Descending)") {

			private static final long serialVersionUID = 2487961246458007194L;

			{
				putValue(Action.SHORT_DESCRIPTION,
						"Sorts this table view in descending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, -1);
			}
		};

		AbstractAction cancelSorting = new AbstractAction("Cancel Sorting") {

			private static final long serialVersionUID = -1045776747613184782L;

			{
				putValue(Action.SHORT_DESCRIPTION,
						"Cancels the sorting of this table view.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, 0);
			}
		};

		JMenuItem sortAction1 = new JMenuItem(sortAction);
		sortAction1.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortAction1.addActionListener(actionEvent -> popupMenu.setVisible(false));

		// The row limit is checked on every menu build, so a changed parameter takes effect on the
		// next click.
		sortAction1.setEnabled(checkIfSortable());
		popupMenu.add(sortAction1);

		JMenuItem sortAction2 = new JMenuItem(sortDescAction);
		sortAction2.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortAction2.addActionListener(actionEvent -> popupMenu.setVisible(false));

		sortAction2.setEnabled(checkIfSortable());
		popupMenu.add(sortAction2);

		JMenuItem sortAction3 = new JMenuItem(cancelSorting);
		sortAction3.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortAction3.addActionListener(actionEvent -> popupMenu.setVisible(false));

		// Cancel is offered only while a sort is active.
		sortAction3.setEnabled(checkIfSortable() && getTableSorter().isSorting());
		popupMenu.add(sortAction3);

		Component c = (Component) e.getSource();
		popupMenu.show(c, e.getX(), e.getY());
	}

	private boolean checkIfSortable() {
		// default max sortable rows, may be overridden by the parameter
		int maxSortableRows = MAX_SORTING_ROWS;
		String maxString = ParameterService.getParameterValue("solrevex.gui.max_sortable_rows");
		if (maxString != null) {
			// A value that isn't an integer is ignored and the default limit stays.
			try {
				maxSortableRows = Integer.parseInt(maxString);
			} catch (NumberFormatException e) {
			}
		}

		// The row count of the model is compared, not the number of visible rows.
		return getModel().getRowCount() <= maxSortableRows;
	}

	/**
	 * Repaints the complete table, including header and body.
	 */
	private void repaintCompleteTable() {
		this.repaint();
		this.getTableHeader().repaint();
	}

	/**
	 * Checks if the column is currently highlighted by a mouse.
	 *
	 * @param column
	 * 		the column index to check
	 * @return {@code true} if the column is highlighted
	 */
	private boolean isColumnHighlighted(int column) {
		return column == this.columnHighlight;
	}

	/**
	 * Save the last highlighted column for repaint checking
	 *
	 * @param column
	 * 		the column index that is currently highlighted
	 */
	private void setLastHighlightedColumn(int column) {
		this.lastColoredHighlightedColumn = column;
	}

	/**
	 * Get the highlighted color for a cell.
	 *
	 * @param column
	 * 		the column to check
	 * @param color
	 * 		the color to be highlighted
	 * @return shadow color for cell if mouse is hovering that column otherwise the given color
	 */
	Color getHighlightedColor(int column, Color color) {
		// This has a side effect: painting records the highlighted column, and the mouse listeners
		// compare against that record.
		if (isColumnHighlighted(column)) {
			setLastHighlightedColumn(column);
			// Darkened by 5% to mark the hovered column.
			return SwingTools.darkenColor(color, 0.95f);
		}
		return color;
	}
}
