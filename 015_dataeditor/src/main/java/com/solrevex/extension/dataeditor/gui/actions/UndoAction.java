/*
 * Undoes the last change in the table's model, then sets the viewer's undo and redo buttons to
 * match what the model reports afterwards.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class UndoAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public UndoAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_undo");
		UndoAction.viewer = viewer;
		UndoAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		undo();
		// Returns focus to the table so that keyboard editing continues after a toolbar click.
		table.requestFocusInWindow();
	}

	public static void undo() {
		((DataEditorTableModel) table.getModel()).undo();

		// Both states are read after the undo, because one undo step can empty the undo history
		// and make redo possible. After undoing the only change, undo is disabled and redo is
		// enabled.
		if (((DataEditorTableModel) table.getModel()).isUndoPossible()) {
			viewer.setUndoButtonEnabledState(true);
		} else {
			viewer.setUndoButtonEnabledState(false);
		}
		if (((DataEditorTableModel) table.getModel()).isRedoPossible()) {
			viewer.setRedoButtonEnabledState(true);
		} else {
			viewer.setRedoButtonEnabledState(false);
		}
	}
}
