/*
 * Deletes the column last clicked in the viewer by turning its model index into a view index and
 * handing it to DeleteColumnsAction.deleteColumns, which maps it back to a model index before the
 * model deletes it.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * Deletes the column which the user clicked on (usually in the header).
 * 
 */
public class DeleteColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_header_delete_column");
		DeleteColumnAction.viewer = viewer;
		DeleteColumnAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteColumn();
	}

	public static void deleteColumn() {
		// The round trip is needed because deleteColumns takes view indices; model column 4 shown
		// at view position 2 becomes 2 here and 4 again there.
		DeleteColumnsAction.deleteColumns(new int[] { table.convertColumnIndexToView(viewer
				.getLastClickedColumnModelIndex()) });
	}
}
