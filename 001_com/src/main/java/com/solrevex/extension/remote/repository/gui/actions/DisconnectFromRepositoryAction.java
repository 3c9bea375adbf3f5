/*
 * Logs the user out of a remote repository from the tree by scheduling the repository's plain
 * disconnect; the node is collapsed by the inherited action first.
 */
package com.solrevex.extension.remote.repository.gui.actions;

import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.gui.RepositoryTree;

/**
 * Logs user out from the Server.
 *
 */
public class DisconnectFromRepositoryAction extends AbstractDisconnectFromRepositoryAction {


    public DisconnectFromRepositoryAction(RepositoryTree tree) {
        super(tree, "disconnect_repository");
    }

    @Override
    protected void disconnect(DefaultRemoteRepository remoteRepository) {
        remoteRepository.scheduleDisconnect();
    }
}
