/*
 * Shows a merged example set as a read-only table whose cell colours show where each row or column
 * came from. In APPEND mode, rows from the first data set and rows from the second get different
 * colours. In JOIN mode, columns are coloured as join keys, first-set attributes or others. The
 * mouse listeners track the hovered column in columnHighlight, and getHighlightedColor darkens
 * that column when the cell colour provider asks for a colour. Header clicks are rerouted to a
 * popup that sorts the view by the clicked column. The popup only appears while the row count is
 * within a configurable limit.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.dataviewer.SimpleExampleSetTableModel;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class MergeTable extends ExtendedJTable {

	private static final long serialVersionUID = -9137744987436526929L;

	/**
	 * Cell text is cut at line breaks and limited to this many characters.
	 */
	private static final int MAXIMAL_CONTENT_LENGTH = 200;
	/**
	 * The sorting row limit used when the "solrevex.gui.max_sortable_rows" parameter is missing or
	 * not an integer.
	 */
	private static final int MAX_SORTING_ROWS = 100000;

	/**
	 * It repaints only when the hovered column differs from the one last painted darkened, which
	 * avoids a repaint on every pixel of movement inside one column.
	 */
	private class HighlightMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
            columnHighlight = MergeTable.this.columnAtPoint(e.getPoint());
            if (columnHighlight != lastColoredHighlightedColumn) {
                repaintCompleteTable();
            }
		}

        @Override
        public void mouseDragged(MouseEvent e) {
        	// A drag clears the highlight without repainting. The next move or enter repaints it.
        	columnHighlight = -1;
        }
	}

	private class HighlightListener extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent e) {
			columnHighlight = MergeTable.this.columnAtPoint(e.getPoint());
            if (columnHighlight != lastColoredHighlightedColumn) {
                repaintCompleteTable();
            }
		}

		@Override
		public void mouseExited(MouseEvent e) {
			columnHighlight = -1;
			// -2 matches no column index and also differs from columnHighlight's -1. So the next
			// enter or move always repaints once, even outside any column.
			lastColoredHighlightedColumn = -2;
			repaintCompleteTable();
		}

	}

	/**
	 * columnHighlight is the column under the mouse, or -1 for none. lastColoredHighlightedColumn
	 * is the column getHighlightedColor last darkened.
	 */
	private int columnHighlight = -1;
	private int lastColoredHighlightedColumn = -1;

	private MergeTableHeaderRenderer tableHeaderRenderer;
	private ExampleSet exampleSet;
	/**
	 * One code per attribute: 0 for date, 1 for time, 2 for date-time and -1 otherwise.
	 * getDateFormat reads it by column index.
	 */
	private int[] dateColumns;

	MergeTable() {
		super(null, true, false);

		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setRowHighlighting(false);
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setShowPopupMenu(false);
		setRowHeight(32);

		// Removes header listeners whose class name contains "MouseHandler" and registers this
		// table instead. Header clicks then reach mouseReleased and its sort popup.
		for (MouseListener mouseListener : getTableHeader().getMouseListeners()) {
			if (mouseListener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(mouseListener);
			}
		}
		getTableHeader().addMouseListener(this);
		tableHeaderRenderer = new MergeTableHeaderRenderer(this);
		getTableHeader().setDefaultRenderer(tableHeaderRenderer);

		setBorder(null);

		HighlightMotionListener highlightMotionListener = new HighlightMotionListener();
		HighlightListener highlightListener = new HighlightListener();
		addMouseMotionListener(highlightMotionListener);
		addMouseListener(highlightListener);
		getTableHeader().addMouseMotionListener(highlightMotionListener);
		getTableHeader().addMouseListener(highlightListener);
	}

	ExampleSet getExampleSet() {
		return exampleSet;
	}

	/**
	 * firstDataSetSize is used only in APPEND mode. joinKeys and firstAttributes are used only in
	 * JOIN mode, where the colour provider calls contains() on them, so they must be non-null
	 * then.
	 */
	void setExampleSet(ExampleSet exampleSet, MergeViewer.MergeMode mergeMode, int firstDataSetSize, Set<String> joinKeys, Set<String> firstAttributes) {
		this.exampleSet = exampleSet;
		if (MergeViewer.MergeMode.JOIN.equals(mergeMode)) {
			tableHeaderRenderer.setJoinAttributeSets(joinKeys, firstAttributes);
		} else {
			tableHeaderRenderer.setJoinAttributeSets(null, null);
		}
		SimpleExampleSetTableModel dvTableModel = new SimpleExampleSetTableModel(exampleSet);

		setModel(dvTableModel);
		dateColumns = new int[exampleSet.getAttributes().allSize()];
		int index = 0;
		for (Attribute attribute : exampleSet.getAttributes()) {
			// The tests run in order and the first match wins.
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

		// cell color provider
		setCellColorProvider((row, column) -> {
			if (MergeViewer.MergeMode.APPEND.equals(mergeMode)) {
				int realRow = row;
				if (getTableSorter() != null) {
					// Converts the view row to the model row, so the colour follows the row after
					// sorting. For example, with firstDataSetSize 3, a view row 0 that maps to
					// model row 5 gets the second colour.
					realRow = getTableSorter().modelIndex(row);
				}
				if (realRow < firstDataSetSize) {
					return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE1_COLOR_LIGHT);
				} else {
					return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE2_COLOR_LIGHT);
				}
			} else if (MergeViewer.MergeMode.JOIN.equals(mergeMode)) {
				String columnHeaderName = getColumnName(column);
				if (joinKeys.contains(columnHeaderName)) {
					return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE3_COLOR_LIGHT);
				} else if (firstAttributes.contains(columnHeaderName)) {
					return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE1_COLOR_LIGHT);
				} else {
					return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE2_COLOR_LIGHT);
				}
			} else {
				return getHighlightedColor(column, Color.WHITE);
			}
		});
		setGridColor(Colors.TABLE_CELL_BORDER);
		setCutOnLineBreak(true);
		setMaximalTextLength(MAXIMAL_CONTENT_LENGTH);

		// Repeated after setModel, so any such handler on the header now is removed as well.
		for (MouseListener mouseListener : getTableHeader().getMouseListeners()) {
			if (mouseListener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(mouseListener);
			}
		}
		// Every column starts at a preferred width of 110. A caller can then override these with
		// setColumnWidths.
		for (int i = 0; i < getColumnNumber(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(110);
		}

		revalidate();
	}

	@Override
	public ExtendedJTableSorterModel getTableSorter() {
		return super.getTableSorter();
	}

	/**
	 * The row is ignored, because the format depends only on the column's attribute type.
	 */
	public int getDateFormat(int row, int column) {
		return dateColumns[column];
	}

	
	/**
	 * Keys the map by header text. If two columns share a name, the later column's width replaces
	 * the earlier one.
	 */
	Map<String, Integer> getColumnWidths() {
		Map<String, Integer> result = new HashMap<>();
		 for (int i = 0; i < getColumnNumber(); i++) {
			 TableColumn column = getColumnModel().getColumn(i);
			 String name = (String)column.getHeaderValue();
			 int width = column.getWidth();
			 result.put(name, width);
		 }
		return result; 
	}
	
	/**
	 * A null map is ignored. Names that match no column make getColumn throw
	 * IllegalArgumentException, which is caught so the remaining entries still apply.
	 */
	void setColumnWidths(Map<String, Integer> widths) {
		if (widths == null) {
			return;
		}
		for (Map.Entry<String, Integer> w: widths.entrySet()) {
			try {
				TableColumn column = getColumn(w.getKey());
				column.setPreferredWidth(w.getValue());
			} catch (IllegalArgumentException iae) {
				// columns from the map that are not present in this table are ignored
			}
		}
	}
	
	/**
	 * Press and click are swallowed, so the header acts only on release, in mouseReleased.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		return;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		return;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Point p = e.getPoint();

		// get the column of the press action
		int c = columnAtPoint(p);
		// Releases outside any column, where columnAtPoint gives -1, open no popup.
		if (c < 0 || c >= getColumnCount()) {
			return;
		}

		// else get the popup menu for sorting
		createPopupMenuForColumn(e, c);
		e.consume();
		return;

	}

	/**
	 * Column -1 is ignored. Status 1 sorts ascending, -1 sorts descending and 0 cancels. The
	 * sorter is reset first, before the new status is applied.
	 */
	private void sortTable(int column, int status) {
		if (column != -1) {
			getTableSorter().cancelSorting();
			getTableSorter().setSortingStatus(column, status);
		}
	}

	/**
	 * Shows nothing when the table has too many rows to sort. Each action captures columnNumber,
	 * and each item also hides the popup when chosen.
	 */
	private void createPopupMenuForColumn(final MouseEvent e, final int columnNumber) {
		if (!checkIfSortable()) {
			return;
		}

		// create Popup Menu
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);

		// Sort Ascending
		class SortAscendingAction extends AbstractAction {

			private static final long serialVersionUID = -7475385510523557301L;

			SortAscendingAction() {
				super("Sort View (Ascending)");
				putValue(SHORT_DESCRIPTION, "Sorts this table view in ascending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, 1);
			}

		}
		SortAscendingAction sortAscendingAction = new SortAscendingAction();
		JMenuItem sortAscendingItem = new JMenuItem(sortAscendingAction);
		sortAscendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);

		sortAscendingItem.addActionListener((e1) -> popupMenu.setVisible(false));
		sortAscendingItem.setEnabled(checkIfSortable());
		popupMenu.add(sortAscendingItem);

		// Sort Descending
		class SortDescendingAction extends AbstractAction {

			private static final long serialVersionUID = 2487961246458007194L;

			SortDescendingAction() {
				super("Sort View (Descending)");
				putValue(SHORT_DESCRIPTION, "Sorts this table view in descending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, -1);
			}

		}

		SortDescendingAction sortDescendingAction = new SortDescendingAction();
		JMenuItem sortDescendingItem = new JMenuItem(sortDescendingAction);
		sortDescendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortDescendingItem.addActionListener((e1) -> popupMenu.setVisible(false));
		sortDescendingItem.setEnabled(checkIfSortable());
		popupMenu.add(sortDescendingItem);

		// Cancel sorting
		class CancelSortingAction extends AbstractAction {

			private static final long serialVersionUID = -1045776747613184782L;

			CancelSortingAction() {
				super("Cancel Sorting");
				putValue(SHORT_DESCRIPTION, "Cancels the sorting of this table view.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				sortTable(columnNumber, 0);
			}

		}

		CancelSortingAction cancelSortingAction = new CancelSortingAction();
		JMenuItem cancelSortingItem = new JMenuItem(cancelSortingAction);
		cancelSortingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		cancelSortingItem.addActionListener((e1) -> popupMenu.setVisible(false));
		// Cancel Sorting is enabled only while the sorter is actually sorting.
		cancelSortingItem.setEnabled(checkIfSortable() && getTableSorter().isSorting());
		popupMenu.add(cancelSortingItem);

		// show!
		Component invoker = (Component) e.getSource();
		popupMenu.show(invoker, e.getX(), e.getY());
	}

	/**
	 * Reads the parameter on every call, so a change takes effect at the next popup. For example,
	 * with no parameter set and 150000 rows, 150000 > 100000 and the table is not sortable.
	 */
	private boolean checkIfSortable() {
		int maxSortableRows = MAX_SORTING_ROWS;
		String maxString = ParameterService.getParameterValue("solrevex.gui.max_sortable_rows");
		if (maxString != null) {
			try {
				maxSortableRows = Integer.parseInt(maxString);
			} catch (NumberFormatException e) {
				// ignore
			}

		}
		return getModel().getRowCount() <= maxSortableRows;
	}

	private void repaintCompleteTable() {
		repaint();
		getTableHeader().repaint();
	}

	private boolean isColumnHighlighted(int column) {
		return column == columnHighlight;
	}

	private void setLastHighlightedColumn(int column) {
		lastColoredHighlightedColumn = column;
	}
	/**
	 * Returns the colour darkened by factor 0.95 when the column is hovered, and records that
	 * column so the listeners can skip repaints until the hover moves.
	 */
	Color getHighlightedColor(int column, Color color) {
		if (isColumnHighlighted(column)) {
			setLastHighlightedColumn(column);
			return SwingTools.darkenColor(color, 0.95f);
		} else {
			return color;
		}
	}
}
