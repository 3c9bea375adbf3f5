package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.git.TempFile;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.ValidationUtilV2;
import com.solrevex.tools.container.Pair;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A dialog showing the content of folders during conflict resolution so the user better understands what will be lost
 * if they pick "ours" or "theirs"
 *
 */
public class GitFolderConflictInfoDialog extends ButtonDialog {

	/**
	 * The preferred width of the files list
	 */
	private static final int WIDTH_CONTENT = 300;

	/**
	 * The minimum height of the files list
	 */
	private static final int MIN_HEIGHT_CONTENT = 200;

	/**
	 * The maximum height of the files list
	 */
	private static final int MAX_HEIGHT_CONTENT = 600;

	/**
	 * A tree node storing the name and temp file of an entry
	 */
	private static final class TempFileNode {

		/**
		 * toString() returns this name. It is used both as the default tree text and to build
		 * slash-separated paths from tree nodes.
		 */
		private String name;
		private TempFile tempFile;

		private TempFileNode(String name, TempFile tempFile) {
			this.name = name;
			this.tempFile = tempFile;
		}

		private String getName() {
			return name;
		}

		private TempFile getTempFile() {
			return tempFile;
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * Folders show an open or closed icon depending on whether they are expanded in the tree.
	 */
	private static final Icon ICON_FOLDER_OPEN = SwingTools.createIcon("16/folder_open.png");
	private static final Icon ICON_FOLDER_CLOSED = SwingTools.createIcon("16/folder.png");

	/**
	 * Every TempFile wrapped in a tree node, including the root folder, is collected here and
	 * closed in dispose().
	 */
	private List<TempFile> toClose;

	/**
	 * Creates dialog showing the content of the provided folder.
	 *
	 * @param versionedRepo
	 * 		used to determine the icons and type of the files
	 * @param tempRepo
	 * 		used to temporarily save files if the user wants to open them
	 * @param folderName
	 * 		name of this folder
	 * @param folder
	 * 		temp file of the folder
	 * @param folderContent
	 * 		resolved files and folders inside the folder
	 * @param ours
	 * 		if this folder is our version (or theirs)
	 */
	public GitFolderConflictInfoDialog(Window owner, VersionedRepositoryAdapter versionedRepo,
									   FilesystemRepositoryAdapter tempRepo, String folderName, TempFile folder,
									   Map<String, TempFile> folderContent, boolean ours) {
		// The title key depends on ours, and the folder name is passed as its argument. The dialog
		// is modeless, so it does not block other windows.
		super(ValidationUtilV2.requireNonNull(owner, "owner"), ours ? "versioning.conflict_resolution_is_folder.ours" : "versioning" +
						".conflict_resolution_is_folder.theirs",
				Dialog.ModalityType.MODELESS, ValidationUtilV2.requireNonNull(folderName, "folderName"));
		ValidationUtilV2.requireNonNull(tempRepo, "tempRepo");
		toClose = new ArrayList<>();

		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 20, 5, 20);

		JLabel headerLabel = new JLabel(I18N.getGUILabel("versioning.conflict_resolution_is_folder.header.label"));
		mainPanel.add(headerLabel, gbc);

		// set up tree
		final JTree folderTree = new JTree(createTreeModel(folderName, ValidationUtilV2.requireNonNull(folder, "folder"),
				ValidationUtilV2.requireNonNull(folderContent, "folderContent")));
		folderTree.setRootVisible(true);
		folderTree.setShowsRootHandles(true);
		folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// cell renderer
		folderTree.setCellRenderer(new DefaultTreeCellRenderer() {

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
														  boolean leaf, int row, boolean hasFocus) {

				// value is always a DefaultMutableTreeNode holding a TempFileNode, because
				// createTreeModel builds only such nodes.
				JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
				TempFileNode node = (TempFileNode) treeNode.getUserObject();

				// build path
				StringBuilder pathBuilder = new StringBuilder();
				// The path starts at the root node, so root "data", folder "sub" and file "a.csv"
				// give "/data/sub/a.csv".
				for (TreeNode pathNode : treeNode.getPath()) {
					pathBuilder.append('/');
					pathBuilder.append(pathNode.toString());
				}

				// Leaf means "has no children" in the tree model, so an empty folder is also
				// rendered through the entry label path.
				if (leaf) {
					// a file
					JLabel entryLabel = VersionedRepositoryGuiUtils.INSTANCE.createEntryLabel(versionedRepo,
							Paths.get(pathBuilder.toString()),
							ours);
					label.setText(entryLabel.getText());
					label.setIcon(entryLabel.getIcon());
				} else {
					// a folder
					label.setText(node.getName());
					label.setIcon(expanded ? ICON_FOLDER_OPEN : ICON_FOLDER_CLOSED);
				}
				return label;
			}

		});

		// context menu
		folderTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				mouseClickPressReleasePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				mouseClickPressReleasePopup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				mouseClickPressReleasePopup(e);
				if (e.getClickCount() == 2) {
					// A double click opens the selected entry. openTempFile ignores folders.
					openTempFile(folderTree, ours, tempRepo, versionedRepo);
				}
			}

			private void mouseClickPressReleasePopup(MouseEvent e) {

				// Selects the row under the pointer first, so the popup action and openTempFile
				// act on the clicked entry.
				int mouseRow = folderTree.getRowForLocation(e.getX(), e.getY());
				folderTree.setSelectionInterval(mouseRow, mouseRow);

				// Press, release and click all call this method because the popup trigger fires on
				// a different event depending on the platform.
				if (e.isPopupTrigger()) {
					TreePath path = folderTree.getSelectionPath();
					if (path != null) {
						TempFileNode node = (TempFileNode) ((DefaultMutableTreeNode) path.getLastPathComponent())
								.getUserObject();
						// Folders get no context menu, since only files can be opened.
						if (!node.getTempFile().isFile()) {
							// no popup for folders
							return;
						}
					}
					JPopupMenu menu = new JPopupMenu();
					menu.add(
							new ResourceAction("versioning.conflict_resolution_is_folder.open") {
								@Override
								protected void loggedActionPerformed(ActionEvent e) {
									openTempFile(folderTree, ours, tempRepo, versionedRepo);
								}
							});
					menu.show(folderTree, e.getX(), e.getY());
					e.consume();
				}
			}
		});

		JScrollPane scrollPane = new ExtendedJScrollPane(folderTree);
		scrollPane.setBorder(null);
		// Height is clamped to 200..600. A 100 px tree gets 200, a 350 px tree gets 352, and a 700
		// px tree gets 600 and scrolls.
		scrollPane.setPreferredSize(new Dimension(WIDTH_CONTENT,
				Math.max(MIN_HEIGHT_CONTENT, Math.min(folderTree.getPreferredSize().height + 2,
						MAX_HEIGHT_CONTENT))));

		gbc.gridy++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 20, 5, 20);
		mainPanel.add(scrollPane, gbc);

		layoutDefault(mainPanel, makeCloseButton());
		setResizable(false);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Closed only after the window is gone, so no node or renderer uses a closed TempFile.
		for (TempFile tempFile : toClose) {
			tempFile.close();
		}
	}

	/**
	 * Opens the tree path as temp file.
	 *
	 * @param folderTree
	 * 		contains selection
	 * @param ours
	 * 		is our version or theirs
	 * @param tempRepo
	 * 		the temporary repository
	 * @param versionedRepo
	 * 		the versioned repository
	 */
	private void openTempFile(JTree folderTree, boolean ours, FilesystemRepositoryAdapter tempRepo,
							  VersionedRepositoryAdapter versionedRepo) {

		TreePath path = folderTree.getSelectionPath();
		if (path != null) {
			// The selection is read on the calling thread and captured by the background task.
			final TempFileNode node = (TempFileNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			if (!node.getTempFile().isFile()) {
				// can only open files
				return;
			}

			// Locating and writing files runs in a background progress thread. Errors are logged
			// and shown to the user instead of thrown.
			ProgressThread pg = new ProgressThread("versioning.conflict_resolution.open_folder_content") {
				@Override
				public void run() {
					// Our version already exists in the versioned repository. It is located from
					// the tree path, which includes the root folder name, prefixed with "//" and
					// the repository name.
					if (ours) {
						// already exists, just open
						try {
							StringBuilder pathBuilder = new StringBuilder();
							for (Object pathElement : path.getPath()) {
								pathBuilder.append('/');
								pathBuilder.append(pathElement.toString());
							}

							// convert to repository location
							Pair<String, Class<? extends DataEntry>> repoPath = VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath
									(versionedRepo, Paths.get(pathBuilder.toString()), true);
							String absoluteRepoPath = "//" + versionedRepo.getName() + repoPath.getFirst();
							DataEntry data = new RepositoryLocationBuilder()
									.withExpectedDataEntryType(repoPath.getSecond())
									.buildFromAbsoluteLocation(absoluteRepoPath).locateData();
							OpenAction.open(data, true);
						} catch (Exception ex) {
							LogService.getRoot().log(Level.WARNING, ex,
									() -> String.format("Failed to open our version of the file '%s'",
											node.getName()));
							SwingTools.showSimpleErrorMessage("versioning.conflict_resolution_open_ours", ex);
						}
					} else {
						try {

							// write to temporary repository
							Path subPath = Paths.get(UUID.randomUUID().toString()).resolve(node.getName());
							try (InputStream in = node.getTempFile().openInputStream()) {
								Tools.forceWriteFile(in, tempRepo.getRoot(), subPath);
							}
							// The repository is refreshed so the freshly written file can be found
							// by locateData.
							tempRepo.refresh();

							// convert to repository location
							Pair<String, Class<? extends DataEntry>> repoPath = VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath
									(versionedRepo, subPath, true);
							DataEntry tempEntry = tempRepo.locateData(repoPath.getFirst(), repoPath.getSecond(), false);

							// locateData may return null if the written file is not recognised. In
							// that case an error is shown instead of opening anything.
							if (tempEntry != null) {
								// open
								OpenAction.open(tempEntry, true);
							} else {
								SwingTools.showVerySimpleErrorMessage("versioning.conflict_resolution_open_theirs_locate_failed");
							}
						} catch (Exception ex) {
							LogService.getRoot().log(Level.WARNING, ex,
									() -> String.format("Failed to open their version of the file '%s'",
											node.getName()));
							SwingTools.showSimpleErrorMessage("versioning.conflict_resolution_open_theirs", ex);
						}
					}
				}
			};
			pg.setIndeterminate(true);
			pg.start();

		}
	}

	/**
	 * Creates a tree model for the folder whose root node is also the root folder displayed.
	 */
	private TreeModel createTreeModel(String rootName, TempFile folder, Map<String, TempFile> folderContent) {
		// The root node is the folder itself, so the tree shows the folder name at the top.
		DefaultMutableTreeNode root = createFolderRecursively(rootName, folder, folderContent);
		return new DefaultTreeModel(root);
	}

	/**
	 * Recursively creates the tree nodes for the folder, subfolders first, then files.
	 *
	 * @param tempFile
	 * 		the tempfile representing the folder
	 * @param name
	 * 		name of the folder
	 * @param children
	 * 		the files and folders within the folder
	 * @return the created tree
	 */
	private DefaultMutableTreeNode createFolderRecursively(String name, TempFile tempFile,
														   Map<String, TempFile> children) {

		DefaultMutableTreeNode folder = createNode(name, tempFile);
		// Two passes over the same map put subfolders before files. Within each group the order
		// follows the map's iteration order.
		for (Map.Entry<String, TempFile> child : children.entrySet()) {
			if (child.getValue().isFolder()) {
				folder.add(createFolderRecursively(child.getKey(), child.getValue(),
						child.getValue().getFiles()));
			}
		}

		for (Map.Entry<String, TempFile> child : children.entrySet()) {
			if (child.getValue().isFile()) {
				folder.add(createNode(child.getKey(), child.getValue()));
			}
		}

		return folder;
	}

	/**
	 * Creates a tree node with the provided name and tempFile.
	 *
	 * @param name
	 * 		label of this node
	 * @param tempFile
	 * 		its associated tempfile
	 */
	private DefaultMutableTreeNode createNode(String name, TempFile tempFile) {
		// Every created node registers its temp file here, so all of them are closed when the
		// dialog is disposed.
		toClose.add(tempFile);
		return new DefaultMutableTreeNode(new TempFileNode(name, tempFile));
	}

}
