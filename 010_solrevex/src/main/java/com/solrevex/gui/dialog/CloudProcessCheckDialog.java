/*
 * Collects warnings and errors found for a process and its embedded processes. It shows them in a
 * dialog where the user can abort, or launch anyway when there are only warnings. Callers add
 * problems through the addWarning and addError overloads, each of which builds one Problem row
 * panel and stores it in the problems list, and any accepted error clears showLaunchButton.
 * Calling refresh afterwards hides the launch link if needed, sorts errors ahead of warnings and
 * lays the rows out in the scrollable problem list. After the dialog closes, isLaunchAnyway tells
 * whether the user chose to launch.
 */
package com.solrevex.gui.dialog;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkButton;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Custom dialog to display the result of a cloud process check
 */

@SuppressFBWarnings(value = "SE_BAD_FIELD_STORE", justification = "Dialog is never serialized")
public class CloudProcessCheckDialog extends ButtonDialog {

    private static final long serialVersionUID = 8198043171538913115L;

    /**
     * Column widths as fractions of the usable row width, which is the main panel width minus 20.
     * The four top-row fractions sum to 1.0, and the location line spans 0.95 beside a gap under
     * the icon column.
     */
    private static final float WIDTH_ICON = 0.05f;
    private static final float WIDTH_PROCESS_LOCATION = 0.95f;
    private static final float WIDTH_PROCESS_NAME = 0.3f;
    private static final float WIDTH_CAUSE = 0.25f;
    private static final float WIDTH_MESSAGE = 0.4f;
    /**
     * Fixed pixel heights: the top line of every row is HEIGHT_LABEL tall, and embedded-process
     * rows add a location line of HEIGHT_SECOND_LABEL and a spacer of HEIGHT_GAP.
     */
    private static final int HEIGHT_LABEL = 30;
    private static final int HEIGHT_SECOND_LABEL = 15;
    private static final int HEIGHT_GAP = 10;

    private static final ImageIcon ICON_ERROR = SwingTools.createIcon("16/error.png");
    private static final ImageIcon ICON_WARNING = SwingTools.createIcon("16/sign_warning.png");

    /**
     * Holds the scrollable problem list in its centre; its current width is the base for all row
     * and column sizes.
     */
    private final JPanel mainPanel = new JPanel();
    private LinkButton launchAnywayButton;
    private JPanel problemList;

    /**
     * Starts true and is only ever set to false, by addError; refresh reads it to decide whether
     * to hide the launch link.
     */
    private boolean showLaunchButton = true;
    /**
     * Set only by the launch link's action, just before dispose, so any other way of closing
     * leaves it false.
     */
    private boolean launchAnyway = false;

    /**
     * Problem rows in the order they were added, until refresh sorts them.
     */
    private List<Problem> problems = new LinkedList<>();
    /**
     * Orders errors before warnings and treats two problems of the same kind as equal; because
     * Collections.sort is stable, rows of the same kind keep the order in which they were added.
     */
    private Comparator<Problem> PROBLEM_COMPARATOR = new Comparator<Problem>() {

        @Override
        public int compare(Problem o1, Problem o2) {
            if (o1.isError() == o2.isError()) {
                return 0;
            } else if (o1.isError() && !o2.isError) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    public CloudProcessCheckDialog() {
        super("cloud_process_check", true, new Object[0]);

        setResizable(false);
        mainPanel.setLayout(new BorderLayout(6, 0));

        // buttons
        launchAnywayButton = new LinkButton(new ResourceAction(true, "cloud_process_check.launch_anyway") {

            private static final long serialVersionUID = -6725386765826715152L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is set before dispose so that a caller checking isLaunchAnyway after
                // the dialog closes sees the choice.
                launchAnyway = true;
                dispose();
            }
        }, true);
        JButton abortButton = makeCancelButton("cloud_process_check.abort_execution");
        // Pressing Enter aborts rather than launches.
        getRootPane().setDefaultButton(abortButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(launchAnywayButton);
        buttonPanel.add(abortButton);

        // Lays out the dialog around mainPanel before the problem list exists; the list is added
        // to mainPanel's centre afterwards.
        layoutDefault(mainPanel, buttonPanel, 12);

        // panel for the list of problems
        problemList = new JPanel();
        // Starts as a vertical box; refresh replaces this with a GridBagLayout once the rows are
        // known.
        problemList.setLayout(new BoxLayout(problemList, BoxLayout.Y_AXIS));
        problemList.setBackground(Color.WHITE);
        ExtendedJScrollPane problemPane = new ExtendedJScrollPane(problemList);
        problemPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        mainPanel.add(problemPane, BorderLayout.CENTER);
    }

    /**
     * Adds a new warning to the list
     *
     * @param processName
     *            the process name that led to a warning
     * @param cause
     *            the cause of the warning
     * @param message
     *            the warning message
     * @param processLocation
     *            the process location, if the referenced process is embedded
     */
    public void addWarning(String processName, String cause, String message, String processLocation) {
        // A warning without a process name or message is dropped without notice. Cause and
        // processLocation may be null, and a null processLocation makes the row refer to the
        // process currently open in the main frame.
        if (processName == null || processName.isEmpty() || message == null || message.isEmpty()) {
            return;
        }

        // Building the Problem sizes its columns from mainPanel's width at this moment, so each
        // row takes the dialog's width as it is when the row is added.
        problems.add(new Problem(processName, cause, message, processLocation, false));
    }

    /**
     * Adds a new warning to the list
     *
     * @param processName
     *            the process name that led to a warning
     * @param message
     *            the warning message
     */
    public void addWarning(String processName, String message) {
        // Delegates with no cause and no location, so the row shows an empty cause cell and refers
        // to the currently open process.
        addWarning(processName, null, message, null);
    }

    /**
     * Adds a new warning to the list
     *
     * @param processName
     *            the process name that led to a warning
     * @param cause
     *            the cause of the warning. Used for referencing an embedded process
     * @param message
     *            the warning message
     */
    public void addWarning(String processName, String cause, String message) {
        // Unlike the two-argument form, this overload drops the warning entirely when cause is
        // null or empty, rather than adding it without a cause.
        if (cause == null || cause.isEmpty()) {
            return;
        }

        addWarning(processName, cause, message, null);
    }

    /**
     * Adds a new error to the list
     *
     * @param processName
     *            the process name that led to an error
     * @param cause
     *            the cause of the error
     * @param message
     *            the error message
     * @param processLocation
     *            the process location, if the referenced process is embedded
     */
    public void addError(String processName, String cause, String message, String processLocation) {
        // Same filter as for warnings: no name or no message means no row and no effect on the
        // launch link.
        if (processName == null || processName.isEmpty() || message == null || message.isEmpty()) {
            return;
        }

        // Errors are never removed, so one accepted error keeps the launch link hidden for the
        // life of the dialog.
        problems.add(new Problem(processName, cause, message, processLocation, true));
        // if one of the process has an error, the process cannot be executed
        showLaunchButton = false;
    }

    /**
     * Adds a new error to the list
     *
     * @param processName
     *            the process name that led to an error
     * @param cause
     *            the cause of the error. Used for referencing an embedded process
     * @param message
     *            the error message
     */
    public void addError(String processName, String cause, String message) {
        // Drops the error entirely, without touching the launch link, when cause is null or empty.
        if (cause == null || cause.isEmpty()) {
            return;
        }

        addError(processName, cause, message, null);
    }

    /**
     * Adds a new error to the list
     *
     * @param processName
     *            the process name that led to an error
     * @param message
     *            the error message
     */
    public void addError(String processName, String message) {
        // Delegates with no cause and no location; the row refers to the process currently open in
        // the main frame.
        addError(processName, null, message, null);
    }

    /**
     * Meaningful only after the dialog has closed; it is true only if the launch link was clicked.
     */
    public boolean isLaunchAnyway() {
        return launchAnyway;
    }

    /**
     * Needs to be called after all problems have been added If there is at least one error, the "Launch Anyway" button will be removed In order to see the problems list, the dialog must be made visible
     *
     */
    public void refresh() {
        // This step only hides the link and nothing shows it again; an error added after a refresh
        // takes effect only at the next refresh.
        if (!showLaunchButton && launchAnywayButton.isVisible()) {
            launchAnywayButton.setVisible(false);
        }

        // sort list
        Collections.sort(problems, PROBLEM_COMPARATOR);

        // Add problems to the panel
        problemList.removeAll();
        // The removeAll above lets refresh run more than once without duplicating rows. The
        // GridBag layout stacks one row per grid line, and weightx 1 with HORIZONTAL fill
        // stretches each row across the full width.
        problemList.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;

        // The list is pinned to exactly this height and to mainPanel's width minus 20; e.g. with
        // mainPanel 620 pixels wide, the list is 600 wide.
        int heightProblemList = calculateProblemListHeight();
        problemList.setMinimumSize(new Dimension(mainPanel.getSize().width - 20, heightProblemList));
        problemList.setPreferredSize(new Dimension(mainPanel.getSize().width - 20, heightProblemList));
        problemList.setMaximumSize(new Dimension(mainPanel.getSize().width - 20, heightProblemList));

        // Rows are added in sorted order, so errors appear above warnings.
        for (Problem currentProblem : problems) {
            problemList.add(currentProblem, gbc);
            gbc.gridy++;
        }
        // A trailing empty label with vertical weight takes up any leftover height, keeping the
        // rows packed at the top.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        problemList.add(new JLabel(), gbc);

        // Makes Swing lay out the replaced contents; the dialog still has to be made visible to
        // show them.
        revalidate();
    }

    /**
     * Sums fixed row heights: 30 for a plain row and 30 + 15 + 10 = 55 for an embedded one, plus
     * one pixel per row to absorb rounding. For two plain rows and one embedded row the result is
     * 30 + 30 + 55 + 3 = 118.
     */
    private int calculateProblemListHeight() {
        int height = 0;
        for (Problem currentProblem : problems) {
            if (currentProblem.processIsEmbedded) {
                height += HEIGHT_LABEL;
                height += HEIGHT_SECOND_LABEL;
                height += HEIGHT_GAP;
            } else {
                height += HEIGHT_LABEL;
            }
        }
        int roundingErrorsCorrection = problems.size();
        height += roundingErrorsCorrection;

        return height;
    }

    /**
     * One row panel per problem. It has a top line with icon, process name, cause and message, and
     * for embedded processes a second line with the location and a spacer below it. The row
     * highlights itself while the pointer is anywhere over it.
     */
    private class Problem extends JPanel {

        private static final long serialVersionUID = -6867227755470346127L;

        private String processName;
        private String cause;
        private String message;
        private String processLocation;
        private boolean processIsEmbedded;
        private boolean isError;
        private ImageIcon icon;

        private JLabel iconLabel;
        private JLabel processNameLabel;
        private LinkButton causeButton;
        private JLabel causeLabel;
        private JLabel messageLabel;
        private JLabel locationLabel;
        private JPanel gapPanel;
        private JLabel gapLabel;

        private MouseListener dispatchMouseEnterExitListener;
        private MouseListener hoverMouseListener;
        /**
         * Highlight colour used while the pointer is over the row; the row is white otherwise.
         */
        private Color background = new Color(225, 225, 225);

        public Problem(String processName, String cause, String message, String processLocation, boolean isError) {
            this.processName = processName;
            this.cause = cause;
            this.message = message;
            // A given location marks the process as embedded and is shown on a second line.
            // Without one, the row records the location of the process currently open in the main
            // frame, which the cause link later compares against.
            if (processLocation != null) {
                this.processIsEmbedded = true;
                this.processLocation = processLocation;
            } else {
                this.processIsEmbedded = false;
                this.processLocation = SolreVexGUI.getMainFrame().getProcess().getProcessLocation().toString();
            }
            this.isError = isError;

            // The hover listener is attached before createPanel builds the children, and
            // createPanel must run before setSizes, which sizes the labels it creates.
            addMouseListener(createOrGetHoverMouseListener());
            createPanel();
            setSizes();
        }

        /**
         * Created once, then reused; it is registered only on the row itself.
         */
        private MouseListener createOrGetHoverMouseListener() {
            if (hoverMouseListener == null) {
                hoverMouseListener = new MouseAdapter() {

                    @Override
                    public void mouseExited(MouseEvent e) {
                        // Moving from the row onto one of its children also fires an exit on the
                        // row; this check keeps the highlight in that case.
                        if (!SwingTools.isMouseEventExitedToChildComponents(Problem.this, e)) {
                            Problem.this.setBackground(Color.WHITE);
                        }
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        Problem.this.setBackground(background);
                    }
                };

            }
            return hoverMouseListener;
        }

        /**
         * Children with mouse listeners receive enter and exit events themselves instead of the
         * row. This listener converts each such event to the row's coordinates and re-dispatches
         * it to the row, where the hover listener handles it. One shared instance is added to
         * every child label and to the cause link.
         */
        private MouseListener createOrGetDispatchMouseEnterExitListener() {
            if (dispatchMouseEnterExitListener == null) {
                dispatchMouseEnterExitListener = new MouseAdapter() {

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        Problem.this.dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, Problem.this));
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        Problem.this.dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, Problem.this));
                    }
                };
            }
            return dispatchMouseEnterExitListener;
        }

        private void createPanel() {
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
            setOpaque(true);

            icon = isError ? ICON_ERROR : ICON_WARNING;
            iconLabel = new JLabel(icon);

            processNameLabel = new JLabel(processName);
            // The tooltip keeps the full name after setSizes shortens the visible text.
            processNameLabel.setToolTipText(processName);
            processNameLabel.addMouseListener(createOrGetDispatchMouseEnterExitListener());

            // A cause becomes a link that selects the operator of that name; without one, an empty
            // label still fills the cause column.
            if (cause != null) {
                causeButton = new LinkButton(new ResourceAction(true, "cloud_process_check.problem.cause", cause) {

                    private static final long serialVersionUID = -33940255819424577L;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        MainFrame mainFrame = SolreVexGUI.getMainFrame();
                        ProgressThread selectOperatorProgressThread = new ProgressThread("select_operator") {

                            @Override
                            public void run() {
                                // The selection itself is posted to the event dispatch thread
                                // because it changes Swing components.
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        SolreVexGUI.getMainFrame().selectOperator(SolreVexGUI.getMainFrame().getProcess().getOperator(cause));
                                    }
                                });
                            }
                        };
                        selectOperatorProgressThread.addDependency("open_file");

                        // If the main frame shows a different process, the row's location is
                        // opened first and the selection is deferred to a progress thread that
                        // depends on the open_file task. Otherwise the operator is selected at
                        // once. Operators are looked up by the cause text.
                        if (!mainFrame.getProcess().getProcessLocation().toString().equals(processLocation)) {
                            OpenAction.open(processLocation, false);
                            // this progress thread waits for the open_file thread before selecting the operator
                            selectOperatorProgressThread.start();
                        } else {
                            mainFrame.selectOperator(mainFrame.getProcess().getOperator(cause));
                        }
                    }
                }, true);
                causeButton.setToolTipText(cause);
                causeButton.addMouseListener(createOrGetDispatchMouseEnterExitListener());
            } else {
                causeLabel = new JLabel("");
                causeLabel.addMouseListener(createOrGetDispatchMouseEnterExitListener());
            }

            messageLabel = new JLabel(message);
            messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
            messageLabel.setToolTipText(message);
            messageLabel.addMouseListener(createOrGetDispatchMouseEnterExitListener());

            locationLabel = new JLabel(processLocation);
            locationLabel.setToolTipText(processLocation);
            locationLabel.addMouseListener(createOrGetDispatchMouseEnterExitListener());
            locationLabel.setForeground(Color.GRAY);

            gapPanel = new JPanel();
            gapPanel.setOpaque(false);

            // Rows stack vertically: first the top-line panel, then, for embedded processes, the
            // location panel.
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            setBackground(Color.white);

            // create top row
            JPanel problemPanel = new JPanel();
            problemPanel.setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            // add the error or warning icon
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.CENTER;
            // Each cell's weightx is its column fraction, so any extra width is shared in the same
            // proportions as the fixed sizes from setSizes.
            c.weightx = WIDTH_ICON;
            problemPanel.add(iconLabel, c);

            // add the process name
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = WIDTH_PROCESS_NAME;
            problemPanel.add(processNameLabel, c);

            // add the cause of the error or warning
            c.gridx++;
            c.weightx = WIDTH_CAUSE;
            if (causeButton != null) {
                problemPanel.add(causeButton, c);
            } else {
                problemPanel.add(causeLabel, c);
            }

            // add error message
            c.gridx++;
            c.weightx = WIDTH_MESSAGE;
            problemPanel.add(messageLabel, c);

            problemPanel.setOpaque(false);
            add(problemPanel);

            // add location panel if process is embedded
            if (processIsEmbedded) {
                c.gridy++;

                JPanel locationPanel = new JPanel();
                locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.Y_AXIS));

                JPanel innerLocationPanel = new JPanel();
                innerLocationPanel.setLayout(new GridBagLayout());
                // The empty gap label under the icon column indents the location so it lines up
                // with the process name.
                gapLabel = new JLabel();
                gapLabel.addMouseListener(createOrGetDispatchMouseEnterExitListener());
                c.gridx = 0;
                c.anchor = GridBagConstraints.CENTER;
                c.weightx = 0;
                innerLocationPanel.add(gapLabel, c);
                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                innerLocationPanel.add(locationLabel, c);

                innerLocationPanel.setOpaque(false);
                locationPanel.add(innerLocationPanel);
                // gapPanel adds HEIGHT_GAP of blank space below the location line, matching the
                // height counted in calculateProblemListHeight.
                locationPanel.add(gapPanel);

                locationPanel.setOpaque(false);
                add(locationPanel);
            } else {
                // Caps the height of a plain row at HEIGHT_LABEL; embedded rows are left uncapped.
                setMaximumSize(new Dimension(getMaximumSize().width, HEIGHT_LABEL));
            }

        }

        /**
         * Fixes each label to its column fraction of mainPanel's width minus 20. With mainPanel
         * 620 pixels wide the base is 600, giving icon 30, name 180, cause 150 and message 240,
         * and for embedded rows location 570.
         */
        private void setSizes() {
            int mainPanelWidth = mainPanel.getSize().width - 20;
            // set icon sizes
            iconLabel.setSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_LABEL));
            iconLabel.setMinimumSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_LABEL));
            iconLabel.setPreferredSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_LABEL));
            iconLabel.setMaximumSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_LABEL));

            // set process name sizes
            if (SwingTools.getStringWidth(processNameLabel, this.processName) > (int) (WIDTH_PROCESS_NAME * mainPanelWidth)) {
                // Only a name wider than its column is replaced by a version shortened to fit; the
                // tooltip still holds the full name.
                processNameLabel.setText(
                        SwingTools.getStrippedJComponentText(processNameLabel, this.processName, (int) (WIDTH_PROCESS_NAME * mainPanelWidth), 10));
            }
            processNameLabel.setSize(new Dimension((int) (WIDTH_PROCESS_NAME * mainPanelWidth), HEIGHT_LABEL));
            processNameLabel.setMinimumSize(new Dimension((int) (WIDTH_PROCESS_NAME * mainPanelWidth), HEIGHT_LABEL));
            processNameLabel.setPreferredSize(new Dimension((int) (WIDTH_PROCESS_NAME * mainPanelWidth), HEIGHT_LABEL));
            processNameLabel.setMaximumSize(new Dimension((int) (WIDTH_PROCESS_NAME * mainPanelWidth), HEIGHT_LABEL));

            // set cause sizes
            if (causeButton != null) {
                if (SwingTools.getStringWidth(causeButton, this.cause) > (int) (WIDTH_CAUSE * mainPanelWidth)) {
                    // An over-wide cause is shortened to the column width minus 10 pixels and put
                    // back into the localized cause label text.
                    causeButton.setText(
                            I18N.getMessage(I18N.getGUIBundle(), "gui.action.cloud_process_check.problem.cause.label",
                                    SwingTools.getStrippedJComponentText(causeButton, this.cause, (int) (WIDTH_CAUSE * mainPanelWidth - 10), 10)));
                }
                causeButton.setSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
                causeButton.setMinimumSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
                causeButton.setPreferredSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
                causeButton.setMaximumSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
            } else {
                causeLabel.setSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
                causeLabel.setMinimumSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
                causeLabel.setPreferredSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
                causeLabel.setMaximumSize(new Dimension((int) (WIDTH_CAUSE * mainPanelWidth), HEIGHT_LABEL));
            }

            // set message sizes
            messageLabel.setSize(new Dimension((int) (WIDTH_MESSAGE * mainPanelWidth), HEIGHT_LABEL));
            messageLabel.setMinimumSize(new Dimension((int) (WIDTH_MESSAGE * mainPanelWidth), HEIGHT_LABEL));
            messageLabel.setMaximumSize(new Dimension((int) (WIDTH_MESSAGE * mainPanelWidth), HEIGHT_LABEL));
            messageLabel.setPreferredSize(new Dimension((int) (WIDTH_MESSAGE * mainPanelWidth), HEIGHT_LABEL));

            if (processIsEmbedded) {
                // set gap size
                gapLabel.setSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_SECOND_LABEL));
                gapLabel.setMinimumSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_SECOND_LABEL));
                gapLabel.setPreferredSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_SECOND_LABEL));
                gapLabel.setMaximumSize(new Dimension((int) (WIDTH_ICON * mainPanelWidth), HEIGHT_SECOND_LABEL));

                // set process location sizes
                locationLabel.setMinimumSize(new Dimension((int) (WIDTH_PROCESS_LOCATION * mainPanelWidth), HEIGHT_SECOND_LABEL));
                locationLabel.setPreferredSize(new Dimension((int) (WIDTH_PROCESS_LOCATION * mainPanelWidth), HEIGHT_SECOND_LABEL));
                locationLabel.setMaximumSize(new Dimension((int) (WIDTH_PROCESS_LOCATION * mainPanelWidth), HEIGHT_SECOND_LABEL));

                // set gap panel size
                gapPanel.setMinimumSize(new Dimension(20, HEIGHT_GAP));
                gapPanel.setPreferredSize(new Dimension(20, HEIGHT_GAP));
                gapPanel.setMaximumSize(new Dimension(20, HEIGHT_GAP));
            }
        }

        /**
         * Read by the comparator to put errors first.
         */
        private boolean isError() {
            return this.isError;
        }
    }

}
