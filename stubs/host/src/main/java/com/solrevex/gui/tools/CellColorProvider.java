/*
 * Stand-in for the absent host program: gives the background colour of a table cell.
 */
package com.solrevex.gui.tools;

import java.awt.Color;

public interface CellColorProvider {

	/** The colour of the cell at the view row and column. */
	Color getCellColor(int row, int column);
}
