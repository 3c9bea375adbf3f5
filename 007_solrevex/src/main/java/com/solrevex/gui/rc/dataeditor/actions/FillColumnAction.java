/*
 * Generates values for the column last clicked in the viewer: when the model reports that column
 * as not empty, the user is asked to confirm before the GenerateColumnValuesDialog for that model
 * index is shown. Viewer and table come from static fields set by the last constructor call.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.GenerateColumnValuesDialog;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Opens a dialog to generate values for the column clicked by the user, asking first whether a
 * non-empty column should be filled.
 * 
 */
public class FillColumnAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public FillColumnAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_menu_header_fill_column");
		FillColumnAction.viewer = viewer;
		FillColumnAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		fillColumn();
	}

	public static void fillColumn() {
		// This is already a model index, so it goes to the model and dialog without conversion.
		int index = viewer.getLastClickedColumnModelIndex();
		DataEditorTableModel model = (DataEditorTableModel) table.getModel();

		if (!model.isColumnEmpty(index)) {
			// The question names the column, using the model's column name for this index.
			int retVal = SwingTools.showConfirmDialog("enterprise_data_editor_fill_column_question", JOptionPane.YES_NO_OPTION,
					model.getColumnName(index, false));
			// Only NO_OPTION stops here; any other returned value goes on to the dialog.
			if (retVal == JOptionPane.NO_OPTION) {
				return;
			}
		}
		GenerateColumnValuesDialog diag = GenerateColumnValuesDialog.getInstance(model, index);
		diag.prompt();
	}
}
