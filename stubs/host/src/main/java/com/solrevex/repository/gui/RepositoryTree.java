/*
 * Stand-in for the absent host program: the tree of the repositories and their entries. Parts add
 * actions to the context menu of its entries (addRepositoryAction); each tree makes one of each
 * and offers those whose condition holds for the selected entries. A folder's children are read
 * once, when the tree first asks for them. The stand-in's tree has no drag handler and shows every
 * repository, writable or not, and none of the host's standard actions.
 */
package com.solrevex.repository.gui;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryActionCondition;
import com.solrevex.repository.RepositoryActionConditionImplStandard;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.gui.actions.CreateFolderAction;
import com.solrevex.tools.LogService;

public class RepositoryTree extends JTree {

	private static final long serialVersionUID = 1L;

	/** An action class registered by a part, with the condition on the selected entries. */
	private static final class RegisteredAction {

		private final Class<? extends AbstractRepositoryAction<?>> actionClass;
		private final RepositoryActionCondition condition;

		private RegisteredAction(Class<? extends AbstractRepositoryAction<?>> actionClass, RepositoryActionCondition condition) {
			this.actionClass = actionClass;
			this.condition = condition;
		}
	}

	private static final List<RegisteredAction> REGISTERED_ACTIONS = Collections.synchronizedList(new ArrayList<>());

	private final List<AbstractRepositoryAction<?>> actions = new ArrayList<>();
	private final Map<AbstractRepositoryAction<?>, RepositoryActionCondition> conditions = new HashMap<>();

	public RepositoryTree(Dialog owner, boolean onlyFolders, boolean onlyWritableRepositories, boolean installDraghandler, Color backgroundColor) {
		super(new EntryTreeModel(onlyFolders));
		setRootVisible(false);
		setShowsRootHandles(true);
		setBackground(backgroundColor);
		CreateFolderAction createFolderAction = new CreateFolderAction(this);
		actions.add(createFolderAction);
		conditions.put(createFolderAction, new RepositoryActionConditionImplStandard(new Class<?>[] { Folder.class }, new Class<?>[0]));
		synchronized (REGISTERED_ACTIONS) {
			for (RegisteredAction registered : REGISTERED_ACTIONS) {
				try {
					AbstractRepositoryAction<?> action = registered.actionClass.getConstructor(RepositoryTree.class).newInstance(this);
					actions.add(action);
					conditions.put(action, registered.condition);
				} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
					LogService.getRoot().log(Level.WARNING, "Cannot make repository action " + registered.actionClass, e);
				}
			}
		}
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	public static void addRepositoryAction(Class<? extends AbstractRepositoryAction<?>> actionClass, RepositoryActionCondition condition,
			boolean hasSeparatorBefore, boolean hasSeparatorAfter) {
		addRepositoryAction(actionClass, condition, null, hasSeparatorBefore, hasSeparatorAfter);
	}

	/**
	 * Offers the action in the context menu of every tree made later, after the action of the given
	 * class (at the end if there is none). The stand-in's menu has no separators.
	 */
	public static void addRepositoryAction(Class<? extends AbstractRepositoryAction<?>> actionClass, RepositoryActionCondition condition,
			Class<?> insertAfterThisAction, boolean hasSeparatorBefore, boolean hasSeparatorAfter) {
		synchronized (REGISTERED_ACTIONS) {
			int index = REGISTERED_ACTIONS.size();
			for (int i = 0; i < REGISTERED_ACTIONS.size(); i++) {
				if (REGISTERED_ACTIONS.get(i).actionClass == insertAfterThisAction) {
					index = i + 1;
				}
			}
			REGISTERED_ACTIONS.add(index, new RegisteredAction(actionClass, condition));
		}
	}

	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return value instanceof Entry ? ((Entry) value).getName() : "";
	}

	/** The actions this tree made of the registered ones. */
	public List<AbstractRepositoryAction<?>> getAllActions() {
		return actions;
	}

	/** The selected entry, or null. */
	public Entry getSelectedEntry() {
		TreePath path = getSelectionPath();
		return path != null && path.getLastPathComponent() instanceof Entry ? (Entry) path.getLastPathComponent() : null;
	}

	/** Selects the entry at the location, opening the folders on the way, if it is in the tree. */
	public void expandAndSelectIfExists(RepositoryLocation location) {
		TreePath path = new TreePath(getModel().getRoot());
		List<String> names = new ArrayList<>();
		names.add(location.getRepositoryName());
		for (String name : location.getPath().split("/")) {
			if (!name.isEmpty()) {
				names.add(name);
			}
		}
		for (String name : names) {
			Object child = null;
			for (int i = 0; i < getModel().getChildCount(path.getLastPathComponent()); i++) {
				Object candidate = getModel().getChild(path.getLastPathComponent(), i);
				if (((Entry) candidate).getName().equals(name)) {
					child = candidate;
				}
			}
			if (child == null) {
				return;
			}
			path = path.pathByAddingChild(child);
		}
		setSelectionPath(path);
		scrollPathToVisible(path);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		int row = getRowForLocation(e.getX(), e.getY());
		if (row >= 0) {
			setSelectionRow(row);
		}
		Entry entry = getSelectedEntry();
		if (entry == null) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		for (AbstractRepositoryAction<?> action : actions) {
			if (conditions.get(action).evaluateCondition(Collections.singletonList(entry))) {
				action.enable();
				menu.add(action);
			}
		}
		if (menu.getComponentCount() > 0) {
			menu.show(this, e.getX(), e.getY());
		}
	}

	/** The repositories of the manager below a hidden root, then the folders' entries. */
	private static final class EntryTreeModel implements TreeModel {

		private final Object root = new Object();
		private final boolean onlyFolders;
		private final Map<Object, List<Entry>> children = new HashMap<>();

		private EntryTreeModel(boolean onlyFolders) {
			this.onlyFolders = onlyFolders;
		}

		private List<Entry> childrenOf(Object parent) {
			return children.computeIfAbsent(parent, node -> {
				List<Entry> list = new ArrayList<>();
				if (node == root) {
					list.addAll(RepositoryManager.getInstance(null).getRepositories());
				} else if (node instanceof Folder) {
					try {
						list.addAll(((Folder) node).getSubfolders());
						if (!onlyFolders) {
							list.addAll(((Folder) node).getDataEntries());
						}
					} catch (RepositoryException e) {
						LogService.getRoot().log(Level.WARNING, "Cannot read " + ((Folder) node).getLocation(), e);
					}
				}
				return list;
			});
		}

		@Override
		public Object getRoot() {
			return root;
		}

		@Override
		public Object getChild(Object parent, int index) {
			return childrenOf(parent).get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return childrenOf(parent).size();
		}

		@Override
		public boolean isLeaf(Object node) {
			return node != root && !(node instanceof Folder);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			// entries are not renamed in the tree
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return childrenOf(parent).indexOf(child);
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			// the tree does not change while it is shown
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			// the tree does not change while it is shown
		}
	}
}
