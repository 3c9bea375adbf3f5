/*
 * Replaces the viewer's table with an empty ExampleSet after offering to save unsaved edits. The
 * new set comes from an in-memory table with no attributes, gets a Source annotation, is wrapped
 * in a fresh DataEditorTableModel, and is marked unsaved with no repository location.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.MemoryExampleTable;
import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * ask for replacing the current table and create a new ExampleSet instead
 * 
 */
public class NewAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -560424264585311820L;

	public NewAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_button_new_exampleset");
		NewAction.viewer = viewer;
		NewAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		newExampleSet();
	}

	public static void newExampleSet() {
		if (viewer.hasUnsavedChanges()) {
			// Cancel keeps the current table, Yes saves first, and No discards the edits.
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
		// This local shadows the static JTable field; it is an example table with zero attributes,
		// from which the empty set is created.
		MemoryExampleTable table = new MemoryExampleTable(new ArrayList<>(0));
		ExampleSet exSet = table.createExampleSet();
		exSet.getAnnotations().put("Source", "RM Enterprise Data Editor");
		viewer.initTable(new DataEditorTableModel(exSet));
		// The new table counts as unsaved, and clearing the location means a later save must ask
		// for one.
		viewer.setSaved(false);
		viewer.setRepositoryLocation(null);
	}
}
