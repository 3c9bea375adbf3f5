/*
 * Opens the attribute creation dialog for the table's model, using the model index of the selected
 * column as the position. The constructor stores the viewer and table in static fields, and the
 * static addColumn reads them, so an instance must be built before addColumn is called.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.AttributeCreationDialog;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class AddColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AddColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_add_column");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// When no column is selected, getSelectedColumn gives -1, and convertColumnIndexToModel
		// returns that -1 unchanged.
		addColumn(table.convertColumnIndexToModel(table.getSelectedColumn()));
	}

	public static void addColumn(int modelIndex) {
		AttributeCreationDialog diag = new AttributeCreationDialog((DataEditorTableModel) table.getModel(), modelIndex);
		diag.prompt();
	}

}
