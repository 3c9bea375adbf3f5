/*
 * Opens the shared settings dialog. It passes the table's model when that model is a
 * DataEditorTableModel and null otherwise, reading the model each time the action fires.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.SettingsDialog;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SettingsAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -560424264585311820L;

	public SettingsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_button_settings");
		SettingsAction.viewer = viewer;
		SettingsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		openSettings();
	}

	public static void openSettings() {
		DataEditorTableModel model = null;
		try {
			// The cast throws ClassCastException for any other model type. The catch below turns
			// that into null instead of letting the action fail.
			model = (DataEditorTableModel) table.getModel();
		} catch (ClassCastException e) {
			// table's model is no DataEditorTableModel
			model = null;
		}
		// The dialog can receive null here, unlike the other actions, which cast without a
		// fallback.
		SettingsDialog diag = SettingsDialog.getInstance(model);
		diag.prompt();
	}
}
