package com.solrevex.extension.mdm;

import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryLocation;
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

/**
 * Manages the list of {@link com.solrevex.extension.mdm.DeploymentLocation}s known to the installation,
 * loads and stores the list of deployment locations, new deployment locations can be registered
 * (with the option to store the list in the user configuration file).
 *
 */
public class DeploymentLocationManager {

    /**
     * File name inside the user configuration directory.
     */
    private static final String DEPLOYMENT_LOCATIONS_FILE_NAME = "deployment_locations";

    private List<DeploymentLocation> allLocations;

    private List<DeploymentLocationListener> listeners;

    /**
     * Created lazily by getInstance(), which is not synchronized.
     */
    private static DeploymentLocationManager INSTANCE;


    private DeploymentLocationManager() {
        this.allLocations = new LinkedList<>();
        this.listeners = new LinkedList<>();
    }

    /**
     * adds a listener
     * @param listener the listener
     */
    public void addListener(DeploymentLocationListener listener) {
        this.listeners.add(listener);
    }

    /**
     * removes a listener
     * @param listener the listener
     */
    public void removeListener(DeploymentLocationListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * adds a new location
     * @param deploymentLocation the new deployment location
     * @param store whether the list of locations should be stored afterwards
     */
    public void add(DeploymentLocation deploymentLocation, boolean store) {
        // The file is written before listeners are notified. getInstance() passes store=false
        // while loading, so the file being read is not rewritten.
        this.allLocations.add(deploymentLocation);
        if (store) {
            store();
        }
        for (DeploymentLocationListener listener : listeners) {
            listener.deploymentLocationAdded(this, deploymentLocation);
        }
    }

    /**
     * deletes a location (removes the deployments and the content at the location and forgets the location)
     * @param deploymentLocation the deployment location to delete
     */
    public void delete(DeploymentLocation deploymentLocation) {
        // Each cleanup step logs its failure and continues, so the location is always forgotten at
        // the end.
        try {
            for (Deployment deployment : deploymentLocation.getDeployments()) {
                deployment.delete();
            }
        } catch (Throwable e) {
            LogService.getRoot().log(Level.WARNING, "Cannot delete deployments in this location: " + e.getMessage(), e);
        }

        //remove content from repository
        RepositoryLocation repositoryLocation = deploymentLocation.getLocation();
        try {
            Folder folderEntry = repositoryLocation.locateFolder();
            if (folderEntry != null) {
                folderEntry.delete();
            }
        } catch (Throwable e) {
            LogService.getRoot().log(Level.WARNING, "Cannot delete content of deployment location from repository: " + e.getMessage(), e);
        }
        if (deploymentLocation.isMonitoring()) {
            try {
                MDMLogging.getInstance().removeDeploymentLocation(deploymentLocation);
            } catch (Throwable e) {
                LogService.getRoot().log(Level.WARNING, "Cannot delete deployment location from logging: " + e.getMessage(), e);
            }
        }

        // remove location from the list
        forget(deploymentLocation);
    }

    /**
     * removes the deployment location registry entry (location itself will stay in the repository)
     * @param deploymentLocation the deployment location to remove
     */
    public void forget(DeploymentLocation deploymentLocation) {
        // Removal uses equals, which this class does not override, so only the same instance is
        // removed.
        this.allLocations.remove(deploymentLocation);
        store();
        for (DeploymentLocationListener listener : listeners) {
            listener.deploymentLocationRemoved(this, deploymentLocation);
        }
    }

    /**
     * Gives the location by its ID
     * @param uuid the ID
     * @return the location or {@code null} if there is no such location
     */
    public DeploymentLocation getLocationByID(String uuid) {
        for (DeploymentLocation loc : allLocations) {
            if (loc.getID().equals(uuid)) {
                return loc;
            }
        }
        return null;
    }

    /**
     * makes this deployment location the default one
     * @param newDefault the new default
     */
    public void makeDefault(DeploymentLocation newDefault) {
        // Does nothing for an unregistered location. Moving it to index 0 makes it the default,
        // since the default is the first element.
        if (allLocations.contains(newDefault)) {
            allLocations.remove(newDefault);
            allLocations.add(0, newDefault);
            store();
            for (DeploymentLocationListener listener : listeners) {
                listener.deploymentLocationNewDefault(this, newDefault);
            }
        }
    }

    /**
     * the default location is the first in the list
     * @return the list of all deployment locations
     */
    public List<DeploymentLocation> getAllLocations() {
        // This is the internal list itself. Changes made through it are not stored and notify no
        // listener.
        return this.allLocations;
    }

    /**
     * writes the locations to the user configuration file
     */
    private synchronized void store() {
        // Overwrites the whole file. The first line holds the entry count, followed by the lines
        // of each location in list order.
        final File file = FileSystemService.getUserConfigFile(DEPLOYMENT_LOCATIONS_FILE_NAME);
        try (FileWriter fw = new FileWriter(file)){
            try (PrintWriter out = new PrintWriter(fw)) {
                out.println(allLocations.size());
                for (DeploymentLocation loc : allLocations) {
                    loc.write(out);
                }
            }
        } catch (IOException e) {
            SwingTools.showSimpleErrorMessage("cannot_write_history_file", e);
        }
    }



    public static DeploymentLocationManager getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        // Assigned before loading so the loop can add entries through INSTANCE.
        INSTANCE = new DeploymentLocationManager();

        // read deployment locations from the user configuration file
        File file = FileSystemService.getUserConfigFile(DEPLOYMENT_LOCATIONS_FILE_NAME);

        if (file.exists()) {
            BufferedReader in = null;
            try {
                try (FileReader fr = new FileReader(file)) {
                    in = new BufferedReader(fr);
                    String line = in.readLine();
                    // The first line is the entry count. A missing or non-numeric line throws
                    // NumberFormatException, which is logged below like a read error.
                    int numberOfEntries = Integer.parseInt(line);
                    for (int i = 0; i < numberOfEntries; ++i) {
                        // A location that cannot be built is logged and skipped, and the loop goes
                        // on with the next entry.
                        try {
                            DeploymentLocation loc = DeploymentLocation.read(in);
                            INSTANCE.add(loc, false);
                        } catch (MalformedRepositoryLocationException exception) {
                            LogService.getRoot().log(Level.WARNING, "Cannot read deployment location: ", exception);
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                LogService.getRoot().log(Level.WARNING,
                        I18N.getMessage(LogService.getRoot().getResourceBundle(),
                                "com.solrevex.gui.SolreVexGUI.reading_history_file_error"),
                        e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogService.getRoot().log(Level.WARNING,
                                I18N.getMessage(LogService.getRoot().getResourceBundle(),
                                        "com.solrevex.gui.SolreVexGUI.reading_history_file_error"),
                                e);
                    }
                }
            }
        }

        // Records the number of locations after loading.
        UsageStatistics.logModelOpsAction(UsageStatistics.LOCATION_COUNT, Integer.toString(INSTANCE.allLocations.size()));

        return INSTANCE;

    }
}
