/*
 * Turns an alert on a deployment into a scheduled remote job and removes it again. Scheduling
 * fills a bundled template process with the alert's settings and the deployment's logging and
 * email connections. It saves that process into the deployment folder under a name built from the
 * alert ID, then posts a cron schedule for it to the server's schedules endpoint with a bearer
 * token. Removal sends a DELETE for the recorded scheduler ID and deletes the stored process. All
 * members are static and no mutable state is shared between calls.
 */
package com.solrevex.extension.mdm.services;

import com.solrevex.Process;
import com.solrevex.extension.mdm.Alert;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.operator.AlertsOperator;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.Operator;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.XMLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.json.JSONObject;

public class AlertsHandler {

    /**
     * Classpath folder and file name of the template process that every alert process is built
     * from.
     */
    private static final String RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/processes/";
    private static final String ALERT_TEMPLATE = "alert_template.xml";
    /**
     * The submission URL extension for schedule job creation.
     */
    private static final String SUBMISSION_URL = "/executions/schedules";

    /**
     * Does nothing unless the deployment's repository is a RemoteRepository, because both the
     * stored process and the schedule are created on that server. When a process was stored, the
     * alert receives the returned scheduler ID, which is null if the POST failed.
     */
    public static void addSchedulerEntry(Deployment deployment, Alert alert) throws RepositoryException, MalformedRepositoryLocationException {
        RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();
        Repository repository = repositoryLocation.getRepository();
        if (repository instanceof RemoteRepository) {
            RemoteRepository remoteRepository = (RemoteRepository) repository;
            // Returns the stored location relative to the repository root, or null if the template
            // could not be read or parsed.
            String alertProcessLocation = storeAlertProcess(deployment, alert.getId(), alert.getTrigger(), alert.getThreshold(), alert.getAlertTime().getNumberOfDays(), alert.getEmail());
            if (alertProcessLocation != null) {
                String token = WebServicesHandler.getBearerToken(remoteRepository);
                String schedulerID = addSchedulerEntry(remoteRepository, alertProcessLocation, alert.getQueueName(), alert.getAlertFrequency().getCron(), token);
                // A failed POST would leave a stored process with no schedule, so it is removed
                // again. The name must match the one built in storeAlertProcess.
                if (schedulerID == null) {
                    deleteStoredProcess(repositoryLocation, "alert_check_" + alert.getId().replaceAll("\\W", "_").toLowerCase());
                }
                LogService.getRoot().log(Level.INFO, "Alert process scheduled with ID: " + schedulerID);
                alert.setSchedulerID(schedulerID);
            } else {
                LogService.getRoot().log(Level.WARNING, "Unable to create alert process, see logs.");
            }
        }
    }

    public static void deleteSchedulerEntry(Deployment deployment, Alert alert) throws RepositoryException, MalformedRepositoryLocationException {
        // An alert without a scheduler ID was never scheduled, or scheduling failed, so there is
        // nothing to remove remotely or locally.
        if (alert.getSchedulerID() == null) {
            return;
        }
        RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();
        Repository repository = repositoryLocation.getRepository();
        if (repository instanceof RemoteRepository) {
            RemoteRepository remoteRepository = (RemoteRepository) repository;
            String token = WebServicesHandler.getBearerToken(remoteRepository);
            String response = deleteSchedulerEntry(remoteRepository, alert, token);
            LogService.getRoot().log(Level.INFO, "Delete scheduler entry for alert process, response: " + response);
            // The stored process is deleted whatever the DELETE response was, including the empty
            // string returned after a failed request.
            String processName = "alert_check_" + alert.getId().replaceAll("\\W", "_").toLowerCase();
            deleteStoredProcess(deployment.getRepositoryLocation(), processName);
        }
    }

    private static String storeAlertProcess(Deployment deployment, String alertID, int trigger,
                                                  double threshold, int numberOfDays, String email) throws RepositoryException, MalformedRepositoryLocationException {
        // Passes true for relativePaths, so the stored process refers to connections and the
        // deployment by paths relative to their repository root.
        Process process = createAlertProcess(deployment, alertID, trigger, threshold, numberOfDays, email, true);
        if (process == null) {
            return null;
        }

        // Non-word characters become underscores and the result is lower-cased. For example, ID
        // "Churn-Alert 1" gives "alert_check_churn_alert_1". Different IDs can therefore map to
        // the same process name.
        String processName = "alert_check_" + alertID.replaceAll("\\W", "_").toLowerCase();
        return storeAlertProcess(deployment, process, processName);
    }

    /**
     * Returns a configured process that has not been saved, or null when the template cannot be
     * read or parsed. With relativePaths false, connections and the deployment are referenced by
     * absolute location instead.
     */
    public static Process createAlertProcess(Deployment deployment, String alertID, int trigger,
                                               double threshold, int numberOfDays, String email, boolean relativePaths) throws RepositoryException {
        URL resourceURL = Tools.getResource(AlertsHandler.class.getClassLoader(), RESOURCE_PREFIX, ALERT_TEMPLATE);
        String processXML;
        try {
            processXML = readProcessXML(resourceURL);
        } catch (IOException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot read alert template process: " + e.getMessage(), e);
            return null;
        }
        Process process;
        try {
            process = new Process(processXML, Process.NO_ENCRYPTION);
            // Records a generated origin state on the new process before its parameters are filled
            // in.
            ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_MODELOPS);
        } catch (IOException | XMLException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot create alert template process: " + e.getMessage(), e);
            return null;
        }

        // The template must contain an operator with exactly this name. The same holds for "Send
        // Mail" and "Retrieve Email Connection" below.
        Operator alertsLogging = process.getOperator("Alerts Logging");
        if (relativePaths) {
            RepositoryLocation connectionRepoLoc = deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation();
            // The location is made relative to its repository's own location. A result such as
            // "../models/db" has its leading ".." cut, giving "/models/db". The same trimming is
            // applied to the deployment and email connection paths and in
            // getRelativeRepositoryLocation.
            String connectionLoc = connectionRepoLoc.makeRelative(connectionRepoLoc.getRepository().getLocation());
            if(connectionLoc.startsWith("..")){
                connectionLoc = connectionLoc.substring(2, connectionLoc.length());
            }
            alertsLogging.setParameter("connection location", connectionLoc);
        } else {
            alertsLogging.setParameter("connection location", deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation().getAbsoluteLocation());
        }
        if (relativePaths) {
            RepositoryLocation deploymentRepoLoc = deployment.getRepositoryLocation();
            String deploymentLoc = deploymentRepoLoc.makeRelative(deploymentRepoLoc.getRepository().getLocation());
            if(deploymentLoc.startsWith("..")){
                deploymentLoc = deploymentLoc.substring(2, deploymentLoc.length());
            }
            alertsLogging.setParameter("deployment location", deploymentLoc);
        } else {
            alertsLogging.setParameter("deployment location", deployment.getRepositoryLocation().getAbsoluteLocation());
        }
        alertsLogging.setParameter("alert id", alertID);
        alertsLogging.setParameter("trigger", Integer.toString(trigger));
        // Only the parameters a trigger uses are set. The three limit triggers get both threshold
        // and day count, the active-versus-challenger trigger gets only the day count, and drift
        // gets only the threshold. Any other value sets neither, so the template's values remain.
        switch (trigger) {
            case AlertsOperator.TRIGGER_MAX_ERROR:
                alertsLogging.setParameter("threshold", Double.toString(threshold));
                alertsLogging.setParameter("number of days", Integer.toString(numberOfDays));
                break;
            case AlertsOperator.TRIGGER_MAX_SCORING_TIMES:
                alertsLogging.setParameter("threshold", Double.toString(threshold));
                alertsLogging.setParameter("number of days", Integer.toString(numberOfDays));
                break;
            case AlertsOperator.TRIGGER_LESS_SCORES_THAN:
                alertsLogging.setParameter("threshold", Double.toString(threshold));
                alertsLogging.setParameter("number of days", Integer.toString(numberOfDays));
                break;
            case AlertsOperator.TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER:
                alertsLogging.setParameter("number of days", Integer.toString(numberOfDays));
                break;
            case AlertsOperator.TRIGGER_MAX_DRIFT:
                alertsLogging.setParameter("threshold", Double.toString(threshold));
                break;
            default:
        }

        // The mail operators are configured only when the deployment location has an email
        // connection. Otherwise their template settings are left untouched.
        if (deployment.getDeploymentLocation().hasEmail()) {
            Operator sendMail = process.getOperator("Send Mail");
            sendMail.setParameter("to", email);
            Operator retrieveMailConnection = process.getOperator("Retrieve Email Connection");
            if (relativePaths) {
                RepositoryLocation emailConnectionRepoLoc = deployment.getDeploymentLocation().getEmailConnection().getRepositoryLocation();
                String emailConnectionLoc = emailConnectionRepoLoc.makeRelative(emailConnectionRepoLoc.getRepository().getLocation());
                if(emailConnectionLoc.startsWith("..")){
                    emailConnectionLoc = emailConnectionLoc.substring(2, emailConnectionLoc.length());
                }
                retrieveMailConnection.setParameter("repository_entry", emailConnectionLoc);
            } else {
                retrieveMailConnection.setParameter("repository_entry", deployment.getDeploymentLocation().getEmailConnection().getRepositoryLocation().getAbsoluteLocation());
            }
        }
        return process;
    }

    private static String storeAlertProcess(Deployment deployment, Process process, String processName)
            throws MalformedRepositoryLocationException, RepositoryException {
        RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();
        // Makes sure the deployment folder exists before it is looked up as a Folder.
        repositoryLocation.createFoldersRecursively();
        Folder folderEntry = repositoryLocation.locateFolder();

        // A previous process with the same name is removed first so the entry can be created
        // again. As a result, scheduling an alert again replaces its old stored process.
        deleteStoredProcess(repositoryLocation, processName);

        ProcessEntry resultEntry = folderEntry.createProcessEntry(processName, process.getRootOperator().getXML(false, null));
        RepositoryLocation resultLocation = resultEntry.getLocation();
        return getRelativeRepositoryLocation(resultLocation);
    }

    private static void deleteStoredProcess(RepositoryLocation repositoryLocation, String processName) throws MalformedRepositoryLocationException, RepositoryException {
        // Resolves processName as a child of the given folder location, expecting a process entry
        // there.
        RepositoryLocation processLocation = new RepositoryLocationBuilder()
                .withExpectedDataEntryType(ProcessEntry.class)
                .buildFromParentLocation(repositoryLocation, processName);
        ProcessEntry processEntry = (ProcessEntry) processLocation.locateData();
        // A missing entry yields null and is skipped, so deleting a process that does not exist
        // has no effect.
        if (processEntry != null) {
            processEntry.delete();
        }

    }

    private static String getRelativeRepositoryLocation(RepositoryLocation resultLocation) throws RepositoryException {
        // Returns the path relative to the repository root without a leading "..", which is the
        // form sent to the server as the job location.
        String relativeLocation = resultLocation.makeRelative(resultLocation.getRepository().getLocation());
        if (relativeLocation.startsWith("..")) {
            relativeLocation = relativeLocation.substring(2, relativeLocation.length());
        }
        return relativeLocation;
    }

    /**
     * Reads the template as UTF-8 and joins its lines with no separator, so line breaks inside the
     * XML are dropped.
     */
    private static String readProcessXML(URL resourceURL) throws IOException {
        URLConnection connection = resourceURL.openConnection();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));

        StringBuilder result = new StringBuilder();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            result.append(inputLine);
        }

        in.close();
        return result.toString();
    }

    /**
     * Posts a schedule to the server and returns the ID the server assigns, or null when an
     * IOException occurs.
     */
    private static String addSchedulerEntry(RemoteRepository remoteRepository, String location, String queueName,
                                              String cronExpression, String token) {
        OutputStreamWriter writer = null;
        BufferedReader reader = null;

        try {
            // create job
            JSONObject jobJSON = new JSONObject();
            jobJSON.put("location", location);
            JSONObject contextJSON = new JSONObject();
            jobJSON.put("context", contextJSON);
            jobJSON.put("queue", queueName);
            // create scheduler entry
            JSONObject schedulerJSON = new JSONObject();
            schedulerJSON.put("job", jobJSON);
            schedulerJSON.put("cronExpression", cronExpression);

            URL url = new URL(WebServicesHandler.getBaseURL(remoteRepository) + SUBMISSION_URL);

            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setRequestMethod("POST");
            httpCon.setRequestProperty("Authorization", "Bearer " + token);
            httpCon.setRequestProperty("Content-Type", "application/json");
            writer = new OutputStreamWriter(httpCon.getOutputStream());
            writer.write(schedulerJSON.toString());
            writer.flush();
            // Closing the writer here completes the request body. Setting it to null keeps the
            // finally block from closing it a second time.
            writer.close();
            writer = null;

            httpCon.connect();
            StringBuilder sb = new StringBuilder();
            String output;

            // HttpURLConnection throws an IOException here for error statuses, so a rejected
            // request goes to the catch block and returns null.
            reader = new BufferedReader(new InputStreamReader((httpCon.getInputStream())));
            while ((output = reader.readLine()) != null) {
                sb.append(output);
            }

            JSONObject jsonResult = new JSONObject(sb.toString());
            // Expects the response to be a JSON object with a string field "id", which becomes the
            // alert's scheduler ID.
            return jsonResult.getString("id");
        } catch (IOException e) {
            LogService.getRoot().log(Level.WARNING, "Error when submitting job to AI Hub", e);
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sends a DELETE to the schedules endpoint with the alert's scheduler ID appended. Returns the
     * response body, or whatever was read before an IOException, which may be empty.
     */
    private static String deleteSchedulerEntry(RemoteRepository remoteRepository, Alert alert,
                                                 String token) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            URL url = new URL(WebServicesHandler.getBaseURL(remoteRepository) + SUBMISSION_URL + "/" + alert.getSchedulerID());
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setRequestMethod("DELETE");
            httpCon.setRequestProperty("Authorization", "Bearer " + token);
            httpCon.setRequestProperty("Content-Type", "application/json");

            httpCon.connect();

            String output;
            reader = new BufferedReader(new InputStreamReader((httpCon.getInputStream())));
            while ((output = reader.readLine()) != null) {
                sb.append(output);
            }
        } catch (IOException e) {
            LogService.getRoot().log(Level.WARNING, "Error when submitting job to AI Hub", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }
}
