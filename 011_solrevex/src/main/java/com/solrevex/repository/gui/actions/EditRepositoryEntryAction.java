package com.solrevex.repository.gui.actions;

import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.actions.LoadAction;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.gui.RepositoryTree;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.RelativeDockablePosition;

/**
 * Open the {@link DataEditorViewer} and load the repository entry
 */
public class EditRepositoryEntryAction extends AbstractRepositoryAction<IOObjectEntry> {

	private static final long serialVersionUID = 1L;

	public EditRepositoryEntryAction(RepositoryTree tree) {
		// Restricts this action to IOObjectEntry selections.
		super(tree, IOObjectEntry.class, false, "repository_edit_ioobject");
	}

	/**
	 * The key must be registered and its component must be a DataEditorViewer, or the lookup gives
	 * null or the cast fails. Focus goes to the viewer itself before the load, so none of its
	 * children hold focus.
	 */
	@Override
	public void actionPerformed(IOObjectEntry entry) {
		// first get a reference to the docking desktop
		DockingDesktop dockingDesktop = SolreVexGUI.getMainFrame().getDockingDesktop();

		// get the registered data editor viewer tab
		Dockable registeredDataEditorDockable = dockingDesktop.getContext().getDockableByKey(
				"enterprise_data_editor_viewer");

		// then we can just open the dockable
		DockingTools.openDockable("enterprise_data_editor_viewer", null,
				RelativeDockablePosition.BOTTOM_CENTER);

		// now bring the panel that is running the data editor to the front
		DataEditorViewer viewer = (DataEditorViewer) registeredDataEditorDockable.getComponent();
		// this will grab the focus for the main viewer
		// this way we know that none of the sub
		// elements have the focus
		viewer.requestFocusInWindow();

		// now load the data from the repository
		LoadAction.load(entry.getLocation());
	}

}
