package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.dialogs.SettingsDialog;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action to open settings dialog.
 * See {@link SettingsAction#actionPerformed(ActionEvent)}.
 *
 */
public class SettingsAction extends ResourceAction {
	
	/**
	 * Static so openSettings() works without an instance; the latest constructed action sets both.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -560424264585311820L;

	/** Constructs a SettingsAction instance.
	 * 
	 * @param v reference to the parent DataEditorViewer
	 * @param t reference to the actual table
	 */
	public SettingsAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_button_settings");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		openSettings();
	}
	
	public static void openSettings() {
	
		DataEditorTableModel model;
		try {
			// The cast fails when the table holds another model type.
			model = (DataEditorTableModel) table.getModel();			
		} catch (ClassCastException e) {
			// table holds no data editor model
			model = null;
		}
		// Receives null when the table holds no DataEditorTableModel.
		SettingsDialog diag = SettingsDialog.getInstance(model);
		diag.prompt();
	}
}
