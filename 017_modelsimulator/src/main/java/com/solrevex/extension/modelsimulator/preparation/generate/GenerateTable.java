/*
 * Shows the preview result of a generation as a read-only table of an ExampleSet, with no
 * selection, 32-pixel rows, 110-pixel preferred column widths and cell text cut to 200 characters.
 * Cell backgrounds mark the generated column and the columns it uses, and every cell is darkened
 * slightly while the mouse hovers over its column. Two listener classes, registered on both the
 * body and the header, keep the hovered index; painting records which column was last drawn
 * highlighted so the listeners can skip needless repaints. Releasing the mouse over a header
 * column opens a popup with ascending, descending and cancel sorting, but only when the row count
 * is within a configurable limit. setExampleSet installs the model, the colour provider and the
 * per-column date codes, so dateColumns stays null until it is called.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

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
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

/**
 * The result table from preview of a generation in the GenerateViewer.
 */
public class GenerateTable extends ExtendedJTable {

	private static final long serialVersionUID = -9137744987436526929L;

	/**
	 * The maximum number of characters shown in a cell, passed to setMaximalTextLength.
	 */
	private static final int MAXIMAL_CONTENT_LENGTH = 200;
	/**
	 * Default sorting limit. A parseable solrevex.gui.max_sortable_rows value replaces it.
	 */
	private static final int MAX_SORTING_ROWS = 100000;

	/**
	 * One code per column: 0 for date, 1 for time, 2 for date_time and -1 for any other type.
	 * getDateFormat reads it by column index.
	 */
	private int[] dateColumns;

	private class HighlightMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
			// columnAtPoint returns -1 off the columns. A repaint happens only when the hovered
			// column differs from the one last painted highlighted, so moving within one column
			// causes no repaint.
			columnHighlight = columnAtPoint(e.getPoint());
			if (columnHighlight != lastColoredHighlightedColumn) {
				repaintCompleteTable();
			}

		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// A drag clears the highlight without repainting; the next move sets it again.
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
			// -2 equals no column index and also differs from -1. The next mouseEntered or
			// mouseMoved therefore always repaints, even when it lands outside every column.
			lastColoredHighlightedColumn = -2; // reset highlighting
			repaintCompleteTable();
		}
	}

	/** Index of highlighted column */
	private int columnHighlight = -1;
	/**
	 * Written by getHighlightedColor while cells are painted, so it holds the column actually
	 * drawn highlighted.
	 */
	private int lastColoredHighlightedColumn = -1;


	private GenerateTableHeaderRenderer tableHeaderRenderer;

	private ExampleSet exampleSet;

	/** Creates a new GenerateTable. */
	GenerateTable() {
		super(null, true, false);
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		setRowHighlighting(false);
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setShowPopupMenu(false);
		setRowHeight(32);
		// Every header mouse listener whose class name contains "MouseHandler" is removed, and
		// this table registers itself instead, so its mouseReleased handles header clicks.
		MouseListener[] mouseListeners = getTableHeader().getMouseListeners();
		for (MouseListener listener : mouseListeners) {
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		}
		getTableHeader().addMouseListener(this);

		tableHeaderRenderer = new GenerateTableHeaderRenderer(this);
		getTableHeader().setDefaultRenderer(tableHeaderRenderer);

		setBorder(null);

		HighlightMotionListener highlightMotionListener = new HighlightMotionListener();
		HighlightListener highlightListener = new HighlightListener();
		addMouseMotionListener(highlightMotionListener);
		addMouseListener(highlightListener);
		// The same listener instances go on the body and on the header, so hovering either one
		// highlights the column.
		getTableHeader().addMouseMotionListener(highlightMotionListener);
		getTableHeader().addMouseListener(highlightListener);

	}

	/** Returns the example set which should be shown currently. */
	ExampleSet getExampleSet() {
		return exampleSet;
	}

	/** Sets the example set which should be shown in this table. */
	void setExampleSet(ExampleSet exampleSet, String generatedColumn, Set<String> usedColumns) {
		this.exampleSet = exampleSet;
		// The header renderer is given the generated and used column names before the new model is
		// installed.
		tableHeaderRenderer.setGenerateColumns(generatedColumn, usedColumns);

		SimpleExampleSetTableModel dvTableModel = new SimpleExampleSetTableModel(exampleSet);
		setModel(dvTableModel);


		// The array has allSize entries. Entry i gets the code of the i-th attribute the iteration
		// yields.
		dateColumns = new int[exampleSet.getAttributes().allSize()];
		int index = 0;
		for (Attribute attribute : exampleSet.getAttributes()) {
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

		// The lambda captures generatedColumn and usedColumns. The generated column is tested
		// first, so a column in both gets the generated colour. A null argument skips its test.
		// Every branch goes through getHighlightedColor, so hover darkening applies to white cells
		// too.
		setCellColorProvider((row, column) -> {
			String columnHeaderName = getColumnName(column);
			if (generatedColumn != null && generatedColumn.equals(columnHeaderName)) {
				return getHighlightedColor(column,  ChartTools.TABLE_ALTERNATIVE3_COLOR_LIGHT);
			} else if (usedColumns != null && usedColumns.contains(columnHeaderName)) {
				return getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE2_COLOR_LIGHT);
			} else {
				return getHighlightedColor(column, Color.WHITE);
			}
		});

		setGridColor(Colors.TABLE_CELL_BORDER);

		setCutOnLineBreak(true);
		setMaximalTextLength(MAXIMAL_CONTENT_LENGTH);

		// remove the default header mouse listeners again
		MouseListener[] mouseListeners = getTableHeader().getMouseListeners();
		for (MouseListener listener : mouseListeners) {
			if (listener.getClass().getName().contains("MouseHandler")) {
				getTableHeader().removeMouseListener(listener);
			}
		}

		// set preferred width to 110 for all columns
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

	public int getDateFormat(int row, int column) {
		// The row is ignored, because the format depends on the column alone.
		return dateColumns[column];
	}


	@Override
	public void mousePressed(MouseEvent e) {
		// nothing to do.

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// nothing to do.

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// click on table header columns.
		Point p = e.getPoint();
		// Off the columns c is -1; the method returns without consuming the event and no menu
		// appears.
		int c = columnAtPoint(p);

		if (c >= 0 && c < getColumnCount()) {
			createPopupMenuForColumn(e, c);
		} else {
			return;
		}
		e.consume();
	}

	/**
	 * Body method invoked by the Action objects defined in {@link #createPopupMenuForColumn(MouseEvent, int)}.
	 */
	private void sortTable(int column, int status) {
		if (column != -1) {
			// Clearing first leaves at most one sorted column. With status 0, as sent by
			// CancelSortingAction, the view ends up unsorted.
			getTableSorter().cancelSorting();
			getTableSorter().setSortingStatus(column, status);
		}
	}

	/**
	 * Creates a popup menu for the click on the column.
	 */
	private void createPopupMenuForColumn(MouseEvent e, final int columnNumber) {
		// When the row count exceeds the limit, no menu appears at all.
		if (!checkIfSortable()) {
			return;
		}

		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);

		/* ascending */
		class SortAscendingAction extends AbstractAction {

			private static final long serialVersionUID = -7475385510523557301L;

			SortAscendingAction() {
				super("Sort View (Ascending)");
				this.putValue(SHORT_DESCRIPTION,
						"Sorts this table view in ascending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				GenerateTable.this.sortTable(columnNumber, ExtendedJTableSorterModel.ASCENDING);
			}

		};
		SortAscendingAction sortAscendingAction = new SortAscendingAction();
		JMenuItem sortAscendingItem = new JMenuItem(sortAscendingAction);
		sortAscendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortAscendingItem.addActionListener(event -> popupMenu.setVisible(false));
		sortAscendingItem.setEnabled(checkIfSortable());
		popupMenu.add(sortAscendingItem);

		/* descending */
		class SortDescendingAction extends AbstractAction {

			private static final long serialVersionUID = 2487961246458007194L;

			SortDescendingAction() {
				super("Sort View (Descending)");
				putValue(SHORT_DESCRIPTION,
						"Sorts this table view in descending order of this column.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				GenerateTable.this.sortTable(columnNumber, ExtendedJTableSorterModel.DESCENDING);
			}

		};
		SortDescendingAction sortDescendingAction = new SortDescendingAction();
		JMenuItem sortDescendingItem = new JMenuItem(sortDescendingAction);
		sortDescendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		sortDescendingItem.addActionListener(event -> popupMenu.setVisible(false));
		sortDescendingItem.setEnabled(checkIfSortable());
		popupMenu.add(sortDescendingItem);

		/* cancel sorting */
		class CancelSortingAction extends AbstractAction {

			private static final long serialVersionUID = -1045776747613184782L;

			CancelSortingAction() {
				super("Cancel Sorting");
				this.putValue(SHORT_DESCRIPTION,
						"Cancels the sorting of this table view.  This will not affect the sorting permanently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				GenerateTable.this.sortTable(columnNumber, 0);
			}

		};
		CancelSortingAction cancelSortingAction = new CancelSortingAction();
		JMenuItem cancelSortingItem = new JMenuItem(cancelSortingAction);
		cancelSortingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
		cancelSortingItem.addActionListener(event -> popupMenu.setVisible(false));
		// Cancel Sorting is enabled only while a sort is active.
		cancelSortingItem.setEnabled(checkIfSortable() && getTableSorter().isSorting());
		popupMenu.add(cancelSortingItem);

		// The popup is anchored to the component that received the release, and the event
		// coordinates are relative to that component.
		Component invoker = (Component) e.getSource();
		popupMenu.show(invoker, e.getX(), e.getY());
	}

	/**
	 * This method checks if this ExampleSet can be sorted.
	 *
	 * @return true if the number of rows does not exceed the maximal sortable rows
	 */
	private boolean checkIfSortable() {

		int count = 0;
		int maxSortableRows = MAX_SORTING_ROWS;

		// A parseable parameter value replaces the default of 100000; an unparseable one keeps it.
		// For example, with "5000" a table of 5000 rows can be sorted but one of 5001 rows cannot,
		// because the test is <=.
		String maxString = ParameterService.getParameterValue("solrevex.gui.max_sortable_rows");
		if (maxString != null) {
			try {
				maxSortableRows = Integer.parseInt(maxString);
			} catch (NumberFormatException e) {
				// do nothing
			}
		}

		// This counts the rows of the model that getModel returns.
		count = getModel().getRowCount();

		return count <= maxSortableRows;
	}

	/** Repaints the complete table. */
	private void repaintCompleteTable() {
		repaint();
		getTableHeader().repaint();
	}

	/**
	 * Returns true if the specified column should be highlighted.
	 */
	private boolean isColumnHighlighted(int column) {
		// columnHighlight is -1 when nothing is hovered, which matches no real column index.
		return column == columnHighlight;
	}

	/**
	 * Stores the last highlighted column
	 */
	private void setLastHighlightedColumn(int column) {
		lastColoredHighlightedColumn = column;
	}

	/**
	 * Called for every cell by the colour provider. A hovered column gets its colour darkened by
	 * SwingTools with a 0.95f factor, and the column is recorded as last highlighted so the mouse
	 * listeners know what was drawn.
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
