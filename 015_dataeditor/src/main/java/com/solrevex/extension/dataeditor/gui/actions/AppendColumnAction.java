/*
 * Adds a column after all existing ones by reusing AddColumnAction's creation dialog.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class AppendColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public AppendColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_appendcolumn");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		appendColumn();
	}

	public static void appendColumn() {
		// Integer.MAX_VALUE is larger than any column index. The call uses AddColumnAction's own
		// static table, so an AddColumnAction must already have been built.
		AddColumnAction.addColumn(Integer.MAX_VALUE);
	}

}
