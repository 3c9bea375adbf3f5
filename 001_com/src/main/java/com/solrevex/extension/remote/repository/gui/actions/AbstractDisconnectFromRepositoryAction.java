/*
 * Base for actions that end the session with a remote repository selected in the repository tree.
 * When triggered, it first collapses the repository's node, which sits directly under the tree
 * root. It then calls the subclass's disconnect, which decides how the connection is ended.
 */
package com.solrevex.extension.remote.repository.gui.actions;

import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

import javax.swing.tree.TreePath;

/**
 * Disconnects the user from a repository.
 *
 */
public abstract class AbstractDisconnectFromRepositoryAction extends AbstractRepositoryAction<DefaultRemoteRepository> {

	public AbstractDisconnectFromRepositoryAction(RepositoryTree tree, String i18nKey) {
		super(tree, DefaultRemoteRepository.class, false, i18nKey);
	}

	@Override
	public void actionPerformed(DefaultRemoteRepository remoteRepository) {
		tree.collapsePath(new TreePath(new Object[] { tree.getModel().getRoot(), remoteRepository }));
		disconnect(remoteRepository);
	}

	/**
	 * Calls the right disconnect method.
	 *
	 * @param remoteRepository
	 * 		the remote repository
	 */
	protected abstract void disconnect(DefaultRemoteRepository remoteRepository);
}
