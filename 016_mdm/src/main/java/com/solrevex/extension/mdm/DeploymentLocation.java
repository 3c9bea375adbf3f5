package com.solrevex.extension.mdm;

import com.solrevex.extension.mdm.logging.LoggingException;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.tools.Settings;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryTools;
import com.solrevex.tools.LogService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * A deployment location represents a location in the repository containing
 * deployment related content (one subfolder is created for each deployment
 * at the location).
 */
public class DeploymentLocation {

    /**
     * Name of the Settings entry at the repository location. Both public constructors open the
     * Settings under this name, and all keys below are stored in it.
     */
    public static final String SETTINGS_NAME = "Settings";

    /**
     * Stored in place of a missing connection, and returned by the getters when a key is absent.
     * The reading constructor treats it as "no connection configured".
     */
    private static final String UNKNOWN_SETTING_VALUE = "UNKNOWN";

    public static final String SETTING_LOCATION_ID = "location_id";

    public static final String SETTING_LOCATION_NAME = "location_name";

    private static final String SETTING_LOCATION_DESCRIPTION = "location_description";

    private static final String SETTING_MONITORING = "monitoring";

    private static final String SETTING_MONITORING_CONNECTION_NAME = "monitoring_connection_name";

    private static final String SETTING_MONITORING_CONNECTION_LOCATION = "monitoring_connection_location";

    private static final String SETTING_EMAIL = "email";

    private static final String SETTING_EMAIL_CONNECTION_NAME = "email_connection_name";

    private static final String SETTING_EMAIL_CONNECTION_LOCATION = "email_connection_location";

    private static final String SETTING_REMOTE = "remote";

    /**
     * the location
     */
    private RepositoryLocation repositoryLocation;

    /**
     * connection information for monitoring
     */
    private ConnectionInfo monitoringConnectionInformation;

    /**
     * connection information for emailing
     */
    private ConnectionInfo emailConnectionInformation;

    /**
     * the settings at this location
     */
    private Settings settings;

    /**
     * Creates a new deployment location with the given name that refers to the given repository location.
     * @param location the repository folder of this deployment location
     * @param name the name of the deployment location
     * @param description a description
     * @param monitoring whether monitoring is enabled
     * @param loggingDBConnection the monitoring DB connection (can be {@code null} if monitoring is not enabled)
     * @param useEmailConnection whether an email connection is needed
     * @param emailConnection the email connection
     * @param remote whether this is a remote location
     */
    public DeploymentLocation(RepositoryLocation location, String name, String description, boolean monitoring, ConnectionInfo loggingDBConnection, boolean useEmailConnection, ConnectionInfo emailConnection, boolean remote) {
        // A new location gets a fresh random UUID string as its ID. read() goes through the
        // private constructor instead, so a persisted ID is kept.
        this(UUID.randomUUID().toString(), location, name, description, monitoring, loggingDBConnection, useEmailConnection, emailConnection, remote);
    }

    /**
     * Creates a new deployment location with the given name that refers to the given repository location.
     * @param id the ID of this location
     * @param location the repository folder of this deployment location
     * @param name the name of the deployment location
     * @param description a description
     * @param monitoring whether monitoring is enabled
     * @param loggingDBConnection the monitoring DB connection (can be {@code null} if monitoring is not enabled)
     * @param useEmailConnection whether an email connection is needed
     * @param emailConnection the email connection
     * @param remote whether this is a remote location
     */
    private DeploymentLocation(String id, RepositoryLocation location, String name, String description, boolean monitoring, ConnectionInfo loggingDBConnection, boolean useEmailConnection, ConnectionInfo emailConnection, boolean remote) {
        // Every value is written into the Settings at this location. Name and description must not
        // be null, because replaceAll is called on them.
        this.repositoryLocation = location;
        this.settings = new Settings(this.repositoryLocation, SETTINGS_NAME);
        this.settings.put(SETTING_LOCATION_ID, id);

        // Line breaks become single spaces because write() stores name and description one per
        // line and read() restores them with readLine. A multi-line value would shift every later
        // field. Example: "a\r\nb" is stored as "a b".
        String transformedName = name.replaceAll("\\r\\n|\\r|\\n", " ");
        this.settings.put(SETTING_LOCATION_NAME, transformedName);

        String transformedDescription = description.replaceAll("\\r\\n|\\r|\\n", " ");
        this.settings.put(SETTING_LOCATION_DESCRIPTION, transformedDescription);

        this.settings.put(SETTING_MONITORING, monitoring);

        // The connection is kept exactly as given, independent of the monitoring flag. The
        // Settings get UNKNOWN for both connection keys when it is null.
        this.monitoringConnectionInformation = loggingDBConnection;

        if (loggingDBConnection != null) {
            this.settings.put(SETTING_MONITORING_CONNECTION_NAME, loggingDBConnection.getName());
            this.settings.put(SETTING_MONITORING_CONNECTION_LOCATION, loggingDBConnection.getRepositoryLocation().getAbsoluteLocation());
        } else {
            this.settings.put(SETTING_MONITORING_CONNECTION_NAME, UNKNOWN_SETTING_VALUE);
            this.settings.put(SETTING_MONITORING_CONNECTION_LOCATION, UNKNOWN_SETTING_VALUE);
        }

        // The flag is stored independently of emailConnection. write() dereferences the connection
        // whenever hasEmail() is true, so a true flag needs a non-null connection. The same holds
        // for monitoring.
        this.settings.put(SETTING_EMAIL, useEmailConnection);

        this.emailConnectionInformation = emailConnection;
        if (emailConnection != null) {
            this.settings.put(SETTING_EMAIL_CONNECTION_NAME, emailConnection.getName());
            this.settings.put(SETTING_EMAIL_CONNECTION_LOCATION, emailConnection.getRepositoryLocation().getAbsoluteLocation());
        } else {
            this.settings.put(SETTING_EMAIL_CONNECTION_NAME, UNKNOWN_SETTING_VALUE);
            this.settings.put(SETTING_EMAIL_CONNECTION_LOCATION, UNKNOWN_SETTING_VALUE);
        }

        this.settings.put(SETTING_REMOTE, remote);
    }

    /**
     * reads the deployment location content from the repository
     * @param location the location in the repository
     * @throws MalformedRepositoryLocationException if there is a problem
     */
    public DeploymentLocation(RepositoryLocation location) throws MalformedRepositoryLocationException {
        // ID, name, description and the remote flag are not cached here. The getters read them
        // from these Settings on every call.
        this.repositoryLocation = location;

        this.settings = new Settings(this.repositoryLocation, SETTINGS_NAME);

        // read connection information from settings
        boolean monitoring = this.settings.getBoolean(SETTING_MONITORING, false);
        // Only the stored connection name is used; the stored connection location is ignored. The
        // location is rebuilt inside the repository's connection folder. Example: folder
        // "//Repo/Connections" and name "db" give "//Repo/Connections/db".
        if (monitoring) {
            String connectionName = this.settings.get(SETTING_MONITORING_CONNECTION_NAME, UNKNOWN_SETTING_VALUE);

            // Monitoring enabled without a stored name means the settings are inconsistent.
            // Loading fails here instead of leaving the connection null.
            if (UNKNOWN_SETTING_VALUE.equals(connectionName)) {
                throw new MalformedRepositoryLocationException("No connection settings found for deployment location with monitoring enabled.");
            }

            Folder connectionFolder;
            try {
                connectionFolder = RepositoryTools.getConnectionFolder(location.getRepository());
            } catch (RepositoryException e) {
                throw new MalformedRepositoryLocationException("Cannot find connection folder for deployment location with monitoring enabled.");
            }
            String absoluteLocation = connectionFolder.getLocation().getAbsoluteLocation();

            this.monitoringConnectionInformation = new ConnectionInfo(connectionName, new RepositoryLocationBuilder().withExpectedDataEntryType(ConnectionEntry.class).buildFromAbsoluteLocation(absoluteLocation + '/' + connectionName));
        } else {
            this.monitoringConnectionInformation = null;
        }

        boolean email = this.settings.getBoolean(SETTING_EMAIL, false);
        // Same rules as the monitoring block. The email connection is also resolved by name inside
        // the repository's connection folder.
        if (email) {
            String connectionName = this.settings.get(SETTING_EMAIL_CONNECTION_NAME, UNKNOWN_SETTING_VALUE);

            if (UNKNOWN_SETTING_VALUE.equals(connectionName)) {
                throw new MalformedRepositoryLocationException("No connection settings found for deployment location with monitoring enabled.");
            }

            Folder connectionFolder;
            try {
                connectionFolder = RepositoryTools.getConnectionFolder(location.getRepository());
            } catch (RepositoryException e) {
                throw new MalformedRepositoryLocationException("Cannot find connection folder for deployment location with monitoring enabled.");
            }
            String absoluteLocation = connectionFolder.getLocation().getAbsoluteLocation();

            this.emailConnectionInformation = new ConnectionInfo(connectionName, new RepositoryLocationBuilder().withExpectedDataEntryType(ConnectionEntry.class).buildFromAbsoluteLocation(absoluteLocation + '/' + connectionName));
        } else {
            this.emailConnectionInformation = null;
        }
    }

    /**
     * @return the ID
     */
    public String getID() {
        // Returns UNKNOWN when the Settings hold no ID.
        return this.settings.get(SETTING_LOCATION_ID, UNKNOWN_SETTING_VALUE);
    }

    /**
     * @return the location
     */
    public RepositoryLocation getLocation() {
        return repositoryLocation;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.settings.get(SETTING_LOCATION_NAME, UNKNOWN_SETTING_VALUE);
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.settings.get(SETTING_LOCATION_DESCRIPTION, UNKNOWN_SETTING_VALUE);
    }

    /**
     * @return whether monitoring is enabled
     */
    public boolean isMonitoring() {
        return this.settings.getBoolean(SETTING_MONITORING, false);
    }

    /**
     * @return the monitoring connection information, can be {@code null} if monitoring is {@code false}
     */
    public ConnectionInfo getLoggingDBConnection() {
        return monitoringConnectionInformation;
    }

    /**
     * @return whether email is enabled
     */
    public boolean hasEmail() {
        return this.settings.getBoolean(SETTING_EMAIL, false);
    }

    /**
     * @return connection information for emailing
     */
    public ConnectionInfo getEmailConnection() {
        return emailConnectionInformation;
    }

    /**
     * @return whether this is a remote location
     */
    public boolean isRemote() {
        return this.settings.getBoolean(SETTING_REMOTE, false);
    }

    /**
     * get all deployment found at this location
     * @return a list of the deployments found in the repository at this location
     * @throws RepositoryException if the deployment folder cannot be located or models cannot be opened.
     */
    public List<Deployment> getDeployments() throws RepositoryException {
        // Yields an empty list when the location is null or no folder exists there.
        List<Deployment> deployments = new LinkedList<>();

        if (repositoryLocation != null) {
            Folder folder = repositoryLocation.locateFolder();
            if (folder != null) {
                // The folder is refreshed first so the listing reflects the current repository
                // content.
                folder.refresh();
                // Every subfolder is treated as a deployment. A single failing load propagates and
                // aborts the whole list.
                for (Folder deploymentFolder : folder.getSubfolders()) {
                    deployments.add(Deployment.loadDeployment(this, deploymentFolder.getLocation()));
                }
            }
        }

        return deployments;
    }

    /**
     * find a deployment within this location with the given name
     * @param name the name
     * @return the deployment or {@code null} if there is none with that name
     * @throws MalformedRepositoryLocationException if there is a problem with the repository
     */
    public Deployment getDeployment(String name) throws MalformedRepositoryLocationException {
        try {
            // A deployment is a folder named directly under this location.
            RepositoryLocation deploymentLocation = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromParentLocation(this.repositoryLocation, name);
            Folder deploymentEntry = deploymentLocation.locateFolder();

            // A missing folder and a RepositoryException both yield null. Only a malformed
            // location propagates.
            if (deploymentEntry == null) {
                return null;
            }

            return Deployment.loadDeployment(this, deploymentLocation);
        } catch (RepositoryException ex) {
            return null;
        }
    }

    /**
     * find a deployment within this location with the given ID
     * @param uuid the ID
     * @return the deployment or {@code null} if there is none with that ID
     */
    public Deployment getDeploymentByID(String uuid) {
        try {
            // Reloads all deployments on each call. A repository error is logged and also yields
            // null, just like an unknown ID.
            for (Deployment deployment : getDeployments()) {
                if (deployment.getID().equals(uuid)) {
                    return deployment;
                }
            }
        } catch (RepositoryException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot find deployments: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * adds a deployment at this location
     * @param name the name for the deployment
     * @param modelType the type of models created in this deployment (determines what model objects are created
     *                  when then a model is added to the deployment)
     * @return a new deployment at this location
     * @throws MalformedRepositoryLocationException if there is a problem with the repository
     * @throws RepositoryException if the deployment folder cannot be created
     */
    public Deployment addDeployment(String name, AnalyticsProcess.ProcessType modelType) throws MalformedRepositoryLocationException, RepositoryException {
        RepositoryLocation deploymentLocation = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromParentLocation(repositoryLocation, name);
        // Creates the folder and any missing parents before the deployment content is created in
        // it.
        deploymentLocation.createFoldersRecursively();
        Deployment newDeployment = Deployment.createNewDeployment(this, deploymentLocation, modelType);


        // A failed monitoring registration does not undo the add. The deployment still exists and
        // is returned; the error is logged and shown in a dialog.
        if (isMonitoring()) {
            // register the deployment for monitoring
            try {
                MDMLogging.getInstance().addDeployment(newDeployment);
            } catch (SQLException | LoggingException e) {
                LogService.getRoot().log(Level.SEVERE, "Cannot add deployment to logging DB: " + e.getMessage(), e);
                JOptionPane.showMessageDialog(
                        PluginInitModelSimulator.getMainApplicationFrame(),
                        "Cannot init monitoring for deployment: " + e.getMessage(),
                        "Logging Error",
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }

        return newDeployment;
    }

    /**
     * Removes all settings of this deployment location.
     */
    public void deleteSettings() {
        this.settings.deleteSettings();
    }


    @Override
    public String toString() {
        // Example output: "Prod (local --> //Repo/deployments)".
        return getName() + " (" + (isRemote() ? "remote" : "local") + " --> " + this.repositoryLocation.getAbsoluteLocation() + ')';
    }

    /**
     * writes the deployment location into a stream
     * @param out the output stream
     */
    void write(PrintWriter out) {
        // Fixed line order that read() consumes in the same order. The two connection lines appear
        // only when their flag is true. Example, monitoring on and email off: ID, name,
        // description, location, "true", connection name, connection location, "false", "false" (9
        // lines).
        out.println(getID());
        out.println(getName());
        out.println(getDescription());
        out.println(this.repositoryLocation.getAbsoluteLocation());
        out.println(Boolean.toString(isMonitoring()));
        if (isMonitoring()) {
            ConnectionInfo loggingDBConnection = getLoggingDBConnection();
            out.println(loggingDBConnection.getName());
            out.println(loggingDBConnection.getRepositoryLocation().getAbsoluteLocation());
        }
        out.println(Boolean.toString(hasEmail()));
        if (hasEmail()) {
            ConnectionInfo emailDBConnection = getEmailConnection();
            out.println(emailDBConnection.getName());
            out.println(emailDBConnection.getRepositoryLocation().getAbsoluteLocation());
        }
        out.println(Boolean.toString(isRemote()));
    }

    /**
     * reads a deployment location
     * @param in the reader to read from
     * @return the deployment location
     * @throws IOException if there is a problem with the file
     * @throws MalformedRepositoryLocationException if one of the locations is invalid
     */
    static DeploymentLocation read(BufferedReader in) throws IOException, MalformedRepositoryLocationException {
        String id = in.readLine();
        String name = in.readLine();
        String description = in.readLine();
        String locationString = in.readLine();
        // The stored location is always parsed as a folder.
        RepositoryLocation repositoryLocation = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromAbsoluteLocation(locationString);
        // parseBoolean gives false for anything but "true" (case-insensitive), including null at
        // end of stream.
        boolean monitoring = Boolean.parseBoolean(in.readLine());
        ConnectionInfo monitoringConnectionInfo = null;
        if (monitoring) {
            String connectionName = in.readLine();
            String connectionLocationString = in.readLine();
            // The connection location is used as written, unlike the Settings-based constructor,
            // which rebuilds it from the connection folder.
            RepositoryLocation connectionLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ConnectionEntry.class).buildFromAbsoluteLocation(connectionLocationString);
            monitoringConnectionInfo = new ConnectionInfo(connectionName, connectionLocation);
        }
        boolean email = Boolean.parseBoolean(in.readLine());
        ConnectionInfo emailConnectionInfo = null;
        if (email) {
            String connectionName = in.readLine();
            String connectionLocationString = in.readLine();
            RepositoryLocation connectionLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ConnectionEntry.class).buildFromAbsoluteLocation(connectionLocationString);
            emailConnectionInfo = new ConnectionInfo(connectionName, connectionLocation);
        }

        boolean remote = Boolean.parseBoolean(in.readLine());

        // Uses the private constructor so the stored ID is kept. This also writes all values back
        // into the Settings at that location.
        return new DeploymentLocation(id, repositoryLocation, name, description, monitoring, monitoringConnectionInfo, email, emailConnectionInfo, remote);


    }




}
