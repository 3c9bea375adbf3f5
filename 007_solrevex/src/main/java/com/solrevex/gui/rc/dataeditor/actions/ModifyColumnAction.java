/*
 * Opens an AttributeModificationDialog for the attribute behind the column last clicked in the
 * viewer, looked up by that column's name in the model. Viewer and table are static fields set by
 * the last constructor call.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.example.Attribute;
import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.AttributeModificationDialog;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * Opens a dialog to modify the column clicked by the user.
 * 
 */
public class ModifyColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public ModifyColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_header_modify_attribute");
		ModifyColumnAction.viewer = viewer;
		ModifyColumnAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		modifyColumn();
	}

	public static void modifyColumn() {
		int lastClickedColumnIndex = viewer.getLastClickedColumnModelIndex();
		// -1 means no clicked column is recorded, so no dialog opens.
		if (lastClickedColumnIndex == -1) {
			return;
		}
		DataEditorTableModel model = (DataEditorTableModel) table.getModel();
		// The attribute is found by column name, so the name returned for this model index must
		// match an attribute name held by the model.
		Attribute att = model.getAttribute(model.getColumnName(lastClickedColumnIndex, false));
		AttributeModificationDialog diag = new AttributeModificationDialog((DataEditorTableModel) table.getModel(), att);
		diag.prompt();
	}
}
