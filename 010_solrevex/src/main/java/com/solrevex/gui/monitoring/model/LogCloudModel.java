/*
 * Pulls the complete log text of one cloud execute, found by its execute id, from the job monitor
 * service, and shows its non-blank lines as simple log entries. Each update replaces the whole log
 * rather than appending to it. The constructors shorten the display name, optionally followed by a
 * date in parentheses, so that it fits a 75-character budget.
 */
package com.solrevex.gui.monitoring.model;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.logging.AbstractPullLogModel;
import com.solrevex.gui.tools.logging.LogEntry;
import com.solrevex.gui.tools.logging.LogUpdateException;
import com.solrevex.gui.tools.logging.SimpleLogEntry;
import com.solrevex.job.monitoring.JobMonitorService;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.EULAException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.NoActiveSubscriptionException;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.UnverifiedAccountException;

import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;

/**
 * This model is intended to be used with {@link LogView} that displays
 * the {@link #updateEntries(ProgressListener)} log messages which will be fetched from the server.
 *
 */
public class LogCloudModel extends AbstractPullLogModel {

    private String executeId;
    /**
     * Created once and shared by every instance, so all cloud logs show the same icon.
     */
    private static Icon modelIcon = SwingTools.createIcon("16/cloud.png");

    public LogCloudModel(String modelName, String executeId) {
        super(modelIcon, LogCloudModel.stripModelName(modelName, null), true);
        this.executeId = executeId;
    }

    public LogCloudModel(String processLocation, String date, String executeId) {
        super(LogCloudModel.modelIcon, LogCloudModel.stripModelName(processLocation, date), true);
        this.executeId = executeId;
    }

    /**
     * With no date, names up to 75 characters pass unchanged; longer ones keep 60 leading and 10
     * trailing characters around the "[...]" marker.
     */
    private static String stripModelName(String modelName, String date) {
        if (date == null) {
            if (modelName.length() > 75) {
                int endLength = 10;
                int beginLength = 75 - endLength - "[...]".length();
                return SwingTools.stripString(modelName, beginLength, endLength);
            }
            return modelName;
        } else {
            String dateString = " (" + date + ")";
            if (dateString.length() + modelName.length() > 75) {
                int endLength = 10;
                // The date suffix uses up part of the leading share: a 23-character suffix leaves
                // 75 - 10 - 5 - 23 = 37 leading name characters.
                int beginLength = 75 - endLength - "[...]".length() - dateString.length();
                if (beginLength < 0) {
                    // If the suffix alone leaves too little room, it is cut instead. A
                    // 70-character suffix gives beginLength -10, so the suffix becomes its first
                    // 59 characters plus ")" (60 in total), and the name keeps only its 10
                    // trailing characters.
                    dateString = dateString.substring(0, dateString.length() - 1 + beginLength) + ")";
                    beginLength = 0;
                }
                return SwingTools.stripString(modelName, beginLength, endLength) + dateString;
            }
            return modelName + dateString;
        }
    }

    /* (non-Javadoc)
     * @see com.solrevex.gui.tools.logging.AbstractPullLogModel#updateEntries(com.solrevex.tools.ProgressListener)
     */
    @Override
    public void updateEntries(ProgressListener progressListener) throws LogUpdateException {

        String[] lines = null;

        if (progressListener != null) {
            // Half of the progress is reported before the blocking server call, and the rest only
            // after the entries are replaced.
            progressListener.setTotal(100);
            progressListener.setCompleted(50);
        }

        try {
            // Handles both Unix and Windows line endings.
            lines = JobMonitorService.INSTANCE.getLogContent(executeId).split("\\r?\\n");
        } catch (CredentialsInputCancelledException e) {
            // Account-related failures become localized messages, and any other service failure
            // keeps its own message and cause.
            throw new LogUpdateException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.no_credentials"));
        } catch (NoActiveSubscriptionException e) {
            throw new LogUpdateException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.no_active_subscription_plan"));
        } catch (UnverifiedAccountException e) {
            throw new LogUpdateException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.unverified_user_account"));
        } catch (EULAException e) {
            throw new LogUpdateException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.eula"));
        } catch (JobMonitoringException | CloudClientException e) {
            throw new LogUpdateException(e.getMessage(), e);
        }

        List<LogEntry> result = new LinkedList<>();

        if (lines != null) {
            for(String line : lines) {
                // Lines that are empty or whitespace-only are dropped, not shown as blank entries.
                if (!line.trim().isEmpty()) {
                    result.add(new SimpleLogEntry(line));
                }
            }
        }

        // delete existing log entries and add fetched log entries
        clearLog();
        addLogEntries(result);

        if (progressListener != null) {
            progressListener.setCompleted(100);
        }
    }

}
