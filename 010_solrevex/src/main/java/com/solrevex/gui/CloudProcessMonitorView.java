/*
 * Dockable Swing panel that shows cloud process runs grouped into one panel per process location.
 * It opens on a login button; starting monitoring calls the shared controller on a ProgressThread,
 * then builds the filter bar, header and a sorted container of process panels on the event
 * dispatch thread, or shows an error or terms screen with a button to try again. As an observer of
 * the model it moves the process panels touched by each update to the top and expands them. The
 * isLoggedIn flag gates updates and the restart on reattachment. logout unregisters the execute
 * panels and brings back the login screen.
 */
package com.solrevex.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.solrevex.gui.actions.ToggleAction;
import com.solrevex.gui.dialog.CloudEULADialog;
import com.solrevex.gui.monitoring.ExecuteListPanel;
import com.solrevex.gui.monitoring.ExecutePanel;
import com.solrevex.gui.monitoring.FilterType;
import com.solrevex.gui.monitoring.ProcessPanel;
import com.solrevex.gui.monitoring.controller.MonitoringController;
import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceDockKey;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.repository.CloudRepository;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.EULAException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;
import com.solrevex.tools.ServerAPILevelIncompatibleException;
import com.solrevex.tools.nexus.NexusCommunicationException;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.prompt.PromptSupport;

/**
 * The FindBugs check SE_BAD_FIELD_STORE flags values of non-serializable types stored in fields of
 * a serializable class, which this JPanel is.
 */
@SuppressFBWarnings("SE_BAD_FIELD_STORE")
public class CloudProcessMonitorView extends JPanel implements Observer<List<ExecuteEntry>>, Dockable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LogService.getRoot();

    /**
     * Icons shared by all instances, used for the refresh button and for the error, information
     * and waiting screens.
     */
    private static final Icon ICON_REFRESH = SwingTools.createIcon("16/"+"refresh.png");
    private static final Icon ICON_ERROR = SwingTools.createIcon("16/"+"error.png");
    private static final Icon ICON_INFORMATION = SwingTools.createIcon("16/"+"information.png");
    private static final Icon ICON_HOURGLASS = SwingTools.createIcon("16/"+"hourglass.png");
    private static final ImageIcon CLEAR_FILTER_HOVERED_ICON = SwingTools.createIcon("16/x-mark_orange.png");

    /**
     * Action key that ties Ctrl+F in the filter field's input map to the action that focuses the
     * field.
     */
    private static final String ACTION_NAME_SEARCH = "focusSearchField";

    /**
     * Resource key behind DOCK_KEY.
     */
    public static final String CLOUD_PROCESS_MONITOR_DOCK_KEY = "cloud_process_monitor";

    /**
     * Pixels used as both minimum and preferred width of the main panel, so a narrower dock shows
     * a scroll bar instead of squeezing the form.
     */
    private static final int MINIMAL_WIDTH = 700;
    /**
     * On a full rebuild only the first this many panels in sorted order start expanded; with 5
     * locations, panels 0 to 2 open and 3 and 4 stay collapsed.
     */
    private static final int INITIAL_EXPANDED_PANELS = 3;
    /**
     * Milliseconds the filter text must stay unchanged before the name filter is sent to the
     * controller.
     */
    private static final int FILTER_TIMER_DELAY = 500;

    /**
     * Per-instance dock key, put into the root dock group by the constructor.
     */
    private final DockKey DOCK_KEY = new ResourceDockKey(CLOUD_PROCESS_MONITOR_DOCK_KEY);

    /**
     * Created by initGUI, so they stay null until the first successful start; isLoggedIn becomes
     * true only after initGUI has run, which keeps update from touching a null label.
     */
    private ResourceLabel lblFilterOf;
    private JTextField txtFilter;
    private JToggleButton btRunning;
    private JToggleButton btCompleted;
    private JToggleButton btError;

    private MonitoringModel model;
    private MonitoringController controller;
    /**
     * Copy-on-write, so every loop over it walks a snapshot, and adding panels in update or
     * swapping the list in logout cannot break a loop that is running.
     */
    private CopyOnWriteArrayList<ProcessPanel> processPanelList;
    /**
     * Click time of the last successful refresh in milliseconds; it starts at 0, so the first
     * click always passes the TIME_WAIT check.
     */
    private long lastUpdateClientTime;
    /**
     * Vertical box that holds the process panels and a closing glue, shown as the view of
     * scrollPane; set to null by logout.
     */
    private JPanel processPanelContainer;
    /**
     * Minimum milliseconds between accepted refresh clicks: after a success at t=8000 a click at
     * t=10000 gives delta 2000 and is ignored, a click at t=11001 runs.
     */
    private static final long TIME_WAIT = 3000;
    private JButton btRefresh;

    /**
     * Cached repository location without its last character; stays null while the controller has
     * no repository.
     */
    private String repositoryPrefix;
    /**
     * True once startMonitoringNow has built the monitoring GUI; set false by a failed start and
     * by logout.
     */
    private boolean isLoggedIn;

    private ExtendedJScrollPane scrollPane;

    /**
     * Wires this view into the model and the shared controller and shows the login screen; no
     * monitoring starts until the user clicks login.
     */
    public CloudProcessMonitorView(MainFrame mainFrame, MonitoringModel model) {
        DOCK_KEY.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
        this.model = model;
        this.model.addObserver(this, true);
        this.controller = MonitoringController.INSTANCE;
        // MonitoringController is a single shared INSTANCE, so these calls point it at this model
        // and this view.
        this.controller.setModel(model);
        this.controller.setView(this);
        // An empty list lets update and updateRunningDurations run safely before any panels exist.
        this.processPanelList = new CopyOnWriteArrayList<ProcessPanel>();
        this.displayLogin();
        // Restarts monitoring whenever the panel is placed into a component hierarchy again, for
        // example when it is docked back.
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorAdded(AncestorEvent event) {
                // A visible refresh button marks an earlier failed restart, so no automatic retry
                // happens until the user refreshes; each failure branch shows the button,
                // API-level errors with a dialog, monitoring and credential errors with an error
                // message, other client errors only in the log.
                if ( isLoggedIn && !isRefreshButtonVisible() ){
                    try {
                        controller.startMonitoring();
                    } catch (ServerAPILevelIncompatibleException e) {
                        setRefreshButtonVisible(true);
                        SwingTools.showMessageDialog("cloud_server_api_level_incompatible", e.getMessage());
                        LOGGER.log(Level.WARNING, e.getMessage());
                    } catch (JobMonitoringException | CredentialsInvalidException e) {
                        setRefreshButtonVisible(true);
                        SwingTools.showVerySimpleErrorMessage("cloud_monitor.cancel_timer");
                        LOGGER.log(Level.WARNING, e.getMessage());
                    } catch (CloudClientException e) {
                        setRefreshButtonVisible(true);
                        LOGGER.log(Level.WARNING, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Builds the monitoring screen on an 18-column, 6-row FormLayout: action bar at column 2 and
     * filter bar at column 16 in row 2, and the growing row 4 holding the scroll pane. Callers run
     * it on the event dispatch thread after removeAll.
     */
    private void initGUI() {

        JPanel mainPanel = new JPanel();
        mainPanel.setMinimumSize(new Dimension(MINIMAL_WIDTH, 0));
        mainPanel.setPreferredSize(new Dimension(MINIMAL_WIDTH, 0));
        mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.GROWING_BUTTON_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("left:default:grow"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,},
                new RowSpec[] {
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("default:grow"),
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,}));


        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new FlowLayout());

        btRefresh = new JButton();
        // by default refresh button is invisible (visible only in case of timer cancel)
        btRefresh.setVisible(false);
        btRefresh.setIcon(ICON_REFRESH);
        actionPanel.add(btRefresh);
        btRefresh.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicks within TIME_WAIT of the last successful refresh are dropped with no
                // feedback.
                long currentTime = System.currentTimeMillis();
                long delta = currentTime - lastUpdateClientTime;
                if(delta > TIME_WAIT) {
                    // The controller call runs on a ProgressThread so the event dispatch thread is
                    // not blocked; each Swing change inside it is posted with invokeLater.
                    ProgressThread refreshThread = new ProgressThread("cloud_monitor.refresh") {
                        @Override
                        public void run() {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Disabling the button first keeps further clicks from
                                    // starting a second refresh while this one runs.
                                    btRefresh.setEnabled(false);
                                }
                            });

                            try {
                                controller.startMonitoring();
                                // Only a success moves the throttle mark, and it stores the click
                                // time, not the finish time, so a failed refresh can be retried at
                                // once.
                                lastUpdateClientTime = currentTime;
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a success the durations are brought up to date and
                                        // the button is hidden again, since monitoring is running.
                                        updateRunningDurations();
                                        btRefresh.setVisible(false);
                                    }
                                });

                            } catch (ServerAPILevelIncompatibleException e) {
                                // On any failure the button stays visible for another try; the
                                // finally block re-enables it on every path, including these
                                // returns.
                                SwingTools.showMessageDialog("cloud_server_api_level_incompatible", e.getMessage());
                                return;
                            } catch (JobMonitoringException | CredentialsInvalidException e) {
                                SwingTools.showVerySimpleErrorMessage("cloud_monitor.refresh", e.getMessage());
                                return;
                            } catch (CloudClientException e) {
                                return;
                            }
                            finally {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        btRefresh.setEnabled(true);
                                    }
                                });
                            }
                        }
                    };
                    // Not cancelable and without a progress amount, because the controller call
                    // gives no progress steps.
                    refreshThread.setCancelable(false);
                    refreshThread.setIndeterminate(true);
                    refreshThread.start();
                }
            }
        });

        mainPanel.add(actionPanel, "2, 2, left, default");


        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout());

        filterPanel.add(Box.createHorizontalGlue());

        // Shows filtered and total entry counts; update later changes this text through
        // I18N.getGUILabel.
        lblFilterOf = new ResourceLabel("cloud_monitor.filter_name", model.getFilteredModelListSize(), model.getModelListSize());
        filterPanel.add(lblFilterOf);

        txtFilter = new JTextField();
        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+F focus the filter field from anywhere in the window.
        txtFilter.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), ACTION_NAME_SEARCH);
        txtFilter.getActionMap().put(ACTION_NAME_SEARCH, new AbstractAction() {

            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                txtFilter.requestFocusInWindow();
            }
        });
        PromptSupport.setPrompt(I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.filter_field.prompt"), txtFilter);
        PromptSupport.setFontStyle(Font.ITALIC, txtFilter);

        // Sends the current field text to the controller; both the debounce timer and Enter in the
        // field fire it.
        ResourceAction filterAction = new ResourceAction(true, "cloud_monitor.filter") {

            private static final long serialVersionUID = 5334802828535128169L;

            @Override
            public void actionPerformed(ActionEvent e) {
                controller.filterNameChanged(txtFilter.getText());
            }
        };
        // Debounce: every edit restarts one timer, so typing three characters quickly leads to a
        // single filterNameChanged about 500 ms after the last key.
        txtFilter.getDocument().addDocumentListener(new DocumentListener() {

            /** Timer that waits FILTER_TIMER_DELAY before it fires. */
            private Timer updateTimer = new Timer(FILTER_TIMER_DELAY, filterAction);

            {
                // Without this the timer would fire every 500 ms instead of once.
                updateTimer.setRepeats(false);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTimer.restart();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTimer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTimer.restart();
            }
        });

        // Enter applies the filter at once without waiting for the timer.
        txtFilter.addActionListener(filterAction);
        txtFilter.setColumns(10);
        // Runs after the listener is attached, so a non-empty stored filter fires insertUpdate and
        // thus one delayed filterNameChanged with the same text.
        txtFilter.setText(model.getFilterNameString());

        // Clears the field and applies the empty filter at once; clearing a non-empty field also
        // fires removeUpdate, so the timer sends the empty name again about 500 ms later.
        ResourceAction deleteFilterAction = new ResourceAction(true, "cloud_monitor.filter_delete") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                txtFilter.setText("");
                controller.filterNameChanged(txtFilter.getText());
            }
        };
        filterPanel.add(new TextFieldWithAction(txtFilter, deleteFilterAction, CLEAR_FILTER_HOVERED_ICON));
        // Each quick filter toggle passes its FilterType and its new selected state to the
        // controller; the starting state is read from the model.
        this.btRunning = new JToggleButton(new ToggleAction(true, "cloud_monitor.quick_filter.running") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionToggled(ActionEvent e) {
                controller.filterChanged(FilterType.RUNNING, btRunning.isSelected());
            }
        });
        btRunning.setSelected(model.isShowRunning());
        filterPanel.add(btRunning);
        this.btCompleted = new JToggleButton(new ToggleAction(true, "cloud_monitor.quick_filter.completed") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionToggled(ActionEvent e) {
                controller.filterChanged(FilterType.COMPLETED, btCompleted.isSelected());
            }
        });
        btCompleted.setSelected(model.isShowCompleted());
        filterPanel.add(btCompleted);
        this.btError = new JToggleButton(new ToggleAction(true, "cloud_monitor.quick_filter.error") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionToggled(ActionEvent e) {
                controller.filterChanged(FilterType.ERROR, btError.isSelected());
            }
        });
        btError.setSelected(model.isShowError());
        filterPanel.add(btError);

        // Column 16 is the growing left-aligned column, so the filter bar fills the remaining
        // width and aligns right within it.
        mainPanel.add(filterPanel, "16, 2, right, default");


        // The header sits in the column header so it stays in place while rows scroll; horizontal
        // scrolling is off so rows are fitted to the width.
        scrollPane = new ExtendedJScrollPane();
        scrollPane.setColumnHeaderView(createTableHeader());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Spans columns 1 to 17 of row 4, the only growing row.
        mainPanel.add(scrollPane, "1, 4, 17, 1, fill, fill");

        // The whole form sits in a second scroll pane, so the 700-pixel minimum width turns into
        // scrolling when the dock is narrower.
        JScrollPane mainScrollPane = new ExtendedJScrollPane(mainPanel);
        mainScrollPane.setBorder(null);
        this.add(mainScrollPane);
    }

    /**
     * Runs startMonitoringNow on a ProgressThread; login, retry and accepted terms all go through
     * here, so startMonitoringNow's blocking calls stay off the event dispatch thread.
     */
    private void startMonitoring() {
        ProgressThread loginThread = new ProgressThread("cloud_monitor.login") {
            @Override
            public void run() {
                CloudProcessMonitorView.this.startMonitoringNow();
            }
        };
        loginThread.setCancelable(false);
        loginThread.setIndeterminate(true);
        loginThread.start();
    }

    /**
     * Precondition: runs off the event dispatch thread, since it blocks in
     * controller.startMonitoring and uses invokeAndWait, which cannot be called from that thread.
     */
    private void startMonitoringNow() {
        // Queued first, so the waiting screen appears while the controller call below blocks.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                CloudProcessMonitorView.this.removeAll();
                CloudProcessMonitorView.this.displayStatus(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.cloud_monitor.status.start_monitoring.message"));
                CloudProcessMonitorView.this.revalidate();
                CloudProcessMonitorView.this.repaint();
            }
        });
        try {
            controller.startMonitoring();

            // invokeAndWait ensures initGUI has created scrollPane and processPanelContainer
            // before the next queued step uses them and before isLoggedIn lets update touch them.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    CloudProcessMonitorView.this.removeAll();
                    CloudProcessMonitorView.this.initGUI();
                    CloudProcessMonitorView.this.createProcessPanelsAndContainer();
                }
            });
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    scrollPane.setViewportView(processPanelContainer);
                    CloudProcessMonitorView.this.revalidate();
                    CloudProcessMonitorView.this.repaint();

                }
            });
            isLoggedIn = true;
        } catch (InterruptedException | InvocationTargetException e) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CloudProcessMonitorView.this.removeAll();
                    initGUI();
                    CloudProcessMonitorView.this.createProcessPanelsAndContainer();
                    scrollPane.setViewportView(processPanelContainer);
                    CloudProcessMonitorView.this.revalidate();
                    CloudProcessMonitorView.this.repaint();
                }
            });
            isLoggedIn = true;
        } catch (JobMonitoringException | CloudClientException e) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CloudProcessMonitorView.this.removeAll();
                    if (e instanceof EULAException) {
                        displayEULA();
                    } else {
                        if(e.getMessage() != null && !e.getMessage().trim().isEmpty()){
                            displayError(I18N.getMessage(I18N.getGUIBundle(),
                                    "gui.dialog.cloud_monitor.error.start_monitoring.message_detail", e.getMessage()));
                        } else {
                            displayError(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.cloud_monitor.error.start_monitoring.message"));
                        }
                    }
                    CloudProcessMonitorView.this.revalidate();
                    CloudProcessMonitorView.this.repaint();
                    isLoggedIn = false;
                }
            });
        }
    }

    /**
     * Adds a centred error label and a retry button in a one-column GridBagLayout; it only adds,
     * so callers call removeAll first.
     */
    private void displayError(String message) {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        JLabel lblStatus = new JLabel(message);
        // The tooltip repeats the message so that text cut off in a narrow dock can still be read.
        lblStatus.setToolTipText(message);
        lblStatus.setIcon(ICON_ERROR);
        add(lblStatus, gbc);
        JButton btRetry = new JButton(new ResourceAction(true, "cloud_monitor.retry") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                startMonitoring();
            }
        });
        gbc.gridy++;
        add(btRetry, gbc);
    }

    /**
     * Adds a notice and a button that opens the terms dialog; if it was confirmed, the acceptance
     * is stored on a ProgressThread and monitoring is started, otherwise nothing changes.
     */
    private void displayEULA() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        JLabel lblStatus = new JLabel(I18N.getGUILabel("cloud_monitor.eula.label"));
        lblStatus.setIcon(ICON_INFORMATION);
        add(lblStatus, gbc);
        JButton btEula = new JButton(new ResourceAction(true, "cloud_monitor.eula") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                CloudEULADialog eulaDialog = new CloudEULADialog();
                eulaDialog.setVisible(true);
                // wasConfirmed is read as soon as setVisible returns.
                if (eulaDialog.wasConfirmed()) {
                    ProgressThread eulaProgressThread = new ProgressThread("cloud.eula") {

                        @Override
                        public void run() {
                            try {
                                CloudClient.INSTANCE.storeUserAcceptedCloudEULA();
                            } catch (NexusCommunicationException e) {
                                LogService.getRoot().log(Level.WARNING, "Failed to store acceptance of SolreVex Cloud Terms of Service.", e);

                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        lblStatus.setText(I18N.getGUILabel("cloud_monitor.eula.error"));
                                        lblStatus.setIcon(ICON_ERROR);
                                    }
                                });
                                return;
                            }

                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    // Posted to the event dispatch thread; startMonitoring then
                                    // starts its own ProgressThread for the blocking work.
                                    startMonitoring();
                                }
                            });
                        }
                    };
                    eulaProgressThread.start();
                }
            }
        });
        gbc.gridy++;
        add(btEula, gbc);
    }

    /**
     * Waiting screen: one centred label with an hourglass icon filling a BorderLayout.
     */
    private void displayStatus(String message) {
        setLayout(new BorderLayout(1, 1));
        JLabel lblStatus = new JLabel(message);
        lblStatus.setIcon(ICON_HOURGLASS);
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        add(lblStatus, BorderLayout.CENTER);
    }

    /**
     * Login screen: a single centred button whose action starts monitoring.
     */
    private void displayLogin() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        JButton btLogin = new JButton(new ResourceAction(true, "cloud_monitor.login") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                startMonitoring();
            }
        });
        add(btLogin, gbc);
    }

    /**
     * Full rebuild of the process panels: one panel per distinct process location in the filtered
     * model, deduplicated by a HashMap keyed on location. Entries at A, B, A and C give three
     * panels, sorted by PROCESS_PANEL_COMPARATOR. processPanelList is replaced, not merged.
     */
    private void createProcessPanelsAndContainer() {
        String repoName = createOrGetRepositoryPrefix();
        processPanelContainer = new JPanel();
        processPanelContainer.setLayout(new BoxLayout(processPanelContainer, BoxLayout.Y_AXIS));

        Map<String, ProcessPanel> processPanelMap = new HashMap<String, ProcessPanel>();
        for (ExecuteEntry executeEntry : model.getFilteredModel()) {
            String processLocation = executeEntry.getProcessLocation();
            if (!processPanelMap.containsKey(processLocation)) {
                processPanelMap.put(executeEntry.getProcessLocation(), new ProcessPanel(repoName, processLocation, model));
            }
        }
        List<ProcessPanel> processPanels = new LinkedList<ProcessPanel>(processPanelMap.values());
        Collections.sort(processPanels, PROCESS_PANEL_COMPARATOR);
        // The HashMap yields locations in no fixed order, so sorting decides the display order.
        processPanelList = new CopyOnWriteArrayList<ProcessPanel>(processPanels);
        for (int i = 0; i < processPanelList.size(); i++) {
            if (i < INITIAL_EXPANDED_PANELS) {
                processPanelList.get(i).setExpanded(true);
            }
            processPanelContainer.add(processPanelList.get(i));
        }
        // Shows current running durations before the view is first displayed.
        updateRunningDurations();
        // Added last so it pushes the panels to the top; update inserts panels at index 0, so the
        // glue stays at the bottom.
        processPanelContainer.add(Box.createVerticalGlue());
    }

    /**
     * Cached after the first success; while the controller has no repository, or its location is
     * empty, it returns null and tries again on the next call.
     */
    private String createOrGetRepositoryPrefix() {
        if (repositoryPrefix == null) {
            CloudRepository repo = controller.getRepository();
            if(repo !=null) {
                String location = repo.getLocation().getAbsoluteLocation();
                // remove last "/"
                if (location.length() > 0) {
                    // Drops the last character, which the code treats as a trailing "/": a
                    // location "x/" gives "x".
                    repositoryPrefix = location.substring(0, location.length() - 1);
                }
            }
        }
        return repositoryPrefix;
    }

    /**
     * An ExecutePanel built with null entries serves as the header row; its date, time and cost
     * labels get italic captions taken from the resource bundle.
     */
    private Component createTableHeader() {
        ExecutePanel tableHeader = new ExecutePanel(null, null, true);
        tableHeader.getLblSubmissionDate().setText(I18N.getGUILabel("cloud_monitor.table_header.submitted"));
        tableHeader.getLblSubmissionDate().setFont(this.getFont().deriveFont(Font.ITALIC));
        tableHeader.getLblTimeConsumed().setText(I18N.getGUILabel("cloud_monitor.table_header.time_consumed"));
        tableHeader.getLblTimeConsumed().setFont(this.getFont().deriveFont(Font.ITALIC));
        tableHeader.getLblCost().setText(I18N.getGUILabel("cloud_monitor.table_header.costs"));
        tableHeader.getLblCost().setFont(this.getFont().deriveFont(Font.ITALIC));
        return tableHeader;
    }

    // interface method implementations
    @Override
    public Component getComponent() {
        // The docking framework shows this panel itself.
        return this;
    }

    @Override
    public DockKey getDockKey() {
        return DOCK_KEY;
    }

    /**
     * Ignored until logged in, because the filter label and container exist only after initGUI.
     * Each panel whose location appears in the entries is taken out of the container once, each
     * unknown location gets one new panel, and the set is sorted and put back at the top,
     * expanded. A null list instead passes null to updateExecutes on every known panel.
     */
    @Override
    public void update(Observable<List<ExecuteEntry>> observable, List<ExecuteEntry> executeEntries) {
        if (isLoggedIn) {
            lblFilterOf.setText(I18N.getGUILabel("cloud_monitor.filter_name.label",
                    model.getFilteredModelListSize(), model.getModelListSize()));

            if (executeEntries != null) {
                List<ProcessPanel> updatedProcessPanels = new LinkedList<ProcessPanel>();
                List<String> addedProcessLocations = new LinkedList<String>();
                String repoName = createOrGetRepositoryPrefix();
                for (ExecuteEntry executeEntry : executeEntries) {
                    boolean processFound = false;
                    for (ProcessPanel processPanel : processPanelList) {
                        // Each entry's process location must be non-null, since equals is called
                        // on it.
                        if (!executeEntry.getProcessLocation().equals(processPanel.getProcessLocation())) {
                            continue;
                        } else {
                            processFound = true;
                            // An existing panel matched by several entries is removed and queued
                            // only once.
                            if (!updatedProcessPanels.contains(processPanel)) {
                                updatedProcessPanels.add(processPanel);
                                processPanelContainer.remove(processPanel);
                            }
                            break;
                        }
                    }
                    // addedProcessLocations keeps two entries for the same new location from
                    // creating two panels.
                    if (!processFound && !addedProcessLocations.contains(executeEntry.getProcessLocation())) {
                        updatedProcessPanels.add(new ProcessPanel(repoName, executeEntry.getProcessLocation(), model));
                        addedProcessLocations.add(executeEntry.getProcessLocation());
                    }
                }
                Collections.sort(updatedProcessPanels, PROCESS_PANEL_COMPARATOR);
                // Walking backwards while inserting at index 0 keeps the sorted order: for sorted
                // [P1, P2], P2 goes in first and P1 is then put in front of it.
                for (int i = updatedProcessPanels.size() - 1; i >= 0; i--) {
                    processPanelContainer.add(updatedProcessPanels.get(i), 0);
                    if (!processPanelList.contains(updatedProcessPanels.get(i))) {
                        processPanelList.add(updatedProcessPanels.get(i));
                    }
                    // Every updated panel gets the full entry list, not only the entries for its
                    // location.
                    updatedProcessPanels.get(i).updateExecutes(executeEntries);
                    // expanded = true --> true otherwise it would be confusing for user (process scrolls away)
                    updatedProcessPanels.get(i).setExpanded(true);
                }
            } else {
                for (ProcessPanel panel : processPanelList) {
                    panel.updateExecutes(null);
                }
            }
        }
    }

    /**
     * Refreshes the running-duration display of every visible execute row inside a visible execute
     * list of a visible process panel; hidden parts are skipped and catch up on a later call.
     */
    public void updateRunningDurations() {
        if (this.processPanelList != null) {
            for (ProcessPanel processPanel : this.processPanelList) {
                if (processPanel.isVisible()) {
                    ExecuteListPanel executeListPanel = processPanel.getExecuteListPanel();
                    if (executeListPanel != null && executeListPanel.isVisible()) {
                        for (ExecutePanel executePanel : executeListPanel.getExecutePanelList()) {
                            if (executePanel.isVisible()) {
                                executePanel.updateRunningDuration();
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Can be called from any thread, since off the event dispatch thread the change is posted
     * there; before initGUI has created the button the call does nothing.
     */
    public void setRefreshButtonVisible(final boolean value) {
        if(btRefresh != null){
            if (SwingUtilities.isEventDispatchThread()) {
                btRefresh.setVisible(value);
            }
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        btRefresh.setVisible(value);
                    }
                });
            }
        }
    }

    /**
     * Returns false before the button exists, which is also before isLoggedIn can be true.
     */
    private boolean isRefreshButtonVisible(){
        if( btRefresh != null ){
            return btRefresh.isVisible();
        }
        return false;
    }

    /**
     * Clears isLoggedIn first so update stops touching panels, unregisters each execute row's
     * observer, drops the container and panel list, and shows the login screen again.
     */
    public void logout() {
        isLoggedIn = false;
        if (processPanelList != null) {
            for (ProcessPanel processPanel: processPanelList) {
                ExecuteListPanel executeListPanel = processPanel.getExecuteListPanel();
                for (ExecutePanel executePanel: executeListPanel.getExecutePanelList()) {
                    executePanel.unregisterObserver();
                }
            }
        }
        processPanelContainer = null;
        processPanelList = new CopyOnWriteArrayList<ProcessPanel>();
        CloudProcessMonitorView.this.removeAll();
        displayLogin();
        CloudProcessMonitorView.this.revalidate();
        CloudProcessMonitorView.this.repaint();
    }

    /**
     * Starts monitoring only when not logged in, on the calling thread and without a
     * ProgressThread, so it blocks until the controller call returns.
     */
    public void showMonitoringView() {
        if (!isLoggedIn) {
            startMonitoringNow();
        }
    }

    /**
     * Orders panels by their filtered entries: a location with no entries compares as -1, so an
     * ascending sort puts it first; for two with entries, the first entry of each list decides by
     * date, newest first. An instance field, since it reads the model.
     */
    private Comparator<ProcessPanel> PROCESS_PANEL_COMPARATOR = new Comparator<ProcessPanel>() {
        @Override
        public int compare(ProcessPanel o1, ProcessPanel o2) {
            List<ExecuteEntry> executeEntries1 = model.getFilteredModel(o1.getProcessLocation());
            List<ExecuteEntry> executeEntries2 = model.getFilteredModel(o2.getProcessLocation());

            //processes without executes lower than other processes with executes
            if (executeEntries1.size() == 0 && executeEntries2.size() > 0) {
                return -1;
            } else if (executeEntries1.size() > 0 && executeEntries2.size() == 0) {
                return 1;
            } else if (executeEntries1.size() == 0 && executeEntries2.size() == 0) {
                return 0;
            } else {
                // Only the first entry of each list is compared, in whatever order the model
                // returns them.
                String d1 = executeEntries1.get(0).getSubmissionDate();
                String d2 = executeEntries2.get(0).getSubmissionDate();
                if (d1 == null && d2 == null) {
                    return 0;
                }
                else if (d1 == null && d2 != null ) {
                    return -1;
                }
                else if ( d1 != null && d2 == null) {
                    return 1;
                }
                else {
                    // Dates are strings of epoch milliseconds; a non-numeric value throws
                    // NumberFormatException from the sort. For d1 "2000" and d2 "1000", compareTo
                    // gives 1, negated to -1, so the newer entry comes first.
                    Date date1 = new Date(Long.parseLong(d1));
                    Date date2 = new Date(Long.parseLong(d2));
                    return (date1.compareTo(date2) * -1);
                }
            }
        }
    };
}
