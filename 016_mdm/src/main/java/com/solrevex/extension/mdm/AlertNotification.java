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

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * All notification information is stored in an ExampleSet which is kept in the repository inside the location of
 * the deployment.
 *
 */
public class AlertNotification implements Comparable<AlertNotification> {

	/** for synchronizing access to the example set; (meaning we potentially a) do read and write and/or b) delete first and write later)*/
	private static final Object LOCK = new Object();

	/**
	 * Name of the child entry under the deployment location. The column names below must match the
	 * stored table, or existing notifications stop being read.
	 */
	private static final String ALERT_NOTIFICATIONS_NAME = "Notifications";
	private static final String ATTRIBUTE_ALERT_NOTIFICATIONS_ID = "id";
	private static final String ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED = "number triggered";
	private static final String ATTRIBUTE_ALERT_NOTIFICATIONS_LAST = "last";
	private static final String ATTRIBUTE_ALERT_NOTIFICATIONS_LAST_REASON = "last reason";

	private String alertID;
	private int numberTriggered;
	private Date last;
	private String lastReason;

	public AlertNotification(String alertID, int numberTriggered, Date last, String lastReason) {
		this.alertID = alertID;
		this.numberTriggered = numberTriggered;
		this.last = last;
		this.lastReason = lastReason;
	}

	/** The id of the triggered alert */
	public String getAlertID() {
		return alertID;
	}

	/** How many times has the alert been triggered */
	public int getNumberTriggered() {
		return numberTriggered;
	}

	/** The last time at which the alerts were triggered */
	public Date getLast() {
		return last;
	}

	/** The reason why the alert was triggered the last time */
	public String getLastReason() {
		return lastReason;
	}

	/**
	 * Fetches the alert notifications from the retrieved table and sums up the numbers of alerts.
	 *
	 * @param deployment
	 *            the deployment for which alert notifications should be counted
	 * @return the number of times that alerts have been triggered
	 * @throws RepositoryException
	 */
	static int getNumberOfAlertNotifications(Deployment deployment) throws RepositoryException {
		// With no table, or no count column, the result is 0. Counts are truncated to int, and a
		// missing value (NaN) casts to 0.
		int total = 0;
		ExampleSet alertsData = loadNotificationsData(deployment);
		if (alertsData != null) {
			Attribute numberAtt = alertsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED);
			if (numberAtt != null) {
				for (Example example : alertsData) {
					int count = (int) example.getValue(numberAtt);
					total += count;
				}
			}
		}
		return total;
	}

	/**
	 * Adds an alert into the table. If there is an alert with the given ID already included in the table, then its
	 * number is increased by one and the date and reason are updated. Otherwise a new alert line with a number of 1
	 * is created.
	 *
	 * @param deployment
	 *            the deployment for which alert notifications should be added
	 * @param alertID
	 *            the alert id that was triggered
	 * @param reason
	 *            the reason for this alert
	 * @param triggerDate
	 *            the date at which this alert has been triggered
	 * @return the number of times the alert with this id has been triggered
	 * @throws RepositoryException
	 */
	static int addAlertNotification(Deployment deployment, String alertID, String reason, Date triggerDate)
			throws RepositoryException {

		// Stays 1 when there is no table yet or no row has this id.
		int result = 1;

		// The whole table is rebuilt with fresh attributes on every call, and the result replaces
		// the stored entry.
		List<Attribute> alertAtts = new LinkedList<Attribute>();
		Attribute idAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_ID, Ontology.NOMINAL);
		alertAtts.add(idAtt);
		alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED,
				Ontology.INTEGER));
		alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST, Ontology.DATE_TIME));
		Attribute lastReasonAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST_REASON,
				Ontology.NOMINAL);
		alertAtts.add(lastReasonAtt);

		ExampleSetBuilder builder = ExampleSets.from(alertAtts);

		synchronized (LOCK) {
		ExampleSet notificationsData = loadNotificationsData(deployment);
		if (notificationsData == null && notificationsEntryExists(deployment)) {
			throw new RepositoryException("Alert notifications could not be read from " + deployment.getRepositoryLocation());
		}

		// First notification for this deployment: the table starts with one row. Dates are stored
		// as epoch milliseconds.
		if (notificationsData == null) {
			builder.addRow(new double[] { idAtt.getMapping().mapString(alertID), 1,
					triggerDate.getTime(), lastReasonAtt.getMapping().mapString(reason) });
		} else {
			boolean added = false;
			for (Example example : notificationsData) {
				String candidateID = example.getValueAsString(
						notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_ID));
				// Every row whose id matches is rewritten with its own count plus one, the new
				// date and the new reason. For example, a count of 4 becomes 5.
				if (candidateID.equals(alertID)) {
					result = (int) example
							.getValue(notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED))
							+ 1;
					builder.addRow(new double[] { idAtt.getMapping().mapString(alertID), result,
							triggerDate.getTime(), lastReasonAtt.getMapping().mapString(reason) });
					added = true;
				} else {
					// Nominal values are mapped again through the new attributes, because the
					// loaded table's nominal indices belong to its own mappings. Count and date
					// are copied as raw doubles.
					builder.addRow(new double[] {
							idAtt.getMapping().mapString(candidateID),
							example.getValue(
									notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED)),
							example.getValue(notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST)),
							lastReasonAtt.getMapping().mapString(
									example.getValueAsString(
											notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST_REASON)))});
				}
			}
			// An unseen id is appended at the end with a count of 1.
			if (!added) {
				builder.addRow(new double[] { idAtt.getMapping().mapString(alertID), 1,
						triggerDate.getTime(), lastReasonAtt.getMapping().mapString(reason) });
			}
		}

		storeNotificationsData(deployment, builder.build());

		return result;
		}
	}

	/**
	 * Clears all alert notifications by deleting the notifications entry of the given deployment.
	 *
	 * @param deployment
	 *            the deployment from which to remove all alert notifications
	 * @throws RepositoryException
	 */
	static void clearAlertNotifications(Deployment deployment) throws RepositoryException {
		// Monitors are reentrant, so the nested lock taken in loadNotificationsData does not block
		// here.
		synchronized (LOCK) {
			RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();

			Repository repository = repositoryLocation.getRepository();
			// An unreachable remote repository is the only failure that reaches the caller. Other
			// repository errors below are logged and swallowed.
			if (repository instanceof RemoteRepository && !((RemoteRepository) repository).isReachable()) {
				throw new RepositoryException(
						"Remote repository is not reachable at this time, please make sure SolreVex AI Hub is running or check with your server administrator.");
			}

			try {
				// A size of -1 is reported to usage statistics when no table existed or it could
				// not be read.
				int size = -1;
				ExampleSet notificationsData = loadNotificationsData(deployment);
				if (notificationsData != null) {
					size = notificationsData.size();
				}

				RepositoryLocation notificationsLocation = new RepositoryLocationBuilder()
						.withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromParentLocation(repositoryLocation, ALERT_NOTIFICATIONS_NAME);
				IOObjectEntry notificationsEntry = notificationsLocation.locateData();
				if (notificationsEntry != null) {
					notificationsEntry.delete();
				}

				// Logged only when lookup and delete got through without an exception.
				UsageStatistics.logModelOpsAction(UsageStatistics.ALERT_ACKNOWLEDGE, Integer.toString(size));
			} catch (MalformedRepositoryLocationException | RepositoryException e) {
				LogService.getRoot().log(Level.WARNING,
						"Problem when deleting alert notifications from " + repositoryLocation + ": " + e.getMessage(),
						e);
			}
		}
	}

	/**
	 * Clears the alert notifications for a given ID for the given deployment.
	 *
	 * @param deployment
	 * @param id
	 * @throws RepositoryException
	 */
	static void clearAlertNotificationsForID(Deployment deployment, String id)
			throws RepositoryException {
		// Rebuilds the table without the rows for this id. If no table exists, an empty table is
		// stored.
		List<Attribute> alertAtts = new LinkedList<Attribute>();
		Attribute idAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_ID, Ontology.NOMINAL);
		alertAtts.add(idAtt);
		alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED,
				Ontology.INTEGER));
		alertAtts.add(AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST, Ontology.DATE_TIME));
		Attribute lastReasonAtt = AttributeFactory.createAttribute(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST_REASON,
				Ontology.NOMINAL);
		alertAtts.add(lastReasonAtt);

		ExampleSetBuilder builder = ExampleSets.from(alertAtts);

		ExampleSet notificationsData = loadNotificationsData(deployment);
		if (notificationsData == null && notificationsEntryExists(deployment)) {
			throw new RepositoryException("Alert notifications could not be read from " + deployment.getRepositoryLocation());
		}
		if (notificationsData != null) {
			for (Example example : notificationsData) {
				String candidateID = example.getValueAsString(
						notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_ID));

				if (!candidateID.equals(id)) {
					builder.addRow(new double[] {
							idAtt.getMapping().mapString(candidateID),
							example.getValue(
									notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED)),
							example.getValue(notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST)),
							lastReasonAtt.getMapping().mapString(
									example.getValueAsString(
											notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST_REASON)))	});
				}
			}
		}

		// Always logs a count of 1, whether or not any row matched.
		UsageStatistics.logModelOpsAction(UsageStatistics.ALERT_ACKNOWLEDGE, Integer.toString(1));

		storeNotificationsData(deployment, builder.build());
	}

	/**
	 * Loads all stored alert notifications of the given deployment.
	 *
	 * @param deployment
	 *            the deployment for which notifications should be loaded
	 * @return a list of alert notifications
	 * @throws RepositoryException
	 *             if the repository location is not reachable
	 *
	 */
	static List<AlertNotification> loadNotifications(Deployment deployment)
			throws RepositoryException {

		// Empty when no table exists or it could not be read.
		List<AlertNotification> result = new LinkedList<AlertNotification>();

		ExampleSet notificationsData = loadNotificationsData(deployment);
		if (notificationsData != null) {
			for (Example example : notificationsData) {
				String id = example.getValueAsString(notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_ID));
				int triggerCount = (int) example.getValue(
						notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_NUMBER_TRIGGERED));
				// The date column holds epoch milliseconds as a double, as written by
				// addAlertNotification.
				Date last = new Date((long) example.getValue(notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST)));
				String lastReason = example.getValueAsString(
						notificationsData.getAttributes().get(ATTRIBUTE_ALERT_NOTIFICATIONS_LAST_REASON));

				result.add(new AlertNotification(id, triggerCount, last, lastReason));
			}
		}

		return result;
	}

	/**
	 * Loads the alert notifications from the repository.
	 *
	 * @param deployment
	 *            the deployment for which notifications should be loaded
	 * @return the notifications table, or {@code null} if there is none or it could not be read
	 * @throws RepositoryException
	 *             if the remote repository is not reachable
	 */
	private static ExampleSet loadNotificationsData(Deployment deployment) throws RepositoryException {
		// Returns null for a missing entry, for content that does not convert to an ExampleSet,
		// and for read errors, which are logged. Readers treat all of these as "no notifications".
		synchronized (LOCK) {
			RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();

			Repository repository = repositoryLocation.getRepository();
			// Checked before the lookup so that an unreachable server raises an error instead of
			// looking like an empty table.
			if (repository instanceof RemoteRepository && !((RemoteRepository) repository).isReachable()) {
				throw new RepositoryException(
						"Remote repository is not reachable at this time, please make sure SolreVex AI Hub is running or check with your server administrator.");
			}

			try {
				RepositoryLocation notificationsLocation = new RepositoryLocationBuilder()
						.withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromParentLocation(repositoryLocation, ALERT_NOTIFICATIONS_NAME);
				IOObjectEntry notificationsEntry = notificationsLocation.locateData();
				if (notificationsEntry == null) {
					return null;
				}
				IOObject ioObject = notificationsEntry.retrieveData(null);
				return BeltConversionTools.asExampleSetOrNull(ioObject);
			} catch (MalformedRepositoryLocationException | RepositoryException e) {
				LogService.getRoot().log(Level.WARNING,
						"Problem when reading alert notifications from " + repositoryLocation + ": " + e.getMessage(),
						e);
				return null;
			}
		}
	}

	/** Whether a notifications entry exists under the deployment location, whether readable or not. */
	private static boolean notificationsEntryExists(Deployment deployment) throws RepositoryException {
		synchronized (LOCK) {
			try {
				return new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromParentLocation(deployment.getRepositoryLocation(), ALERT_NOTIFICATIONS_NAME)
						.locateData() != null;
			} catch (MalformedRepositoryLocationException e) {
				throw new RepositoryException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores the given table in the repository location of the given deployment. An existing notifications entry is
	 * deleted first. Problems are logged and not thrown.
	 *
	 * @param deployment
	 * @param notificationsData
	 */
	private static void storeNotificationsData(Deployment deployment, ExampleSet notificationsData) {
		// The old entry is removed first so the new one can be created under the same name. A
		// failed delete is only logged, and creation is still attempted.
		synchronized (LOCK) {
			RepositoryLocation repositoryLocation = deployment.getRepositoryLocation();

			try {
				RepositoryLocation notificationsName = new RepositoryLocationBuilder()
						.withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromParentLocation(repositoryLocation, ALERT_NOTIFICATIONS_NAME);
				IOObjectEntry notificationsEntry = notificationsName.locateData();
				if (notificationsEntry != null) {
					notificationsEntry.delete();
				}
			} catch (RepositoryException| MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING,
						"Problems when creating repository location for alerts entry in " + repositoryLocation + ": "
								+ e.getMessage(),
						e);
			}

			// The outer catch covers anything beyond RepositoryException, so storing never throws
			// to its callers.
			try {
				try {
					Folder folder = repositoryLocation.locateFolder();
					folder.createIOObjectEntry(ALERT_NOTIFICATIONS_NAME, notificationsData, null, null);
				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.WARNING,
							"Problems when storing notification in " + repositoryLocation + ": " + e.getMessage(), e);
				}
			} catch (Throwable t) {
				LogService.getRoot().log(Level.WARNING, "Problems when storing notification data: " + t.getMessage(), t);
			}
		}
	}

	@Override
	public int compareTo(AlertNotification o) {
		// Orders by alert id only, so two notifications with the same id compare as 0. A null id
		// throws a NullPointerException.
		return alertID.compareTo(o.alertID);
	}
}
