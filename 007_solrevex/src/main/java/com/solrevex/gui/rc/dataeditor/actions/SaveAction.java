package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.example.AttributeTypeException;
import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.ProgressListener;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling the saving process.
 * See {@link SaveAction#actionPerformed(ActionEvent)}.
 *
 */
public class SaveAction extends ResourceAction {

	/**
	 * Held statically so the static save() can run without an instance; each new SaveAction
	 * replaces these for all callers, and save() needs one to have been constructed.
	 */
	private static DataEditorViewer viewer;
	private static JTable table;
	private static RepositoryLocation dataSetLocation;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;
	
	/** Constructs a SaveAction instance.
	 * 
	 * @param v reference to the parent DataEditorViewer
	 * @param t reference to the actual table
	 */
	public SaveAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_button_save_exampleset");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		save();
		table.requestFocusInWindow();
	}
	
	public static void clearRepositoryLocation() {
		dataSetLocation = null;
	}
	
	public static void setRepositoryLocation(RepositoryLocation location) {
		dataSetLocation = location;
	}
	
	public static void save() {
		// With no target yet, Save As asks the user for one and calls back here once a location is
		// set.
		if (dataSetLocation == null) {
			SaveAsAction.saveAs();
			return;
		}
		
		// The write runs on a separate progress thread; progress is reported out of 100. It writes
		// the model to the location taken now, as New and Load replace both right after this returns.
		final DataEditorTableModel model = (DataEditorTableModel) table.getModel();
		final RepositoryLocation location = dataSetLocation;
		ProgressThread t = new ProgressThread("save_ioobject", false) {
			@Override
            public void run() {
				try {
					ProgressListener l = getProgressListener();
					l.setTotal(100);
					l.setCompleted(10);
					
					model.save(location);
					
					l.setCompleted(99);
					// Marked saved only after the model save returned without throwing, and only
					// while the table still shows that model.
					if (table.getModel() == model) {
						viewer.setSaved(true);
					}
					l.setCompleted(100);
				} catch (RepositoryException e) {
					SwingTools.showSimpleErrorMessage("enterprise_saving_exampleset_repository", e.getMessage());
				} catch (AttributeTypeException e) {
					SwingTools.showSimpleErrorMessage("enterprise_saving_exampleset_data", e.getMessage());
				}
			}
		};
		// Returns as soon as the thread starts, before the write has finished.
		t.start();
	}
}
