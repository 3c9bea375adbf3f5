package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling selections of columns.		
 * See {@link SelectColumnAction#actionPerformed(ActionEvent)}.
 *
 */
public class SelectColumnAction extends ResourceAction {
	
	/**
	 * Static so selectColumn() works without an instance; the latest constructed action sets both.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;

	/** Constructs a SelectColumnAction instance.
	 * 
	 * @param v reference to the main viewer
	 * @param t reference to the shown table
	 */
	public SelectColumnAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_viewer_menu_header_select_column");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		selectColumn();
		table.requestFocusInWindow();
	}
	
	public static void selectColumn() {
		// The last clicked column is a model index, while selection works in view indices, so it
		// is converted for reordered columns.
		table.setColumnSelectionInterval(
				table.convertColumnIndexToView(
						viewer.getLastClickedColumnModelIndex()), 
				table.convertColumnIndexToView(
						viewer.getLastClickedColumnModelIndex()));
		// Selecting every row highlights the whole column; this needs at least one row, since
		// 0..-1 is rejected by JTable.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, table.getRowCount()-1);
		}
	}
}
