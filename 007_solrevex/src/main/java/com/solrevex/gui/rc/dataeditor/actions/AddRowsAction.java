/*
 * Asks through the shared AddRowsDialog for a row count and, on OK, inserts that many rows into
 * the table model at the selected row. The static addRows, which AppendRowsAction also uses, works
 * on the table stored by the last constructor call, so an instance must exist first.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.AddRowsDialog;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * 
 * Inserts an arbitrary number of rows at the selected row.
 * 
 */
public class AddRowsAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AddRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_add_rows");
		AddRowsAction.viewer = viewer;
		AddRowsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AddRowsDialog diag = AddRowsDialog.getInstance();
		diag.prompt();
		if (diag.getReturnValue() == JOptionPane.OK_OPTION) {
			int selectedRow = table.getSelectedRow();
			// A negative selection is passed on as -1 without conversion; otherwise the view row
			// is mapped through the sorter, so view row 2 under a filter may become model row 7.
			addRows(diag.getRowCount(), selectedRow < 0 ? selectedRow : table.convertRowIndexToModel(selectedRow));
		}
	}

	public static void addRows(int number, int rowIndex) {
		((DataEditorTableModel) table.getModel()).addRows(number, rowIndex, true);
	}

}
