/*
 * Deletes the selected columns from the table's model. The selection's view indices are mapped to
 * model indices and handed to the model together in one call.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class DeleteColumnsAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteColumnsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_delete_columns");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteColumns(table.getSelectedColumns());
	}

	public static void deleteColumns(int[] columns) {
		List<Integer> columnList = new ArrayList<>();
		// Each index is converted because moved columns make view order differ from model order.
		// For example, after model column 3 is dragged to the front, view index 0 is model index
		// 3.
		for (int column : columns) {
			columnList.add(table.convertColumnIndexToModel(column));
		}
		((DataEditorTableModel) table.getModel()).deleteColumns(columnList, true);
	}
}
