/*
 * Repository tree action that, for a selected DefaultRemoteProcessEntry, asks RunRemoteNowAction
 * to run the entry's location on the server. Unlike the queue dialog's OK button, it passes no
 * queue name, so any queue choice is left to that call. A null entry is ignored and nothing runs.
 */
package com.solrevex.extension.remote.repository.gui.actions;

import com.solrevex.extension.remote.gui.actions.RunRemoteNowAction;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteProcessEntry;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

/**
 * Allows starting a remote process from the repository browser.
 *
 */
public class RunRemoteNowProcessAction extends AbstractRepositoryAction<DefaultRemoteProcessEntry> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for the action.
     */
    public RunRemoteNowProcessAction(RepositoryTree tree) {
        super(tree, DefaultRemoteProcessEntry.class, false, "run_remote_now_repo");
    }

    @Override
    public void actionPerformed(DefaultRemoteProcessEntry process) {
        if (process != null) {
            RunRemoteNowAction.executeProcessOnRA(process.getLocation());
        }
    }
}
