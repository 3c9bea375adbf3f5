/*
 * Stand-in for the absent host program: an action of the repository tree's context menu on the
 * selected entry, which must be of the action's type.
 */
package com.solrevex.repository.gui.actions;

import java.awt.event.ActionEvent;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.repository.Entry;
import com.solrevex.repository.gui.RepositoryTree;

public abstract class AbstractRepositoryAction<T extends Entry> extends ResourceAction {

	private static final long serialVersionUID = 1L;

	protected final RepositoryTree tree;

	private final Class<T> requiredSelectionType;
	private final boolean needsWriteAccess;

	public AbstractRepositoryAction(RepositoryTree tree, Class<T> requiredSelectionType, boolean needsWriteAccess, String i18nKey) {
		super(true, i18nKey);
		this.tree = tree;
		this.requiredSelectionType = requiredSelectionType;
		this.needsWriteAccess = needsWriteAccess;
	}

	/** Enabled where the tree's selected entry is of the action's type, and writable if it must be. */
	public void enable() {
		Entry entry = tree.getSelectedEntry();
		setEnabled(requiredSelectionType.isInstance(entry) && !(needsWriteAccess && entry.isReadOnly()));
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		Entry entry = tree.getSelectedEntry();
		if (requiredSelectionType.isInstance(entry)) {
			actionPerformed(requiredSelectionType.cast(entry));
		}
	}

	/** The action's work on the selected entry. */
	public abstract void actionPerformed(T entry);
}
