package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling selection of rows
 * by selecting all columns. See {@link SelectRowsAction#actionPerformed(ActionEvent)}.
 *
 */
public class SelectRowsAction extends ResourceAction {

	/**
	 * Static so selectRows() works without an instance; the latest constructed action sets both.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;
	
	/** Constructs a SelectRowsAction instance.
	 * 
	 * @param v reference to the main viewer
	 * @param t reference to the shown table
	 */
	public SelectRowsAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_viewer_menu_select_rows");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		selectRows();
	}
	
	public static void selectRows() {
		// Row selection is left as it is, so the selected rows extend across all columns; needs at
		// least one column.
		table.setColumnSelectionInterval(0, table.getColumnCount()-1);
	}
}
