/*
 * Opens the attribute creation dialog for the table's model at the model index of the selected
 * view column. Viewer and table live in static fields shared by all instances and set by the last
 * constructor call, so an instance must be built before the static addColumn is called.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.AttributeCreationDialog;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Opens a dialog to create a new column at the position of the selected column.
 * 
 */
public class AddColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AddColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_add_column");
		AddColumnAction.viewer = viewer;
		AddColumnAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Mapping the view index to a model index keeps the right column targeted after columns
		// are reordered; with no selection getSelectedColumn yields -1, which JTable passes
		// through unchanged.
		addColumn(table.convertColumnIndexToModel(table.getSelectedColumn()));
	}

	public static void addColumn(int modelIndex) {
		AttributeCreationDialog diag = new AttributeCreationDialog((DataEditorTableModel) table.getModel(), modelIndex);
		diag.prompt();
	}
}
