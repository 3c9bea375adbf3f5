/*
 * Deletes the single column whose header was last clicked by passing it to DeleteColumnsAction,
 * which then runs the deletion on its own static table.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class DeleteColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_header_delete_column");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteColumn();
	}

	public static void deleteColumn() {
		// The viewer stores a model index, but deleteColumns takes view indices and converts them
		// back to model indices. The index is therefore turned into a view index first.
		DeleteColumnsAction.deleteColumns(new int[] { table.convertColumnIndexToView(viewer.getLastClickedColumnModelIndex()) });
	}

}
