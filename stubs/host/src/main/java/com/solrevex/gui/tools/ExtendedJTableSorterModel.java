/*
 * Stand-in for the absent host program: the sorting of an extended table's rows by one column,
 * through the table's row sorter.
 */
package com.solrevex.gui.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ExtendedJTableSorterModel {

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	private final JTable table;

	ExtendedJTableSorterModel(JTable table) {
		this.table = table;
	}

	@SuppressWarnings("unchecked")
	private TableRowSorter<TableModel> sorter() {
		if (!(table.getRowSorter() instanceof TableRowSorter)) {
			table.setRowSorter(new TableRowSorter<>(table.getModel()));
		}
		return (TableRowSorter<TableModel>) table.getRowSorter();
	}

	/** Sorts by the column (a model index) in the direction (ASCENDING, DESCENDING or NOT_SORTED). */
	public void setSortingStatus(int column, int status) {
		if (status == NOT_SORTED) {
			cancelSorting();
		} else {
			sorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column,
					status == ASCENDING ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
		}
	}

	public int getSortingStatus(int column) {
		for (RowSorter.SortKey key : sorter().getSortKeys()) {
			if (key.getColumn() == column) {
				return key.getSortOrder() == SortOrder.ASCENDING ? ASCENDING : key.getSortOrder() == SortOrder.DESCENDING ? DESCENDING : NOT_SORTED;
			}
		}
		return NOT_SORTED;
	}

	/** The model row shown in the view row. */
	public int modelIndex(int viewRow) {
		return table.convertRowIndexToModel(viewRow);
	}

	public boolean isSorting() {
		return !sorter().getSortKeys().isEmpty();
	}

	public void cancelSorting() {
		sorter().setSortKeys(new ArrayList<>());
	}

	/** Sorts the columns of that class with the comparator. */
	public <T> void setColumnComparator(Class<T> columnClass, Comparator<T> comparator) {
		TableRowSorter<TableModel> sorter = sorter();
		List<Integer> columns = new ArrayList<>();
		for (int column = 0; column < table.getModel().getColumnCount(); column++) {
			if (columnClass.equals(table.getModel().getColumnClass(column))) {
				columns.add(column);
			}
		}
		columns.forEach(column -> sorter.setComparator(column, comparator));
	}
}
