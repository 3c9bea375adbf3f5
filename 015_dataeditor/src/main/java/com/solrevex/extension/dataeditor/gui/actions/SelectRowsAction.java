/*
 * Extends the selection across all columns and leaves the row selection as it is, so the rows
 * already selected become fully selected.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SelectRowsAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public SelectRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_select_rows");
		SelectRowsAction.viewer = viewer;
		SelectRowsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		selectRows();
	}

	public static void selectRows() {
		// Needs at least one column, since a table with no columns gives the interval 0 to -1.
		// With 4 columns the interval is 0 to 3.
		table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
	}
}
