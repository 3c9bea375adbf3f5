package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling selection of columns
 * by selecting all rows. See {@link SelectColumnsAction#actionPerformed(ActionEvent)}.
 *
 */
public class SelectColumnsAction extends ResourceAction {
	
	/**
	 * Static so selectColumns() works without an instance; the latest constructed action sets
	 * both.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;
	
	/** Constructs a SelectColumnsAction instance.
	 * 
	 * @param v reference to the main viewer
	 * @param t reference to the shown table
	 */
	public SelectColumnsAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_viewer_menu_select_columns");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		selectColumns();
	}
	
	public static void selectColumns() {
		// Column selection is left as it is, so the selected columns become fully selected; needs
		// at least one row.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, table.getRowCount()-1);
		}
	}
}
