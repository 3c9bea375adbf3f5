package com.solrevex.extension.remote.gui.process;

import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.versioned.NewVersionedRepository;
import com.solrevex.tools.Observer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This is the model for the remote repository tree in the Process Panel. It displays the repository name
 * and a hyperlink to show executions.
 */
public class FallbackRemoteProcessTreeModel implements TreeModel {

	static class BrowserLink {
		private Repository repository;

		public BrowserLink(final Repository repository) {
			this.repository = repository;
		}

		public Repository getRepository() {
			return repository;
		}
	}


	/** Root object */
	private Object root = new Object();

	/** Remote repositories in the Repository panel */
	private final List<Repository> repositories = new LinkedList<Repository>();

	/** Repositories which are observed */
	private final Set<Repository> observedRepositories = new HashSet<>();

	/** Event listeners */
	private EventListenerList listeners = new EventListenerList();

	/**
	 * Marks a repository as observed.
	 *
	 * @param rep the repository to be observed
	 */
	protected void observe(final Repository rep) {
		// The observed set is guarded by the same monitor as the repository list.
		synchronized (repositories) {
			observedRepositories.add(rep);
		}
	}


	/** Creates a tree model for all remote and versioned repositories and attaches an observer */
	public FallbackRemoteProcessTreeModel() {
		final Observer<Repository> repositoryManagerObserver = (observable, arg) -> {
			// A null argument means a full refresh: every row is removed, the matching
			// repositories are re-added, and observation is restored only for those still present.
			if (arg == null) {
				synchronized (repositories) {

					// This copy must be taken before the removals, because removeRepository also
					// drops each entry from observedRepositories.
					final Set<Repository> oldObserverRepositories = new HashSet<>(observedRepositories);
					// Iterating over a copy keeps removeRepository from changing the list while it
					// is being iterated.
					final List<Repository> oldRepos = new LinkedList<>(repositories);
					for (final Repository repo : oldRepos) {
						removeRepository(repo);
					}
					final List<Repository> newRepos = new LinkedList<>(RepositoryManager.getInstance(null).getRepositories());
					for (final Repository repo : newRepos) {
						if (repo instanceof RemoteRepository || repo instanceof NewVersionedRepository) {
							addRepository(repo);
						}
					}

					// re-register observed repositories that are still present
					for (final Repository repo : oldObserverRepositories) {
						if (repositories.contains(repo)) {
							observe(repo);
						}
					}
				}
			} else if (arg instanceof RemoteRepository || arg instanceof NewVersionedRepository) {
				addRepository(arg);
			}
		};

		RepositoryManager.getInstance(null).addObserver(repositoryManagerObserver, false);

		for (final Repository repo : RepositoryManager.getInstance(null).getRepositories()) {
			if (repo instanceof RemoteRepository || repo instanceof NewVersionedRepository) {
				addRepository(repo);
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	@Override
	public Object getRoot() {
		return root;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
	 */
	@Override
	public Object getChild(final Object parent, final int index) {
		if (parent == root) {
			// Index must be within 0 to size-1, or the list throws IndexOutOfBoundsException.
			return repositories.get(index);
		} else if ((parent instanceof RemoteRepository || parent instanceof NewVersionedRepository) && index == 0) {
			// A new link object is created on every call, so identity differs between calls;
			// getIndexOfChild therefore matches links by type.
			return new BrowserLink((Repository) parent);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
	 */
	@Override
	public int getChildCount(final Object parent) {
		if (parent == root) {
			return repositories.size();
		} else if (parent instanceof RemoteRepository || parent instanceof NewVersionedRepository) {
			return 1;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	@Override
	public boolean isLeaf(final Object node) {
		// Root and remote or versioned repositories are branches; browser links and anything else
		// are leaves.
		return node != root && !(node instanceof RemoteRepository || node instanceof NewVersionedRepository);
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
	 */
	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		// The browser link is always the only child of a repository, so its index is 0.
		if (child instanceof BrowserLink) {
			return 0;
		}

		if (parent == root) {
			// Returns -1 when the repository is not in the list.
			return repositories.indexOf((Repository) child);
		}

		return 0;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	@Override
	public void addTreeModelListener(final TreeModelListener l) {
		listeners.add(TreeModelListener.class, l);
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	@Override
	public void removeTreeModelListener(final TreeModelListener l) {
		listeners.remove(TreeModelListener.class, l);

	}

	/**
	 * Adds a repository.
	 * 
	 * @param repo A repository to be added
	 */
	private void addRepository(final Repository repo) {
		synchronized (repositories) {
			// The repository is appended, and its index is looked up afterwards so the event
			// reports its position. Example: with 2 rows, the new one is reported at index 2.
			repositories.add(repo);
			fireAdd(new TreeModelEvent(this, new Object[] { root }, new int[] { getIndexOfChild(root, repo) },
					new Object[] { repo }));
		}
	}


	/**
	 * Removes a repository. Informs the listeners.
	 * @param repo the repository to remove from the treemodel
	 */
	private void removeRepository(final Repository repo) {
		synchronized (repositories) {
			// Precondition: repo must be in the list. Otherwise indexOf gives -1 and remove(-1)
			// throws.
			final int indexOfRepo = repositories.indexOf(repo);
			repositories.remove(indexOfRepo);
			observedRepositories.remove(repo);

			// The index is captured before removal, so the event reports the former position.
			fireDelete(new TreeModelEvent(this, new Object[] { root }, new int[] { indexOfRepo }, new Object[] { repo }));
		}
	}

	/**
	 * Informs listeners of inserted nodes.
	 * 
	 * @param e the event to be sent
	 */
	private void fireAdd(final TreeModelEvent e) {
		// Listeners are notified while the caller still holds the repositories lock.
		final TreeModelListener[] tmls = listeners.getListeners(TreeModelListener.class);
		for (final TreeModelListener l : tmls) {
			l.treeNodesInserted(e);
		}
	}

	/**
	 * Informs listeners of removed nodes.
	 * 
	 * @param event The event to be sent
	 */
	private void fireDelete(final TreeModelEvent event) {
		final TreeModelListener[] tmls = listeners.getListeners(TreeModelListener.class);
		for (final TreeModelListener l : tmls) {
			l.treeNodesRemoved(event);
		}
	}
}
