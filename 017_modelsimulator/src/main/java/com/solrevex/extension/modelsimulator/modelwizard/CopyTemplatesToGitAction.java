package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.gui.tools.ExtendedJFileChooser;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * GUI action copying model templates from a given repository to a user-specified location.
 *
 */
public class CopyTemplatesToGitAction extends AbstractRepositoryAction<Repository> {

    /** the serial version uid */
    private static final long serialVersionUID = -5995376451197655542L;

    /** the user config file name storing the target folder path */
    private static final String GIT_TARGET_FOLDER_PATH = "am_templates_git_path";


    /**
     * Creates a new action to copy the templates to Git.
     *
     * @param repositoryTree
     *            the repository tree this action works with
     */
    public CopyTemplatesToGitAction(final RepositoryTree repositoryTree) {
        super(repositoryTree, Repository.class, false, "repository_am_templates_copy");
    }

    @Override
    public void actionPerformed(Repository entry) {
        if (entry == null) {
            return;
        }

        // get folder from configuration
        File gitFolder = null;
        File knownFolderPath = FileSystemService.getUserConfigFile(GIT_TARGET_FOLDER_PATH);
        if (!knownFolderPath.exists()) {
            // config does not exist -> prompt user
            ExtendedJFileChooser fileChooser = new ExtendedJFileChooser(null);
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = fileChooser.showSaveDialog(PluginInitModelSimulator.getMainApplicationFrame());
            // Any result other than approve returns here; only an approved choice goes on to the
            // checks below.
            if (JFileChooser.APPROVE_OPTION != result) {
                return;
            }
            File selectedFile = fileChooser.getSelectedFile();
            // A typed name that does not exist is rejected, and no folder is created for it.
            if (!selectedFile.exists()) {
                JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Selected folder does not exist!",
                        "Copying Failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!selectedFile.isDirectory()) {
                JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Selected file is not a folder!", "Copying Failed",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // we have a folder choice, save the folder in the user config and then use copying below
            gitFolder = selectedFile;
        } else {
            // configuration exists -> read it and get Git folder

            BufferedReader in = null;
            // The FileReader is closed by try-with-resources, and the BufferedReader wrapping it
            // is closed in the finally block.
            try (FileReader fr = (new FileReader(knownFolderPath));) {
                in = new BufferedReader(fr);
                // Only the first line is used; it holds the absolute path written by
                // writeTemplateFolderIntoUserConfig, and readLine drops the line separator println
                // added.
                String line = in.readLine();
                // an empty config leaves the folder unset
                if (line != null) {
                    File fileFromUserConfig = new File(line);
                    if (!fileFromUserConfig.exists()) {
                        JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                "Previously selected folder does not exist (anymore)!", "Copying Failed",
                                JOptionPane.ERROR_MESSAGE);
                        // Removing the stale config makes the next run take the chooser branch
                        // again instead of failing on the same path.
                        if (!knownFolderPath.delete()) {
                            LogService.getRoot().log(Level.WARNING, "Failed to delete user config file with Git target.");
                        }
                        return;
                    }
                    if (fileFromUserConfig.isDirectory()) {
                        // we have a folder from user config, just continue below
                        gitFolder = fileFromUserConfig;
                    } else {
                        JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                "Previously selected file is not a folder!",
                                "Copying Failed", JOptionPane.ERROR_MESSAGE);
                        if (!knownFolderPath.delete()) {
                            LogService.getRoot().log(Level.WARNING, "Failed to delete user config file with Git target.");
                        }
                        return;
                    }
                }
            } catch (IOException e) {
                LogService.getRoot().log(Level.WARNING, "Cannot read user config file: " + e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogService.getRoot().log(Level.WARNING,
                                "Problem during closing of user config file reading stream: " + e.getMessage(), e);
                    }
                }
            }
        }

        // Reached when the config file is empty (readLine gave null) or could not be read.
        if (gitFolder == null) {
            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),"No target folder selected, abort template copying!","Copying Failed", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // write down the selected git folder
        writeTemplateFolderIntoUserConfig(gitFolder);

        // copy templates from source to selected Git target
        try {
            // The folder is already stored in the user config at this point, so it is reused on
            // the next run even if this copy fails.
            copyContents(entry, gitFolder);
            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                    "Copying Done!",
                    "Done", JOptionPane.INFORMATION_MESSAGE);

        } catch ( RepositoryException | IOException e) {
            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                    "Copying failed: " + e.getMessage(),
                    "Copying Failed", JOptionPane.ERROR_MESSAGE);

        }
    }

    // ===========================
    // Private Helper
    // ===========================

    /**
     * Copies the contents of folders and every process inside.
     *
     * @param folderDescriptor
     * 		  the descriptor providing access to folders and processes
     * @param gitFolder
     * 		  the target folder
     * @throws RepositoryException
     * 		   when copying failed on retrieving the source
     * @throws IOException
     * 		   when copying failed on writing to target
     */
    private void copyContents(Repository folderDescriptor, File gitFolder) throws RepositoryException, IOException {
        // Only the direct subfolders of the repository are visited, one level deep; entries at the
        // root and deeper nested folders are not copied.
        List<Folder> folders = folderDescriptor.getSubfolders();
        for (Folder folder : folders) {
            // The name match is exact and case-sensitive; a folder named "connections" is still
            // copied.
            if ("Connections".equals(folder.getName())) {
                // skip connections
                continue;
            }
            // create target folder
            File targetFolder = new File(gitFolder.getAbsolutePath(), folder.getName());
            // An existing folder is reused. A failed mkdir is only logged, so the file write below
            // then fails and aborts the whole copy.
            if (!targetFolder.exists() && !targetFolder.mkdir()) {
                // failed to create target folder
                LogService.getRoot().log(Level.WARNING, "Cannot create target folder");
            }

            // go over contents and copy files
            List<DataEntry> dataEntries = folder.getDataEntries();
            for (DataEntry dataEntry : dataEntries) {
                // Only process entries are exported; data and other entries are skipped.
                if (dataEntry instanceof ProcessEntry) {
                    ProcessEntry processEntry = (ProcessEntry) dataEntry;

                    String xml = processEntry.retrieveXML();
                    // Each process is written as its name plus ".xml", and an existing file is
                    // overwritten, e.g. process "churn" in folder "Models" becomes
                    // <target>/Models/churn.xml.
                    File processTargetFile = new File(targetFolder.getAbsolutePath(), processEntry.getName() + ".xml");
                    try (FileWriter fw = (new FileWriter(processTargetFile)); PrintWriter out = (new PrintWriter(fw))) {
                        out.println(xml);
                    } catch (IOException e) {
                        LogService.getRoot().log(Level.WARNING, "Cannot write process XML to target file", e);
                        // Rethrown so actionPerformed shows the failure dialog; files written
                        // before this one stay in the target.
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Writes the selected folder for Git templates into user config.
     *
     * @param gitFolder
     * 		  the folder to store in user config
     */
    private void writeTemplateFolderIntoUserConfig(File gitFolder) {
        File file = FileSystemService.getUserConfigFile(GIT_TARGET_FOLDER_PATH);
        try (FileWriter fw = (new FileWriter(file)); PrintWriter out = (new PrintWriter(fw))) {
            // The absolute path is stored so that reading it back does not depend on the working
            // directory, and any earlier content is replaced.
            out.println(gitFolder.getAbsolutePath());
        } catch (IOException e) {
            // A failed write is only reported and copying still goes ahead.
            SwingTools.showSimpleErrorMessage("cannot_write_history_file", e, new Object[0]);
        }
    }
}
