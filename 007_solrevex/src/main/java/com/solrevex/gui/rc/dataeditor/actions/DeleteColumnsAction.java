/*
 * Deletes every selected column: view indices from the table selection are mapped to model indices
 * and passed as one list to the model's deleteColumns. The static deleteColumns is also the path
 * DeleteColumnAction takes, and it works on the table stored by the most recent constructor call.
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
 * Deletes all columns currently selected.
 * 
 */
public class DeleteColumnsAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteColumnsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_delete_columns");
		DeleteColumnsAction.viewer = viewer;
		DeleteColumnsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteColumns(table.getSelectedColumns());
	}

	public static void deleteColumns(int[] columns) {
		// All indices are converted before the model is touched, because the model receives the
		// whole list in one call; with no selection the list is simply empty.
		List<Integer> columnList = new ArrayList<>();
		for (int i : columns) {
			columnList.add(table.convertColumnIndexToModel(i));
		}
		((DataEditorTableModel) table.getModel()).deleteColumns(columnList, true);
	}
}
