package com.solrevex.gui.monitoring.controller;

import com.solrevex.gui.CloudProcessMonitorView;
import com.solrevex.gui.monitoring.FilterType;
import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.job.monitoring.JobMonitorResponse;
import com.solrevex.job.monitoring.JobMonitorService;
import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ServerAPILevelIncompatibleException;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Central controller for the {@link CloudProcessMonitorView}. Sends all relevant rest request to the
 * server and manages the frequency of server requests.
 *
 */
public enum MonitoringController {
    /**
     * The single enum constant is the one shared controller. The timer and its lock are static, so
     * at most one update timer exists.
     */
    INSTANCE();

    private static final Object TIMER_LOCK = new Object();

    private static final Logger LOGGER = LogService.getRoot();

    private CloudProcessMonitorView view;
    private MonitoringModel model;
    private CloudRepository repository;

    private static Timer timer;

    private static final int UPDATE_INTERVAL = 5;

    private long lastUpdateServerTime;
    private long deltaServerClientTime;
    private int monitoringRequestCounter = 0;
    private int lastCompletedMonitoringRequest = -1;

    /**
     * Each run fetches only the entries changed since lastUpdateServerTime and merges them into
     * the model. It cancels its own timer once nothing is left to watch, or on any failure.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {

            // Captures the request counter before polling, so the stop check below can tell
            // whether startMonitoring was called while this poll was in flight.
            int thisMonitoringRequestId;
            Timer thisTimer;
            synchronized (TIMER_LOCK) {
                thisMonitoringRequestId = monitoringRequestCounter;
                thisTimer = timer;
            }

            try {
                // Polling stops while the view is hidden, and startMonitoring restarts it.
                // Timer.cancel called from inside a running task lets that execution finish but
                // schedules no more.
                if (!view.isShowing()) {
                    // stop client-side timer if monitor is not opened
                    cancelTimer();
                    return;
                }

                JobMonitorResponse response = null;

                try {
                    // Passing the server timestamp of the previous response makes this an
                    // incremental fetch, unlike the full fetch in initModel.
                    response = JobMonitorService.INSTANCE.retrieveAllExecuteEntries(lastUpdateServerTime, -1);
                } catch (JobMonitoringException | CloudClientException e) {
                    throw e;
                }

                List<ExecuteEntry> executeEntries = Arrays.asList(response.getExecuteEntries());
                synchronized (TIMER_LOCK) {
                    // The timer was cancelled while this poll was in flight, so its result is dropped.
                    if (thisTimer == null || timer != thisTimer) {
                        return;
                    }
                    lastUpdateServerTime = response.getServerTimestamp();
                }

                // Offset of the server clock from the local clock. For example, server
                // 1,000,005,000 and local 1,000,000,000 gives +5000 ms. It is read through
                // getDeltaServerClientTime.
                deltaServerClientTime = response.getServerTimestamp() - System.currentTimeMillis();

                // Running durations are redrawn on the Swing event thread on every tick, even when
                // no entry changed.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        view.updateRunningDurations();
                    }
                });

                if (!executeEntries.isEmpty()) {
                    model.updateModel(executeEntries);
                }

                // The timer stops only if no entry is running, pending or stop-requested, and no
                // startMonitoring call came after this poll began. If the counter moved on,
                // polling continues so a newly started execution is not missed.
                synchronized (TIMER_LOCK) {
                    lastCompletedMonitoringRequest = thisMonitoringRequestId;

                    if (!model.shouldFetchServerUpdates() && lastCompletedMonitoringRequest >= monitoringRequestCounter) {
                        cancelTimer();
                    }
                }

            } catch (ServerAPILevelIncompatibleException e) {
                SwingTools.showMessageDialog("cloud_server_api_level_incompatible", e.getMessage());
                view.setRefreshButtonVisible(true);
                LOGGER.log(Level.WARNING, e.getMessage());
                cancelTimer();
            } catch (CredentialsInvalidException | CredentialsInputCancelledException | JobMonitoringException e) {
                // show error and stop timer
                SwingTools.showVerySimpleErrorMessage("cloud_monitor.cancel_timer");
                view.setRefreshButtonVisible(true);
                LOGGER.log(Level.WARNING, e.getMessage());
                cancelTimer();
            } catch (CloudClientException e) {
                view.setRefreshButtonVisible(true);
                LOGGER.log(Level.WARNING, e.getMessage());
                cancelTimer();
            }
        }
    }

    /**
     * Sets the {@link MonitoringModel} of this controller instance.
     *
     * @param model
     */
    public void setModel(MonitoringModel model) {
        this.model = model;
    }

    /**
     * Sets the {@link CloudProcessMonitorView} of this controller instance.
     *
     * @param view
     */
    public void setView(CloudProcessMonitorView view) {
        this.view = view;
    }

    /**
     * Fetches all executes from the server and fills the model with them.
     *
     * @throws JobMonitoringException
     * @throws CloudClientException
     */
    private void initModel() throws JobMonitoringException, CloudClientException {
        JobMonitorResponse response;
        try {
            response = JobMonitorService.INSTANCE.retrieveAllExecuteEntries(-1, -1);
        } catch (JobMonitoringException | CloudClientException e) {
            throw e;
        }

        model.updateModel(Arrays.asList(response.getExecuteEntries()));
        lastUpdateServerTime = response.getServerTimestamp();
    }

    /**
     * Starts timer that fetches updates from the server.
     */
    private void initTimer() {
        synchronized (TIMER_LOCK) {
            if (timer != null) {
                // timer already running
                return;
            }

            cancelTimer();
            Timer tmpTimer = new Timer();
            // The first run is immediate (delay 0), then repeats every UPDATE_INTERVAL seconds,
            // which is 5 * 1000 = 5000 ms.
            tmpTimer.schedule(new UpdateTask(), 0, UPDATE_INTERVAL * 1000);
            timer = tmpTimer;
        }
    }

    /**
     * Stops the timer that handles server-client-updates.
     */
    private void cancelTimer() {
        synchronized (TIMER_LOCK) {
            if (timer != null) {
                timer.cancel();
                // Clearing the field lets initTimer create a fresh timer, since a cancelled Timer
                // cannot be rescheduled.
                timer = null;
            }
        }
    }

    /**
     * Called by the {@link CloudProcessMonitorView} if the monitor should be updated.
     *
     * @throws JobMonitoringException
     * @throws CloudClientException
     */
    public void startMonitoring() throws JobMonitoringException, CloudClientException {
        synchronized (TIMER_LOCK) {
            // Counted before the null checks, so every call counts as a newer request for the stop
            // check in UpdateTask.
            monitoringRequestCounter++;
        }

        if (model == null) {
            // no model available
            return;
        }

        if (view == null) {
            // no view available
            return;
        }

        // A timestamp of 0 means no full load yet, or a load that logout has reset. The full load
        // runs first and incremental polling follows.
        if (lastUpdateServerTime == 0) {
            initModel();
        }
        initTimer();
    }

    /**
     * Sets the new filter for the {@link MonitoringModel}.
     *
     * @param value
     * @throws IllegalStateException
     */
    public void filterNameChanged(String value) {
        if (model == null) {
            throw new IllegalStateException("Model cannot be null");
        }
        model.setFilterNameString(value);
    }

    /**
     * Updates the filter settings for state filters.
     *
     * @param filterType
     *            The filter type (RUNNING, COMPLETED, ERROR) that should be changed.
     * @param value
     *            Whether to include this filter type or not
     * @throws IllegalStateException
     */
    public void filterChanged(FilterType filterType, boolean value) {
        if (model == null) {
            throw new IllegalStateException("Model cannot be null");
        }
        // Any FilterType other than these three changes nothing. A null filterType throws
        // NullPointerException from the switch.
        switch (filterType) {
            case RUNNING:
                model.setShowRunning(value);
                break;
            case COMPLETED:
                model.setShowCompleted(value);
                break;
            case ERROR:
                model.setShowError(value);
                break;
        }
    }

    /**
     * Looked up once by the name "Cloud Repository" and cached. A RepositoryException becomes an
     * unchecked RuntimeException.
     */
    public CloudRepository getRepository() {
        if (repository != null) {
            return repository;
        } else {
            try {
                repository = (CloudRepository) RepositoryManager.getInstance(null).getRepository("Cloud Repository");
            } catch (RepositoryException e) {
                // no cloud repository available
                throw new RuntimeException("No CloudRepository registered");
            }
            return repository;
        }
    }

    /**
     * Requires setModel to have been called. Resetting the timestamp to 0 makes the next
     * startMonitoring do a full initModel load.
     */
    public void logout() {
        if (view != null) {
            view.logout();
        }
        cancelTimer();
        model.clearContent();
        lastUpdateServerTime = 0L;
    }


    /**
     * @return the deltaServerClientTime
     */
    public long getDeltaServerClientTime() {
        return deltaServerClientTime;
    }

    public void showMonitoringView() {
        if (view != null) {
            view.showMonitoringView();
        }
    }

}
