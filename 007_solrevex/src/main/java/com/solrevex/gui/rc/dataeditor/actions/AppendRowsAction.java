/*
 * Prompts with the shared AddRowsDialog and, on OK, appends the chosen number of rows by handing
 * AddRowsAction.addRows the model's current row count as insertion index. Both this table and the
 * one held statically by AddRowsAction must be set by their constructors beforehand.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.AddRowsDialog;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * 
 * Appends an arbitrary number of rows.
 * 
 */
public class AppendRowsAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AppendRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_appendrows");
		AppendRowsAction.viewer = viewer;
		AppendRowsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AddRowsDialog diag = AddRowsDialog.getInstance();
		diag.prompt();
		if (diag.getReturnValue() == JOptionPane.OK_OPTION) {
			appendRows(diag.getRowCount());
		}
	}

	public static void appendRows(int number) {
		// The model row count is used, not the view count, so rows hidden by a filter are counted:
		// with 10 model rows and 3 shown, insertion starts at index 10.
		AddRowsAction.addRows(number, table.getModel().getRowCount());
	}

}
