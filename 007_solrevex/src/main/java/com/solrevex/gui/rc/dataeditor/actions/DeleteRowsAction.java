/*
 * Deletes the selected rows: each view row index is mapped through the table's sorter to a model
 * index, and the list goes in a single call to the model's deleteRows, using the table set
 * statically by the last constructor call.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * 
 * Deletes the rows currently selected.
 * 
 */
public class DeleteRowsAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_delete_rows");
		DeleteRowsAction.viewer = viewer;
		DeleteRowsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteSelectedRows(table.getSelectedRows());
	}

	public static void deleteSelectedRows(int[] rows) {
		List<Integer> rowList = new ArrayList<>();
		// Under sorting or filtering view row 0 may be any model row; converting every index
		// before the model changes keeps the indices from shifting mid-loop.
		for (int i : rows) {
			rowList.add(table.convertRowIndexToModel(i));
		}
		((DataEditorTableModel) table.getModel()).deleteRows(rowList, true);
	}
}
