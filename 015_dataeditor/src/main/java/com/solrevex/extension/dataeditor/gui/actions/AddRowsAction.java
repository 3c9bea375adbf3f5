/*
 * Asks for a row count and inserts that many rows into the table's model at the selected row. The
 * static table field is set by the constructor and also read by addRows.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.AddRowsDialog;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class AddRowsAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AddRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_add_rows");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AddRowsDialog diag = AddRowsDialog.getInstance();
		diag.prompt();
		// Rows are added only when the dialog returns 0; any other return value leaves the table
		// unchanged.
		if (diag.getReturnValue() == 0) {
			// With an empty selection, the -1 is passed on unconverted. A selected view row is
			// mapped to its model row, so sorting or filtering does not shift where the rows go.
			addRows(diag.getRowCount(), table.getSelectedRow() < 0 ? table.getSelectedRow() : table.convertRowIndexToModel(table.getSelectedRow()));
		}
	}

	public static void addRows(int number, int rowIndex) {
		((DataEditorTableModel) table.getModel()).addRows(number, rowIndex, true);
	}

}
