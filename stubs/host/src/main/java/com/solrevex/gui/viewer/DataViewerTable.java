/*
 * Stand-in for the absent host program: the table of the data view of an example set.
 */
package com.solrevex.gui.viewer;

import com.solrevex.example.ExampleSet;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJTable;

public class DataViewerTable extends ExtendedJTable {

	private static final long serialVersionUID = 1L;

	public DataViewerTable() {
		super(true);
		// as in the host's data view, the cells take the colours of the table's CellColorProvider
		setColoredTableCellRenderer(new ColoredTableCellRenderer());
	}

	/** Shows the example set. */
	public void setExampleSet(ExampleSet exampleSet) {
		setModel(new DataViewerTableModel(exampleSet));
	}

	/** The host gives each column the width of its content; the stand-in keeps Swing's widths. */
	public void unpack() {
		// widths as Swing lays them out
	}
}
