package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.AddRowsDialog;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Shares its static viewer and table with the latest constructed instance.
 */
public class AppendRowsAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AppendRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_appendrows");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AddRowsDialog diag = AddRowsDialog.getInstance();
		diag.prompt();
		if (diag.getReturnValue() == 0) {
			appendRows(diag.getRowCount());
		}
	}

	public static void appendRows(int number) {
		// The insertion index is the table model's current row count, which puts the new rows after the
		// last row of the data.
		AddRowsAction.addRows(number, table.getModel().getRowCount());
	}

}
