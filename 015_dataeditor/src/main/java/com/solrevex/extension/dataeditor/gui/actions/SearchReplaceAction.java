/*
 * Opens the shared search-and-replace dialog on whatever model the table holds when the action
 * fires.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.SearchReplaceDialog;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SearchReplaceAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public SearchReplaceAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_search_replace");
		SearchReplaceAction.viewer = viewer;
		SearchReplaceAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		searchReplace();
	}

	public static void searchReplace() {
		// The model is read on every call, so a model swapped into the table after construction is
		// the one passed. A table holding any other model type makes the cast throw
		// ClassCastException.
		SearchReplaceDialog diag = SearchReplaceDialog.getInstance(((DataEditorTableModel) table.getModel()));
		diag.prompt();
	}
}
