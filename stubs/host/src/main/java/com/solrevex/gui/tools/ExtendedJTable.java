/*
 * Stand-in for the absent host program: a table whose cells, where a coloured renderer is set, are
 * all drawn by it in the colours of the CellColorProvider.
 */
package com.solrevex.gui.tools;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ExtendedJTable extends JTable implements java.awt.event.MouseListener {

	private static final long serialVersionUID = 1L;

	private transient CellColorProvider cellColorProvider;
	private ColoredTableCellRenderer coloredRenderer;
	private boolean rowHighlighting;

	public ExtendedJTable(javax.swing.table.TableModel model, boolean sortable, boolean columnMovable, boolean autoResize) {
		this(sortable, columnMovable, autoResize);
		setModel(model);
	}

	public ExtendedJTable(boolean sortable) {
		setAutoCreateRowSorter(sortable);
	}

	public ExtendedJTable(boolean sortable, boolean columnMovable, boolean autoResize) {
		this(sortable);
		getTableHeader().setReorderingAllowed(columnMovable);
		setAutoResizeMode(autoResize ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
	}

	/** A table of the model (if not null), sortable and with movable columns as given, resizing its columns. */
	public ExtendedJTable(javax.swing.table.TableModel model, boolean sortable, boolean columnMovable) {
		this(sortable, columnMovable, true);
		if (model != null) {
			setModel(model);
		}
	}

	/** The stand-in neither fixes the first column nor needs a coloured renderer by default. */
	public ExtendedJTable(javax.swing.table.TableModel model, boolean sortable, boolean columnMovable, boolean autoResize,
			boolean useColoredCellRenderer, boolean fixFirstColumn) {
		this(sortable, columnMovable, autoResize);
		setModel(model);
	}

	private transient ExtendedJTableSorterModel tableSorter;
	private int lastHighlightedRow = -1;

	/** The sorting of the rows by the columns. */
	public ExtendedJTableSorterModel getTableSorter() {
		if (tableSorter == null) {
			tableSorter = new ExtendedJTableSorterModel(this);
		}
		return tableSorter;
	}

	/** The model row shown in the view row. */
	public int getModelIndex(int viewRow) {
		return convertRowIndexToModel(viewRow);
	}

	public int getColumnNumber() {
		return getColumnCount();
	}

	/** The host cuts long texts for display; the stand-in shows them whole. */
	public void setCutOnLineBreak(boolean cut) {
		// texts are shown whole
	}

	public void setMaximalTextLength(int length) {
		// texts are shown whole
	}

	/** The host offers a popup menu of table actions; the stand-in has none. */
	public void setShowPopupMenu(boolean show) {
		// no popup menu
	}

	/** The tooltip of the cell at the view column and row: its value as text. */
	protected String getToolTipText(int column, int row) {
		Object value = getValueAt(row, column);
		return value == null ? null : value.toString();
	}

	@Override
	public String getToolTipText(java.awt.event.MouseEvent event) {
		int row = rowAtPoint(event.getPoint());
		int column = columnAtPoint(event.getPoint());
		return row < 0 || column < 0 ? super.getToolTipText(event) : getToolTipText(column, row);
	}

	/** Whether the row is the highlighted one under the mouse (none in the stand-in). */
	public boolean isRowHighlighted(int row) {
		return rowHighlighting && row == lastHighlightedRow;
	}

	public void setLastHighlightedRow(int row) {
		this.lastHighlightedRow = row;
	}

	/** The table listens to the mouse on its header; subclasses react to it. */
	@Override
	public void mouseClicked(java.awt.event.MouseEvent e) {}

	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {}

	@Override
	public void mouseReleased(java.awt.event.MouseEvent e) {}

	@Override
	public void mouseEntered(java.awt.event.MouseEvent e) {}

	@Override
	public void mouseExited(java.awt.event.MouseEvent e) {}

	public CellColorProvider getCellColorProvider() {
		return cellColorProvider;
	}

	public void setCellColorProvider(CellColorProvider cellColorProvider) {
		this.cellColorProvider = cellColorProvider;
	}

	public void setColoredTableCellRenderer(ColoredTableCellRenderer renderer) {
		this.coloredRenderer = renderer;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return coloredRenderer != null ? coloredRenderer : super.getCellRenderer(row, column);
	}

	/** Whether the row under the mouse is highlighted; the stand-in draws no highlight. */
	public void setRowHighlighting(boolean rowHighlighting) {
		this.rowHighlighting = rowHighlighting;
	}
}
