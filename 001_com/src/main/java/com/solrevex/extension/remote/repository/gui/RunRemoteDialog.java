/*
 * Schedules a stored process on its server from a form. The constructor lays out the fields and
 * fills the queue list from the server once. ok passes the raw field texts to the static schedule
 * method. That method turns them into a ProcessContext and a ProcessSchedulerConfig for the chosen
 * mode and hands the config to the process scheduler. On success the first execution time is shown
 * and the dialog closes; on a SchedulingException or ParseException an error is shown and the
 * dialog stays open.
 */
package com.solrevex.extension.remote.repository.gui;

import com.solrevex.ProcessContext;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerConfig;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerFactory;
import com.solrevex.extension.remote.repository.remote.RemoteRepositoryUtils;
import com.solrevex.extension.remote.repository.remote.SchedulerResponse;
import com.solrevex.extension.remote.repository.remote.SchedulingException;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.container.Pair;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Schedules the process of the main window, stored in a server repository or a versioned project,
 * on the server: now, once at a date, or by a cron expression between optional start and end dates;
 * on a queue of the server, with macros and input and output locations.
 */
public class RunRemoteDialog extends ButtonDialog {

    private static final long serialVersionUID = 1L;

    /** The format of the dates the dialog reads. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /** When the process is to run. */
    public enum Mode {
        /**
         * NOW runs at once, ONCE at the date in onceField, and CRON by the cron text between the
         * optional start and end dates; schedule picks the config constructor by this value.
         */
        NOW, ONCE, CRON
    }

    private final RepositoryLocation location;
    /**
     * Built from the enum's values, so NOW, the first constant, is selected at first.
     */
    private final JComboBox<Mode> modeBox = new JComboBox<>(Mode.values());
    private final JComboBox<String> queueBox = new JComboBox<>();
    private final JTextField onceField = new JTextField(16);
    private final JTextField cronField = new JTextField(16);
    private final JTextField startField = new JTextField(16);
    private final JTextField endField = new JTextField(16);
    private final JTextField macrosField = new JTextField(30);
    private final JTextField inputsField = new JTextField(30);
    private final JTextField outputsField = new JTextField(30);

    private RunRemoteDialog(RepositoryLocation location) {
        // Application-modal by default; showDialog can change the modality before the dialog is
        // shown.
        super(ApplicationFrame.getApplicationFrame(), "runremotedialog", Dialog.ModalityType.APPLICATION_MODAL);
        this.location = location;
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
        Object[][] rows = {{"runremotedialog.mode", modeBox}, {"runremotedialog.execution_queue", queueBox},
                {"runremotedialog.once", onceField}, {"runremotedialog.cron", cronField}, {"runremotedialog.start", startField},
                {"runremotedialog.end", endField}, {"runremotedialog.macros", macrosField}, {"runremotedialog.inputs", inputsField},
                {"runremotedialog.outputs", outputsField}};
        for (Object[] row : rows) {
            panel.add(new ResourceLabel((String) row[0]));
            panel.add((java.awt.Component) row[1]);
        }
        // Queues are fetched while the dialog is built; if fetching fails, the box stays empty and
        // the selected queue is null.
        for (String queue : queueNames(location)) {
            queueBox.addItem(queue);
        }
        JButton schedule = makeOkButton("runremotedialog.schedule");
        layoutDefault(panel, schedule, makeCancelButton());
    }

    private static List<String> queueNames(RepositoryLocation location) {
        try {
            Repository repository = location.getRepository();
            if (repository instanceof RemoteRepository) {
                return RemoteRepositoryUtils.INSTANCE.getQueueNames((RemoteRepository) repository);
            } else if (repository instanceof VersionedServerRepository) {
                return VersionedRepositoryUtils.INSTANCE.getQueueNames((VersionedServerRepository) repository);
            }
        } catch (Exception e) {
            SwingTools.showSimpleErrorMessage("runremotedialog.queues_failed", e, location);
        }
        // Also reached, without any message, for repositories of neither kind.
        return Collections.emptyList();
    }

    /**
     * Shows the dialog for the process; a process that is not stored on a server is refused.
     */
    public static void showDialog(com.solrevex.Process process, boolean modal) {
        RepositoryLocation location = process.getRepositoryLocation();
        if (location == null) {
            SwingTools.showVerySimpleErrorMessage("run_remote_now.not_stored");
            return;
        }
        RunRemoteDialog dialog = new RunRemoteDialog(location);
        dialog.setModal(modal);
        dialog.setVisible(true);
    }

    @Override
    protected void ok() {
        try {
            // With an empty queue box getSelectedItem returns null, and that null is passed on as
            // the queue.
            SchedulerResponse response = schedule(location, (Mode) modeBox.getSelectedItem(), (String) queueBox.getSelectedItem(),
                    onceField.getText(), cronField.getText(), startField.getText(), endField.getText(), macrosField.getText(),
                    inputsField.getText(), outputsField.getText());
            // The confirmation shows the first execution time that the scheduler reported.
            SwingTools.showMessageDialog("runremotedialog.scheduled", location, response.getFirstExecution());
            // The dialog closes only after success, so the entered values survive a failed
            // attempt.
            super.ok();
        } catch (SchedulingException | ParseException e) {
            SwingTools.showSimpleErrorMessage("runremotedialog.schedule_failed", e, location);
        }
    }

    /**
     * Schedules the process at the location as the dialog's fields tell: dates as {@value #DATE_FORMAT},
     * macros as "name=value" separated by ';', locations separated by ','. Empty fields are left out, but
     * the mode ONCE needs its date and CRON its cron expression.
     */
    public static SchedulerResponse schedule(RepositoryLocation location, Mode mode, String queue, String once, String cron,
                                             String start, String end, String macros, String inputs, String outputs)
            throws SchedulingException, ParseException {
        ProcessContext context = new ProcessContext();
        // Example: "a=1; b = 2;" splits into "a=1" and "b = 2", with the empty tail dropped, which
        // gives the macros a→1 and b→2.
        for (String macro : split(macros, ";")) {
            int equals = macro.indexOf('=');
            // equals <= 0 rejects both a missing '=' (-1) and an empty name ("=x" gives 0);
            // everything after the first '=' is the value, so "k=a=b" gives "a=b".
            if (equals <= 0) {
                throw new ParseException("Not a macro name=value: " + macro, 0);
            }
            context.addMacro(new Pair<>(macro.substring(0, equals).trim(), macro.substring(equals + 1).trim()));
        }
        // Locations are split on commas, trimmed, and blanks are dropped, so "a, ,b" gives [a, b].
        context.setInputRepositoryLocations(split(inputs, ","));
        context.setOutputRepositoryLocations(split(outputs, ","));
        ProcessSchedulerConfig config;
        // Only the fields of the chosen mode are read; for example, cron text is ignored in ONCE
        // mode.
        switch (mode) {
            case ONCE:
                // ONCE needs a date: a blank field throws ParseException("No date given") before
                // any parsing.
                config = new ProcessSchedulerConfig(location, parseDate(required(once, "date")), context, queue);
                break;
            case CRON:
                // Start and end may be blank, which gives null dates; the cron text is trimmed but
                // not otherwise checked here.
                config = new ProcessSchedulerConfig(location, required(cron, "cron expression").trim(), parseDate(start),
                        parseDate(end), context, queue);
                break;
            default:
                // NOW needs neither a date nor a cron expression, only the context and the queue.
                config = new ProcessSchedulerConfig(location, context, queue);
        }
        return ProcessSchedulerFactory.getInstance().getProcessScheduler().scheduleProcess(config, null);
    }

    private static List<String> split(String text, String separator) {
        // String.split takes a regular expression, but ';' and ',' have no special meaning in one,
        // so they split literally; null text gives an empty list.
        return text == null ? Collections.emptyList() : Arrays.stream(text.split(separator)).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static String required(String text, String field) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            throw new ParseException("No " + field + " given", 0);
        }
        // Returns the text untrimmed, so callers trim it where needed.
        return text;
    }

    private static Date parseDate(String text) throws ParseException {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared; it
        // parses in the default time zone and leniently, so a month of 13 rolls into the next
        // year, and text after the minutes is ignored.
        return text == null || text.trim().isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
    }
}
