package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.git.TempFile;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.BinaryEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.repository.versioned.FilesystemRepositoryUtils;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.IOTools;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * Action to copy a file from any snapshot into this versioned repository.
 */
public class GitRestoreFileAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

    /**
     * Default constructor calling super.
     *
     * @param tree         the related {@link RepositoryTree}
     * @param requiredSelectionType the class type required to perform this action
     * @param needsWriteAccess whether this action modifies the underlying {@link com.solrevex.repository.Repository}
     * @param i18nKey      the {@code GUI.action.<i18nKey>} key for the {@link com.solrevex.tools.I18N} entries
     */
    public GitRestoreFileAction(RepositoryTree tree, Class<VersionedRepositoryAdapter> requiredSelectionType, boolean needsWriteAccess, String i18nKey) {
        super(tree, requiredSelectionType, needsWriteAccess, i18nKey);
    }

    @Override
    public void actionPerformed(VersionedRepositoryAdapter versionedRepo) {
        // First input is the commit hash, second the file path inside the repository.
        final String hash = SwingTools.showInputDialog("versioning.restore_file_input_hash", "" );
        final String location = SwingTools.showInputDialog("versioning.restore_file_input_path", "" );

        restoreFile(versionedRepo, hash, location);
    }

    /**
     * Asynchronously restores a file from a commit to a specific location.
     *
     * @param versionedRepo the versioned repository to restore to
     * @param hash the hash of the commit to restore from
     * @param location the file to restore
     */
    public static void restoreFile(VersionedRepositoryAdapter versionedRepo, String hash, String location) {
        // Used both as the thread ID and as its dependency.
        String id = "versioning.copy_file_" + versionedRepo.getName();

        // Checked on the calling thread before any work starts. It returns without a dialog for
        // hash or target.
        if(!versionedRepo.getStatus().isEncryptionContextKnown()) {
            SwingTools.showVerySimpleErrorMessage("versioning.encryption_unknown");
            return;
        }

        ProgressThread restoreThread = new ProgressThread("versioning.restore_file", false, versionedRepo.getName()) {
            @Override
            public void run() {
                // Loading runs on the worker thread. A null or missing temp file aborts before the
                // chooser opens.
                TempFile tempFile = GitViewFileAction.loadFile(versionedRepo, hash, location);
                if (tempFile == null || !tempFile.exists()) {
                    SwingTools.showVerySimpleErrorMessage("versioning.load_file_failed");
                    return;
                }

                // convert location to repository path
                String defaultLocation = "Copy of " + VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath(versionedRepo, Paths.get(location), true).getFirst();

                // The chooser lists only entries of this repository. Entries whose repository
                // cannot be resolved are hidden.
                Predicate<Entry> filesystemReposFilter = entry -> {
                    try {
                        return entry.getLocation().getRepository() == versionedRepo;
                    } catch (RepositoryException e) {
                        LogService.getRoot().log(Level.WARNING, "Repository not found", e);
                        return false;
                    }
                };

                String targetLocation = RepositoryLocationChooser.selectLocation(versionedRepo.getLocation(), defaultLocation, SolreVexGUI.getMainFrame(), true, true, true, true, true, filesystemReposFilter, "versioning.restore_location");


                // A null or blank result means the chooser was cancelled.
                if (StringUtils.trimToNull(targetLocation) == null) {
                    return;
                }

                // use input as suffix-less location for locate call
                try {
                    // default case: locate the target location as entered
                    String locateEntryLocation = targetLocation;
                    // The suffix comes from the source file's name, not the chosen target. It
                    // decides the expected entry type and the suffix appended below.
                    String suffix = FileUtils.getSuffixFromFilename(location);
                    Class<? extends DataEntry> expectedDataEntryType = FilesystemRepositoryUtils.INSTANCE
                            .getDataEntryClassForSuffix(suffix);

                    // for internal use -> remove suffix before locate
                    if (FilesystemRepositoryAdapter.getInternalSuffixes().contains(suffix)) {
                        locateEntryLocation = FileUtils.removeSuffix(targetLocation);
                    }

                    RepositoryLocation repoLoc;
                    try {
                        // Absolute form is tried first. A relative entry falls back to resolving
                        // against this repository.
                        repoLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(expectedDataEntryType)
                                .buildFromAbsoluteLocation(locateEntryLocation);
                    } catch (MalformedRepositoryLocationException e) {
                        // might have failed because it was not an absolute location -> build relative
                        repoLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(expectedDataEntryType)
                                .buildFromParentLocation(versionedRepo.getLocation(), locateEntryLocation);
                    }

                    // ask if it would overwrite existing data
                    if (repoLoc.locateData() != null) {
                        if (SwingTools.showConfirmDialog("overwrite", JOptionPane.YES_NO_OPTION, targetLocation) != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }

                    // create path within filesystem
                    String targetPath = repoLoc.getPath().startsWith("/") ? repoLoc.getPath().substring(1) : repoLoc.getPath();
                    // Binary entries are not given the suffix. Other types get the source suffix
                    // back, e.g. "folder/x" with suffix "s" becomes "folder/x.s".
                    if (expectedDataEntryType != BinaryEntry.class && !suffix.isEmpty()) {
                        targetPath = targetPath + "." + suffix;
                    }
                    // The cast requires the located repository to be a
                    // FilesystemRepositoryAdapter.
                    Path target =  ((FilesystemRepositoryAdapter) repoLoc.getRepository()).getRoot().resolve(targetPath);

                    // finally copy the file
                    IOTools.copyStreamSynchronously(tempFile.openInputStream(), Files.newOutputStream(target, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING), true);

                    // usage stats
                    VersionedRepositoryUtils.INSTANCE.logUsageStats(versionedRepo, "restore_file");
                    // refresh such that copied file show up in repository
                    repoLoc.getRepository().refresh();

                } catch (IOException | MalformedRepositoryLocationException | RepositoryException e) {
                    LogService.getRoot().log(Level.WARNING, e, () -> String.format("Failed to open the file '%s'", location));
                    SwingTools.showVerySimpleErrorMessage("versioning.load_file_failed");
                }
            }

            @Override
            public String getID() {
                return id;
            }
        };

        restoreThread.addDependency(id);
        restoreThread.setIndeterminate(true);
        restoreThread.start();
    }
}
