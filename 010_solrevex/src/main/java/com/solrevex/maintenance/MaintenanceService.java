package com.solrevex.maintenance;

import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.tools.AbstractObservable;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.JacksonUtilities;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Observer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Service class for aggregating operations around maintenance windows.
 *
 */
public enum MaintenanceService {

	/**
	 * Enum singleton. The one instance holds the cached maintenance intervals for the whole
	 * application.
	 */
	INSTANCE;
	
	/** Lock for update */
	private static final Object UPDATE_LOCK = new Object();
	
	/** The URI of this services endpoint */
	private static final String URI_BASE = "/rmc/rest/";

	/** The service for querying currently active maintenance intervals. */
	private static final String URI_ACTIVE_MAINTENANCE_INTERVALS = "maintenance/active";
	
	/** The time between updates of the maintenance status */
	private static final long DEPRECATION_TIME = 24* 60* 60* 1000L; // 24h
	
	/** Default duration in ms before a scheduled maintenance to show a warning. */
	public static final long DEFAULT_WARNING_TIME_GAP = 24* 60* 60* 1000L; // 24h
	
	/** Natural order of {@link MaintenanceInterval}, by start date (ascending). */
	public static final Comparator<MaintenanceInterval> MAINTENANCE_INTERVAL_COMPARATOR = new Comparator<MaintenanceInterval>() {
		
		@Override
		public int compare(MaintenanceInterval m1, MaintenanceInterval m2) {
			// Null intervals sort before any non-null interval, and two nulls compare equal.
			if (m1 != null && m2 != null) {
				return Long.compare(m1.getStartTime(), m2.getStartTime());
			} else if (m2 != null) {
				return -1;
			} else if (m1 != null) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/** Thread ID for receiving the maintenance state */
	private static final String PROGRESS_THREAD_QUERY_MAINTENANCE = "cloud_query_maintenance";

	private volatile long lastUpdate;
	private volatile boolean forceUpdate;
	private PrivateMaintenanceObservable maintenanceObservable = new PrivateMaintenanceObservable();
	private volatile List<MaintenanceInterval> activeMaintenanceIntervals;

	@SuppressFBWarnings("SE_BAD_FIELD_STORE")
	private ProgressThread maintenanceQuery = new ProgressThread(PROGRESS_THREAD_QUERY_MAINTENANCE, false) {
		@Override
		public void run() {
			getProgressListener().setTotal(100);

			// The need for an update is checked again inside the lock. A start that waited for the
			// lock therefore does not query again once another run has refreshed the cache.
			synchronized (UPDATE_LOCK) {
				if (isUpdateNecessary()) {
					List<MaintenanceInterval> queryResult = queryActiveMaintenanceIntevals();
					// no update if query fails
					if (queryResult != null) {
						// Sorting keeps the earliest start at index 0, which
						// getNextMaintenanceInterval relies on.
						Collections.sort(queryResult, MAINTENANCE_INTERVAL_COMPARATOR);
						activeMaintenanceIntervals = queryResult;
						// Only a successful query resets the timer and clears the force flag, so a
						// failed query is retried on the next read.
						lastUpdate = System.currentTimeMillis(); 
						forceUpdate = false;
						maintenanceObservable.fireUpdate();
					}
				}
			}
			getProgressListener().complete();
		}
	};

	/**
	 * 
	 * @return a list of active/scheduled maintenance intervals
	 */
	private List<MaintenanceInterval> queryActiveMaintenanceIntevals() {
		HttpURLConnection connection = null;
		try {
			connection = CloudClient.INSTANCE.openConnection(buildURI(URI_ACTIVE_MAINTENANCE_INTERVALS), "GET",
					false, true);

			InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(),
					StandardCharsets.UTF_8);
			String output = CloudUtilities.readAllLinesFromInput(inputStreamReader, false);

			// An empty response body is treated like a failed query, and the cached list stays
			// unchanged.
			if (output.trim().isEmpty()) {
				return null;
			}
			return Arrays.asList(JacksonUtilities.parseJacksonString(output, MaintenanceInterval[].class));

		} catch (IOException | CloudClientException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to read scheduled maintenance intervals from server!", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns scheduled maintenance intervals from server. If the cached value is outdated, retrieves maintenance data
	 * from server.
	 * 
	 * @return a list of maintenance intervals that are already active or scheduled in the future.
	 */
	public List<MaintenanceInterval> getActiveMaintenanceIntervals() {
		// The query runs on a progress thread, so this returns the current cache at once. Before
		// the first result arrives, callers get an empty list.
		if (activeMaintenanceIntervals == null || isUpdateNecessary()) {
			maintenanceQuery.start();
		}
		if (activeMaintenanceIntervals != null) {
			// Returns a copy, so callers cannot change the cached list.
			return new LinkedList<>(activeMaintenanceIntervals);
		} else {
			return Collections.emptyList();
		}
	}

	private boolean isUpdateNecessary() {
		// A lastUpdate of 0 means the intervals were never loaded. In that case, or when forced,
		// an update is always needed. Otherwise the cache counts as stale once it is more than 24h
		// old.
		if (lastUpdate > 0 && !forceUpdate) {
			long diff = System.currentTimeMillis() - lastUpdate;
			if (diff > DEPRECATION_TIME) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 
	 * @return true if maintenance is scheduled (in the future).
	 */
	public boolean isMaintenanceScheduled() {
		return !getActiveMaintenanceIntervals().isEmpty();
	}

	/**
	 * 
	 * @return the next maintenance interval
	 */
	public MaintenanceInterval getNextMaintenanceInterval() {
		List<MaintenanceInterval> intervals = getActiveMaintenanceIntervals();
		if (intervals == null || intervals.size() == 0) {
			return null;
		}
		// This is the earliest start, because the cache is kept sorted by
		// MAINTENANCE_INTERVAL_COMPARATOR.
		return intervals.get(0);
	}

	/**
	 * 
	 * @return true if maintenance is scheduled less then {@value #DEFAULT_WARNING_TIME_GAP} ms in the future.
	 */
	public boolean isMaintenanceScheduledSoon() {
		return isMaintenanceScheduledSoon(DEFAULT_WARNING_TIME_GAP);
	}

	/**
	 * 
	 * @param timeGap
	 *            the time gap in ms that marks "schedules soon".
	 * @return true if maintenance is scheduled less then timeGap ms in the future.
	 */
	public boolean isMaintenanceScheduledSoon(long timeGap) {
		MaintenanceInterval interval = getNextMaintenanceInterval();
		if (interval == null) {
			return false;
		}

		if (interval.getStartTime() <= 0) {
			// no start time, but maintenance already active
			return true;
		}
		long currentTime = System.currentTimeMillis();
		if (currentTime > interval.getStartTime()) {
			// currently active maintenance
			return true;
		}
		// With a timeGap of 24h, a start 10h ahead counts as soon, while one 30h ahead does not.
		if (System.currentTimeMillis() + timeGap > interval.getStartTime()) {
			// starts soon
			return true;
		}

		// not active or not soon.
		return false;

	}

	/**
	 * Will force the loading of maintenance intervals
	 */
	public void forceUpdate() {
		// Only sets a flag. The query starts on the next getActiveMaintenanceIntervals call.
		forceUpdate = true;
	}

	/**
	 * Creates a URI for a new request. In this case the URI_BASE is merely used to achieve a more readable code.
	 *
	 * @param uri
	 *            the URI
	 * @return the string
	 */
	private static String buildURI(String uri) {
		if(uri == null) {
			// Rejects null, which would otherwise produce the path "/rmc/rest/null".
			throw new IllegalArgumentException("uri must not be null!");
		}
		return URI_BASE + uri;
	}

	private class PrivateMaintenanceObservable extends AbstractObservable<List<MaintenanceInterval>> {

		@Override
		public void fireUpdate() {
			// Publishes the list that the query thread has just stored.
			fireUpdate(activeMaintenanceIntervals);
		}

	}
	
	
	public void addMaintenanceObserver(Observer<List<MaintenanceInterval>> observer) {
		maintenanceObservable.addObserver(observer, false);
	}
	
	public void removeMaintenanceObserver(Observer<List<MaintenanceInterval>> observer) {
		maintenanceObservable.removeObserver(observer);
	}
}
