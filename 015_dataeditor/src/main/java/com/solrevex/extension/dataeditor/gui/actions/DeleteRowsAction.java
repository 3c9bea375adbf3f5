/*
 * Deletes the selected rows from the table's model by converting each selected view row to its
 * model row and passing the list to the model in one call.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class DeleteRowsAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteRowsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_delete_rows");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteSelectedRows(table.getSelectedRows());
	}

	public static void deleteSelectedRows(int[] rows) {
		List<Integer> rowList = new ArrayList<>();
		// Conversion is needed because the row sorter can sort and filter. For example, if a
		// filter hides model rows 0 and 1, view row 0 is model row 2.
		for (int row : rows) {
			rowList.add(table.convertRowIndexToModel(row));
		}
		((DataEditorTableModel) table.getModel()).deleteRows(rowList, true);
	}
}
