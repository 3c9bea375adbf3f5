/*
 * Stand-in for the absent host program: the repository browser of the main window.
 */
package com.solrevex.repository.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RepositoryBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final RepositoryTree tree = new RepositoryTree(null, false, false, true, Color.WHITE);
	private final javax.swing.JPopupMenu addMenu = new javax.swing.JPopupMenu();

	public RepositoryBrowser() {
		super(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/** Adds an item to the browser's menu of new repositories at the index. */
	public void addMenuItemInternal(javax.swing.JMenuItem item, int index) {
		addMenu.insert(item, Math.min(index, addMenu.getComponentCount()));
	}

	public RepositoryTree getRepositoryTree() {
		return tree;
	}
}
