package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.columninfo.ColumnInfoDialog;
import com.solrevex.extension.modelsimulator.columninfo.TableColumnModelAttributeNameProvider;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ExtendedJTableSorterModel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.ParameterService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * An extension of the extendedJTable with a flat colored column header, column selection and an exampleSet
 * attribute based color.
 *
 */
public class SelectionDataTable extends ExtendedJTable {

	/** generated serialVersionUID */
	private static final long serialVersionUID = 2390906091863962423L;

	/** The maximal text length shown in a cell. */
	private static final int MAXIMAL_CONTENT_LENGTH = 200;

	/**
	 * Default row limit for sorting, used when the GUI parameter is absent or not a number.
	 */
	private static final int MAX_SORTING_ROWS = 100000;

	/** The preferred width in pixels every column gets initially. */
	public static final int MIN_COLUMN_WIDTH = 110;

	/* whether this can be considered a drag (i.e. > this number of pixels) */
	private static final int MAX_DISTANCE_BEFORE_CONSIDERED_DRAGGING = 3;

	/**
	 * This listener automatically sets the highlighted column based on the location of the mouse
	 *
	 */
	private class HighlightMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
			columnHighlight = columnAtPoint(e.getPoint());
			// lastColoredHighlightedColumn is set while painting (getHighlightedColor), so this
			// repaints only when the hovered column differs from the one last drawn highlighted,
			// not on every mouse move.
			if (columnHighlight != lastColoredHighlightedColumn) {
				repaintCompleteTable();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Dragging drops the highlight without repainting; the old highlight stays visible
			// until the next repaint.
			columnHighlight = -1;
		}

	}

	/**
	 * Sets the highlighted column when the mouse enters the table and resets it to -1 when the mouse exits the table
	 *
	 */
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
			// -2 matches no column index and also differs from the -1 that columnAtPoint returns
			// outside all columns, so the next enter or move always repaints once.
			lastColoredHighlightedColumn = -2;
			repaintCompleteTable();
		}

	}

	/**
	 * This listener remembers where a drag started, so that a release after dragging does not change the selection
	 *
	 */
	private class DragListener extends MouseMotionAdapter {

		@Override
		public void mouseDragged(MouseEvent e) {
			// Only the first drag event is kept so the distance is measured from where the drag
			// began; a plain move resets it.
			if (dragStart == null) {
				dragStart = e;
			}

		}

		@Override
		public void mouseMoved(MouseEvent e) {
			dragStart = null;
		}

	}

	private ExampleSet exampleSet;
	private PreparationStatistics statistics;
	private int[] dateColumns;

	private boolean columnHighlightingEnabled = true;
	/**
	 * View index of the hovered column, or -1 for none.
	 */
	private int columnHighlight = -1;
	private int lastColoredHighlightedColumn = -1;

	private List<SelectedColumn> selectedColumns = new LinkedList<>();

	private List<ColumnSelectionListener> columnSelectionListeners = new LinkedList<>();

	private MouseEvent dragStart;

	private boolean columnSelectionEnabled = true;

	private boolean multiColumnSelection = false;

	/**
	 * Anchor for shift ranges and the end of the last shift range, both view column indices; -1
	 * means none.
	 */
	private int lastSelectedColumn = -1;
	private int lastShiftSelectedColumn = -1;

	private boolean showQualityBars = true;

	private boolean showDistributions = true;


	private boolean showColumnAnnotations = false;
	private Map<String, ColumnAnnotation> columnAnnotations = new HashMap<>();

	public SelectionDataTable(Color tableHeaderBackground) {
		super(null, true, false);

		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		setRowHighlighting(false);
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setShowPopupMenu(false);
		setRowHeight(32);

		// remove default 'MouseHandler' added to the table header by JTable
		MouseListener[] mouseListeners = getTableHeader().getMouseListeners();
		// Listeners are matched by class-name substring; dropping them leaves header clicks to
		// this table's own mousePressed and mouseReleased.
		for (MouseListener listener : mouseListeners)
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		// The table itself listens on the header, so header clicks reach the mouse handlers below.
		getTableHeader().addMouseListener(SelectionDataTable.this);

		getTableHeader().setDefaultRenderer(new DataTableHeaderRenderer(this, tableHeaderBackground));

		HighlightMotionListener highlightMotionListener = new HighlightMotionListener();
		HighlightListener highlightListener = new HighlightListener();

		addMouseMotionListener(highlightMotionListener);
		addMouseListener(highlightListener);

		getTableHeader().addMouseMotionListener(highlightMotionListener);
		getTableHeader().addMouseListener(highlightListener);

		DragListener dragListener = new DragListener();

		addMouseMotionListener(dragListener);
		getTableHeader().addMouseMotionListener(dragListener);
	}

	/**
	 * Sets the {@link ExampleSet} that is to be displayed.
	 *
	 * @param exampleSet
	 * 		the {@link ExampleSet} to visualize
	 * @param statistics
	 * 		the statistics of the data, may be {@code null}
	 */
	public void setExampleSet(ExampleSet exampleSet, PreparationStatistics statistics) {
		this.exampleSet = exampleSet;
		this.statistics = statistics;

		SimpleExampleSetTableModel dvTableModel = new SimpleExampleSetTableModel(exampleSet);
		setModel(dvTableModel);

		// precalculate date columns: 0 = date, 1 = time, 2 = date time, -1 = no date
		this.dateColumns = new int[exampleSet.getAttributes().allSize()];
		int index = 0;
		for (Attribute attribute : exampleSet.getAttributes()) {
			// DATE and TIME are tested before DATE_TIME so each gets its own code rather than the
			// broader one.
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

		// Here column is a view index. The attribute lookup converts it to the model index, but
		// the highlight check keeps the view index because columnHighlight comes from
		// columnAtPoint.
		setCellColorProvider((row, column) -> {
			int col = convertColumnIndexToModel(column);
			Attribute colAttribute = dvTableModel.getColumnAttribute(col);
			if (colAttribute != null) {
				if (checkIfSelected(colAttribute.getName())) {
					return getHighlightedColor(column, ChartTools.HIGHLIGHT_LIGHT_COLOR);
				} else {
					return getHighlightedColor(column, Colors.WHITE);
				}
			}
			return getHighlightedColor(column, Colors.WHITE);
		});

		setGridColor(Colors.TABLE_CELL_BORDER);

		setCutOnLineBreak(true);
		setMaximalTextLength(MAXIMAL_CONTENT_LENGTH);

		// remove default 'MouseHandler' added to the table header by JTable
		MouseListener[] mouseListeners = getTableHeader().getMouseListeners();
		for (MouseListener listener : mouseListeners)
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}

		// Make sure the columns have a minimal size
		for (int i = 0; i < getColumnNumber(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(MIN_COLUMN_WIDTH);
		}

		// Drops any selection made for the previous example set.
		clearSelection();
		revalidate();
	}

	public ExampleSet getExampleSet() {
		return this.exampleSet;
	}

	public Map<String, Integer> getColumnWidths() {
		Map<String, Integer> result = new HashMap<>();
		for (int i = 0; i < getColumnNumber(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			// Header values are the attribute names; the cast assumes they are Strings.
			String name = (String) column.getHeaderValue();
			int width = column.getWidth();
			result.put(name, width);
		}
		return result;
	}

	public void setColumnWidths(Map<String, Integer> widths) {
		if (widths == null) {
			return;
		}
		for (Map.Entry<String, Integer> widthEntry : widths.entrySet()) {
			try {
				// JTable.getColumn throws IllegalArgumentException for an unknown identifier, so
				// widths for absent columns are skipped. Only the preferred width is set.
				TableColumn column = getColumn(widthEntry.getKey());
				column.setPreferredWidth(widthEntry.getValue());
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}
	}

	public void setColumnSelectionEnabled(boolean enabled) {
		this.columnSelectionEnabled = enabled;
	}

	public void setMultiColumnSelection(boolean multiColumnSelection) {
		this.multiColumnSelection = multiColumnSelection;
	}

	public void setShowQualityBars(boolean showQualityBars) {
		this.showQualityBars = showQualityBars;
		repaintCompleteTable();
	}

	boolean isShowQualityBars() {
		return showQualityBars;
	}

	public void setShowDistributions(boolean showDistributions) {
		this.showDistributions = showDistributions;
		repaintCompleteTable();
	}

	boolean isShowDistributions() {
		return showDistributions;
	}

	public void setShowColumnAnnotations(boolean showColumnAnnotations) {
		this.showColumnAnnotations = showColumnAnnotations;
		repaintCompleteTable();
	}

	boolean isShowColumnAnnotations() {
		return showColumnAnnotations;
	}

	ColumnAnnotation getColumnAnnotation(Attribute attribute) {
		return getColumnAnnotation(attribute.getName());
	}

	ColumnAnnotation getColumnAnnotation(String columnName) {
		return this.columnAnnotations.get(columnName);
	}

	public void addColumnAnnotation(String attributeName, ColumnAnnotation annotation) {
		this.columnAnnotations.put(attributeName, annotation);
		repaintCompleteTable();
	}

	public void addColumnAnnotation(Attribute attribute, ColumnAnnotation annotation) {
		addColumnAnnotation(attribute.getName(), annotation);
	}

	public void removeColumnAnnotation(Attribute attribute) {
		removeColumnAnnotation(attribute.getName());
	}

	public void removeColumnAnnotation(String columnName) {
		this.columnAnnotations.remove(columnName);
		repaintCompleteTable();
	}

	public void clearColumnAnnotations() {
		this.columnAnnotations.clear();
		repaintCompleteTable();
	}

	/**
	 * Sets if column highlighting is enabled
	 *
	 * @param enabled
	 * 		the boolean flag to set the highlighting state
	 */
	public void setColumnHighlightingEnabled(boolean enabled) {
		this.columnHighlightingEnabled = enabled;
	}

	boolean isColumnHighlightingEnabled() {
		return this.columnHighlightingEnabled;
	}

	@Override
	public ExtendedJTableSorterModel getTableSorter() {
		return super.getTableSorter();
	}

	/**
	 * Returns the precalculated date format of the given column.
	 *
	 * @param row
	 * 		the row
	 * @param column
	 * 		the column
	 * @return the date format
	 */
	public int getDateFormat(int row, int column) {
		// The row is unused; the code comes from the per-column array filled in setExampleSet.
		return dateColumns[column];
	}

	/**
	 * Adds a new {@link ColumnSelectionListener}
	 *
	 * @param listener
	 * 		the {@link ColumnSelectionListener} to notify about changes in the column selection
	 */
	public void addColumnSelectionListener(ColumnSelectionListener listener) {
		columnSelectionListeners.add(listener);
	}

	/**
	 * Informs all subscribed {@link ColumnSelectionListener} about the new selection.
	 */
	void notifyColumnSelectionListeners() {
		for (ColumnSelectionListener listener : columnSelectionListeners) {
			listener.columnSelectionChanged(selectedColumns);
		}
	}

	/**
	 * @return a list of the columns that are currently selected.
	 */
	public List<SelectedColumn> getCurrentSelection() {
		// Returns the live list, not a copy; listeners receive the same list in
		// notifyColumnSelectionListeners.
		return selectedColumns;
	}

	/**
	 * @param newSelection
	 * 		the new selection of columns
	 */
	public void setCurrentSelection(List<SelectedColumn> newSelection) {
		// Repaints but does not notify the column selection listeners.
		selectedColumns.clear();
		selectedColumns.addAll(newSelection);
		repaintCompleteTable();
	}

	@Override
	public void clearSelection() {
		if (selectedColumns != null) {
			selectedColumns.clear();
			repaintCompleteTable();
		}
		lastSelectedColumn = -1;
		lastShiftSelectedColumn = 1;
	}

	/**
	 * Removes a column from the current selection
	 *
	 * @param attributeName
	 * 		the attribute name to remove from the selection
	 */
	private void removeFromSelection(String attributeName) {
		// Removes only the first entry with this name.
		Iterator<SelectedColumn> selectionIterator = selectedColumns.iterator();
		while (selectionIterator.hasNext()) {
			SelectedColumn selectedColumn = selectionIterator.next();
			if (selectedColumn.getAttributeName().equals(attributeName)) {
				selectionIterator.remove();
				return;
			}
		}
	}

	/**
	 * Adds a column to the current selection.
	 *
	 * @param attribute
	 * 		the attribute to add to the selection
	 */
	public void addToSelection(Attribute attribute) {
		// Adds without checking for an existing entry of the same name.
		selectedColumns.add(new SelectedColumn(attribute.getName(), attribute.getValueType()));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Clear any drag left over from an earlier gesture so it cannot suppress this click's
		// selection.
		dragStart = null;
		Point p = e.getPoint();
		int c = columnAtPoint(p);
		if (c < 0 || c >= this.getColumnCount()) {
			return;
		}
		TableColumn column = columnModel.getColumn(c);
		// The header value is expected to be the attribute name; columns whose header names no
		// attribute are ignored.
		String attributeName = (String) column.getHeaderValue();
		Attribute selectedAttribute = exampleSet.getAttributes().get(attributeName);
		if (selectedAttribute == null) {
			// the column has no matching attribute
			return;
		}

		// isPopupTrigger is set on press on some platforms and on release on others, so both
		// handlers check for the popup.
		potentiallyShowPopup(e, selectedAttribute, attributeName, c);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		dragStart = null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Point p = e.getPoint();
		int c = columnAtPoint(p);

		boolean releaseAfterDrag = false;
		if (dragStart != null) {
			// Euclidean distance from the first drag event. For dx 3 and dy 4 the distance is 5,
			// which is above 3, so the release counts as a drag. Only the single-selection branch
			// below checks this; the modifier branches ignore it.
			double distance = Math.sqrt((dragStart.getX() - p.getX()) * (dragStart.getX() - p.getX())
					+ (dragStart.getY() - p.getY()) * (dragStart.getY() - p.getY()));
			if (distance > MAX_DISTANCE_BEFORE_CONSIDERED_DRAGGING) {
				releaseAfterDrag = true;
			}
		}
		dragStart = null;
		if (c < 0 || c >= this.getColumnCount()) {
			return;
		}

		TableColumn column = columnModel.getColumn(c);
		String attributeName = (String) column.getHeaderValue();
		Attribute selectedAttribute = exampleSet.getAttributes().get(attributeName);
		if (selectedAttribute == null) {
			// the column has no matching attribute
			return;
		}

		boolean wasPopup = potentiallyShowPopup(e, selectedAttribute, attributeName, c);
		if (wasPopup) {
			// nothing more to do
			return;
		}

		if (columnSelectionEnabled && multiColumnSelection) {
			// Adjust selection based on modifiers and current selection

			if (e.isControlDown()) {
				// Adjust the selection -> add or remove single column from the selection.
				if (checkIfSelected(attributeName)) {
					removeFromSelection(attributeName);
				} else {
					addToSelection(selectedAttribute);
				}
				notifyColumnSelectionListeners();
				repaintCompleteTable();
				lastSelectedColumn = c;
				lastShiftSelectedColumn = -1;
				return;
			}

			// Replaces the selection with every attribute of exactly the same value type (==
			// rather than isA). Clearing both anchors means a later shift-click falls through to
			// single selection.
			if (e.isAltDown()) {
				selectedColumns.clear();

				// iterator over all attributes and select all of this type
				Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
				while (attributeIterator.hasNext()) {
					Attribute attribute = attributeIterator.next();
					if (attribute.getValueType() == selectedAttribute.getValueType()) {
						addToSelection(attribute);
					}
				}

				notifyColumnSelectionListeners();
				repaintCompleteTable();
				lastSelectedColumn = -1;
				lastShiftSelectedColumn = -1;
				return;
			}

			// Range selection from the anchor lastSelectedColumn. The previous range is removed
			// first so the range can shrink. For example, with anchor 2, shift-clicking 6 selects
			// 2 to 6; shift-clicking 4 next removes 2 to 6 and adds 2 to 4. The anchor itself
			// stays unchanged.
			if (e.isShiftDown() && lastSelectedColumn >= 0 && lastSelectedColumn < this.getColumnCount()) {
				// remove previous range selection
				if (lastShiftSelectedColumn >= 0) {
					int prevMin = Math.min(lastShiftSelectedColumn, lastSelectedColumn);
					int prevMax = Math.max(lastShiftSelectedColumn, lastSelectedColumn);
					for (int i = prevMin; i <= prevMax; i++) {
						TableColumn shiftColumn = getColumnModel().getColumn(i);
						String shiftName = (String) shiftColumn.getHeaderValue();
						removeFromSelection(shiftName);
					}
				}

				// add new range selection
				int min = Math.min(lastSelectedColumn, c);
				int max = Math.max(lastSelectedColumn, c);
				for (int i = min; i <= max; i++) {
					TableColumn shiftColumn = getColumnModel().getColumn(i);
					String shiftName = (String) shiftColumn.getHeaderValue();
					Attribute shiftAttribute = exampleSet.getAttributes().get(shiftName);
					if (shiftAttribute != null) {
						addToSelection(shiftAttribute);
					}
				}

				notifyColumnSelectionListeners();
				repaintCompleteTable();
				lastShiftSelectedColumn = c;
				return;
			}
		}

		// Reached when multi-selection is off, or when no modifier branch applied, e.g. shift with
		// no valid anchor.
		if (columnSelectionEnabled && !releaseAfterDrag) {
			// single selection by default, unless the release ends a drag
			selectedColumns.clear();
			addToSelection(selectedAttribute);
			notifyColumnSelectionListeners();
			repaintCompleteTable();
			lastSelectedColumn = c;
			lastShiftSelectedColumn = -1;
		}

	}

	protected boolean potentiallyShowPopup(MouseEvent e, Attribute selectedAttribute, String attributeName, int c) {
		if (e.isPopupTrigger() && !e.isConsumed()) {
			// With multi-selection an existing selection is kept so the menu acts on all of it;
			// only an empty selection gets the clicked column.
			if (multiColumnSelection) {
				if (selectedColumns.size() == 0) {
					addToSelection(selectedAttribute);
					notifyColumnSelectionListeners();
					repaintCompleteTable();
				}
			} else {
				selectedColumns.clear();
				addToSelection(selectedAttribute);
				notifyColumnSelectionListeners();
				repaintCompleteTable();
			}

			// The menu opens only if the clicked column ended up selected. Right-clicking an
			// unselected column while others are selected shows nothing, yet still returns true
			// and so skips the selection handling.
			if (checkIfSelected(attributeName)) {
				createPopupMenuForSelection(e, exampleSet, statistics, columnModel, c);
				e.consume();
			}
			return true;
		}
		return false;
	}

	PreparationStatistics getStatistics() {
		return statistics;
	}

	void sortTable(int column, int status) {
		if (column != -1) {
			// Cache the current selection.
			List<SelectedColumn> selectionCopy = new ArrayList<>(selectedColumns);
			// Cancelling first leaves the chosen column as the only sort key.
			getTableSorter().cancelSorting();
			getTableSorter().setSortingStatus(column, status);

			// Restore the selection
			selectedColumns.clear();
			selectedColumns.addAll(selectionCopy);
		}
	}

	/**
	 * Creates a popup menu providing a details dialog (if statistics are available) and sorting options.
	 *
	 * @param e
	 * 		the mouse event that triggered the popup
	 * @param exampleSet
	 * 		the displayed data
	 * @param statistics
	 * 		the statistics of the data, may be {@code null}
	 * @param tableColumnModel
	 * 		the column model
	 * @param columnNumber
	 * 		the column the popup was opened for
	 */
	protected void createPopupMenuForSelection(final MouseEvent e, final ExampleSet exampleSet,
			final PreparationStatistics statistics, final TableColumnModel tableColumnModel, final int columnNumber) {

		final JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);

		if (statistics != null) {
			class ShowInfoAction extends AbstractAction {

				private static final long serialVersionUID = -7475385510523557301L;

				ShowInfoAction() {
					super("Show Details...");
					putValue(SHORT_DESCRIPTION,
							"Shows a dialog with charts for the data distribution and additional details.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					ColumnInfoDialog infoDialog = new ColumnInfoDialog(PluginInitModelSimulator.getMainApplicationFrame(),
							statistics, new TableColumnModelAttributeNameProvider(SelectionDataTable.this.columnModel),
							columnNumber);
					infoDialog.setVisible(true);
				}
			}
			ShowInfoAction showInfoAction = new ShowInfoAction();
			JMenuItem showInfoItem = new JMenuItem(showInfoAction);
			showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
			showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
			// Details need exactly one selected column; the sort items additionally require the
			// row count check.
			showInfoItem.setEnabled(selectedColumns.size() == 1);
			popupMenu.add(showInfoItem);

			popupMenu.addSeparator();
		}

		class SortAscendingAction extends AbstractAction {

			private static final long serialVersionUID = -7475385510523557301L;

			SortAscendingAction() {
				super("Sort View (Ascending)");
				putValue(SHORT_DESCRIPTION,
						"Sorts this table view in ascending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, ExtendedJTableSorterModel.ASCENDING);
			}
		}
		SortAscendingAction sortAscendingAction = new SortAscendingAction();
		JMenuItem sortAscendingItem = new JMenuItem(sortAscendingAction);
		sortAscendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortAscendingItem.addActionListener(e1 -> popupMenu.setVisible(false));
		sortAscendingItem.setEnabled(selectedColumns.size() == 1 && checkIfSortable());
		popupMenu.add(sortAscendingItem);

		class SortDescendingAction extends AbstractAction {

			private static final long serialVersionUID = 2487961246458007194L;

			SortDescendingAction() {
				super("Sort View (Descending)");
				putValue(SHORT_DESCRIPTION,
						"Sorts this table view in descending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, ExtendedJTableSorterModel.DESCENDING);
			}
		}
		SortDescendingAction sortDescendingAction = new SortDescendingAction();
		JMenuItem sortDescendingItem = new JMenuItem(sortDescendingAction);
		sortDescendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortDescendingItem.addActionListener(e1 -> popupMenu.setVisible(false));
		sortDescendingItem.setEnabled(selectedColumns.size() == 1 && checkIfSortable());
		popupMenu.add(sortDescendingItem);

		class CancelSortingAction extends AbstractAction {

			private static final long serialVersionUID = -1045776747613184782L;

			CancelSortingAction() {
				super("Cancel Sorting");
				putValue(SHORT_DESCRIPTION,
						"Cancels the sorting of this table view.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, ExtendedJTableSorterModel.NOT_SORTED);
			}
		}
		CancelSortingAction cancelSortingAction = new CancelSortingAction();
		JMenuItem cancelSortingItem = new JMenuItem(cancelSortingAction);
		cancelSortingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		cancelSortingItem.addActionListener(e1 -> popupMenu.setVisible(false));
		// Only enabled while a sort is active.
		cancelSortingItem.setEnabled(checkIfSortable() && getTableSorter().isSorting());
		popupMenu.add(cancelSortingItem);

		Component invoker = (Component) e.getSource();
		popupMenu.show(invoker, e.getX(), e.getY());
	}

	/**
	 * Returns true if the {@link SelectionDataTable} is currently sortable. The row count must not exceed the
	 * configured maximum of sortable rows.
	 *
	 * @return true if the table can be sorted
	 */
	boolean checkIfSortable() {
		int maxSortableRows = MAX_SORTING_ROWS;
		// Read on every call. A missing or unparsable value falls back to MAX_SORTING_ROWS.
		String maxString = ParameterService.getParameterValue("solrevex.gui.max_sortable_rows");
		if (maxString != null) {
			try {
				maxSortableRows = Integer.parseInt(maxString);
			} catch (NumberFormatException e) {
				// will use default value
			}
		}
		return getModel().getRowCount() <= maxSortableRows;
	}

	/**
	 * Get the color for this column and darken it if the column is highlighted.
	 *
	 * @param column the column
	 * @param color  the original color
	 * @return the darkened color
	 */
	 Color getHighlightedColor(int column, Color color) {
		if (columnHighlightingEnabled && isColumnHighlighted(column)) {
			setLastHighlightedColumn(column);
			// Records the column as the last one painted highlighted, a side effect the mouse
			// listeners compare against.
			return SwingTools.darkenColor(color, 0.95f);
		} else {
			return color;
		}
	}

	/**
	 * Darken the given color.
	 *
	 * @param color  the original color
	 * @return the darkened color
	 */
	public static Color getHighlightedColor(Color color) {
		return SwingTools.darkenColor(color, 0.95f);
	}

	/**
	 * Checks if the given {@link Attribute} is present in the selectedColumn list.
	 *
	 * @param attributeName
	 *            the attribute to check for
	 * @return true if the {@link Attribute} is in the current selection
	 */
	boolean checkIfSelected(String attributeName) {
		for (SelectedColumn selectedColumn : selectedColumns) {
			if (selectedColumn.getAttributeName().equals(attributeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Repaints the complete column headers and cells of the table.
	 */
	 void repaintCompleteTable() {
		// The header is revalidated too, since its renderer also reflects selection and
		// highlighting.
		revalidate();
		repaint();

		getTableHeader().revalidate();
		getTableHeader().repaint();
	}

	/**
	 * Check if the column should be highlighted.
	 *
	 * @param column the column
	 * @return true if the column should get the highlighting color
	 */
	 boolean isColumnHighlighted(int column) {
		return column == columnHighlight;
	}

	private void setLastHighlightedColumn(int column) {
		lastColoredHighlightedColumn = column;
	}
}
