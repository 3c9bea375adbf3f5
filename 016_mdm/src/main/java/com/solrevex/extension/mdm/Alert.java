/*
 * Models one alert definition (trigger, threshold, look-back window, schedule, queue, e-mail and
 * scheduler id) and keeps all alerts of a Deployment as a single example set entry named "Alerts"
 * under the deployment's repository location. Every write rewrites the whole entry. addAlert and
 * deleteAlert load the stored rows through loadAlertsData, copy them into a fresh eight-column set
 * with one row added or dropped, and pass it to storeAlertsData, which deletes the old entry and
 * creates a new one. updateAllAlerts builds the set from the given list alone. loadAlerts turns
 * the stored rows back into Alert objects by matching the stored day count and cron text against
 * the two enums.
 */
package com.solrevex.extension.mdm;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.IOObject;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.belt.BeltConversionTools;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds one alert definition; every field but schedulerID is fixed at construction, and
 * schedulerID is filled in afterwards, as loadAlerts does after reading a row.
 */
public class Alert implements Comparable<Alert> {

    /**
     * Enum which holds all information for the alert times.
     */
    public enum AlertTime {

        /**
         * Only the day count is stored, and loadAlerts maps it back by equality, so each count
         * must stay distinct and unchanged; a stored 7 loads as LAST_WEEK, while a count that
         * matches no constant loads as a null alert time.
         */
        LAST_DAY(1, "Last Day"),
        LAST_WEEK(7, "Last Week"),
        LAST_MONTH(30, "Last Month");

        private int days;

        private String description;

        private AlertTime(int days, String description) {
            this.days = days;
            this.description = description;
        }

        public int getNumberOfDays() {
            return days;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the readable label, for example "Last Week" rather than LAST_WEEK, wherever the
         * constant is turned into text.
         */
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Enum which holds all information for the alert frequencies.
     */
    public enum AlertFrequency {

        /**
         * Seconds-first cron expressions where '?' leaves day-of-month or day-of-week unspecified;
         * EVERY_HOUR fires at second 0, minute 0 of each hour. The cron text itself is stored and
         * matched back with equals, so editing a string makes alerts already stored under the old
         * text load with a null frequency.
         */
        EVERY_HOUR("0 0 * * * ?", "Every Hour"),
        EVERY_DAY("0 0 0 * * ?", "Every Day"),
        EVERY_WEEK("0 0 0 ? * MON", "Every Week"),
        EVERY_MONTH("0 0 0 1 * ?", "Every Month");

        private String cron;

        private String description;

        private AlertFrequency(String cron, String description) {
            this.cron = cron;
            this.description = description;
        }

        public String getCron() {
            return cron;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Static, so it covers every deployment. addAlert and deleteAlert hold it across their whole
     * load-modify-store sequence, and loadAlertsData and storeAlertsData take it again
     * re-entrantly, so no other holder of this monitor can run between that load and store.
     */
    private static final Object LOCK = new Object();

    /**
     * The entry is created inside the folder at the deployment's repository location, and
     * loadAlertsData looks for it there under the same name.
     */
    public static final String ALERT_DEFINITIONS_NAME = "Alerts";
    /**
     * Column names of the stored set; loadAlerts and the copy loops look columns up by these
     * names, so renaming one stops them matching columns in entries written under the old name.
     */
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_ID = "id";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER = "trigger";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD = "threshold";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS = "number of days";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_CRON = "cron";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_QUEUE = "queue";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_EMAIL = "email";
    private static final String ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID = "scheduler_id";

    private String id;

    /**
     * Written to an INTEGER column as a double and read back with an int cast, which truncates any
     * fraction.
     */
    private int trigger;

    private double threshold;

    /**
     * Every write path dereferences this and alertFrequency, so both must be non-null before an
     * alert is added or updated.
     */
    private Alert.AlertTime alertTime;

    private Alert.AlertFrequency alertFrequency;

    private String email;

    private String queueName;

    /**
     * Not set by the constructor; stays null until setSchedulerID is called.
     */
    private String schedulerID;

    /**
     * email comes before queueName here, while the stored columns put queue before email; callers
     * must keep this argument order.
     */
    public Alert(String id, int trigger, double threshold, Alert.AlertTime alertTime, Alert.AlertFrequency alertFrequency, String email, String queueName) {
        this.id = id;
        this.trigger = trigger;
        this.threshold = threshold;
        this.alertTime = alertTime;
        this.alertFrequency = alertFrequency;
        this.email = email;
        this.queueName = queueName;
    }

    public String getId() {
        return id;
    }

    public int getTrigger() {
        return trigger;
    }

    public double getThreshold() {
        return threshold;
    }

    public Alert.AlertTime getAlertTime() {
        return alertTime;
    }

    public Alert.AlertFrequency getAlertFrequency() {
        return alertFrequency;
    }

    public String getEmail() {
        return email;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getSchedulerID() {
        return schedulerID;
    }

    public void setSchedulerID(String schedulerID) {
        this.schedulerID = schedulerID;
    }

    /**
     * Adds the alert to the remote repository
     *
     * @param deployment
     *            the deployment
     * @throws RepositoryException
     *             if the repository entries are not valid
     */
    static void addAlert(Deployment deployment, Alert alert) throws RepositoryException {
        // The read, copy, append and store all run under LOCK, so a concurrent addAlert or
        // deleteAlert cannot read the same old rows and then overwrite this store with its own.
        synchronized (LOCK) {
        // Fresh attributes with empty nominal mappings; the values in every row array below must
        // follow this insertion order: id, trigger, threshold, days, cron, queue, email, scheduler
        // id.
        List<Attribute> alertAtts = new LinkedList<>();
        Attribute idAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_ID, Ontology.NOMINAL);
        alertAtts.add(idAtt);
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER, Ontology.INTEGER));
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD, Ontology.REAL));
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS, Ontology.INTEGER));
        Attribute cronAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_CRON, Ontology.NOMINAL);
        alertAtts.add(cronAtt);
        Attribute queueAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_QUEUE, Ontology.NOMINAL);
        alertAtts.add(queueAtt);
        Attribute emailAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_EMAIL, Ontology.NOMINAL);
        alertAtts.add(emailAtt);
        Attribute schedulerIDAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID, Ontology.NOMINAL);
        alertAtts.add(schedulerIDAtt);

        ExampleSetBuilder builder = ExampleSets.from(alertAtts);
        // Null when no entry exists yet, in which case the new set holds only the appended alert.
        ExampleSet alertsData = loadAlertsData(deployment);
        if (alertsData != null) {
            for (Example example : alertsData) {
                // Stored nominal values are read as strings through the old set's mappings and
                // mapped again into the new attributes, because the stored indices belong to the
                // old mappings; numeric columns are copied as doubles unchanged.
                builder.addRow(new double[]{idAtt.getMapping().mapString(
                        example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_ID))),
                        example.getValue(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER)),
                        example.getValue(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD)),
                        example.getValue(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS)),
                        cronAtt.getMapping().mapString(
                                example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_CRON))),
                        queueAtt.getMapping().mapString(
                                example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_QUEUE))),
                        emailAtt.getMapping().mapString(
                                example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_EMAIL))),
                        schedulerIDAtt.getMapping().mapString(
                                example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID)))
                });
            }
        }
        // Appended without checking ids, so adding an alert whose id is already stored gives two
        // rows with that id; a later deleteAlert removes both.
        builder.addRow(new double[]{idAtt.getMapping().mapString(alert.getId()),
                alert.getTrigger(),
                alert.getThreshold(),
                alert.getAlertTime().getNumberOfDays(),
                cronAtt.getMapping().mapString(alert.getAlertFrequency().getCron()),
                queueAtt.getMapping().mapString(alert.getQueueName()),
                emailAtt.getMapping().mapString(alert.getEmail()),
                schedulerIDAtt.getMapping().mapString(alert.getSchedulerID())
        });
        // Replaces the whole stored entry with the copied rows plus the new one.
        storeAlertsData(deployment, builder.build());
        }
    }

    /**
     * Deletes the given alert in the remote repository if it exists
     *
     * @param deployment
     *            the deployment
     * @throws RepositoryException
     *             if repository entries are not valid
     */
    static void deleteAlert(Deployment deployment, Alert alert) throws RepositoryException {
        synchronized (LOCK) {
        // Same eight columns in the same order as in addAlert and updateAllAlerts; a column change
        // must be made in all three and in loadAlerts.
        List<Attribute> alertAtts = new LinkedList<>();
        Attribute idAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_ID, Ontology.NOMINAL);
        alertAtts.add(idAtt);
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER, Ontology.INTEGER));
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD, Ontology.REAL));
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS, Ontology.INTEGER));
        Attribute cronAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_CRON, Ontology.NOMINAL);
        alertAtts.add(cronAtt);
        Attribute queueAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_QUEUE, Ontology.NOMINAL);
        alertAtts.add(queueAtt);
        Attribute emailAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_EMAIL, Ontology.NOMINAL);
        alertAtts.add(emailAtt);
        Attribute schedulerIDAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID, Ontology.NOMINAL);
        alertAtts.add(schedulerIDAtt);

        ExampleSetBuilder builder = ExampleSets.from(alertAtts);
        ExampleSet alertsData = loadAlertsData(deployment);
        if (alertsData != null) {
            for (Example example : alertsData) {
                String candidateID = example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_ID));
                // Keeps every row whose id differs, so all rows with a matching id are dropped;
                // when none match, the entry is rewritten with the same rows.
                if (!candidateID.equals(alert.getId())) {
                    builder.addRow(new double[]{idAtt.getMapping().mapString(
                            example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_ID))),
                            example.getValue(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER)),
                            example.getValue(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD)),
                            example.getValue(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS)),
                            cronAtt.getMapping().mapString(
                                    example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_CRON))),
                            queueAtt.getMapping().mapString(
                                    example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_QUEUE))),
                            emailAtt.getMapping().mapString(
                                    example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_EMAIL))),
                            schedulerIDAtt.getMapping().mapString(
                                    example.getValueAsString(alertsData.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID)))
                    });
                }
            }
        }
        // With no stored entry this stores an empty set, so an "Alerts" entry with no rows exists
        // afterwards.
        storeAlertsData(deployment, builder.build());
        }
    }

    /**
     * Deletes all existing alerts first, and then adds each alert in the list to the remote repository
     *
     * @param deployment
     *            the deployment
     * @param alerts
     *            the alerts to add
     * @throws RepositoryException
     *             if the alerts cannot be stored
     */
    static void updateAllAlerts(Deployment deployment, List<Alert> alerts) throws RepositoryException {
        // Reads nothing from the repository. The list becomes the entire new content, so an empty
        // list stores an entry with no rows. LOCK is taken only inside storeAlertsData.
        List<Attribute> alertAtts = new LinkedList<>();
        Attribute idAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_ID, Ontology.NOMINAL);
        alertAtts.add(idAtt);
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER, Ontology.INTEGER));
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD, Ontology.REAL));
        alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS, Ontology.INTEGER));
        Attribute cronAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_CRON, Ontology.NOMINAL);
        alertAtts.add(cronAtt);
        Attribute queueAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_QUEUE, Ontology.NOMINAL);
        alertAtts.add(queueAtt);
        Attribute emailAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_EMAIL, Ontology.NOMINAL);
        alertAtts.add(emailAtt);
        Attribute schedulerIDAtt =  AttributeFactory.createAttribute(ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID, Ontology.NOMINAL);
        alertAtts.add(schedulerIDAtt);

        ExampleSetBuilder builder = ExampleSets.from(alertAtts);
        // Rows follow the list order, and alerts that share an id are all kept.
        for (Alert alert : alerts) {
            builder.addRow(new double[]{idAtt.getMapping().mapString(alert.getId()),
                    alert.getTrigger(),
                    alert.getThreshold(),
                    alert.getAlertTime().getNumberOfDays(),
                    cronAtt.getMapping().mapString(alert.getAlertFrequency().getCron()),
                    queueAtt.getMapping().mapString(alert.getQueueName()),
                    emailAtt.getMapping().mapString(alert.getEmail()),
                    schedulerIDAtt.getMapping().mapString(alert.getSchedulerID())
            });
        }
        storeAlertsData(deployment, builder.build());
    }

    /**
     * Loads the alerts from the remote repository for a given deployment.
     *
     * @param deployment
     *            the deployment
     * @return the alerts
     */
    static List<Alert> loadAlerts(Deployment deployment) throws RepositoryException{
        // Returns an empty list when no entry is stored or its content is not an example set; a
        // repository error propagates.
        List<Alert> result = new LinkedList<>();
        ExampleSet exampleSet = loadAlertsData(deployment);
        if (exampleSet != null) {
            for (Example example : exampleSet) {
                String id = example.getValueAsString(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_ID));
                // Stored as doubles, so both counts are cast back to int, truncating any fraction.
                int triggerIndex = (int) example.getValue(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_TRIGGER));
                double threshold = example.getValue(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_THRESHOLD));
                int noDays = (int) example.getValue(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_NUMBER_OF_DAYS));
                // Stays null when no constant has the stored count; for example a stored 30 picks
                // LAST_MONTH, while a stored 14 leaves null.
                Alert.AlertTime alertTime = null;
                for (Alert.AlertTime time : Alert.AlertTime.values()) {
                    if (time.getNumberOfDays() == noDays) {
                        alertTime = time;
                        break;
                    }
                }
                String cron = example.getValueAsString(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_CRON));
                // Stays null when the stored text equals no constant's cron string; for example "0
                // 0 0 1 * ?" picks EVERY_MONTH.
                Alert.AlertFrequency alertFrequency = null;
                for (Alert.AlertFrequency frequency : Alert.AlertFrequency.values()) {
                    if(frequency.getCron().equals(cron)) {
                        alertFrequency = frequency;
                        break;
                    }
                }
                String queue = example.getValueAsString(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_QUEUE));
                String email = example.getValueAsString(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_EMAIL));
                String schedulerID = example.getValueAsString(exampleSet.getAttributes().get(ATTRIBUTE_ALERT_DEFINITIONS_SCHEDULER_ID));
                // Arguments pass email before queue to match the constructor, the reverse of the
                // column order.
                Alert alert = new Alert(id, triggerIndex, threshold, alertTime, alertFrequency, email, queue);
                // The scheduler id is not a constructor argument, so it is restored here.
                alert.setSchedulerID(schedulerID);
                result.add(alert);
            }
        }
        return result;
    }


    /**
     * Returns null when there is no "Alerts" entry, when its content is not an example set, or
     * when its location is malformed; that failure is logged only. An unreachable remote
     * repository or a repository error while locating or reading the entry throws.
     */
    private static ExampleSet loadAlertsData(Deployment deployment) throws RepositoryException {
        synchronized (LOCK) {
            // Used both for the reachability check and as the parent of the alerts entry.
            RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();

            final Repository repository = repositoryLocation.getRepository();
            // For a remote repository the check happens before any lookup; other repository kinds
            // go straight to the lookup.
            if (repository instanceof RemoteRepository && !((RemoteRepository) repository).isReachable()) {
                throw new RepositoryException("Remote repository is not reachable at this time, please make sure SolreVex AI Hub is running or check with your server administrator.");
            }

            try {
                // Builds the child location named ALERT_DEFINITIONS_NAME under the deployment
                // location, typed as an IOObjectEntry, the same location storeAlertsData deletes
                // and recreates.
                RepositoryLocation alertsLocation =
                        new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                .buildFromParentLocation(repositoryLocation, ALERT_DEFINITIONS_NAME);
                IOObjectEntry alertsEntry = (IOObjectEntry) alertsLocation.locateData();

                if (alertsEntry == null) {
                    return null;
                }

                IOObject ioObject = alertsEntry.retrieveData(null);
                // Yields null when the stored object cannot be turned into an example set, which
                // callers treat like a missing entry.
                return BeltConversionTools.asExampleSetOrNull(ioObject);
            } catch (MalformedRepositoryLocationException | RepositoryException e) {
                LogService.getRoot().log(Level.WARNING, "Problem when reading alerts from " + repositoryLocation + ": " + e.getMessage(), e);
                if (e instanceof RepositoryException) {
                    throw (RepositoryException) e;
                }
            }
        }
        return null;
    }

    /**
     * Writes by deleting the existing "Alerts" entry and then creating a new one from alertsData.
     * A failure to delete is only logged; a failure to create the new entry is thrown.
     */
    private static void storeAlertsData(Deployment deployment, ExampleSet alertsData) throws RepositoryException {
        synchronized (LOCK) {
            // The same location serves as parent of the entry to delete and as the folder that
            // receives the new one.
            RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();

            try {
                RepositoryLocation alertsLocation = new RepositoryLocationBuilder()
                        .withExpectedDataEntryType(IOObjectEntry.class)
                        .buildFromParentLocation(repositoryLocation, ALERT_DEFINITIONS_NAME);
                // Looked up again instead of reusing a result from loadAlertsData, so the entry
                // present at the moment of writing is the one deleted.
                IOObjectEntry alertsEntry = (IOObjectEntry) alertsLocation.locateData();

                // When no entry exists, nothing is deleted and creation below proceeds directly.
                if (alertsEntry != null) {
                    alertsEntry.delete();
                }
            } catch (RepositoryException | MalformedRepositoryLocationException e) {
                LogService.getRoot().log(Level.WARNING, "Problems when creating repository location for alerts entry in " + repositoryLocation + ": " + e.getMessage(), e);
            }

            // any other failure while storing is thrown as a repository exception as well
            try {
                try {
                    // A failure here is thrown and leaves nothing written, since any old entry was
                    // already removed above.
                    Folder folder = repositoryLocation.locateFolder();
                    // Creates the entry under ALERT_DEFINITIONS_NAME directly in the deployment
                    // folder, where loadAlertsData looks for it.
                    folder.createIOObjectEntry(ALERT_DEFINITIONS_NAME, alertsData, null, null);
                } catch (RepositoryException e) {
                    LogService.getRoot().log(Level.WARNING, "Problems when storing alert in " + repositoryLocation + ": " + e.getMessage(), e);
                    throw e;
                }
            } catch (RepositoryException e) {
                // Already logged by the inner catch, so it is passed on unchanged rather than
                // being logged and wrapped again by the branch below.
                throw e;
            } catch (Throwable t) {
                // Catches everything else, including runtime exceptions and errors, logs it and
                // wraps it with its cause, so callers only ever see RepositoryException from this
                // method.
                LogService.getRoot().log(Level.WARNING, "Problems when storing alert: " + t.getMessage(), t);
                throw new RepositoryException("Problems when storing alert: " + t.getMessage(), t);
            }
        }

    }

    @Override
    public int compareTo(Alert o) {
        // Ids are compared in String order, case-sensitive and character by character, so "a10"
        // sorts before "a9"; a null id on either side throws NullPointerException.
        return this.id.compareTo(o.id);
    }
}
