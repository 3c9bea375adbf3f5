/*
 * Shows pivot results as a Swing table. Header clicks open a per-column popup menu in place of the
 * default header mouse handling, and cells are tinted by whether they lie in a group-by column and
 * by which column the mouse hovers over. The constructor sets up rendering and hover listeners
 * once; setPivotTableModel must run for each new model, because it installs the model, works out
 * each column's date or time kind and sets the color provider. Hover state is shared: the
 * listeners store the hovered column and repaint, and getHighlightedColor darkens that column
 * while painting and records it as the last colored column. Every menu action hands its change to
 * PivotViewer and its PivotPanel.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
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
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

/**
 * The table containing the pivot table of the {@link PivotViewer}.
 *
 */
class PivotTable extends ExtendedJTable {

	private static final long serialVersionUID = -6004559751938181565L;
	/**
	 * Passed to setMaximalTextLength in setPivotTableModel, together with cutting cell text at
	 * line breaks.
	 */
	private static final int MAXIMAL_CONTENT_LENGTH = 200;
	/**
	 * Row limit for offering the sort actions, used when the "solrevex.gui.max_sortable_rows"
	 * parameter is missing or not an integer.
	 */
	private static final int MAX_SORTING_ROWS = 100000;

	/**
	 * Kind of each column by position: 0 date, 1 time, 2 date-time, -1 other. It is null when the
	 * viewer has no current example set, and getDateFormat then works the kind out from the
	 * grouping columns instead.
	 */
	private int[] dateColumns;

	/**
	 * Registered on both the table body and its header, so hovering over either one highlights the
	 * column under the mouse.
	 */
	private class HighlightMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseMoved(final MouseEvent e) {
			// columnAtPoint gives -1 outside any column. A repaint happens only when the hovered
			// column differs from the last one painted darker, so moving inside one column does
			// not repaint.
			columnHighlight = columnAtPoint(e.getPoint());
			if (columnHighlight != lastColoredHighlightedColumn) {
				repaintCompleteTable();
			}
		}

		@Override
		public void mouseDragged(final MouseEvent e) {
			// Dragging clears the highlight without a repaint; the next repaint draws the column
			// undarkened.
			columnHighlight = -1;
		}
	}

	/**
	 * Handles the mouse entering and leaving the table body or header, starting and clearing the
	 * column highlight.
	 */
	private class HighlightListener extends MouseAdapter {
		@Override
		public void mouseEntered(final MouseEvent e) {
			columnHighlight = columnAtPoint(e.getPoint());
			if (columnHighlight != lastColoredHighlightedColumn) {
				repaintCompleteTable();
			}
		}

		/**
		 * Removes the column-highlighting of a column that was highlighted before.
		 *
		 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseExited(final MouseEvent e) {
			columnHighlight = -1;
			// -2 can never equal a columnAtPoint result (-1 or a column index), so the next
			// mouseEntered or mouseMoved always repaints, even outside every column.
			lastColoredHighlightedColumn = -2;
			repaintCompleteTable();
		}
	}

	/**
	 * The column for which the color should be changed (in case we hover over it)
	 */
	private int columnHighlight = -1;

	/**
	 * The last column that was highlighted before
	 */
	private int lastColoredHighlightedColumn = -1;

	/**
	 * Supplies grouping columns, the index column, filters, attributes and the panel that all menu
	 * actions call into.
	 */
	private PivotViewer pivotViewer;
	/**
	 * Null until setPivotTableModel runs; the popup menu reads aggregation attributes from it.
	 */
	private PivotTableModel pivotTableModel;

	/**
	 * Creates a new {@link PivotTable}.
	 */
	PivotTable(final PivotViewer pivotViewer) {
		// No model yet; the real model is installed later through setPivotTableModel.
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

		// Drops header listeners whose class name contains "MouseHandler" and registers the table
		// itself, so header releases reach mouseReleased and open the column popup.
		MouseListener[] mouseListeners = getTableHeader().getMouseListeners();
		for (MouseListener listener : mouseListeners) {
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		}
		getTableHeader().addMouseListener(this);

		getTableHeader().setDefaultRenderer(new PivotTableHeaderRenderer(this));

		setBorder(null);
		// With the grid hidden and no spacing, the borders set by PivotTableCellRenderer draw all
		// cell lines.
		setIntercellSpacing(new Dimension(0, 0));

		HighlightMotionListener highlightMotionListener = new HighlightMotionListener();
		HighlightListener highlightListener = new HighlightListener();

		// The same two listener instances serve the body and the header, so leaving either one
		// clears the highlight.
		addMouseMotionListener(highlightMotionListener);
		addMouseListener(highlightListener);
		getTableHeader().addMouseMotionListener(highlightMotionListener);
		getTableHeader().addMouseListener(highlightListener);
	}

	/**
	 * Must be called for every new model before the table is used, since getDateFormat, the color
	 * provider and the popup menu all depend on the state set here.
	 */
	void setPivotTableModel(PivotTableModel pivotTableModel) {
		this.pivotTableModel = pivotTableModel;
		setModel(pivotTableModel);

		// The array index is the table column, because getDateFormat reads dateColumns[column]
		// directly. Example: attributes [a date, a number] give [0, -1].
		if (pivotViewer.getCurrentExampleSet() != null) {
			Attribute[] currentAttributes = pivotViewer.getCurrentAttributes();
			this.dateColumns = new int[currentAttributes.length];
			int index = 0;
			for (Attribute attribute : currentAttributes) {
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
		} else {
			this.dateColumns = null;
		}

		setColoredTableCellRenderer(new PivotTableCellRenderer(this));
		// The row is ignored. Columns before the grouping count get ALTERNATIVE1, the rest
		// ALTERNATIVE2; with two grouping columns, columns 0 and 1 get ALTERNATIVE1 and 2 onward
		// ALTERNATIVE2. Each color passes through getHighlightedColor, so the hovered column is
		// darkened.
		setCellColorProvider((row, column) -> {
			List<SelectedColumn> groupingColumns = pivotViewer.getGroupingColumns();
			if (groupingColumns == null || column >= groupingColumns.size()) {
				return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE2_COLOR_LIGHT);
			} else {
				return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE1_COLOR_LIGHT);
			}

		});

		setCutOnLineBreak(true);
		setMaximalTextLength(MAXIMAL_CONTENT_LENGTH);

		// Applies the same class-name filter as the constructor again after the model is set. The
		// table itself and the highlight listeners stay registered, because their class names do
		// not contain that text.
		MouseListener[] mouseListeners = getTableHeader().getMouseListeners();
		for (MouseListener listener : mouseListeners) {
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		}

		// Every column starts at a preferred width of 110; AUTO_RESIZE_ALL_COLUMNS may still
		// change the actual widths.
		for (int i = 0; i < getColumnNumber(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(110);
		}

		clearSelection();
		revalidate();
	}

	PivotTableModel getPivotTableModel() {
		return pivotTableModel;
	}

	PivotViewer getPivotViewer() {
		return pivotViewer;
	}

	/**
	 * Get the table sorting model.
	 *
	 * @see com.solrevex.gui.tools.ExtendedJTable#getTableSorter()
	 */
	@Override
	public ExtendedJTableSorterModel getTableSorter() {
		return super.getTableSorter();
	}

	/**
	 * Returns the date format of the given column: 0 for date, 1 for time, 2 for date-time and -1 otherwise.
	 */
	public int getDateFormat(int row, int column) {
		// Null means the kind was not precomputed. Only group-by columns are then resolved, by
		// looking up their attribute name in the original example set; every other column falls
		// through to -1.
		if (dateColumns == null) {
			List<SelectedColumn> groupingColumns = pivotViewer.getGroupingColumns();
			if (groupingColumns != null && column < groupingColumns.size()) {
				Attribute groupingAttribute = pivotViewer.getOriginalExampleSet().getAttributes()
						.get(groupingColumns.get(column).getAttributeName());
				if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(groupingAttribute.getValueType(), Ontology.DATE)) {
					return 0;
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(groupingAttribute.getValueType(), Ontology.TIME)) {
					return 1;
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(groupingAttribute.getValueType(), Ontology.DATE_TIME)) {
					return 2;
				}
			}
		} else {
			// The row is never used; the kind depends only on the column.
			return dateColumns[column];
		}
		return -1;
	}

	/**
	 * Returns a HashMap with all column names of the {@link PivotTable} as keys and values of their respective
	 * widths.
	 *
	 * @return a HashMap with column name - column width pairs
	 */
	Map<String, Integer> getColumnWidths() {
		// Keys are the header values cast to String, so two columns with the same header give one
		// entry holding the later column's width.
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (int i = 0; i < getColumnNumber(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			String name = (String) column.getHeaderValue();
			int width = column.getWidth();
			result.put(name, width);
		}
		return result;
	}

	/**
	 * @see com.solrevex.gui.tools.ExtendedJTable#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {

	}

	/**
	 * @see com.solrevex.gui.tools.ExtendedJTable#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * @see com.solrevex.gui.tools.ExtendedJTable#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// Runs on releases over the header, where the constructor registered the table. Only the x
		// position picks the column, and a release inside any column opens its popup whatever the
		// button.
		Point p = e.getPoint();
		int c = columnAtPoint(p);

		// See if we are clicking on a column
		if (c >= 0 && c < getColumnCount()) {
			createPopupMenuForColumn(e, c);
			e.consume();
			return;
		}
	}

	/**
	 * Sorts the table by the given column and sorting status.
	 */
	private void sortTable(int column, int status) {
		// -1 (no column) is ignored. Any earlier sort is cancelled first, so only this column
		// sorts. Status is 1 for ascending, -1 for descending and 0 for the cancel action.
		if (column != -1) {
			getTableSorter().cancelSorting();
			getTableSorter().setSortingStatus(column, status);
		}
	}

	/**
	 * Creates the pop-up menu on the used column header.
	 */
	private void createPopupMenuForColumn(MouseEvent e, final int columnNumber) {
		// Sections depend on the clicked column. Columns before groupingColumns.size() are
		// group-by columns; the rest are value columns tied to the index column and maybe an
		// aggregation. Example: with two grouping columns, a click on column 3 gives index and
		// aggregate removal, their filter items, function changes and sorting. When
		// groupingColumns is null, only function changes and sorting can appear.
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);

		List<SelectedColumn> groupingColumns = pivotViewer.getGroupingColumns();

		// remove option ------------
		if (groupingColumns != null && columnNumber < groupingColumns.size()) {
			class RemoveGroupingAction extends AbstractAction {

				private static final long serialVersionUID = -2178188695316132250L;

				RemoveGroupingAction() {
					// The label uses the attribute name read when the menu is built.
					super("Remove Group-by '" + groupingColumns.get(columnNumber).getAttributeName() + "'");
					putValue(AbstractAction.SHORT_DESCRIPTION, "Removes this group-by column from the result table.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					// remove column
					pivotViewer.getPivotPanel()
							.removeGroupingColumnFromDropTarget(groupingColumns.get(columnNumber));
					pivotViewer.removeGroupingColumn(groupingColumns.get(columnNumber));
				}
			}
			JMenuItem removeColumnItem = new JMenuItem(new RemoveGroupingAction());
			removeColumnItem.setFont(removeColumnItem.getFont().deriveFont(Font.BOLD));
			removeColumnItem.setForeground(WebButton.NORMAL_FONT_COLOR);
			// A second listener hides the menu after the action's own listener has run.
			removeColumnItem.addActionListener(event -> popupMenu.setVisible(false));
			popupMenu.add(removeColumnItem);
		}

		// optional create filter -----------
		if (groupingColumns != null && columnNumber < groupingColumns.size()) {
			SelectedColumn groupingColumn = groupingColumns.get(columnNumber);
			popupMenu.addSeparator();
			// Toggles the offer: add a filter when this group-by column has none, otherwise delete
			// the existing one.
			if (pivotViewer.getGroupingFilter(groupingColumn) == null) {
				JMenuItem addFilterItem = new JMenuItem("Add filter...");
				popupMenu.add(addFilterItem);
				// The dialog's callback stores the chosen filter through addGroupingFilter; this
				// item does not hide the menu itself.
				addFilterItem
						.addActionListener(event -> PivotPanel.createAddFilterDialog(groupingColumn.getAttributeName(),
								pivotFilter -> pivotViewer.addGroupingFilter(groupingColumn, pivotFilter),
								pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
			} else {
				JMenuItem removeFilterItem = new JMenuItem("Delete filter");
				popupMenu.add(removeFilterItem);
				removeFilterItem.addActionListener(event -> {
					pivotViewer.removeGroupingFilter(groupingColumn);
					popupMenu.setVisible(false);
				});
			}
		}

		// remove option for index ------------
		if (groupingColumns != null && columnNumber >= groupingColumns.size()) {
			class RemoveIndexAction extends AbstractAction {

				private static final long serialVersionUID = -4140906387374033836L;

				RemoveIndexAction() {
					// All value columns share one index column, so this item removes the same
					// index whichever value column was clicked.
					super("Remove Column Header '" + pivotViewer.getIndexColumn() + "'");
					putValue(AbstractAction.SHORT_DESCRIPTION,
							"Removes the selection for the column header from the result table.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					// remove column
					pivotViewer.getPivotPanel().removeIndexColumn();
					pivotViewer.removeIndexColumn();
				}
			}
			JMenuItem removeColumnItem = new JMenuItem(new RemoveIndexAction());
			removeColumnItem.setFont(removeColumnItem.getFont().deriveFont(Font.BOLD));
			removeColumnItem.setForeground(WebButton.NORMAL_FONT_COLOR);
			removeColumnItem.addActionListener(event -> popupMenu.setVisible(false));
			popupMenu.add(removeColumnItem);

			// remove aggregate option
			AggregationAttribute aggregationAttribute = pivotTableModel.getAggregationAttribute(columnNumber);
			if (aggregationAttribute != null) {

				class RemoveAggregateAction extends AbstractAction {

					private static final long serialVersionUID = -4275414237982917733L;

					RemoveAggregateAction() {
						super("Remove '" + aggregationAttribute.getName() + " (" + aggregationAttribute.getFunction()
								+ ")'");
						putValue(AbstractAction.SHORT_DESCRIPTION,
								"Removes the columns containing those aggregated values from the pivot table.");
					}

					@Override
					public void actionPerformed(ActionEvent e) {
						pivotViewer.removeAggregateColumn(aggregationAttribute);
						pivotViewer.getPivotPanel().removeAggregateColumnFromDropTarget(aggregationAttribute);
					}
				}
				JMenuItem removeAggregateItem = new JMenuItem(new RemoveAggregateAction());
				removeAggregateItem.setFont(removeAggregateItem.getFont().deriveFont(Font.BOLD));
				removeAggregateItem.setForeground(WebButton.NORMAL_FONT_COLOR);
				removeAggregateItem.addActionListener(event -> popupMenu.setVisible(false));
				popupMenu.add(removeAggregateItem);
			}
		}

		// optional create filter -----------
		if (groupingColumns != null && columnNumber >= groupingColumns.size()) {
			popupMenu.addSeparator();
			// With no index column, no index filter item is offered, but the aggregate filter
			// items below still can be.
			SelectedColumn indexColumn = pivotViewer.getIndexColumn();
			if (indexColumn != null) {
				if (pivotViewer.getIndexFilter() == null) {
					JMenuItem addFilterItem = new JMenuItem("Add filter for " + indexColumn.getAttributeName() + "...");
					popupMenu.add(addFilterItem);
					addFilterItem
							.addActionListener(event -> PivotPanel.createAddFilterDialog(indexColumn.getAttributeName(),
									pivotFilter -> pivotViewer.addIndexFilter(pivotFilter),
									pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
				} else {
					JMenuItem removeFilterItem = new JMenuItem("Delete filter for " + indexColumn.getAttributeName());
					popupMenu.add(removeFilterItem);
					removeFilterItem.addActionListener(event -> {
						pivotViewer.removeIndexFilter();
						popupMenu.setVisible(false);
					});
				}
			}

			AggregationAttribute aggregationAttribute = pivotTableModel.getAggregationAttribute(columnNumber);
			if (aggregationAttribute != null) {
				// Same toggle as for group-by columns: add when this aggregation has no filter,
				// otherwise delete.
				if (pivotViewer.getAggregationFilter(aggregationAttribute) == null) {

					JMenuItem addFilterItem = new JMenuItem("Add filter for " + aggregationAttribute.getName() + "...");
					popupMenu.add(addFilterItem);
					addFilterItem.addActionListener(event -> PivotPanel.createAddFilterDialog(
							aggregationAttribute.getName(),
							pivotFilter -> pivotViewer.addAggregateFilter(aggregationAttribute, pivotFilter),
							pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
				} else {
					JMenuItem removeFilterItem = new JMenuItem("Delete filter for " + aggregationAttribute.getName());
					popupMenu.add(removeFilterItem);
					removeFilterItem.addActionListener(event -> {
						// remove filter
						pivotViewer.removeAggregationFilter(aggregationAttribute);
						popupMenu.setVisible(false);
					});
				}
			}
		}

		// change function option ------------
		if (columnNumber > 0) {
			if (pivotTableModel != null) {
				// Column 0 never gets function items. Other columns get them only if the model is
				// set and maps the column to an aggregation attribute.
				AggregationAttribute aggregationAttribute = pivotTableModel.getAggregationAttribute(columnNumber);
				if (aggregationAttribute != null) {
					popupMenu.addSeparator();

					// The functions offered depend on the attribute's original value type, not on
					// the aggregated result.
					List<String> applicableFunctions = AggregationFunctionManager
							.getFunctionsForType(aggregationAttribute.getOriginalValueType());
					for (String function : applicableFunctions) {
						// One action per function, each holding its own function name for the
						// label and for changeAggregationFunction.
						class ChangeFunctionAction extends AbstractAction {

							private static final long serialVersionUID = -5483272543901817578L;

							ChangeFunctionAction() {
								super(function);
								putValue(AbstractAction.SHORT_DESCRIPTION,
										"Changes the aggregation function of this column to '" + function + "'.");
							}

							@Override
							public void actionPerformed(ActionEvent e) {
								pivotViewer.getPivotPanel().changeAggregationFunction(aggregationAttribute,
										function);
							}
						}
						JMenuItem changeFunctionItem = new JMenuItem(new ChangeFunctionAction());
						changeFunctionItem.setForeground(WebButton.NORMAL_FONT_COLOR);
						changeFunctionItem.addActionListener(event -> popupMenu.setVisible(false));
						// Enabled only when PivotPanel.isFunctionUnused returns true for this
						// function, the attribute name and the current aggregate columns.
						changeFunctionItem.setEnabled(PivotPanel.isFunctionUnused(function,
								aggregationAttribute.getName(), pivotViewer.getAggregateColumns()));
						popupMenu.add(changeFunctionItem);
					}
				}
			}
		}

		// sort options -----------
		popupMenu.addSeparator();

		class SortAscendingAction extends AbstractAction {

			private static final long serialVersionUID = -7475385510523557301L;

			SortAscendingAction() {
				super("Sort View (Ascending)");
				putValue(AbstractAction.SHORT_DESCRIPTION,
						"Sorts this table view in ascending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, 1);
			}
		}
		SortAscendingAction sortAscendingAction = new SortAscendingAction();
		JMenuItem sortAscendingItem = new JMenuItem(sortAscendingAction);
		sortAscendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortAscendingItem.addActionListener(event -> popupMenu.setVisible(false));
		// Sorting is disabled for models with more rows than the configured limit.
		sortAscendingItem.setEnabled(checkIfSortable());
		popupMenu.add(sortAscendingItem);

		class SortDescendingAction extends AbstractAction {

			private static final long serialVersionUID = 2487961246458007194L;

			SortDescendingAction() {
				super("Sort View (Descending)");
				putValue(AbstractAction.SHORT_DESCRIPTION,
						"Sorts this table view in descending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, -1);
			}
		}
		SortDescendingAction sortDescendingAction = new SortDescendingAction();
		JMenuItem sortDescendingItem = new JMenuItem(sortDescendingAction);
		sortDescendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortDescendingItem.addActionListener(event -> popupMenu.setVisible(false));
		sortDescendingItem.setEnabled(checkIfSortable());
		popupMenu.add(sortDescendingItem);

		class CancelSortingAction extends AbstractAction {

			private static final long serialVersionUID = -1045776747613184782L;

			CancelSortingAction() {
				super("Cancel Sorting");
				putValue(AbstractAction.SHORT_DESCRIPTION,
						"Cancels the sorting of this table view.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, 0);
			}
		}
		CancelSortingAction cancelSortingAction = new CancelSortingAction();
		JMenuItem cancelSortingItem = new JMenuItem(cancelSortingAction);
		cancelSortingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		cancelSortingItem.addActionListener(event -> popupMenu.setVisible(false));
		// Cancel is enabled only when sorting is allowed and a sort is active.
		cancelSortingItem.setEnabled(checkIfSortable() && getTableSorter().isSorting());
		popupMenu.add(cancelSortingItem);

		//---------------------
		// Show the popupMenu:
		//---------------------
		Component invoker = (Component) e.getSource();
		// The invoker is whatever component fired the event, so the menu opens at the click point
		// in that component's coordinates.
		popupMenu.show(invoker, e.getX(), e.getY());
	}

	/**
	 * Returns a boolean that shows if the table is sortable.
	 *
	 */
	private boolean checkIfSortable() {
		// Reads the limit from the parameter on every call, three times per menu. A missing or
		// non-integer value keeps 100000. Example: a parameter of "5000" with 6000 model rows
		// returns false.
		int maxSortableRows = MAX_SORTING_ROWS;

		String maxString = ParameterService.getParameterValue("solrevex.gui.max_sortable_rows");
		if (maxString != null) {
			try {
				maxSortableRows = Integer.parseInt(maxString);
			} catch (NumberFormatException e) {
			}
		}

		return getModel().getRowCount() <= maxSortableRows;
	}

	/**
	 * Repaint table with new column highlighting. (mouse moved)
	 *
	 */
	private void repaintCompleteTable() {
		// The header is a separate component, so it is repainted as well for hover changes to show
		// there.
		repaint();
		getTableHeader().repaint();
	}

	/**
	 * Returns a boolean that shows if the column is the column currently hovered over.
	 *
	 */
	private boolean isColumnHighlighted(final int column) {
		return column == columnHighlight;
	}

	/**
	 * Set the column that was highlighted last.
	 *
	 */
	private void setLastHighlightedColumn(final int column) {
		lastColoredHighlightedColumn = column;
	}

	/**
	 * Get the correct color for the currently rendered cell.
	 *
	 */
	Color getHighlightedColor(final int column, final Color color) {
		// Called for each cell while painting. Recording the column here is what the listeners
		// compare against to skip repaints. Example: hovering column 2 darkens its cells by 0.95
		// and sets the last colored column to 2, so further moves inside column 2 do not repaint.
		if (isColumnHighlighted(column)) {
			setLastHighlightedColumn(column);
			return SwingTools.darkenColor(color, .95f);
		}
		return color;
	}

}
