/*
 * Opens the data editor dockable at the bottom center of the main window for a repository entry
 * chosen in the tree, focuses its viewer, then loads the entry's location through LoadAction. The
 * action is bound to the tree and to IOObjectEntry items.
 */
package com.solrevex.extension.dataeditor.repository.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.actions.LoadAction;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.RelativeDockablePosition;

/**
 * Class used to open the Data Editor in the main panel and also to set
 * the focus on it
 */
public class EditRepositoryEntryAction extends AbstractRepositoryAction<IOObjectEntry> {

    private static final long serialVersionUID = 1L;

    public EditRepositoryEntryAction(RepositoryTree tree) {
        super(tree, IOObjectEntry.class, false, "repository_edit_ioobject");
    }

    @Override
    public void actionPerformed(IOObjectEntry entry) {
        DockingDesktop dockingDesktop = SolreVexGUI.getMainFrame().getDockingDesktop();
        // The lookup key must match the key passed to openDockable below, so the same dockable is
        // fetched as shown.
        Dockable registeredDataEditorDockable = dockingDesktop.getContext()
                .getDockableByKey("enterprise_data_editor_viewer");
        DockingTools.openDockable("enterprise_data_editor_viewer", null, RelativeDockablePosition.BOTTOM_CENTER);
        DataEditorViewer viewer = (DataEditorViewer) registeredDataEditorDockable.getComponent();
        viewer.requestFocusInWindow();
        // Loading runs only after the dockable is opened and its viewer focused.
        LoadAction.load(entry.getLocation());
    }
}
