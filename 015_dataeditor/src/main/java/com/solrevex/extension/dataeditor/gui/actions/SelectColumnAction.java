/*
 * Selects every row of the column that the viewer last recorded a click on, producing a
 * full-column selection.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SelectColumnAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public SelectColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_header_select_column");
		SelectColumnAction.viewer = viewer;
		SelectColumnAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		selectColumn();
		table.requestFocusInWindow();
	}

	public static void selectColumn() {
		// The viewer's index is a model index. convertColumnIndexToView maps it to the displayed
		// position, which differs once columns are reordered. For example, model column 2 dragged
		// to the front becomes view column 0.
		table.setColumnSelectionInterval(table.convertColumnIndexToView(viewer.getLastClickedColumnModelIndex()),
				table.convertColumnIndexToView(viewer.getLastClickedColumnModelIndex()));
		// Needed because an empty table would give the interval 0 to -1, which JTable rejects.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, table.getRowCount() - 1);
		}
	}
}
