/*
 * Appends a new column by calling AddColumnAction.addColumn with Integer.MAX_VALUE as the model
 * index, so it relies on AddColumnAction having been constructed, because that class holds the
 * table in its own static field.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Opens a dialog to create a new column appended to the right of the table.
 * 
 */
public class AppendColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AppendColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_appendcolumn");
		AppendColumnAction.viewer = viewer;
		AppendColumnAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		appendColumn();
	}

	public static void appendColumn() {
		// MAX_VALUE stands past any real column index; placing the column at the right end is left
		// to the creation dialog.
		AddColumnAction.addColumn(Integer.MAX_VALUE);
	}
}
