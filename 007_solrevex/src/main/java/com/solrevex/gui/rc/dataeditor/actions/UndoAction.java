package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling the undo process.
 * See {@link UndoAction#actionPerformed(ActionEvent)}.
 *
 */
public class UndoAction extends ResourceAction {

	/**
	 * Static so undo() works without an instance; the latest constructed action sets both.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;
	
	/** Constructs a UndoAction instance.
	 * 
	 * @param v reference to the parent DataEditorViewer
	 * @param t reference to the actual table
	 */
	public UndoAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_viewer_button_undo");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		undo();
		table.requestFocusInWindow();
	}
	
	/**
	 * Undo can change both what can be undone and what can be redone, so both buttons are
	 * refreshed from the model afterwards.
	 */
	public static void undo() {
		((DataEditorTableModel)table.getModel()).undo();
		if ( ((DataEditorTableModel)table.getModel()).isUndoPossible() ) {
			viewer.setUndoButtonEnabledState(true);
		} else {
			viewer.setUndoButtonEnabledState(false);
		}
		if ( ((DataEditorTableModel)table.getModel()).isRedoPossible() ) {
			viewer.setRedoButtonEnabledState(true);
		} else {
			viewer.setRedoButtonEnabledState(false);
		}
	}
}
