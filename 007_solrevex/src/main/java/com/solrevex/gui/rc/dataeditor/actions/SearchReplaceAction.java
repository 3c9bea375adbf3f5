package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.SearchReplaceDialog;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling the search'n'replace process.
 * See {@link SearchReplaceAction#actionPerformed(ActionEvent)}.
 *
 */
public class SearchReplaceAction extends ResourceAction {
	
	/**
	 * Static so searchReplace() works without an instance; the latest constructed action wins.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;

	/** Constructs a SearchReplaceAction instance.
	 * 
	 * @param v reference to the parent DataEditorViewer
	 * @param t reference to the actual table
	 */
	public SearchReplaceAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_viewer_button_search_replace");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		searchReplace();
	}
	
	public static void searchReplace() {
		// The table's model must be a DataEditorTableModel, or the cast throws ClassCastException.
		SearchReplaceDialog diag = SearchReplaceDialog.getInstance((DataEditorTableModel)table.getModel());
		diag.prompt();
	}
}
