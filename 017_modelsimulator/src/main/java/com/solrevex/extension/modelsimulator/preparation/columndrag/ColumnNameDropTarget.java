package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import java.awt.datatransfer.DataFlavor;

import javax.swing.TransferHandler;

/**
 * A drop target that can have DnD columns dropped on it and highlights itself.
 *
 */
public interface ColumnNameDropTarget {

	/**
	 * All three flavors carry a SelectedColumn. They differ only in their human-presentable name,
	 * which names the column type.
	 */
	final static DataFlavor NOMINAL_COLUMN_FLAVOR = new DataFlavor(SelectedColumn.class, "selected column (nominal)");
	final static DataFlavor NUMERICAL_COLUMN_FLAVOR = new DataFlavor(SelectedColumn.class, "selected column (number)");
	final static DataFlavor DATE_COLUMN_FLAVOR = new DataFlavor(SelectedColumn.class, "selected column (date)");

	/**
	 * Returns {@code true} if the target can accept the data flavors.
	 *
	 * @param flavors
	 *            the data flavors
	 * @return {@code true} if the data flavors are accepted; {@code false} otherwise
	 */
	boolean isAcceptingDataFlavors(DataFlavor[] flavors);

	/**
	 * Accepts the dropped column.
	 *
	 * @param dragged
	 *            the column to add
	 * @param location
	 *            the drop location
	 */
	void acceptColumn(SelectedColumn dragged, TransferHandler.DropLocation location);

	/**
	 * Sets whether the list should be highlighted to indicate a drop is possible.
	 *
	 * @param highlight
	 *            {@code true} to highlight; {@code false} otherwise
	 */
	void setHighlighting(boolean highlight);

}
