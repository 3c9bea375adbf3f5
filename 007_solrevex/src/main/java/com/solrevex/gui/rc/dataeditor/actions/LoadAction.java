/*
 * Loads an ExampleSet from a repository location into the data editor viewer. The no-argument load
 * asks for a location; load(location) handles unsaved edits, then a ProgressThread fetches the
 * entry and builds the table model in the background and swaps it into the viewer on the event
 * thread. Viewer and table are static fields set by the last constructor call.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.example.ExampleSet;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.tools.ProgressListener;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * After asking the user for a repository location containing an ExampleSet this gets loaded into
 * the RM DE viewer.
 * 
 */
public class LoadAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public LoadAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_button_load_exampleset");
		LoadAction.viewer = viewer;
		LoadAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		load();
	}

	public static void load() {
		// A null result means no location was chosen, and nothing happens.
		String loc = RepositoryLocationChooser.selectLocation(null, null, SolreVexGUI.getMainFrame(), true, false);
		if (loc != null) {
			// Errors from parsing the location string or from starting the load are shown as an
			// error message with the exception text rather than propagated.
			try {
				RepositoryLocation location = new RepositoryLocation(loc);
				load(location);
			} catch (Exception e) {
				SwingTools.showSimpleErrorMessage("enterprise_opening_exampleset", e.getMessage());
			}
		}
	}

	public static void load(RepositoryLocation location) {
		// Cancel aborts the load, Yes saves first, and No goes on and drops the edits.
		if (viewer.hasUnsavedChanges()) {
			int retVal = SwingTools.showConfirmDialog("enterprise_data_editor_load_unsaved_question", JOptionPane.YES_NO_CANCEL_OPTION);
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
		ProgressThread t = new ProgressThread("load_ioobject", false) {

			@Override
			public void run() {
				try {
					ProgressListener l = this.getProgressListener();
					// Progress is counted in percent: 10 after locating, 40 after retrieval, 70
					// after the model is built, 90 when installed, 100 at the end.
					l.setTotal(100);
					Entry entry = location.locateEntry();
					l.setCompleted(10);
					if (entry instanceof IOObjectEntry) {
						IOObjectEntry ioobjectEntry = (IOObjectEntry) entry;
						Object data;

						data = ioobjectEntry.retrieveData(null);

						l.setCompleted(40);
						// Cancellation is checked only between steps, so a running retrieveData
						// call still finishes first.
						if (isCancelled()) {
							return;
						}
						if (data instanceof ExampleSet) {
							DataEditorTableModel model = new DataEditorTableModel((ExampleSet) data);
							l.setCompleted(70);
							if (isCancelled()) {
								return;
							}
							// invokeAndWait keeps Swing calls on the event thread and holds the
							// worker until the viewer has the new model; the location goes to both
							// viewer and SaveAction so a later save writes back to it, and the
							// table is marked saved since it matches the repository.
							SwingUtilities.invokeAndWait(new Runnable() {

								@Override
								public void run() {
									l.setCompleted(90);
									viewer.initTable(model);
									viewer.setSaved(true);
									viewer.setRepositoryLocation(location);
									SaveAction.setRepositoryLocation(location);
								}
							});
						} else {
							// The entry held data, but not an ExampleSet, so the message names the
							// entry's declared object class.
							SwingTools.showSimpleErrorMessage("enterprise_can_only_load_exampleset",
									((IOObjectEntry) entry).getObjectClass() + "");
						}
						// Also reached after the error message above, which closes the progress.
						l.setCompleted(100);
					} else {
						// the entry is not an IOObjectEntry here, so report its own class
						SwingTools.showSimpleErrorMessage("enterprise_can_only_load_exampleset",
								(entry != null ? entry.getClass() : null) + "");
					}
				} catch (Exception e1) {
					// Any failure, including from locateEntry or invokeAndWait, ends in an error
					// message, and the viewer keeps whatever table it had, unless the failure came
					// after initTable.
					SwingTools.showSimpleErrorMessage("enterprise_opening_exampleset", e1.getMessage());
				}
			}
		};
		t.start();
	}
}
