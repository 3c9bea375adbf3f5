package com.solrevex.extension.remote.repository.gui.actions;

import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.gui.RepositoryTree;

/**
 * Logs user out from the SAML-authenticated Server instance and from all other SAML-authenticated instances.
 *
 */
public class SamlLogoutGlobalAction extends AbstractDisconnectFromRepositoryAction {


    public SamlLogoutGlobalAction(RepositoryTree tree) {
        super(tree, "saml_logout_global");
    }

    @Override
    protected void disconnect(DefaultRemoteRepository remoteRepository) {
        // true also ends the sessions of the other SAML-authenticated instances, not only this
        // one.
        remoteRepository.scheduleDisconnect(true);
    }
}
