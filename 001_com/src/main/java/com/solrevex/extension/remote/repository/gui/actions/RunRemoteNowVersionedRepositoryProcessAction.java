/*
 * Repository tree action that, for a selected BasicProcessEntry from a versioned repository, asks
 * RunRemoteNowAction to run the entry's location on the server. It passes no queue name, so any
 * queue choice is left to that call, as in the non-versioned variant. A null entry is ignored and
 * nothing runs.
 */
package com.solrevex.extension.remote.repository.gui.actions;

import com.solrevex.extension.remote.gui.actions.RunRemoteNowAction;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.BasicProcessEntry;

/**
 * Allows starting a versioned repository remote process from the repository browser.
 *
 */
public class RunRemoteNowVersionedRepositoryProcessAction extends AbstractRepositoryAction<BasicProcessEntry> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for the action.
     */
    public RunRemoteNowVersionedRepositoryProcessAction(RepositoryTree tree) {
        super(tree, BasicProcessEntry.class, false, "run_remote_now_repo");
    }

    @Override
    public void actionPerformed(BasicProcessEntry process) {
        if (process != null) {
            RunRemoteNowAction.executeProcessOnRA(process.getLocation());
        }
    }
}
