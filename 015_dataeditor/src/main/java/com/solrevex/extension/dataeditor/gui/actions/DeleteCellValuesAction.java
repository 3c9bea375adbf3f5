package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.tools.container.Pair;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Clears the values of every selected cell, as one change. The static fields refer to the latest
 * constructed instance.
 */
public class DeleteCellValuesAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public DeleteCellValuesAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_delete_cell_values");
		DeleteCellValuesAction.viewer = viewer;
		DeleteCellValuesAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		deleteSelectedCells();
	}

	/**
	 * Selected cells are mapped from view to model indices, because sorting and filtering change
	 * the view order. The row number column is left out.
	 */
	public static void deleteSelectedCells() {
		List<Pair<Integer, Integer>> cells = new ArrayList<>();
		for (int row : table.getSelectedRows()) {
			for (int column : table.getSelectedColumns()) {
				int modelColumn = table.convertColumnIndexToModel(column);
				if (modelColumn != 0 && table.isCellSelected(row, column)) {
					cells.add(new Pair<>(table.convertRowIndexToModel(row), modelColumn));
				}
			}
		}
		((DataEditorTableModel) table.getModel()).deleteCells(cells, true);
	}
}
