/*
 * Swing action for a DefaultRemoteProcessEntry that loads the entry's revisions into the plugin's
 * history viewer and then opens the history dockable.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.extension.remote.PluginInitRemoteRepository;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

/**
 * An action to show the history of the remote process {@link #remoteProcessEntry} in the history view.
 */
public class ShowHistoryAction extends ResourceAction {

    private static final long serialVersionUID = 1L;
    private final DefaultRemoteProcessEntry remoteProcessEntry;

    public ShowHistoryAction(DefaultRemoteProcessEntry remoteProcessEntry) {
        // Text and icon come from the "history.show_history" resource key.
        super("history.show_history");
        this.remoteProcessEntry = remoteProcessEntry;
    }

    @Override
    public void loggedActionPerformed(ActionEvent e) {
        // Revisions are requested before the view is opened, so the dockable shows this entry's
        // history.
        PluginInitRemoteRepository.getHistoryViewer().fetchRevisions(remoteProcessEntry);
        DockingTools.openDockable("history");
    }

}
