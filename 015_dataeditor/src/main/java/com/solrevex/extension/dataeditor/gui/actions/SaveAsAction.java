/*
 * Asks the user for a repository target, starting from the viewer's current location when it has
 * one. If an entry already exists there, it asks before overwriting. It then passes the location
 * to SaveAction to do the write and records it in the viewer. The viewer and table are static, so
 * the most recently constructed instance decides which ones every call uses.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryLocationChooser;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SaveAsAction extends ResourceAction {
	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public SaveAsAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_button_save_as_exampleset");
		SaveAsAction.viewer = viewer;
		SaveAsAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		saveAs();
		table.requestFocusInWindow();
	}

	public static void saveAs() {
		String initial = null;
		if (viewer.getRepositoryLocation() != null) {
			initial = viewer.getRepositoryLocation().getAbsoluteLocation();
		}
		// A null result skips everything below, so nothing is saved and no location changes.
		String loc = RepositoryLocationChooser.selectLocation(null, initial, SolreVexGUI.getMainFrame(), true, false,
				true, true, true);
		if (loc != null) {
			try {
				RepositoryLocation location = new RepositoryLocationBuilder()
						.withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(loc);

				// A non-null entry means data already exists at that location, which triggers the
				// overwrite question.
				IOObjectEntry entry = (IOObjectEntry) location.locateData();
				if (entry != null) {
					// Only an explicit NO aborts; any other answer goes on to save.
					if (SwingTools.showConfirmDialog("overwrite", ConfirmDialog.YES_NO_OPTION,
							entry.getLocation()) == ConfirmDialog.NO_OPTION) {
						return;
					}
				}
				// The location must be set before save runs. Otherwise save would find it null and
				// call saveAs again.
				SaveAction.setRepositoryLocation(location);
				SaveAction.save();
				// This runs once the background write has started, not after it succeeds, so the
				// viewer takes the new location even if the write later fails.
				viewer.setRepositoryLocation(location);
			} catch (MalformedRepositoryLocationException e) {
				SwingTools.showSimpleErrorMessage("enterprise_saving_as_exampleset", e.getMessage());
			} catch (RepositoryException e) {
				SwingTools.showSimpleErrorMessage("enterprise_saving_as_exampleset", e.getMessage());
			}
		}
	}
}
