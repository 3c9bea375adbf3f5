package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.gui.GitFolderConflictInfoDialog;
import com.solrevex.git.FileRevision;
import com.solrevex.git.TempFile;
import com.solrevex.git.exceptions.GitRefNotFoundException;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.BasicDataEntry;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.repository.versioned.FilesystemRepositoryFactory;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;
import com.solrevex.tools.TempFileTools;
import com.solrevex.tools.Tools;
import com.solrevex.tools.container.Pair;
import com.solrevex.versioning.repository.Versioning;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * View File action
 */
public class GitViewFileAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

	/**
	 * @param repositoryTree
	 * @param requiredSelectionType
	 * @param needsWriteAccess
	 * @param i18nKey
	 */
	public GitViewFileAction(final RepositoryTree repositoryTree,
							 final Class<VersionedRepositoryAdapter> requiredSelectionType,
							 final boolean needsWriteAccess, final String i18nKey) {
		super(repositoryTree, requiredSelectionType, needsWriteAccess == true, i18nKey);
	}

	@Override
	public void actionPerformed(VersionedRepositoryAdapter versionedRepo) {
		// A null result means the dialog was cancelled, so nothing is loaded.
		String hash = SwingTools.showInputDialog("versioning.restore_file_input_hash", "");
		if (hash == null) {
			return;
		}
		final String location = SwingTools.showInputDialog("versioning.restore_file_input_path", "");
		if (location == null) {
			return;
		}
		GitViewFileAction.loadAndViewFile(versionedRepo, hash, location);
	}

	/**
	 * Runs a thread to load either the location as a file from the hash, or the last parent(s) file from it
	 *
	 * @param versionedRepo
	 * @param hash
	 * @param location
	 */
	public static void loadAndViewFile(VersionedRepositoryAdapter versionedRepo, String hash, String location) {
		// The same id is returned by getID and added as a dependency, so a second load for the
		// same repository waits until the running one finishes.
		String id = "versioning.loadfile_" + versionedRepo.getName();
		ProgressThread loadThread = new ProgressThread("versioning.load_file", false,
				new Object[]{versionedRepo.getName()}) {
			@Override
			public void run() {
				try (TempFile tempFile = loadFile(versionedRepo, hash, location)) {
					// Null means the user declined overwriting local changes, no revision was
					// found, or loadFile already reported an error.
					if (tempFile == null) {
						return;
					} else if (!tempFile.exists()) {
						throw new FileNotFoundException("File does not exist: '" + location + "' for commit " + hash + " in Repository " + versionedRepo.getName());
					}
					FilesystemRepositoryAdapter tempRepository = getTempRepository(versionedRepo);

					if (tempFile.isFolder()) {
						// Folders need locations, but those aren't stored in the TempFile so we need to load the folder again here
						SwingUtilities.invokeLater(() -> {
							// By the time this runs on the EDT, the outer tempFile has already
							// been closed on return, so this block owns and closes its own copy,
							// loaded as the outer one was, from the revision it fell back to too.
							try (TempFile folder = loadFile(versionedRepo, hash, location)) {
								new GitFolderConflictInfoDialog(SolreVexGUI.getMainFrame(), versionedRepo,
										tempRepository, location,
										folder, folder.getFiles(), true).setVisible(true);
							} catch (RuntimeException e) {
								LogService.getRoot().log(Level.WARNING, e, () -> String.format("Failed to open the file '%s'", location));
								SwingTools.showSimpleErrorMessage("versioning.load_file_failed", e);
							}
						});
						return;
					}

					// create any missing static files and folders here as git does not care about empty folders
					Pair<String, Class<? extends DataEntry>> repoPath = VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath(versionedRepo, Paths.get(location), true);

					// delete prior state, if any
					try {
						// Removes an earlier view of the same entry so the new content replaces
						// it. A RepositoryException here only skips the removal.
						DataEntry entry = tempRepository.locateData(repoPath.getFirst(), repoPath.getSecond(), false);
						if (entry != null) {
							String entryLoc = entry.getLocation().getPath();
							// The entry path may lack its file suffix. For example, "/folder/data"
							// with suffix "ioo" becomes "folder/data.ioo".
							String suffix = ((BasicDataEntry) entry).getSuffix();
							entryLoc = entryLoc.endsWith(suffix) ? entryLoc : entryLoc + '.' + suffix;
							// The leading slash is stripped because resolve would treat
							// "/folder/..." as an absolute path instead of one under the temp
							// root.
							entryLoc = entryLoc.startsWith("/") ? entryLoc.substring(1) : entryLoc;
							File removableFile = tempRepository.getRoot().toAbsolutePath().resolve(entryLoc).toFile();
							// If the file cannot be deleted now, it is handed to later cleanup and
							// the write below overwrites it.
							if (!FileUtils.deleteQuietly(removableFile)) {
								TempFileTools.registerCleanup(removableFile);
							}
						}
					} catch (RepositoryException e) {
						// ignore, folder does not exist
					}
					try (InputStream in = tempFile.openInputStream()) {
						// The content is written at the same relative location under the temp
						// repository root.
						Tools.forceWriteFile(in, tempRepository.getRoot(), Paths.get(location));
					}

					// The refresh is needed so locateData finds the file that was just written on
					// disk.
					tempRepository.refresh();

					// create entry for file and open it
					DataEntry tempEntry = tempRepository.locateData(repoPath.getFirst(), repoPath.getSecond(), false);
					if (tempEntry != null) {
						OpenAction.open(tempEntry, true);
						VersionedRepositoryUtils.INSTANCE.logUsageStats(versionedRepo, "view_file");
					} else {
						SwingTools.showVerySimpleErrorMessage("versioning.file_not_found");
					}

				} catch (Exception ex) {
					LogService.getRoot().log(Level.WARNING, ex, () -> String.format("Failed to open the file '%s'", location));
					// this should do in that particularly unlikely event that some GitException slip through
					SwingTools.showSimpleErrorMessage("versioning.load_file_failed", ex);
				}
			}

			@Override
			public String getID() {
				return id;
			}
		};
		// The progress dialog only appears if loading takes longer than 1000 ms.
		loadThread.setStartDialogShowTimer(true);
		loadThread.setShowDialogTimerDelay(1000);
		loadThread.addDependency(id);
		loadThread.setIndeterminate(true);
		loadThread.start();
	}

	/**
	 * Loads a file from a hash and location, or the last parent(s) file from it
	 *
	 * @param versionedRepo
	 * @param hash
	 * @param location
	 * @return the file or null
	 */
	public static TempFile loadFile(VersionedRepositoryAdapter versionedRepo, String hash, String location) {
		// All three arguments are required. A null argument is a programming error, not a user
		// error, so it throws.
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		if (hash == null) {
			throw new IllegalArgumentException("hash must not be null!");
		}
		if (location == null) {
			throw new IllegalArgumentException("location must not be null!");
		}
		TempFile file = null;
		try {
			Versioning versioning = versionedRepo.versioning();
			// warn if we'd override local changes
			if (!versioning.status().isClean()) {
				// Path.endsWith compares whole name elements, so a location "data.ioo" matches a
				// modified file of that name in any folder.
				if (versioning.status().getModified().stream().anyMatch(p -> p.toAbsolutePath().endsWith(location))) {
					int result = SwingTools.showConfirmDialog(ApplicationFrame.getApplicationFrame(),
							"versioning.restore_file_confirm", JOptionPane.YES_NO_OPTION, location);
					// Only YES continues. NO or closing the dialog returns null without loading
					// anything.
					if (result != JOptionPane.OK_OPTION) {
						return null;
					}
				}
			}

			Path locationRepoPath = versioning.getPath().resolve(location);
			file = versioning.getFile(locationRepoPath, hash);
			// The fallback takes the revision listed right after the one for hash in the file's
			// history. If hash is not found or has no successor, lastCommitHash stays null and the
			// first result is returned unchanged.
			if (file == null || !file.exists()) { // if such a file does not exist, try to find the most recent instance
				// file might still be present in a parent
				Stream<FileRevision> fileRevisionStream = versioning.followFile(locationRepoPath);
				Iterator<FileRevision> iterator = fileRevisionStream.iterator();
				String lastCommitHash = null;
				while (iterator.hasNext()) {
					FileRevision next = iterator.next();
					// check if the commit is the provided one and go to the parent
					if (hash.equals(next.getCommit().getCommitHash())) {
						if (iterator.hasNext()) {
							next = iterator.next();
							lastCommitHash = next.getCommit().getCommitHash();
							break;
						}
					}
				}
				if (lastCommitHash != null) {
					// load this file
					if (file != null) {
						file.close();
					}
					file = versioning.getFile(locationRepoPath, lastCommitHash);
				}
				return file;
			}
		} catch (GitRefNotFoundException e) {
			// commit with the given hash could not be found
			SwingTools.showVerySimpleErrorMessage("versioning.restore_failed_unknown_commit", hash);
			LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
		} catch (Exception e) {
			SwingTools.showSimpleErrorMessage("versioning.restore_file_failed", e);
			LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
		}
		// After an exception, this is null or whatever getFile returned before the failure.
		return file;
	}

	/**
	 * Get or create the temp repository to store the file in
	 *
	 * @param repository the repository to create the temp repository for
	 * @return the created or pre-existing repository
	 * @throws RepositoryException
	 */
	private static FilesystemRepositoryAdapter getTempRepository(Repository repository) throws RepositoryException {
		String tempRepositoryName = getTempRepositoryName(repository);
		try {
			// A lookup that throws RepositoryException means no repository has this name yet, so
			// the catch block creates one.
			Repository managedRepo = RepositoryManager.getInstance(null).getRepository(tempRepositoryName);
			// A registered repository is reused only if it is transient and filesystem based. Any
			// other repository with this name is left untouched and rejected.
			if (managedRepo.isTransient() && managedRepo instanceof FilesystemRepositoryAdapter) {
				return (FilesystemRepositoryAdapter) managedRepo;
			}
			throw new IllegalArgumentException("Cannot create temporary repository, name already in use: " + tempRepositoryName);
		} catch (RepositoryException e) {
			Path tempFolder = FileSystemService.getUserSolreVexDir().toPath().resolve("internal cache/temp").resolve(tempRepositoryName);
			if (!tempFolder.toFile().isDirectory()) {
				tempFolder.toFile().mkdir();
			}
			// ensure async cleanup
			TempFileTools.registerShutdowncleanup(tempFolder);
			// create new repository in the same folder
			return (FilesystemRepositoryAdapter) FilesystemRepositoryFactory.createRepository(tempRepositoryName,
					tempFolder, false, true, repository.getEncryptionContext());
		}
	}

	/**
	 * @param repository the repository
	 * @return the temp repository name
	 */
	private static String getTempRepositoryName(Repository repository) {
		// The name is stable per repository, so repeated views reuse one temp repository. For
		// example, "Sales" becomes ".Sales.gitTmp".
		return '.' + repository.getName() + ".gitTmp"; // same name for one repository
	}

}
