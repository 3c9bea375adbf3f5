/*
 * Lets the user pick a repository location for the edited data, checks what already sits there,
 * then hands the location to SaveAction and has it write. The fields are static, so every instance
 * shares the viewer and table passed to the most recent constructor. At least one SaveAsAction
 * must be constructed before the static saveAs() runs, since it reads the viewer.
 * SaveAction.save() falls back to saveAs() when it has no location.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.repository.Entry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.repository.local.SimpleIOObjectEntry;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * 
 * This class represents the action of handling the saving as process.
 * See {@link SaveAsAction#actionPerformed(ActionEvent)}.
 *
 */
public class SaveAsAction extends ResourceAction {
	
	private static DataEditorViewer viewer;
	private static JTable table;
	
	/** generated SerialVersionID */
	private static final long serialVersionUID = -8399118716079045041L;
	
	/** Constructs a SaveAsAction instance.
	 * 
	 * @param v reference to the parent DataEditorViewer
	 * @param t reference to the actual table
	 */
	public SaveAsAction(DataEditorViewer v, JTable t) {
		super(true, "enterprise_data_editor_button_save_as_exampleset");
		viewer = v;
		table = t;
	}

	public void actionPerformed(ActionEvent e) {
		saveAs();
		table.requestFocusInWindow();
	}
	
	public static void saveAs() {
	
		String initial = null;
		// With no current location the chooser opens with a null initial path.
		if (viewer.getRepositoryLocation() != null) {
			initial = viewer.getRepositoryLocation().getAbsoluteLocation();
		}
		
		String loc = RepositoryLocationChooser.selectLocation(null, initial, SolreVexGUI.getMainFrame(), true, false, true, true, true);
		
		if (loc != null) {       
			try {
				RepositoryLocation location = new RepositoryLocation(loc);
				Entry entry = location.locateEntry();
				// A null entry means nothing is stored there yet, so the save goes ahead without
				// asking.
				if (entry != null) {
					if (!(entry instanceof SimpleIOObjectEntry)) {
						SwingTools.showSimpleErrorMessage("cannot_save_data_no_dataentry", "", entry.getName());
						return;
					} else {
						// Only an explicit NO answer stops the save; any other return value goes
						// on to overwrite.
						if (SwingTools.showConfirmDialog("overwrite", ConfirmDialog.YES_NO_OPTION, entry.getLocation()) == ConfirmDialog.NO_OPTION) {
							return;
						}
					}
				}
				// The location must be set before save(), or save() would find none and reopen
				// this chooser. save() writes on its own thread, so the viewer gets the new
				// location before the write has finished.
				SaveAction.setRepositoryLocation(location);
				SaveAction.save();
				viewer.setRepositoryLocation(location);
			} catch (MalformedRepositoryLocationException e) {
				SwingTools.showSimpleErrorMessage("enterprise_saving_as_exampleset", e.getMessage());
			} catch (RepositoryException e) {
				SwingTools.showSimpleErrorMessage("enterprise_saving_as_exampleset", e.getMessage());
			}
		}
	}
}
