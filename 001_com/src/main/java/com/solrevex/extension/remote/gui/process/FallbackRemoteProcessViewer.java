/*
 * Builds a dockable panel that holds a tree of the remote and versioned repositories, each with a
 * single link child, drawn by the fallback renderer. The model and renderer are created once here
 * and kept up to date by the model's own repository observer. Mouse handling has two paths: a
 * plain single click on a link row opens that repository's executions page in the browser, and a
 * popup trigger on any row offers the same action in a menu.
 */
package com.solrevex.extension.remote.gui.process;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceDockKey;
import com.solrevex.repository.Repository;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.versioned.NewVersionedRepository;
import com.solrevex.tools.RMUrlHandler;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * This is the dockable for the SolreVex Server panel.
 */
public class FallbackRemoteProcessViewer extends JPanel implements Dockable {

	/**
	 * Action to show the executions of the repository's server within the browser.
	 */
	private static class ShowInBrowserAction extends ResourceAction {

		private transient Repository repository;

		public ShowInBrowserAction(final Repository repository) {
			super("remoteprocessviewer.executions");
			this.repository = repository;
		}

		@Override
		public void loggedActionPerformed(final ActionEvent e) {
			String executionsUrl;
			// The base URL comes from whichever repository type applies; for remote repositories
			// it is an object turned into text.
			if (repository instanceof RemoteRepository) {
				executionsUrl = ((RemoteRepository) repository).getBaseUrl().toString();
			} else if (repository instanceof NewVersionedRepository) {
				executionsUrl = ((NewVersionedRepository) repository).getBaseUrl();
			} else {
				// Repositories of any other type have no base URL, so the action does nothing.
				return;
			}
			// A slash is added only when missing, so a base of "x" and a base of "x/" both give
			// "x/faces/restricted/executions.xhtml".
			if (!executionsUrl.endsWith("/")) {
				executionsUrl += "/";
			}
			executionsUrl += "faces/restricted/executions.xhtml";
			RMUrlHandler.openInBrowser(executionsUrl);
		}
	}

	/** Dock key for docking capability. */
	public static final String PROCESS_PANEL_DOCK_KEY = "remote_process_viewer";
	private final transient DockKey dockKey = new ResourceDockKey(PROCESS_PANEL_DOCK_KEY);

	/** This is the tree containing all remote SolreVex repositories from the repository panel */
	private JTree tree;

	/** Constructor. */
	public FallbackRemoteProcessViewer() {
		dockKey.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
		setLayout(new BorderLayout());

		final FallbackRemoteProcessTreeModel treeModel = new FallbackRemoteProcessTreeModel();
		tree = new JTree(treeModel);
		tree.setCellRenderer(new FallbackRemoteProcessTreeCellRenderer());
		tree.setShowsRootHandles(true);
		// The root is a bare placeholder object, so it stays hidden, and root handles let the
		// top-level repositories be expanded.
		tree.setRootVisible(false);
		final JScrollPane scrollPane = new ExtendedJScrollPane(tree);
		scrollPane.setBorder(null);
		add(scrollPane, BorderLayout.CENTER);

		tree.addMouseListener(new MouseAdapter() {

			// Popup triggers are checked on press, release and click because Swing reports the
			// trigger on different events on different platforms.
			@Override
			public void mousePressed(final java.awt.event.MouseEvent e) {
				showPopupMenu(e);
			}

			@Override
			public void mouseReleased(final java.awt.event.MouseEvent e) {
				showPopupMenu(e);
			}

			@Override
			public void mouseClicked(final java.awt.event.MouseEvent e) {
				// Double clicks and popup triggers take the popup path, so only a plain single
				// click can open a link.
				if (e.isPopupTrigger() || e.getClickCount() != 1) {
					showPopupMenu(e);
				} else {
					singleClickEvent(e);
					e.consume();
				}
			}

			private void showPopupMenu(final java.awt.event.MouseEvent e) {
				final TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
				if (tp != null) {
					// Path element 0 is the hidden root and element 1 is always a repository, both
					// for a repository row and for its link row.
					final Repository repository = (Repository) tp.getPath()[1];
					if (e.isPopupTrigger()) {
						final JPopupMenu menu = new JPopupMenu();
						menu.add(new ShowInBrowserAction(repository));
						menu.show(tree, e.getX(), e.getY());
					}
				}
			}

			private void singleClickEvent(final java.awt.event.MouseEvent e) {
				final TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
				if (tp != null) {
					final Repository repository = (Repository) tp.getPath()[1];
					final Object last = tp.getLastPathComponent();
					if (last instanceof FallbackRemoteProcessTreeModel.BrowserLink) {
						final ShowInBrowserAction showInBrowserAction = new ShowInBrowserAction(repository);
						// The action is run directly with an event built from the mouse event;
						// loggedActionPerformed above does not read that event.
						showInBrowserAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), ""));
					}
				}
			}
		});
	}

	// -------------------------------------- Implementation of Dockable

	/**
	 * Returns this component.
	 * 
	 * @return this panel
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Returns this dock key.
	 * 
	 * @return the dock key of this component
	 */
	@Override
	public DockKey getDockKey() {
		return dockKey;
	}
}
