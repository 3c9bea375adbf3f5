package com.solrevex.extension.modelsimulator.columninfo;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * Just an extended table, nothing special. Subclasses provide the table model
 * for a given column.
 * 
 */
abstract class ValueTable extends JPanel {

	private static final long serialVersionUID = -8286599918774366523L;
	private ExtendedJTable table;

	ValueTable() {
		initGUI();
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		// Rows are made 5 pixels taller than the table's default.
		table = new ExtendedJTable(true, false, true);
		table.setRowHighlighting(true);
		table.setBackground(Color.WHITE);
		// some extra space
		table.setRowHeight(table.getRowHeight() + 5);
		ExtendedJScrollPane tablePane = new ExtendedJScrollPane(table);
		tablePane.setBackground(Color.WHITE);
		tablePane.getViewport().setBackground(Color.WHITE);
		tablePane.setBorder(null);
		add(tablePane, BorderLayout.CENTER);
		// This is called from the constructor, before a subclass's own fields are initialised.
		// Overrides of getCustomRenderer must not rely on subclass instance fields.
		ColoredTableCellRenderer renderer = getCustomRenderer();
		if (renderer != null) {
			table.setColoredTableCellRenderer(renderer);
		}
	}

	/**
	 * Update the table model of the table.
	 * 
	 * @param statistics
	 * @param attributeName
	 */
	void updateInfo(PreparationStatistics statistics, String attributeName) {
		// Every call replaces the whole model. The custom renderer is installed only once, in
		// initGUI, and must therefore suit every model a subclass returns.
		TableModel model = createTableModel(statistics, attributeName);
		table.setModel(model);
	}


	/**
	 * @return a cell renderer to use for the new table model which might have to be defined for every column
	 *         or <code>null</code> if the default cell renderer should be used
	 */
	protected ColoredTableCellRenderer getCustomRenderer() {
		return null;
	}

	/**
	 * Creates the table model for the given column.
	 */
	abstract TableModel createTableModel(PreparationStatistics statistics, String attributeName);

}
