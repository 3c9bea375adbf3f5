package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import javax.swing.TransferHandler;

/**
 * This listener is notified about columns dropped on a list.
 *
 */
public interface ColumnDropListener {

	/**
	 * This method is called when a column was dropped on a list.
	 *
	 * @param column
	 *            the dropped column
	 * @param dropLocation
	 *            the drop location
	 */
	void columnDropped(SelectedColumn column, TransferHandler.DropLocation dropLocation);
}
