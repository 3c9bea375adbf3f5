/*
 * Reapplies the last undone change through the table model's redo, then sets the viewer's redo
 * button from the model's isRedoPossible, so the button turns off once nothing remains to redo;
 * the button handler also returns focus to the table.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * Restores the last undone change in the table and updates whether the redo button is enabled.
 * 
 */
public class RedoAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public RedoAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_redo");
		RedoAction.viewer = viewer;
		RedoAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		redo();
		// Focus returns to the table after the button click, so keyboard work on the table can go
		// on.
		table.requestFocusInWindow();
	}

	public static void redo() {
		((DataEditorTableModel) table.getModel()).redo();
		// Checked after redo, so the last available redo step disables the button.
		if (((DataEditorTableModel) table.getModel()).isRedoPossible()) {
			viewer.setRedoButtonEnabledState(true);
		} else {
			viewer.setRedoButtonEnabledState(false);
		}
	}
}
