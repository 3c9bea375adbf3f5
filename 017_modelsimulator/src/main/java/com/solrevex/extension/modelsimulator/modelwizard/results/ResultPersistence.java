/*
 * Saves and loads AutoModelResults as an entry named by AUTO_MODEL_RESULTS_NAME inside a
 * repository folder. It also keeps a most-recent-first list of up to four result folders in a
 * static list shared by all callers. That list is mirrored to a user config file, one absolute
 * location per line, and the file is rewritten after every change. loadRecentResultsList rebuilds
 * the in-memory list from that file, and checkIfResultLocationIsValid tells whether a folder still
 * holds the results entry.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class ResultPersistence {


    private static final int NUMBER_OF_RECENT_RESULTS = 4;
    private static final String AM_RESULTS_HISTORY_FILE_NAME = "recent_auto_model_results";
    public static final String AUTO_MODEL_RESULTS_NAME = "Auto Model Results";

    /**
     * getRecentResultsLocations hands out this list itself, so callers see later changes and any
     * change they make affects it directly.
     */
    private static LinkedList<RepositoryLocation> recentResultsLocations = new LinkedList<>();

    /**
     * repositoryLocation must resolve to an existing folder. The parent and the folder are
     * refreshed before the entry is created from results built with the folder's absolute
     * location.
     */
    static void storeAutoModelResults(
            ModelWizardProcessModel processModel,
            List<AnalyticsProcess> processesForResults,
            RepositoryLocation repositoryLocation,
            boolean addToRecentResults) throws RepositoryException {
        Folder folder = repositoryLocation.locateFolder();
        folder.getContainingFolder().refresh();
        folder.refresh();

        AutoModelResults autoModelResults =
                new AutoModelResults(repositoryLocation.getAbsoluteLocation(), processModel, processesForResults);

        folder.createIOObjectEntry(AUTO_MODEL_RESULTS_NAME, autoModelResults, null, null);

        if (addToRecentResults) {
            addToRecentResults(repositoryLocation);
        }
    }

    /**
     * Reads the results entry inside the given folder and casts the retrieved data to
     * AutoModelResults.
     */
    public static AutoModelResults loadAutoModelResults(RepositoryLocation repositoryLocation)
            throws RepositoryException, MalformedRepositoryLocationException {
        RepositoryLocation amResultsLocation =
                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                        .buildFromParentLocation(repositoryLocation, AUTO_MODEL_RESULTS_NAME);

        IOObjectEntry amResultsEntry = (IOObjectEntry) amResultsLocation.locateData();

        return (AutoModelResults) amResultsEntry.retrieveData(null);
    }

    /**
     * Moves or inserts the location at the front, matching existing entries by absolute location
     * string, then trims to four. Adding E to [A,B,C,D] gives [E,A,B,C], and adding C gives
     * [C,A,B,D]; null is ignored.
     */
    public static void addToRecentResults(RepositoryLocation location) {
        if (location != null) {
            removeAllEntries(location);
            recentResultsLocations.addFirst(location);
            while (recentResultsLocations.size() > NUMBER_OF_RECENT_RESULTS) {
                recentResultsLocations.removeLast();
            }
            saveRecentResultsList();
        }
    }

    /**
     * Matches by equals(), unlike addToRecentResults, which compares absolute location strings;
     * the loop repeats because remove drops only one occurrence per call.
     */
    public static void removeFromRecentResults(RepositoryLocation entry) {
        if (entry != null) {
            while (recentResultsLocations.contains(entry)) {
                recentResultsLocations.remove(entry);
            }
            saveRecentResultsList();
        }
    }

    public static List<RepositoryLocation> getRecentResultsLocations() {
        return recentResultsLocations;
    }

    private static void removeAllEntries(RepositoryLocation location) {
        if (location != null) {
            recentResultsLocations.removeIf(candidate -> candidate.getAbsoluteLocation().equals(location.getAbsoluteLocation()));
            saveRecentResultsList();
        }
    }

    /**
     * Overwrites the whole history file with the current list in order; a write failure is shown
     * to the user as an error dialog.
     */
    private static void saveRecentResultsList() {
        File file = FileSystemService.getUserConfigFile(AM_RESULTS_HISTORY_FILE_NAME);
        try (FileWriter fw = new FileWriter(file); PrintWriter out = new PrintWriter(fw)) {
            for (RepositoryLocation entry : recentResultsLocations) {
                out.println(entry.getAbsoluteLocation());
            }
        } catch (IOException e) {
            SwingTools.showSimpleErrorMessage("cannot_write_history_file", e);
        }
    }

    /**
     * A missing file leaves the list untouched. Otherwise the list is cleared and refilled in file
     * order, and lines that do not parse as a folder location are logged and skipped. The
     * four-entry cap is not applied here.
     */
    public static void loadRecentResultsList() {
        File file = FileSystemService.getUserConfigFile(AM_RESULTS_HISTORY_FILE_NAME);
        if (!file.exists()) {
            return;
        }

        BufferedReader in = null;
        try {
            try (FileReader fr = new FileReader(file)) {
                in = new BufferedReader(fr);
                recentResultsLocations.clear();
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        RepositoryLocation newEntry =
                                new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER)
                                        .buildFromAbsoluteLocation(line);
                        recentResultsLocations.add(newEntry);
                    } catch (MalformedRepositoryLocationException ex) {
                        LogService.getRoot().log(Level.INFO, "Cannot load recent results folder: " + line);
                    }
                }
            }
        } catch (IOException e) {
            LogService.getRoot()
                    .log(Level.WARNING,
                            I18N.getMessage(LogService.getRoot().getResourceBundle(),
                                    "com.solrevex.gui.SolreVexGUI.reading_history_file_error"),
                            e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogService.getRoot()
                            .log(Level.WARNING,
                                    I18N.getMessage(LogService.getRoot().getResourceBundle(),
                                            "com.solrevex.gui.SolreVexGUI.reading_history_file_error"),
                                    e);
                }
            }
        }
    }

    /**
     * True only when the location is non-null, resolves to a folder and that folder contains a
     * data entry named by AUTO_MODEL_RESULTS_NAME; a lookup error yields false.
     */
    public static boolean checkIfResultLocationIsValid(RepositoryLocation location) {
        if (location != null) {
            Folder folder = null;
            try {
                folder = location.locateFolder();
            } catch (RepositoryException e) {
                LogService.getRoot().log(Level.WARNING,
                        "Cannot locate entry for repository location (" + location.getAbsoluteLocation() + ")", e);
            }
            if (folder != null) {
                try {
                    return folder.containsData(AUTO_MODEL_RESULTS_NAME, IOObjectEntry.class);
                } catch (RepositoryException e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
