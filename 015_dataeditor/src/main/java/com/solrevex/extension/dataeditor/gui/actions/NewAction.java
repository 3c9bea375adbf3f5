/*
 * Replaces the editor's contents with a new, empty example set. Unsaved edits are handled first:
 * Cancel stops, Yes saves and stops if no location was chosen, and No drops the edits.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

public class NewAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;
	private static final long serialVersionUID = -560424264585311820L;

	public NewAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_button_new_exampleset");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		newExampleSet();
	}

	public static void newExampleSet() {
		if (viewer.hasUnsavedChanges()) {
			int retVal = SwingTools.showConfirmDialog("enterprise_data_editor_new_unsaved_question", JOptionPane.YES_NO_CANCEL_OPTION);
			if (retVal == JOptionPane.CANCEL_OPTION) {
				return;
			} else if (retVal == JOptionPane.YES_OPTION) {
				SaveAction.save();
				// Without a location, save asks for one first; when none is chosen nothing is saved,
				// and the edits stay.
				if (viewer.getRepositoryLocation() == null) {
					return;
				}
			}
		}
		// An empty attribute array gives an example set with no columns. It is then annotated with
		// a Source entry that names the editor.
		ExampleSet exSet = ExampleSets.from(new Attribute[0]).build();
		exSet.getAnnotations().put("Source", "RM Enterprise Data Editor");
		viewer.initTable(new DataEditorTableModel(exSet));
		// The new set counts as unsaved and has no repository location, so a later save must first
		// ask where to store it.
		viewer.setSaved(false);
		viewer.setRepositoryLocation(null);
	}

}
