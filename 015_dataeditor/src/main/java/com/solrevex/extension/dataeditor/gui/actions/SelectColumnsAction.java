/*
 * Selects all rows and leaves the column selection as it is, so the columns already selected
 * become fully selected.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SelectColumnsAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public SelectColumnsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_select_columns");
		SelectColumnsAction.viewer = viewer;
		SelectColumnsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		selectColumns();
	}

	public static void selectColumns() {
		// Needed because an empty table would give the interval 0 to -1, which JTable rejects.
		if (table.getRowCount() > 0) {
			// With 5 rows the interval is 0 to 4.
			table.setRowSelectionInterval(0, table.getRowCount() - 1);
		}
	}
}
