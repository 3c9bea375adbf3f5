package com.solrevex.gui.monitoring.model;

import com.solrevex.job.monitoring.JobMonitorService;
import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.entity.ExecuteState;
import com.solrevex.tools.AbstractObservable;
import com.solrevex.tools.CloudClientException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Contains the executes about the cloud executes. Supports sorting and filtering these
 * {@link ExecuteEntry}s.
 *
 */
public class MonitoringModel extends AbstractObservable<List<ExecuteEntry>> {
    /**
     * Types of sorting.
     */
    public enum SortingType {
        START_DATE
    }

    /**
     * Types of sorting direction.
     */
    public enum SortingDirection {
        DESCENDING,
        ASCENDING
    };

    /**
     * Number of visible entries for a process that has no entry in visibleSize.
     */
    public static final int DEFAULT_VISIBLE_SIZE = 5;

    /**
     * Contains a list of {@link ExecuteEntry}s used to display in the {@link com.solrevex.gui.CloudProcessMonitorView}
     */
    private List<ExecuteEntry> modelList;

    /**
     * Contains all filtered {@link ExecuteEntry}s based on the filter settings
     */
    private List<ExecuteEntry> filteredModelList;
    /**
     * Stores the information for each process, how many entries should be visible
     */
    private Map<String, Integer> visibleSize;

    /**
     * Per-process expansion state; unknown processes count as collapsed.
     */
    private Map<String, Boolean> expanded;

    private String filterNameString;

    private boolean showRunning;

    private boolean showCompleted;

    private boolean showError;

    public MonitoringModel() {
        clearContent();
    }

    /**
     * Used by the constructor and on logout. With all three state flags false, applyFilters
     * applies no state filtering.
     */
    public void clearContent() {
        modelList = new LinkedList<>();
        expanded = new HashMap<>();
        visibleSize = new HashMap<>();
        filteredModelList = new LinkedList<>();
        filterNameString = "";
        showRunning = false;
        showCompleted = false;
        showError = false;
    }

    /**
     * Returns a list of the filtered and sorted executes.
     *
     * @return
     */
    public List<ExecuteEntry> getFilteredModel() {
        return filteredModelList;
    }

    /**
     * Returns a list of the unfiltered model list.
     *
     * @return
     */
    public List<ExecuteEntry> getModel() {
        return modelList;
    }

    /**
     * Gets the list of filtered and sorted {@link ExecuteEntry}s of a specific process.
     *
     * @param processLocation
     * @return a list of filtered and sorted {@link ExecuteEntry}s
     */
    public List<ExecuteEntry> getFilteredModel(String processLocation) {
        List<ExecuteEntry> result = new LinkedList<>();
        for (ExecuteEntry execute : filteredModelList) {
            if (execute.getProcessLocation().equals(processLocation)) {
                result.add(execute);
            }
        }
        return result;
    }

    /**
     * Gets the list of {@link ExecuteEntry}s of a specific process.
     *
     * @param processLocation
     * @return a list of unfiltered {@link ExecuteEntry}s
     */
    public List<ExecuteEntry> getModel(String processLocation) {
        List<ExecuteEntry> result = new LinkedList<>();
        for (ExecuteEntry execute : modelList) {
            if (execute.getProcessLocation().equals(processLocation)) {
                result.add(execute);
            }
        }
        return result;
    }

    /**
     *
     * @return the number of executes in the list of the model
     */
    public int getModelListSize() {
        return modelList.size();
    }

    public int getFilteredModelListSize() {
        return filteredModelList.size();
    }

    public String getFilterNameString() {
        return filterNameString;
    }

    public void setFilterNameString(String filterNameString) {
        // A null argument throws NullPointerException here. An unchanged value returns without
        // re-filtering or notifying observers.
        if (filterNameString.equals(this.filterNameString)) {
            return;
        }
        this.filterNameString = filterNameString;
        applySorting();
        applyFilters();
        fireUpdate();
    }

    public boolean isShowRunning() {
        return showRunning;
    }

    public void setShowRunning(boolean showRunning) {
        // Each filter setter re-sorts and re-filters before notifying, so observers always read a
        // filteredModelList that matches the new settings.
        this.showRunning = showRunning;
        applySorting();
        applyFilters();
        fireUpdate();
    }

    public boolean isShowCompleted() {
        return showCompleted;
    }

    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
        applySorting();
        applyFilters();
        fireUpdate();
    }

    public boolean isShowError() {
        return showError;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
        applySorting();
        applyFilters();
        fireUpdate();
    }

    private void applySorting() {
        // Sorts modelList in place, newest first. applyFilters copies it afterwards, so the
        // filtered list keeps this order.
        sortByDate(modelList, SortingDirection.DESCENDING);
    }

    /**
     * This method sorts the given list of {@link ExecuteEntry}s according to the given
     * {@link SortingDirection}.
     *
     * @param list
     * @param direction
     */
    public static void sortByDate(List<ExecuteEntry> list, final SortingDirection direction) {
        // Null submission dates sort before all others in both directions. Non-null dates are
        // parsed as epoch milliseconds, and a non-numeric string throws NumberFormatException.
        sort(list, new Comparator<ExecuteEntry>() {
            @Override
            public int compare(ExecuteEntry execute1, ExecuteEntry execute2) {
                if (execute1.getSubmissionDate() == null) {
                    if (execute2.getSubmissionDate() == null) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (execute2.getSubmissionDate() == null) {
                    return 1;
                }
                Date date1 = new Date(Long.parseLong(execute1.getSubmissionDate()));
                Date date2 = new Date(Long.parseLong(execute2.getSubmissionDate()));
                int sortResult = 0;
                switch (direction) {
                    case DESCENDING:
                        sortResult = date2.compareTo(date1);
                        break;
                    case ASCENDING:
                        sortResult = date1.compareTo(date2);
                        break;
                }
                return sortResult;
            }
        });
    }

    private static void sort(List<ExecuteEntry> listOfExecuteEntries, Comparator<ExecuteEntry> comp) {
        Collections.sort(listOfExecuteEntries, comp);
    }

    /**
     * Builds a new list each time, so lists returned earlier by getFilteredModel are not changed.
     * The name filter is a case-insensitive substring match on the process location.
     */
    private void applyFilters() {
        // start from model list
        filteredModelList = new LinkedList<>(modelList);

        if (!getFilterNameString().isEmpty()) {
            // Iterates backwards so remove(i) never shifts entries that are still to be checked.
            for (int i = filteredModelList.size() - 1; i >= 0; i--) {
                ExecuteEntry execute = filteredModelList.get(i);
                if (!execute.getProcessLocation().toLowerCase(Locale.ENGLISH).contains(filterNameString.toLowerCase(Locale.ENGLISH))) {
                    filteredModelList.remove(i);
                    continue;
                }
            }
        }

        // When any state flag is set, RUNNING, COMPLETED and ERROR each need their own flag, and
        // LAUNCH_FAILED passes only with showError. All other states, such as PENDING, are
        // removed. With only showError set, ERROR and LAUNCH_FAILED stay and everything else goes.
        if (showCompleted || showRunning || showError) {
            // filter executes by state
            for (int i = filteredModelList.size() - 1; i >= 0; i--) {
                ExecuteEntry execute = filteredModelList.get(i);
                if (execute.getState().equals(ExecuteState.RUNNING) && !showRunning) {
                    filteredModelList.remove(i);
                    continue;
                } else if (execute.getState().equals(ExecuteState.COMPLETED) && !showCompleted) {
                    filteredModelList.remove(i);
                    continue;
                } else if (execute.getState().equals(ExecuteState.ERROR) && !showError) {
                    filteredModelList.remove(i);
                    continue;
                } else if (!execute.getState().equals(ExecuteState.ERROR) && !execute.getState().equals(ExecuteState.COMPLETED) && !execute.getState().equals(ExecuteState.RUNNING) &&
                        !(execute.getState().equals(ExecuteState.LAUNCH_FAILED) && showError)) {
                    filteredModelList.remove(i);
                    continue;
                }
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    protected static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {

        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        }

    };

    public int getVisibleSize(String processLocation) {
        if (visibleSize.containsKey(processLocation)) {
            return visibleSize.get(processLocation);
        }
        return DEFAULT_VISIBLE_SIZE;
    }

    public void setVisibleSize(String processLocation, int value) {
        visibleSize.put(processLocation, value);
    }

    public boolean isExpanded(String processLocation) {
        if (expanded.containsKey(processLocation)) {
            return expanded.get(processLocation);
        }
        return false;
    }

    public void setExpanded(String processLocation, boolean value) {
        expanded.put(processLocation, value);
    }

    /**
     * Returns true if there are executes in the model that are running, pending, or
     * stop-requested.
     *
     * @return
     */
    public boolean shouldFetchServerUpdates() {

        // MonitoringController uses this to stop polling once no execution can still change.
        for (ExecuteEntry entry : modelList) {
            if (entry.getState().equals(ExecuteState.RUNNING) || entry.getState().equals(ExecuteState.PENDING)
                    || entry.getState().equals(ExecuteState.STOP_REQUESTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the {@link ExecuteEntry}s of the model with new values.
     * Executes already present in the {@link #modelList} will be overwritten by the new value, otherwise added to {@link #modelList}.
     * Applies current sorting and filter options afterwards.
     *
     * @param updatedExecutes
     *            updated list of {@link ExecuteEntry}s
     */
    public synchronized void updateModel(List<ExecuteEntry> updatedExecutes) {
        // Merges by id. Existing entries are updated in place and notified individually, so
        // observers holding them see the new values, and unknown ids are appended. Only appended
        // entries are passed to fireUpdate(newExecutes). Otherwise, including for empty input, a
        // plain fireUpdate follows the re-sort.
        boolean newExecuteFound;

        List<ExecuteEntry> newExecutes = new LinkedList<>();

        for (ExecuteEntry newExecute : updatedExecutes) {
            newExecuteFound = true;
            for (int i = 0; i < modelList.size(); i++) {
                if (modelList.get(i).getId().equals(newExecute.getId())) {
                    updateExecute(modelList.get(i), newExecute);
                    modelList.get(i).notifyObservers();
                    newExecuteFound = false;
                    break;
                }
            }
            if (newExecuteFound) {
                modelList.add(newExecute);
                newExecutes.add(newExecute);
            }
        }

        applySorting();
        applyFilters();
        try {
            // Refreshes user info on each merge. Its failures are ignored so observers are still
            // notified.
            JobMonitorService.INSTANCE.updateUserInfo();
        } catch (CloudClientException e) {
            // failures of the user info update are ignored
        }
        if (newExecutes.size() > 0) {
            fireUpdate(newExecutes);
        } else {
            fireUpdate();
        }
    }

    /**
     * Overwrites the stored entry field by field so its identity is kept. The state is passed on
     * as its string form.
     */
    private void updateExecute(ExecuteEntry execute, ExecuteEntry updatedExecute) {
        execute.setCompletionDate(updatedExecute.getCompletionDate());
        execute.setStartDate(updatedExecute.getStartDate());
        execute.setCreditsConsumed(updatedExecute.getCreditsConsumed());
        execute.setDeleteJob(updatedExecute.isDeleteJob());
        execute.setErrorMessage(updatedExecute.getErrorMessage());
        execute.setHwSpecs(updatedExecute.getHwSpecs());
        execute.setId(updatedExecute.getId());
        execute.setLastKeepAlive(updatedExecute.getLastKeepAlive());
        execute.setProcessLocation(updatedExecute.getProcessLocation());
        execute.setState(updatedExecute.getState().toString());
        execute.setResults(updatedExecute.getResults());
        execute.setExecutionTimeLimit(updatedExecute.getExecutionTimeLimit());
    }

}
