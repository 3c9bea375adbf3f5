/*
 * Sends a process stored on a server to that server to run now. The menu action reads the location
 * of the main window's process, and the one-argument executeProcessOnRA opens a dialog to choose a
 * queue. The two-argument version submits the process on a background ProgressThread through
 * runNow. runNow finds the server client for a plain server repository or a versioned project,
 * builds the path to check, and stops when checkForCancelSubmission says so. Otherwise it hands
 * the location, an empty ProcessContext and the queue to the process scheduler.
 */
package com.solrevex.extension.remote.gui.actions;

import com.solrevex.ProcessContext;
import com.solrevex.extension.remote.repository.gui.SelectQueueDialog;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerConfig;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerFactory;
import com.solrevex.extension.remote.repository.remote.RemoteRepositoryUtils;
import com.solrevex.extension.remote.repository.remote.SchedulerResponse;
import com.solrevex.extension.remote.repository.remote.SchedulingException;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.RemoteRepository;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Runs the process of the main window, stored in a server repository or a versioned project, on
 * the server now, on a queue the user chooses.
 */
public class RunRemoteNowAction extends ResourceAction {

    private static final long serialVersionUID = 1L;

    public RunRemoteNowAction() {
        super(true, "run_remote_now");
        setCondition(9, 0);
    }

    @Override
    public void loggedActionPerformed(ActionEvent e) {
        RepositoryLocation location = SolreVexGUI.getMainFrame().getProcess().getRepositoryLocation();
        // A process that was never saved has no repository location, so there is nothing on a
        // server to run.
        if (location == null) {
            SwingTools.showVerySimpleErrorMessage("run_remote_now.not_stored");
            return;
        }
        executeProcessOnRA(location);
    }

    /**
     * Lets the user choose the queue for the process at the location, then runs it there now.
     */
    public static void executeProcessOnRA(RepositoryLocation location) {
        try {
            // The cast fails with ClassCastException when the location holds something other than
            // a process; it is caught below and shown as a failure.
            ProcessEntry entry = (ProcessEntry) location.locateData();
            // Nothing is stored at the location, so it is reported as not stored rather than as a
            // failure.
            if (entry == null) {
                SwingTools.showVerySimpleErrorMessage("run_remote_now.not_stored");
                return;
            }
            new SelectQueueDialog(entry).setVisible(true);
        } catch (RepositoryException | ClassCastException e) {
            SwingTools.showSimpleErrorMessage("run_remote_now.failed", e, location);
        }
    }

    /**
     * Runs the process at the location on the queue now, in the background.
     */
    public static void executeProcessOnRA(RepositoryLocation location, String queue) {
        // Submitting on a ProgressThread keeps the server calls off the Swing event thread.
        new ProgressThread("run_remote_now", false, location.getName()) {

            @Override
            public void run() {
                try {
                    // A null answer means runNow ended on the user's cancel, so no confirmation is
                    // shown.
                    if (runNow(location, queue) != null) {
                        SwingTools.showMessageDialog("run_remote_now.submitted", location);
                    }
                } catch (SchedulingException e) {
                    SwingTools.showSimpleErrorMessage("run_remote_now.failed", e, location);
                }
            }
        }.start();
    }

    /**
     * Runs the process at the location on the queue now, unless the user cancels because the server
     * cannot run it (see {@link RemoteRepositoryUtils#checkForCancelSubmission}).
     *
     * @return the server's answer, or {@code null} if the user cancelled
     */
    public static SchedulerResponse runNow(RepositoryLocation location, String queue) throws SchedulingException {
        try {
            Repository repository = location.getRepository();
            BaseServerClient client;
            // For a plain server repository the location's own path is used; a versioned project
            // replaces it below.
            String fullLocation = location.getPath();
            if (repository instanceof RemoteRepository) {
                client = ((RemoteRepository) repository).getClient();
            } else if (repository instanceof VersionedServerRepository) {
                VersionedServerRepository project = (VersionedServerRepository) repository;
                client = RMServerClientProvider.INSTANCE.getClient(project.getRMServerConfiguration());
                // A versioned project gets its client from the project's server configuration and
                // needs a full path built from the project, the stored entry and the location.
                fullLocation = VersionedRepositoryUtils.INSTANCE.createFullSchedulingRepositoryPath(project, location.locateData(), location);
            } else {
                // Any other repository is reported as a RepositoryException, so it becomes a
                // SchedulingException below.
                throw new RepositoryException("Not a server repository: " + location);
            }
            // Both the scheduling path and the plain path are passed; a true result returns null
            // before anything is scheduled.
            if (RemoteRepositoryUtils.checkForCancelSubmission(client.getServerVersion(), client, fullLocation, location.getPath())) {
                return null;
            }
        } catch (RepositoryException | MalformedRepositoryLocationException | IOException e) {
            // Every failure while finding the client or path surfaces as one SchedulingException
            // that names the absolute location.
            throw new SchedulingException("schedule_failed", e, location.getAbsoluteLocation());
        }
        // Scheduling happens outside the try, so its own SchedulingException reaches the caller
        // unchanged; the config takes the location, not fullLocation, along with an empty
        // ProcessContext and the queue, and null is passed as the second argument.
        return ProcessSchedulerFactory.getInstance().getProcessScheduler()
                .scheduleProcess(new ProcessSchedulerConfig(location, new ProcessContext(), queue), null);
    }
}
