/*
 * Ends the session of a SAML-authenticated remote repository selected in the tree by scheduling
 * its disconnect with false, where the global logout action passes true.
 */
package com.solrevex.extension.remote.repository.gui.actions;

import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.gui.RepositoryTree;

/**
 * Logs user out from the SAML-authenticated Server instance.
 *
 */
public class SamlLogoutAction extends AbstractDisconnectFromRepositoryAction {


	public SamlLogoutAction(RepositoryTree tree) {
		super(tree, "saml_logout");
	}

	@Override
	protected void disconnect(DefaultRemoteRepository remoteRepository) {
		remoteRepository.scheduleDisconnect(false);
	}
}
