/*
 * Writes the table's current model to a remembered repository location, or falls back to the
 * save-as flow when no location is remembered. The viewer, table and location are static, so each
 * new instance replaces the viewer and table that every later call uses, including calls made
 * statically from other classes. SaveAsAction stores a location through setRepositoryLocation and
 * then calls save. clearRepositoryLocation resets it, so the next save asks for a location again.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.example.AttributeTypeException;
import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.ProgressListener;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SaveAction extends ResourceAction {
	/**
	 * Static and overwritten by each constructor, so the most recently built action decides which
	 * viewer and table save works on.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	/**
	 * Null means no known target, and save then hands off to the save-as flow instead of writing.
	 */
	private static RepositoryLocation dataSetLocation = null;

	private static final long serialVersionUID = -8399118716079045041L;

	public SaveAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_button_save_exampleset");
		SaveAction.viewer = viewer;
		SaveAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		save();
		// Focus returns to the table as soon as the write thread has started, not after the write
		// has finished.
		table.requestFocusInWindow();
	}

	public static void clearRepositoryLocation() {
		dataSetLocation = null;
	}

	public static void setRepositoryLocation(RepositoryLocation location) {
		dataSetLocation = location;
	}

	public static void save() {
		if (dataSetLocation == null) {
			SaveAsAction.saveAs();
		} else {
			// The write runs on a ProgressThread, on the model and location taken now, as New and Load
			// replace both right after this returns. The viewer is marked saved only if the model's
			// save throws neither caught exception and the table still shows that model.
			final DataEditorTableModel model = (DataEditorTableModel) table.getModel();
			final RepositoryLocation location = dataSetLocation;
			ProgressThread t = new ProgressThread("save_ioobject", false) {
				@Override
				public void run() {
					try {
						ProgressListener l = getProgressListener();
						// Progress runs on a scale of 100: 10 before the write, 99 after it, and
						// 100 once the saved flag is handled.
						l.setTotal(100);

						l.setCompleted(10);
						model.save(location);
						l.setCompleted(99);

						if (table.getModel() == model) {
							viewer.setSaved(true);
						}
						l.setCompleted(100);
					} catch (RepositoryException e) {
						// On either failure the viewer's saved flag is left unchanged, and the
						// message text comes from the exception.
						SwingTools.showSimpleErrorMessage("enterprise_saving_exampleset_repository", e.getMessage());
					} catch (AttributeTypeException e) {
						SwingTools.showSimpleErrorMessage("enterprise_saving_exampleset_data", e.getMessage());
					}
				};
			};

			t.start();
		}
	}
}
