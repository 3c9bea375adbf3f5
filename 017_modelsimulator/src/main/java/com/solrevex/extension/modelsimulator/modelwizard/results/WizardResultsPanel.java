/*
 * Shows the results of a model-building run as a navigation tree on the left and a card area on
 * the right, where each finished result is added as a card under a string key. startAutoModelRun
 * and loadAutoModelResults reset all state, choose a local or remote execution object and call
 * addNodesAndProcesses, which builds the tree and registers one analytics process per result
 * group. Result handlers later call addResultComponent, addExportableResult or handleProcessError,
 * which fill finishedProcesses and exportableDataSets and show the new card if its tree leaf is
 * selected. Top-level entries use their own name as key, while entries under a model group use
 * "group.entry". The open, export and deploy actions all resolve the selected tree leaf to one of
 * these keys.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.Process;
import com.solrevex.RepositoryProcessLocation;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.export.ExportDialog;
import com.solrevex.extension.modelsimulator.modelwizard.DeploymentComponents;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel.TaskType;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.ResultHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.IOContainer;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.tools.LogService;
import com.solrevex.tools.XMLException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A Swing panel with two card levels. The outer localRemotePanel switches between the results view
 * and the remote submission views. The inner resultsPanel holds one card per result key plus the
 * CALCULATING placeholder.
 */
public class WizardResultsPanel extends JPanel {

    private static final long serialVersionUID = 3360690396980594674L;

    /**
     * Card name of the placeholder that shows calculationLabel. showResult falls back to it for
     * any key that has no finished process yet.
     */
    private static final String CALCULATING = "calculating";

    /**
     * Card names of the outer layout. The results view is used for both local runs and loaded
     * results, and the three remote views only show submission progress or its outcome.
     */
    private static final String VIEW_LOCAL_OR_LOADED = "view_local_or_loaded";
    private static final String VIEW_REMOTE_SUBMITTING = "view_remote_submitting";
    private static final String VIEW_REMOTE_SUBMITTED = "view_remote_submitted";
    private static final String VIEW_REMOTE_SUBMITTED_ERROR = "view_remote_submitted_error";

    /**
     * Key of the empty entries inserted after each top-level group. Every selection-driven method
     * treats such a leaf as carrying no result.
     */
    public static final String SPACER_KEY = "SPACER_KEY";

    private static final Icon GENERAL_GROUP_ICON = SwingTools.createIcon("16/information.png");
    private static final Icon DATA_ICON = null;
    private static final Icon STATISTICS_ICON = null;
    private static final Icon CORRELATION_ICON = null;
    private static final Icon WEIGHT_ICON = null;
    private static final Icon TEXTS_ICON = null;
    private static final Icon COMPARISON_GROUP_ICON = SwingTools.createIcon("16/podium.png");
    private static final Icon OVERVIEW_ICON = null;
    private static final Icon ROC_ICON = null;

    private static final Icon MODEL_GROUP_ICON = SwingTools.createIcon("16/lightbulb_on.png");
    private static final Icon MODEL_ICON = null;
    private static final Icon MODEL_WEIGHTS_ICON = null;
    private static final Icon SIMULATOR_ICON = null;
    private static final Icon PERFORMANCE_ICON = null;
    private static final Icon LIFT_CHART_ICON = null;
    private static final Icon OPTIMAL_PARAMETERS_ICON = null;
    private static final Icon FEATURE_SETS_ICON = null;
    private static final Icon PREDICTIONS_ICON = null;
    private static final Icon PREDICTIONS_CHART_ICON = null;
    private static final Icon PRODUCTION_MODEL_ICON = null;

    private static final Icon CLUSTERING_GROUP_ICON = SwingTools.createIcon("16/chart_bubble.png");
    private static final Icon CLUSTER_SUMMARY_ICON = null;
    private static final Icon CLUSTER_HEAT_MAP_ICON = null;
    private static final Icon CLUSTER_TREE_ICON = null;
    private static final Icon CLUSTER_CENTROID_CHART_ICON = null;
    private static final Icon CLUSTER_CENTROID_TABLE_ICON = null;
    private static final Icon CLUSTER_SCATTER_ICON = null;
    private static final Icon CLUSTER_DATA_ICON = null;

    private static final Icon OUTLIER_GROUP_ICON = SwingTools.createIcon("16/chart_candlestick.png");
    private static final Icon OUTLIER_DATA_ICON = null;

    /**
     * Label of the hidden root node and text of the header above the tree.
     */
    private static final String ROOT_RESULTS = "Results";

    /**
     * These names serve as tree labels, card keys and process keys at once. General entries such
     * as DATA are used unchanged as card keys. Entries below a model group are prefixed with the
     * group name, so PERFORMANCE under a model type "X" becomes the key "X.Performance".
     */
    private static final String GROUP_GENERAL = "General";
    public static final String DATA = "Data";
    public static final String STATISTICS = "Statistics";
    public static final String CORRELATIONS = "Correlations";
    public static final String WEIGHTS = "Weights by Correlation";
    public static final String TEXTS = "Texts";

    private static final String GROUP_COMPARISON = "Comparison";
    public static final String OVERVIEW = "Overview";
    public static final String ROC_COMPARISON = "ROC Comparison";

    public static final String MODEL = "Model";
    public static final String MODEL_WEIGHTS = "Weights";
    public static final String SIMULATOR = "Simulator";
    public static final String PERFORMANCE = "Performance";
    public static final String LIFT_CHART = "Lift Chart";
    public static final String OPTIMAL_PARAMETERS = "Optimal Parameters";
    public static final String FEATURE_SETS = "Feature Sets";
    public static final String PREDICTIONS = "Predictions";
    public static final String PREDICTIONS_CHART = "Predictions Chart";
    public static final String PRODUCTION_MODEL = "Production Model";

    /**
     * Every per-model entry that a classification or regression group can contain.
     * handleProcessError adds an error card for each of them, so a failed model shows an error
     * whichever child is selected.
     */
    private String[] ALL_MODEL_KEYS = new String[] { MODEL, MODEL_WEIGHTS, SIMULATOR, PERFORMANCE, LIFT_CHART, OPTIMAL_PARAMETERS, FEATURE_SETS, PREDICTIONS, PREDICTIONS_CHART, PRODUCTION_MODEL };

    public static final String CLUSTER_SUMMARY = "Summary";
    public static final String CLUSTER_HEAT_MAP = "Heat Map";
    public static final String CLUSTER_TREE = "Cluster Tree";
    public static final String CLUSTER_CENTROID_CHART = "Centroid Chart";
    public static final String CLUSTER_CENTROID_TABLE = "Centroid Table";
    public static final String CLUSTER_SCATTER = "Scatter Plot";
    public static final String CLUSTER_DATA = "Clustered Data";

    /**
     * Ends with FEATURE_SETS because addFeatureSetsNode can also add that child below a clustering
     * group.
     */
    private String[] ALL_CLUSTER_KEYS = new String[] { CLUSTER_SUMMARY, CLUSTER_HEAT_MAP, CLUSTER_TREE, CLUSTER_CENTROID_CHART, CLUSTER_CENTROID_TABLE, CLUSTER_SCATTER, CLUSTER_DATA, FEATURE_SETS };

    public static final String OUTLIER_DATA = "Outlier Data";

    private String[] ALL_OUTLIER_KEYS = new String[] { OUTLIER_DATA };

    private JPanel localRemotePanel;
    private CardLayout localRemoteLayout;
    private JTree menuTree;
    private JLabel calculationLabel;

    private CardLayout resultsLayout;
    private JPanel resultsPanel;

    /**
     * Map each model type to its MODEL leaf and to its PERFORMANCE leaf, so that selectModel and
     * selectModelPerformance can jump to them. Both maps are cleared and refilled by every run or
     * load.
     */
    private Map<ModelType, TreeNode> modelTypeNodes = new HashMap<>();
    private Map<ModelType, TreeNode> modelPerformanceNodes = new HashMap<>();

    /**
     * Invisible root. Top-level groups and spacers are its children, and everything else sits one
     * level deeper.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ResultTreeEntry(ROOT_RESULTS, null));
    private DefaultTreeModel treeModel;

    /**
     * Result key to the process that produced it. A key is present once a result card or an error
     * card has been registered, and isProcessFinished relies on exactly that presence.
     */
    private Map<String, AnalyticsProcess> finishedProcesses = new HashMap<>();
    /**
     * Result key to the example set that can be exported for that entry, filled by
     * addExportableResult and read by exportData.
     */
    private Map<String, ExampleSet> exportableDataSets = new HashMap<>();

    private ModelComparisonPanel modelComparisonPanel;
    private ROCComparisonPanel rocComparisonPanel;

    private ModelWizardPanel modelWizardPanel;

    private ModelWizardProcessModel processModel;
    private MultiStepProgressBar progressBar;
    /**
     * Step of the outer wizard progress bar that a run jumps to when it finishes, is stopped, or
     * ends its remote submission.
     */
    private int progressBarTargetIndex;
    /**
     * Number of processes registered for a local run. nextStepInProgress compares the sub-step
     * counter against it.
     */
    private int numberOfSubprocessSteps;
    /**
     * Handle returned by the usage timer at a local start. finishProgress sets it to null after
     * stopping it, so the timer is stopped there only once.
     */
    private Object usageStatsTimerID;
    private long startTime;

    /**
     * Selection flags that checkIfSelected sets for the current leaf. The wizard reads them
     * through the is... getters when it recomputes its buttons in checkButtons.
     */
    private boolean deployableModelSelected = false;
    private boolean openableProcessSelected = false;
    private boolean exportableDataSelected = false;

    private ProcessExecution processExecution;
    /**
     * Repository folder of loaded results. It is set by loadResults and reset by
     * startAutoModelRun, and while it is set getSelectedDeploymentComponents reads process and
     * results from the repository instead of from the execution.
     */
    private RepositoryLocation storageFolder;

    private WebButton saveResultsButton;
    private JPanel selectResultsFolderButtonPanel;

    /**
     * True after loadAutoModelResults and false after startAutoModelRun. isRemoteExecution reports
     * false while it is true.
     */
    private boolean resultsLoaded = false;

    /**
     * Builds the complete component tree at once. The progress bar is shared with the wizard and
     * only advanced from here.
     */
    public WizardResultsPanel(ModelWizardPanel modelWizardPanel, MultiStepProgressBar progressBar) {
        this.modelWizardPanel = modelWizardPanel;
        this.progressBar = progressBar;
        initGUI();
    }

    @SuppressWarnings("rawtypes")
    private void initGUI() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        menuTree = new JTree();
        menuTree.setBackground(Color.WHITE);
        menuTree.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
        calculationLabel = new JLabel("No results yet...");

        resultsLayout = new CardLayout();
        resultsPanel = new JPanel(resultsLayout);
        resultsPanel.setBackground(Color.WHITE);
        resultsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        modelComparisonPanel = new ModelComparisonPanel(this);
        rocComparisonPanel = new ROCComparisonPanel();

        // The root is hidden, so the group nodes appear as top-level rows, and root handles give
        // those rows their expand toggles.
        menuTree.setRootVisible(false);
        menuTree.setShowsRootHandles(true);
        treeModel = new DefaultTreeModel(root);
        menuTree.setModel(treeModel);
        menuTree.setCellRenderer(new ResultTreeRenderer());
        // Single selection lets every action use getLastSelectedPathComponent as "the" selected
        // entry.
        menuTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The listener gets both this panel and the wizard, so selecting a leaf can update the
        // shown card and the buttons.
        menuTree.addTreeSelectionListener(new ResultTreeSelectionListener(menuTree, this, modelWizardPanel));

        JPanel menuPanel = new JPanel(new GridBagLayout());
        menuPanel.setBackground(Color.WHITE);
        menuPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        GridBagConstraints menuC = new GridBagConstraints();
        menuC.fill = GridBagConstraints.BOTH;
        menuC.weightx = 1.0d;
        menuC.weighty = 0.0d;
        menuC.anchor = GridBagConstraints.CENTER;
        menuC.insets = new Insets(0, 0, 0, 0);

        JLabel headerLabel = new JLabel();
        // HTML label markup sets the header colour and size without a custom font.
        headerLabel.setText("<html><h1 color=\"" + ChartTools.NEUTRAL2_COLOR_HEX + "\" style=\"font-size:18px\">" + ROOT_RESULTS + "</h1></html>");
        headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        menuC.weighty = 0.0d;
        menuC.gridwidth = GridBagConstraints.REMAINDER;
        menuPanel.add(headerLabel, menuC);

        // The tree pane takes all vertical weight, and the glue below it has weight 0, so the save
        // button stays directly under the tree.
        ExtendedJScrollPane treePane = new ExtendedJScrollPane(menuTree);
        treePane.setBorder(null);
        menuC.weighty = 1.0d;
        menuC.gridwidth = GridBagConstraints.REMAINDER;
        menuPanel.add(treePane, menuC);
        menuC.weighty = 0.0d;
        menuC.gridwidth = GridBagConstraints.REMAINDER;
        menuPanel.add(Box.createVerticalGlue(), menuC);

        // Save handler for local results. It asks for a repository folder, rejects missing or
        // remote executions, resolves or creates the folder, refuses read-only and repository-root
        // folders, asks before writing into a non-empty folder, and then stores in the background.
        Action saveResultsAction = new AbstractAction() {

            private static final long serialVersionUID = -247025785442785722L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser returns an absolute location string, or null when the dialog is
                // cancelled.
                String folderLocation = RepositoryLocationChooser.selectLocation(null, WizardResultsPanel.this);
                // repository entry selected (will be null if cancel button was pressed)
                if (folderLocation != null) {
                    try {
                        // Builds a location that must denote a folder. A malformed string ends in
                        // the MalformedRepositoryLocationException handler at the end of this
                        // method.
                        RepositoryLocation location = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromAbsoluteLocation(folderLocation);

                        if (processExecution == null) { // should not actually not happen, as disabled in local case if not existing
                            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                    "It seems that that the current results do not match the current execution settings, not possible to store results.", "Storing not possible",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        // Remote runs keep their results on the server, so only a local execution
                        // offers something to store.
                        if (!(processExecution instanceof ProcessExecutionLocal)) {
                            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                    "The results have been created by a remote execution and are already stored in the specified remote repository.", "Storing not possible",
                                    JOptionPane.WARNING_MESSAGE);
                            return;
                        } else {
                            final ProcessExecutionLocal pel = ((ProcessExecutionLocal) processExecution);

                            // folder selected
                            Folder folder = null;
                            // If locating throws, the user sees the message, but execution still
                            // continues into the creation attempt below because folder is still
                            // null.
                            try {
                                folder = location.locateFolder();
                            } catch (RepositoryException e1) {
                                LogService.getRoot().log(Level.WARNING, "No entry selected for storing", e1);
                                JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                        "You need to select a folder in which the results will be saved.", "Storing not possible", JOptionPane.ERROR_MESSAGE);
                            }

                            // check if the folder is null --> can happen if no folder but a name entered
                            if (folder == null) {
                                // create folders recursively
                                try {
                                    // Covers a typed path that does not exist yet by creating all
                                    // missing folders. A failure is only logged and leaves folder
                                    // null, which the next check rejects.
                                    folder = location.createFoldersRecursively();
                                } catch (RepositoryException e1) {
                                    LogService.getRoot().log(Level.WARNING, "Cannot create folder recursively", e1);
                                }
                            }

                            if (folder == null) {
                                JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                        "Please select a folder in the previous dialog in which the results should be saved.  Do not specify a name.", "Storing not possible",
                                        JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            if (folder.isReadOnly()) {
                                JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                        "You do not have the access rights to write into this folder.", "Storing not possible", JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            // make sure that not the repository root is selected
                            boolean isRepositoryRoot = false;
                            try {
                                isRepositoryRoot = folder.getLocation().equals(folder.getLocation().getRepository().getLocation());
                            } catch (RepositoryException e1) {
                                LogService.getRoot().log(Level.WARNING, "Not possible to determine if the folder is the repository root", e1);
                            }

                            if (!isRepositoryRoot) {
                                // -1 marks "could not count". Because only values above 0 trigger
                                // the question, a failed count stores without asking. For example,
                                // 2 subfolders plus 3 data entries give 5, and the user must
                                // confirm.
                                int numberOfEntries = -1;
                                try {
                                    numberOfEntries = folder.getSubfolders().size() + folder.getDataEntries().size();
                                } catch (RepositoryException e1) {
                                    LogService.getRoot().log(Level.WARNING, "Not possible to determine if the folder contains any entries", e1);
                                }
                                if (numberOfEntries > 0) { // not empty
                                    int confirmationResult = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                            "The folder does not seem to be empty.  Storing the results may override entries.  Proceed?.", "Storing not possible",
                                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                    if (confirmationResult == JOptionPane.YES_OPTION) {
                                        storeResultsInBackground(location, pel);
                                        return;
                                    } else {
                                        // do nothing
                                        return;
                                    }

                                } else { // empty folder
                                    storeResultsInBackground(location, pel);
                                    return;
                                }
                            } else { // root selected
                                JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                        "The selected entry is the root folder of a repository.  Storing is not allowed in the root folder.", "Storing not possible",
                                        JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    } catch (MalformedRepositoryLocationException e1) {
                        LogService.getRoot().log(Level.WARNING, "Error during saving local Auto Model results: " + e1.getMessage(), e1);
                        JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                "The selected entry is not a folder in which Auto Model results can be saved.", "Storing not possible", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                }
            }

            // Switches the wizard to a working view and stores on a background worker. Any
            // Throwable from the store is kept in anyProblem and reported in done() on the event
            // thread.
            private void storeResultsInBackground(RepositoryLocation location, final ProcessExecutionLocal pel) {
                modelWizardPanel.showGeneralWorkingView("Storing Results...");
                MultiSwingWorker<Void, Void> storeResultsWorker = new MultiSwingWorker<Void, Void>() {

                    private Throwable anyProblem = null;

                    @Override
                    protected Void doInBackground() throws Exception {
                        try {
                            // Reads processModel when the worker runs, so the model stored is the
                            // one current at that moment.
                            pel.getResultsStorer().store(processModel, location);
                        } catch (Throwable ex) {
                            anyProblem = ex;
                        }
                        return null;
                    }

                    @Override
                    public void done() {
                        // The results view is restored first, on success and on failure alike, and
                        // only then is any error dialog shown.
                        modelWizardPanel.showResultsViewAfterStoring();
                        if (anyProblem != null) {
                            LogService.getRoot().log(Level.WARNING, "Error during saving local Auto Model results: " + anyProblem.getMessage(), anyProblem);
                            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                    "Problem during storing of results: " + anyProblem.getMessage(), "Storing not possible", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                };
                storeResultsWorker.execute();
            }

        };
        saveResultsAction.putValue(Action.NAME, "Save Results");
        saveResultsAction.putValue(Action.SHORT_DESCRIPTION, "Select a folder in which the the results of this Auto Model run should be stored.");
        saveResultsButton = new WebButton(saveResultsAction);
        saveResultsButton.setShowBorder(true);

        // The button row is shown only for local runs. startAutoModelRun and loadAutoModelResults
        // toggle its visibility and the button's enabled state.
        selectResultsFolderButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selectResultsFolderButtonPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
        selectResultsFolderButtonPanel.setBackground(Color.WHITE);
        selectResultsFolderButtonPanel.add(saveResultsButton);

        menuC.weightx = 1.0d;
        menuC.weighty = 0.0d;
        menuC.gridwidth = GridBagConstraints.REMAINDER;
        menuPanel.add(selectResultsFolderButtonPanel, menuC);

        JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, menuPanel, resultsPanel);
        mainPanel.setBorder(null);
        mainPanel.setBackground(Color.WHITE);
        // Gives 5% of any extra width to the menu side and the rest to the result cards.
        mainPanel.setResizeWeight(0.05d);

        // The outer layout holds the results split pane plus the submitting, submitted and error
        // views of a remote run.
        localRemoteLayout = new CardLayout();
        localRemotePanel = new JPanel(localRemoteLayout);
        localRemotePanel.setBackground(Color.WHITE);
        add(localRemotePanel, BorderLayout.CENTER);
        localRemotePanel.add(mainPanel, VIEW_LOCAL_OR_LOADED);

        GeneralLoadingPanel submissionWaitingPanel = new GeneralLoadingPanel(Color.WHITE);
        submissionWaitingPanel.setTitle("Submitting Auto Model jobs to AI Hub, please wait...");
        localRemotePanel.add(submissionWaitingPanel, VIEW_REMOTE_SUBMITTING);

        JPanel submittedPanel = new JPanel();
        submittedPanel.setBackground(Color.WHITE);
        submittedPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1.0d;
        c.gridwidth = GridBagConstraints.REMAINDER;

        c.weighty = 1.0d;
        submittedPanel.add(Box.createVerticalGlue(), c);

        c.weighty = 0.0d;
        JLabel errorTitleLabel = new JLabel();
        errorTitleLabel.setFont(errorTitleLabel.getFont().deriveFont(Font.BOLD, 36f));
        errorTitleLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        titlePanel.setBackground(Color.WHITE);
        titlePanel.add(errorTitleLabel);
        submittedPanel.add(titlePanel, c);

        // All three size queries return the same 512x80, so the centred FlowLayout keeps a fixed
        // text block and long text wraps inside 512 pixels.
        JTextPane errorDescriptionLabel = new JTextPane() {

            private static final long serialVersionUID = 421851696834435352L;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(512, 80);
            }

            @Override
            public Dimension getMaximumSize() {
                return new Dimension(512, 80);
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(512, 80);
            }
        };
        errorDescriptionLabel.setEditable(false);
        errorDescriptionLabel.setBackground(Color.WHITE);
        errorDescriptionLabel.setFont(errorDescriptionLabel.getFont().deriveFont(14f));
        errorDescriptionLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        errorDescriptionLabel.setBorder(null);
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(errorDescriptionLabel);
        submittedPanel.add(descriptionPanel, c);

        c.weighty = 1.0d;
        submittedPanel.add(Box.createVerticalGlue(), c);

        errorTitleLabel.setText("All Jobs Submitted!");
        errorDescriptionLabel.setText("All Auto Model jobs have been submitted to your AI Hub and will now be calculated.  "
                                      + "You can check the status in the AI Hub interface and load the results in the first step of Auto Model (press 'Restart' above).");
        // Centring applies paragraph attributes to the range 0..length of the current text, so it
        // must run after setText. Text set later would not be covered.
        StyledDocument doc = errorDescriptionLabel.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        localRemotePanel.add(submittedPanel, VIEW_REMOTE_SUBMITTED);

        // Same layout as the submitted view, rebuilt with new components because a Swing component
        // can only have one parent.
        JPanel submittedErrorPanel = new JPanel();
        submittedErrorPanel.setBackground(Color.WHITE);
        submittedErrorPanel.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1.0d;
        c.gridwidth = GridBagConstraints.REMAINDER;

        c.weighty = 1.0d;
        submittedErrorPanel.add(Box.createVerticalGlue(), c);

        c.weighty = 0.0d;
        errorTitleLabel = new JLabel();
        errorTitleLabel.setFont(errorTitleLabel.getFont().deriveFont(Font.BOLD, 36f));
        errorTitleLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        titlePanel.setBackground(Color.WHITE);
        titlePanel.add(errorTitleLabel);
        submittedErrorPanel.add(titlePanel, c);

        errorDescriptionLabel = new JTextPane() {

            private static final long serialVersionUID = 421851696834435352L;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(512, 80);
            }

            @Override
            public Dimension getMaximumSize() {
                return new Dimension(512, 80);
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(512, 80);
            }
        };
        errorDescriptionLabel.setEditable(false);
        errorDescriptionLabel.setBackground(Color.WHITE);
        errorDescriptionLabel.setFont(errorDescriptionLabel.getFont().deriveFont(14f));
        errorDescriptionLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        errorDescriptionLabel.setBorder(null);
        descriptionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(errorDescriptionLabel);
        submittedErrorPanel.add(descriptionPanel, c);

        c.weighty = 1.0d;
        submittedErrorPanel.add(Box.createVerticalGlue(), c);

        errorTitleLabel.setText("Could not submit Jobs!");
        errorDescriptionLabel.setText("Auto Model jobs could not be submitted to your AI Hub! Check your log for more information. "
                                      + "To try again, press 'Restart' above.");
        doc = errorDescriptionLabel.getStyledDocument();
        center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        localRemotePanel.add(submittedErrorPanel, VIEW_REMOTE_SUBMITTED_ERROR);

        // Starts on the results view, and prepareResultsPanel then puts the CALCULATING card in
        // front inside it.
        localRemoteLayout.show(localRemotePanel, VIEW_LOCAL_OR_LOADED);

        prepareResultsPanel();
    }

    /**
     * Stops the current execution and records the stop in the usage statistics. It then moves the
     * progress bar to the target step and enables saving, so partial results of a stopped run can
     * still be stored.
     */
    public void stopProcesses() {
        if (processExecution != null) {
            processExecution.stop();
        }
        UsageStatistics.stopAutoModelTimer(usageStatsTimerID);
        if (processModel != null) {
            // Runtime is measured from startTime, which is set only by a local start.
            long totalRuntime = System.currentTimeMillis() - startTime;
            processModel.logAllUsageStats(UsageStatistics.AM_RUN_STOPPED_PARAMETER, "total_runtime_ms=" + Long.toString(totalRuntime));
        }
        modelComparisonPanel.executionStopped();
        calculationLabel.setText("Stopped!");
        progressBar.setCurrentStep(progressBarTargetIndex);
        saveResultsButton.setEnabled(true);
    }

    /**
     * Only a local execution can report itself as running. Remote runs and the absence of an
     * execution both count as not running.
     */
    public boolean isCurrentlyRunning() {
        if (processExecution instanceof ProcessExecutionLocal) {
            return processExecution.isRunning();
        } else {
            return false;
        }
    }

    public boolean isResultsLoaded() {
        return resultsLoaded;
    }

    /**
     * Loaded results count as not remote, even when they were created by a remote execution.
     */
    public boolean isRemoteExecution() {
        if (isResultsLoaded()) {
            return false;
        }
        return processExecution instanceof ProcessExecutionRemote;
    }

    /**
     * Removes every card, including earlier result, overview and ROC cards, and keeps only the
     * CALCULATING card. Any card for the new run must be added after this call.
     */
    private void prepareResultsPanel() {
        resultsPanel.removeAll();

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new GridBagLayout());
        progressPanel.setBackground(Color.WHITE);
        GridBagConstraints progressC = new GridBagConstraints();
        progressC.fill = GridBagConstraints.BOTH;
        progressC.weightx = 0.0d;
        progressC.weighty = 0.0d;
        progressC.anchor = GridBagConstraints.CENTER;
        progressC.insets = new Insets(2, 10, 2, 10);
        progressC.weighty = 1.0d;
        progressC.gridwidth = GridBagConstraints.REMAINDER;
        progressPanel.add(Box.createVerticalGlue(), progressC);
        progressC.weighty = 0.0d;
        progressPanel.add(calculationLabel, progressC);
        progressC.weighty = 1.0d;
        progressPanel.add(Box.createVerticalGlue(), progressC);

        resultsPanel.add(progressPanel, CALCULATING);
        resultsLayout.show(resultsPanel, CALCULATING);
    }

    /**
     * Shows the confirmation view for a remote submission and completes the progress bar step.
     * errorDuringSubmissionOfRemoteProcesses below does the same with the error view.
     */
    void finishSubmissionOfRemoteProcesses() {
        localRemoteLayout.show(localRemotePanel, VIEW_REMOTE_SUBMITTED);
        progressBar.setCurrentStep(progressBarTargetIndex);
    }

    void errorDuringSubmissionOfRemoteProcesses() {
        localRemoteLayout.show(localRemotePanel, VIEW_REMOTE_SUBMITTED_ERROR);
        progressBar.setCurrentStep(progressBarTargetIndex);
    }

    /**
     * Order matters here. The old execution is stopped and a new one chosen by location type, the
     * maps, comparison panels, cards and tree are cleared, and addNodesAndProcesses registers the
     * processes on the new execution. Only after that is the execution started.
     */
    public void startAutoModelRun(ModelWizardProcessModel processModel, int progressBarTargetIndex) {
        if (processExecution != null) {
            processExecution.stop();
        }

        resultsLoaded = false;
        storageFolder = null;
        this.processModel = processModel;
        this.progressBarTargetIndex = progressBarTargetIndex;
        switch (this.processModel.getExecutionLocationType()) {
            case LOCAL:
                processExecution = new ProcessExecutionLocal(this);
                break;
            case SERVER:
                processExecution = new ProcessExecutionRemote(this, this.processModel);
                break;
        }
        finishedProcesses.clear();
        exportableDataSets.clear();
        modelComparisonPanel.clear();
        rocComparisonPanel.clear();

        prepareResultsPanel();
        calculationLabel.setText("No results yet...");

        // reload notifies the tree of the emptied root. Clearing the selection makes the
        // checkIfSelected calls during the rebuild return early until addNodesAndProcesses sets
        // the new selection.
        root.removeAllChildren();
        treeModel.reload();
        menuTree.getSelectionModel().clearSelection();
        modelTypeNodes.clear();
        modelPerformanceNodes.clear();

        addNodesAndProcesses();

        // Hidden and disabled by default. Only a local run shows the button, and it becomes
        // enabled once finishProgress or stopProcesses runs.
        selectResultsFolderButtonPanel.setVisible(false);
        saveResultsButton.setEnabled(false);
        switch (this.processModel.getExecutionLocationType()) {
            case LOCAL:
                selectResultsFolderButtonPanel.setVisible(true);
                localRemoteLayout.show(localRemotePanel, VIEW_LOCAL_OR_LOADED);
                // log usage statistics
                usageStatsTimerID = UsageStatistics.startAutoModelTimer();
                startTime = System.currentTimeMillis();
                // The count comes from the processes that addNodesAndProcesses has just
                // registered. For example, data, correlations and three models give 5 sub-steps.
                numberOfSubprocessSteps = processExecution.getNumberOfProcesses();
                progressBar.startSubprocess(numberOfSubprocessSteps, progressBarTargetIndex);
                progressBar.setSubprocessStep(0);
                processExecution.start();
                this.modelWizardPanel.checkButtons();
                break;
            case SERVER:
                // A remote run has no per-process progress here, so the bar is indeterminate until
                // one of the submission callbacks sets the target step.
                localRemoteLayout.show(localRemotePanel, VIEW_REMOTE_SUBMITTING);
                progressBar.startIndeterminateSubprocess(progressBarTargetIndex);
                processExecution.start();
                this.modelWizardPanel.checkButtons();
                break;
        }
    }

    /**
     * Prepares the panel to display stored results. The reset is the same as for a new run, but
     * nothing is started and storageFolder is left unchanged. The execution object is created only
     * so that addNodesAndProcesses can register the processes.
     */
    public synchronized void loadAutoModelResults(ModelWizardProcessModel processModel) {
        if (processExecution != null) {
            processExecution.stop();
        }

        this.processModel = processModel;

        resultsLoaded = true;
        switch (this.processModel.getExecutionLocationType()) {
            case LOCAL:
                processExecution = new ProcessExecutionLocal(this);
                break;
            case SERVER:
                processExecution = new ProcessExecutionRemote(this, this.processModel);
                break;
        }

        localRemoteLayout.show(localRemotePanel, VIEW_LOCAL_OR_LOADED);
        selectResultsFolderButtonPanel.setVisible(false);
        saveResultsButton.setEnabled(false);

        finishedProcesses.clear();
        exportableDataSets.clear();
        modelComparisonPanel.clear();
        rocComparisonPanel.clear();

        prepareResultsPanel();
        calculationLabel.setText("No results yet...");

        root.removeAllChildren();
        treeModel.reload();
        menuTree.getSelectionModel().clearSelection();
        modelTypeNodes.clear();
        modelPerformanceNodes.clear();

        addNodesAndProcesses();
        this.modelWizardPanel.checkButtons();
    }

    /**
     * Setters are package-private so that only code in this package changes the flags. The public
     * getters are what the wizard reads.
     */
    void setDeployableModelSelected(boolean deployableModelSelected) {
        this.deployableModelSelected = deployableModelSelected;
    }

    public boolean isDeployableModelSelected() {
        return deployableModelSelected;
    }

    void setOpenableProcessSelected(boolean processSelected) {
        openableProcessSelected = processSelected;
    }

    public boolean isOpenableProcessSelected() {
        return openableProcessSelected;
    }

    void setExportableResultSelected(boolean exportableDataSelected) {
        this.exportableDataSelected = exportableDataSelected;
    }

    public boolean isExportableResultSelected() {
        return exportableDataSelected;
    }

    /**
     * Registers the process before the card is added and checkIfSelected runs, so that showResult
     * finds the key finished and brings the new card to the front when its leaf is selected.
     */
    synchronized void addResultComponent(JComponent resultComponent, String title, String resultID, AnalyticsProcess process) {
        finishedProcesses.put(resultID, process);
        ResultHeaderPanel resultHeaderPanel = new ResultHeaderPanel(title, resultComponent);
        resultsPanel.add(resultHeaderPanel, resultID);
        checkIfSelected(resultID);
    }

    /**
     * Stores the data set under the same key scheme as the cards. checkIfSelected runs again so
     * the export flag of the current leaf is recomputed.
     */
    synchronized void addExportableResult(String resultID, ExampleSet exampleSet) {
        exportableDataSets.put(resultID, exampleSet);
        checkIfSelected(resultID);
    }

    ModelComparisonPanel getModelComparisonPanel() {
        return modelComparisonPanel;
    }

    ROCComparisonPanel getROCComparisonPanel() {
        return rocComparisonPanel;
    }

    /**
     * For a general process, one error card is placed under the process key. For a model process,
     * a card is placed under every per-model key of its task. For example, failing model "X" gets
     * "X.Model", "X.Weights" and so on up to "X.Production Model". Keys for entries absent from
     * the tree are registered too. The exception's class name is logged as a usage action.
     */
    synchronized void handleProcessError(AnalyticsProcess owner, Throwable e) {
        switch (owner.getProcessType()) {
            case DATA:
            case CORRELATIONS:
            case WEIGHTS_NUMERICAL:
            case WEIGHTS_NOMINAL:
            case TEXTS:
                ProcessErrorPanel errorPanel = new ProcessErrorPanel(owner, e);
                addErrorComponent(owner, errorPanel, owner.getKey(), owner.getKey());
                break;
            case CLASSIFICATION:
            case REGRESSION:
                for (String name : ALL_MODEL_KEYS) {
                    addErrorPanelForKey(owner, e, name);
                }
                break;
            case CLUSTERING:
                for (String name : ALL_CLUSTER_KEYS) {
                    addErrorPanelForKey(owner, e, name);
                }
                break;
            case OUTLIERS:
                for (String name : ALL_OUTLIER_KEYS) {
                    addErrorPanelForKey(owner, e, name);
                }
                break;
        }
        UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULTS_EXCEPTION, e.getClass().getCanonicalName());
    }

    /**
     * Builds key and header from the process key and the entry name, for example "X.Performance"
     * and "X - Performance". Card creation and the comparison panel notice run on the event
     * thread, either directly or through invokeLater.
     */
    private void addErrorPanelForKey(AnalyticsProcess owner, Throwable e, String name) {
        String key = owner.getKey() + "." + name;
        String header = owner.getKey() + " - " + name;
        if (SwingUtilities.isEventDispatchThread()) {
            ProcessErrorPanel modelError = new ProcessErrorPanel(owner, e);
            addErrorComponent(owner, modelError, key, header);
            modelComparisonPanel.addProcessError(owner);
        } else {
            SwingUtilities.invokeLater(() -> {
                ProcessErrorPanel modelError = new ProcessErrorPanel(owner, e);
                addErrorComponent(owner, modelError, key, header);
                modelComparisonPanel.addProcessError(owner);
            });
        }
    }

    /**
     * The map entry is written in the calling thread, while the card is added and checked on the
     * event thread. Callers reach this either directly or from addErrorPanelForKey.
     */
    private synchronized void addErrorComponent(AnalyticsProcess owner, ProcessErrorPanel processErrorPanel, String key, String header) {
        finishedProcesses.put(key, owner);
        if (SwingUtilities.isEventDispatchThread()) {
            ResultHeaderPanel resultHeaderPanel = new ResultHeaderPanel(header, processErrorPanel);
            resultsPanel.add(resultHeaderPanel, key);
            checkIfSelected(key);
        } else {
            SwingUtilities.invokeLater(() -> {
                ResultHeaderPanel resultHeaderPanel = new ResultHeaderPanel(header, processErrorPanel);
                resultsPanel.add(resultHeaderPanel, key);
                checkIfSelected(key);
            });
        }
    }

    /**
     * Called once per completed process. With 5 processes, the fifth call raises the sub-step to
     * 5, which is at least 5, so the run completes. That path passes false, so no runtime
     * statistics are logged there.
     */
    synchronized void nextStepInProgress() {
        int currentStep = progressBar.getSubprocessStep();
        progressBar.setSubprocessStep(currentStep + 1);
        if (progressBar.getSubprocessStep() >= numberOfSubprocessSteps) {
            // finished all processes, go to next portion of progress bar
            finishProgress(false);
        }
    }

    /**
     * Moves to the target step, refreshes the wizard buttons and stops the usage timer if one is
     * active. The total runtime is logged only when logStats is true and a model is present.
     * Saving is then enabled.
     */
    synchronized void finishProgress(boolean logStats) {
        progressBar.setCurrentStep(progressBarTargetIndex);
        modelWizardPanel.checkButtons();
        if (usageStatsTimerID != null) {
            UsageStatistics.stopAutoModelTimer(usageStatsTimerID);
            usageStatsTimerID = null;
        }
        if (logStats && processModel != null) {
            long totalRuntime = System.currentTimeMillis() - startTime;
            processModel.logAllUsageStats(UsageStatistics.AM_RUN_FINISHED_PARAMETER, "total_runtime_ms=" + Long.toString(totalRuntime));
        }
        saveResultsButton.setEnabled(true);
    }

    /**
     * Selects the model's MODEL leaf first, because the wizard's deploy step works from the
     * current tree selection through getSelectedDeploymentComponents.
     */
    synchronized void deployModel(ModelType modelType) {
        selectModel(modelType);
        modelWizardPanel.deployCurrentModel();
    }

    /**
     * Expands and scrolls to the leaf by building its path from the root, and selecting it
     * triggers the tree selection listener. An unknown model type does nothing.
     */
    synchronized void selectModel(ModelType modelType) {
        TreeNode modelTypeNode = modelTypeNodes.get(modelType);
        if (modelTypeNode != null) {
            TreeNode[] allNodes = ((DefaultTreeModel) menuTree.getModel()).getPathToRoot(modelTypeNode);
            TreePath treePath = new TreePath(allNodes);
            menuTree.scrollPathToVisible(treePath);
            menuTree.setSelectionPath(treePath);
        }
    }

    synchronized void selectModelPerformance(ModelType modelType) {
        TreeNode modelPerformanceNode = modelPerformanceNodes.get(modelType);
        if (modelPerformanceNode != null) {
            TreeNode[] allNodes = ((DefaultTreeModel) menuTree.getModel()).getPathToRoot(modelPerformanceNode);
            TreePath treePath = new TreePath(allNodes);
            menuTree.scrollPathToVisible(treePath);
            menuTree.setSelectionPath(treePath);
        }
    }

    /**
     * Runs whenever a card or data set arrives. If the selected leaf matches the key, the card is
     * shown and the flags are set. General leaves match on their own name, and DATA, STATISTICS
     * and WEIGHTS are exportable. OVERVIEW and ROC leaves are not openable, and OVERVIEW is
     * exportable. Any other leaf matches "parent.leaf", for example "X.Predictions", which is
     * shown as exportable, openable and deployable.
     */
    private synchronized void checkIfSelected(String key) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        ResultTreeEntry nodeEntry = (ResultTreeEntry) node.getUserObject();
        String nodeName = nodeEntry.getKey();
        if (node.isLeaf() && !SPACER_KEY.equals(nodeName)) {
            if (nodeName.equals(DATA) || nodeName.equals(STATISTICS) || nodeName.equals(CORRELATIONS) || nodeName.equals(WEIGHTS) || nodeName.equals(TEXTS)) {
                if (nodeName.equals(key)) {
                    showResult(key);
                    setExportableResultSelected(nodeName.equals(DATA) || nodeName.equals(STATISTICS) || nodeName.equals(WEIGHTS));
                    setOpenableProcessSelected(true);
                    modelWizardPanel.checkButtons();
                }
            } else if (nodeName.equals(OVERVIEW) || nodeName.equals(ROC_COMPARISON)) {
                if (nodeName.equals(key)) {
                    showResult(key);
                    setExportableResultSelected(nodeName.equals(OVERVIEW));
                    setOpenableProcessSelected(false);
                    modelWizardPanel.checkButtons();
                }
            } else {
                // Any remaining leaf is assumed to sit inside a group node whose key is the model
                // type.
                ResultTreeEntry parentEntry = ((ResultTreeEntry) ((DefaultMutableTreeNode) node.getParent()).getUserObject());
                String parentName = parentEntry.getKey();
                if ((parentName + "." + nodeName).equals(key)) {
                    showResult(key);
                    setExportableResultSelected(nodeName.equals(PREDICTIONS) || nodeName.equals(CLUSTER_DATA) || nodeName.equals(OUTLIER_DATA) || nodeName.equals(MODEL_WEIGHTS));
                    setOpenableProcessSelected(true);
                    setDeployableModelSelected(true);
                    modelWizardPanel.checkButtons();
                }
            }
        }
    }

    /**
     * The overview and ROC cards are added directly by addNodesAndProcesses and have no process,
     * so they are always shown. Other keys show their card only once registered, otherwise the
     * CALCULATING card. The card switch runs on the event thread, either directly or through
     * invokeLater.
     */
    synchronized void showResult(String key) {
        UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULTS_RESULT_SELECTED, key);
        if (OVERVIEW.equals(key) || ROC_COMPARISON.equals(key) || isProcessFinished(key)) {
            if (SwingUtilities.isEventDispatchThread()) {
                resultsLayout.show(resultsPanel, key);
            } else {
                SwingUtilities.invokeLater(() -> {
                    resultsLayout.show(resultsPanel, key);
                });
            }
        } else {
            if (SwingUtilities.isEventDispatchThread()) {
                resultsLayout.show(resultsPanel, CALCULATING);
            } else {
                SwingUtilities.invokeLater(() -> {
                    resultsLayout.show(resultsPanel, CALCULATING);
                });
            }
        }
    }

    /**
     * Registers processes and builds the tree. The comparison group comes first (only with more
     * than one model), then one group per model type, then the General group last, and each
     * top-level group is followed by a spacer. The data process is always registered, and text,
     * weights and correlations processes depend on the model's options. Finally a start leaf is
     * selected.
     */
    private void addNodesAndProcesses() {
        DefaultMutableTreeNode generalNode = new DefaultMutableTreeNode(new ResultTreeEntry(GROUP_GENERAL, GENERAL_GROUP_ICON));
        AnalyticsProcess dataProcess = new AnalyticsProcess(DATA, processModel, AnalyticsProcess.ProcessType.DATA, ModelType.DATA);
        processExecution.addProcess(dataProcess);

        if (processModel.isExtractTextInformation()) {
            AnalyticsProcess textProcess = new AnalyticsProcess(TEXTS, processModel, AnalyticsProcess.ProcessType.TEXTS, ModelType.TEXT_HANDLING);
            processExecution.addProcess(textProcess);
        }

        // The weights node is created in the prediction branch but attached later below General,
        // so that it follows Statistics and Texts.
        DefaultMutableTreeNode weightsNode = null;

        if (processModel != null) {
            ExampleSet exampleSet = processModel.getExampleSet();
            String labelName = processModel.getLabelName();
            Attribute label = exampleSet.getAttributes().get(labelName);
            TaskType taskType = processModel.getTaskType();
            switch (taskType) {
                case PREDICT:
                    // Without a label attribute, a prediction task gets no model groups at all,
                    // only the General group.
                    if (label != null) { // only supervised
                        DefaultMutableTreeNode comparisonNode = new DefaultMutableTreeNode(new ResultTreeEntry(GROUP_COMPARISON, COMPARISON_GROUP_ICON));

                        // With 3 model types the Overview group and card are added. With a single
                        // type there is no comparison group, and the start selection falls back to
                        // that model's MODEL leaf.
                        if (processModel.getModelTypes().size() > 1) {
                            addNodeToDefaultTreeModel(treeModel, root, comparisonNode);
                            addNodeToDefaultTreeModel(treeModel, root, new DefaultMutableTreeNode(new ResultTreeEntry(SPACER_KEY, null)));
                            DefaultMutableTreeNode comparisonOverviewNode = new DefaultMutableTreeNode(new ResultTreeEntry(OVERVIEW, OVERVIEW_ICON));
                            addNodeToDefaultTreeModel(treeModel, comparisonNode, comparisonOverviewNode);

                            ResultHeaderPanel modelComparisonHeaderPanel = new ResultHeaderPanel(OVERVIEW, modelComparisonPanel);
                            resultsPanel.add(modelComparisonHeaderPanel, OVERVIEW);
                            checkIfSelected(OVERVIEW);
                        }

                        // A nominal label means classification. With discretization, a numeric
                        // label is also handled as classification, which adds lift charts and
                        // nominal weights.
                        boolean classification = label.isNominal() || processModel.isDiscretizeLabel();
                        if (classification) {

                            // ROC comparison needs a positive class and more than one model.
                            // comparisonNode is attached to the tree only under that same size
                            // condition.
                            if (processModel.isPositiveClassDefined() && processModel.getModelTypes().size() > 1) {
                                DefaultMutableTreeNode rocNode = new DefaultMutableTreeNode(new ResultTreeEntry(ROC_COMPARISON, ROC_ICON));
                                addNodeToDefaultTreeModel(treeModel, comparisonNode, rocNode);
                                ResultHeaderPanel rocComparisonHeaderPanel = new ResultHeaderPanel(ROC_COMPARISON, rocComparisonPanel);
                                resultsPanel.add(rocComparisonHeaderPanel, ROC_COMPARISON);
                                checkIfSelected(ROC_COMPARISON);
                            }

                            List<ModelType> modelTypes = processModel.getModelTypes();
                            for (ModelType modelType : modelTypes) {
                                modelComparisonPanel.addModelType(modelType);
                                // The process key is the model type's string, which is also the
                                // group node's label. That makes card keys "type.entry" match what
                                // checkIfSelected builds from the tree.
                                AnalyticsProcess modelProcess = new AnalyticsProcess(modelType.toString(), processModel, AnalyticsProcess.ProcessType.CLASSIFICATION, modelType);
                                processExecution.addProcess(modelProcess);
                                DefaultMutableTreeNode singleModelNode = new DefaultMutableTreeNode(new ResultTreeEntry(modelType.toString(), MODEL_GROUP_ICON));
                                addNodeToDefaultTreeModel(treeModel, root, singleModelNode);
                                addNodeToDefaultTreeModel(treeModel, root, new DefaultMutableTreeNode(new ResultTreeEntry(SPACER_KEY, null)));
                                DefaultMutableTreeNode vizNode = new DefaultMutableTreeNode(new ResultTreeEntry(MODEL, MODEL_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, vizNode);
                                modelTypeNodes.put(modelType, vizNode);
                                if (processModel.isExplainPredictions()) {
                                    DefaultMutableTreeNode modelWeightsNode = new DefaultMutableTreeNode(new ResultTreeEntry(MODEL_WEIGHTS, MODEL_WEIGHTS_ICON));
                                    addNodeToDefaultTreeModel(treeModel, singleModelNode, modelWeightsNode);
                                }
                                DefaultMutableTreeNode simulatorNode = new DefaultMutableTreeNode(new ResultTreeEntry(SIMULATOR, SIMULATOR_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, simulatorNode);
                                DefaultMutableTreeNode performanceNode = new DefaultMutableTreeNode(new ResultTreeEntry(PERFORMANCE, PERFORMANCE_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, performanceNode);
                                modelPerformanceNodes.put(modelType, performanceNode);
                                if (processModel.isPositiveClassDefined()) {
                                    DefaultMutableTreeNode liftChartNode = new DefaultMutableTreeNode(new ResultTreeEntry(LIFT_CHART, LIFT_CHART_ICON));
                                    addNodeToDefaultTreeModel(treeModel, singleModelNode, liftChartNode);
                                }
                                addParameterOptimizationNode(processModel, modelType, singleModelNode);
                                addFeatureSetsNode(processModel, singleModelNode);
                                addPredictionsNode(singleModelNode);
                                // The variable is reused for the last child. The MODEL leaf has
                                // already been recorded in modelTypeNodes.
                                vizNode = new DefaultMutableTreeNode(new ResultTreeEntry(PRODUCTION_MODEL, PRODUCTION_MODEL_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, vizNode);
                            }

                        } else { // regression
                            // Same group layout as classification, except there is no Lift Chart
                            // and a Predictions Chart is added.
                            List<ModelType> modelTypes = processModel.getModelTypes();
                            for (ModelType modelType : modelTypes) {
                                modelComparisonPanel.addModelType(modelType);
                                AnalyticsProcess modelProcess = new AnalyticsProcess(modelType.toString(), processModel, AnalyticsProcess.ProcessType.REGRESSION, modelType);
                                processExecution.addProcess(modelProcess);
                                DefaultMutableTreeNode singleModelNode = new DefaultMutableTreeNode(new ResultTreeEntry(modelType.toString(), MODEL_GROUP_ICON));
                                addNodeToDefaultTreeModel(treeModel, root, singleModelNode);
                                addNodeToDefaultTreeModel(treeModel, root, new DefaultMutableTreeNode(new ResultTreeEntry(SPACER_KEY, null)));
                                DefaultMutableTreeNode vizNode = new DefaultMutableTreeNode(new ResultTreeEntry(MODEL, MODEL_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, vizNode);
                                modelTypeNodes.put(modelType, vizNode);
                                if (processModel.isExplainPredictions()) {
                                    DefaultMutableTreeNode modelWeightsNode = new DefaultMutableTreeNode(new ResultTreeEntry(MODEL_WEIGHTS, MODEL_WEIGHTS_ICON));
                                    addNodeToDefaultTreeModel(treeModel, singleModelNode, modelWeightsNode);
                                }
                                DefaultMutableTreeNode simulatorNode = new DefaultMutableTreeNode(new ResultTreeEntry(SIMULATOR, SIMULATOR_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, simulatorNode);
                                DefaultMutableTreeNode performanceNode = new DefaultMutableTreeNode(new ResultTreeEntry(PERFORMANCE, PERFORMANCE_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, performanceNode);
                                modelPerformanceNodes.put(modelType, performanceNode);
                                addParameterOptimizationNode(processModel, modelType, singleModelNode);
                                addFeatureSetsNode(processModel, singleModelNode);
                                addPredictionsNode(singleModelNode);
                                addPredictionsChartNode(singleModelNode);
                                vizNode = new DefaultMutableTreeNode(new ResultTreeEntry(PRODUCTION_MODEL, PRODUCTION_MODEL_ICON));
                                addNodeToDefaultTreeModel(treeModel, singleModelNode, vizNode);
                            }
                        }

                        // The weights process type follows the same classification decision as the
                        // model groups.
                        if (processModel.isCalculateWeights()) {
                            weightsNode = new DefaultMutableTreeNode(new ResultTreeEntry(WEIGHTS, WEIGHT_ICON));
                            ProcessType weightProcessType =
                                    classification ? AnalyticsProcess.ProcessType.WEIGHTS_NOMINAL : AnalyticsProcess.ProcessType.WEIGHTS_NUMERICAL;
                            AnalyticsProcess weightsProcess = new AnalyticsProcess(WEIGHTS, processModel, weightProcessType, ModelType.WEIGHTS);
                            processExecution.addProcess(weightsProcess);
                        }
                    }
                    break;
                // Clustering groups are not registered with the comparison panel. Their error
                // cards use ALL_CLUSTER_KEYS.
                case SEGMENT:
                    List<ModelType> modelTypes = processModel.getModelTypes();
                    for (ModelType modelType : modelTypes) {
                        AnalyticsProcess modelProcess = new AnalyticsProcess(modelType.toString(), processModel, AnalyticsProcess.ProcessType.CLUSTERING, modelType);
                        processExecution.addProcess(modelProcess);
                        DefaultMutableTreeNode singleModelNode = new DefaultMutableTreeNode(new ResultTreeEntry(modelType.toString(), CLUSTERING_GROUP_ICON));
                        addNodeToDefaultTreeModel(treeModel, root, singleModelNode);
                        addNodeToDefaultTreeModel(treeModel, root, new DefaultMutableTreeNode(new ResultTreeEntry(SPACER_KEY, null)));
                        DefaultMutableTreeNode clusterSummaryNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_SUMMARY, CLUSTER_SUMMARY_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterSummaryNode);
                        DefaultMutableTreeNode clusterHeatMapNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_HEAT_MAP, CLUSTER_HEAT_MAP_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterHeatMapNode);
                        DefaultMutableTreeNode clusterTreeNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_TREE, CLUSTER_TREE_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterTreeNode);
                        DefaultMutableTreeNode clusterCentroidChartNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_CENTROID_CHART, CLUSTER_CENTROID_CHART_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterCentroidChartNode);
                        DefaultMutableTreeNode clusterCentroidTableNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_CENTROID_TABLE, CLUSTER_CENTROID_TABLE_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterCentroidTableNode);
                        DefaultMutableTreeNode clusterScatterNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_SCATTER, CLUSTER_SCATTER_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterScatterNode);
                        DefaultMutableTreeNode clusterDataNode = new DefaultMutableTreeNode(new ResultTreeEntry(CLUSTER_DATA, CLUSTER_DATA_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, clusterDataNode);
                        addFeatureSetsNode(processModel, singleModelNode);
                    }
                    break;
                case OUTLIERS:
                    modelTypes = processModel.getModelTypes();
                    for (ModelType modelType : modelTypes) {
                        AnalyticsProcess modelProcess = new AnalyticsProcess(modelType.toString(), processModel, AnalyticsProcess.ProcessType.OUTLIERS, modelType);
                        processExecution.addProcess(modelProcess);
                        DefaultMutableTreeNode singleModelNode = new DefaultMutableTreeNode(new ResultTreeEntry(modelType.toString(), OUTLIER_GROUP_ICON));
                        addNodeToDefaultTreeModel(treeModel, root, singleModelNode);
                        addNodeToDefaultTreeModel(treeModel, root, new DefaultMutableTreeNode(new ResultTreeEntry(SPACER_KEY, null)));
                        DefaultMutableTreeNode outlierDataNode = new DefaultMutableTreeNode(new ResultTreeEntry(OUTLIER_DATA, OUTLIER_DATA_ICON));
                        addNodeToDefaultTreeModel(treeModel, singleModelNode, outlierDataNode);
                    }
                    break;
            }
        }

        // General is added after all model groups, so it is the last top-level group.
        addNodeToDefaultTreeModel(treeModel, root, generalNode);
        addNodeToDefaultTreeModel(treeModel, root, new DefaultMutableTreeNode(new ResultTreeEntry(SPACER_KEY, null)));
        DefaultMutableTreeNode dataNode = new DefaultMutableTreeNode(new ResultTreeEntry(DATA, DATA_ICON));
        addNodeToDefaultTreeModel(treeModel, generalNode, dataNode);

        DefaultMutableTreeNode statisticsNode = new DefaultMutableTreeNode(new ResultTreeEntry(STATISTICS, STATISTICS_ICON));
        addNodeToDefaultTreeModel(treeModel, generalNode, statisticsNode);

        if (processModel.isExtractTextInformation()) {
            DefaultMutableTreeNode textNode = new DefaultMutableTreeNode(new ResultTreeEntry(TEXTS, TEXTS_ICON));
            addNodeToDefaultTreeModel(treeModel, generalNode, textNode);
        }

        if (weightsNode != null) {
            addNodeToDefaultTreeModel(treeModel, generalNode, weightsNode);
        }

        if (processModel != null && processModel.isCalculateCorrelations()) {
            DefaultMutableTreeNode correlationsNode = new DefaultMutableTreeNode(new ResultTreeEntry(CORRELATIONS, CORRELATION_ICON));
            addNodeToDefaultTreeModel(treeModel, generalNode, correlationsNode);
            AnalyticsProcess correlationProcess = new AnalyticsProcess(CORRELATIONS, processModel, AnalyticsProcess.ProcessType.CORRELATIONS, ModelType.CORRELATIONS);
            processExecution.addProcess(correlationProcess);
        }

        // getNextMatch only searches visible rows from row 0 by label prefix, so a group must be
        // expanded before its children can be found. The first model type's group is expanded so
        // that its entries become selectable.
        menuTree.expandPath(menuTree.getNextMatch(GROUP_GENERAL, 0, null));
        menuTree.expandPath(menuTree.getNextMatch(GROUP_COMPARISON, 0, null));
        if (processModel != null) {
            menuTree.expandPath(menuTree.getNextMatch(processModel.getModelTypes().get(0).toString(), 0, null));
        }
        // Start selection: for prediction, Overview, else the first visible MODEL leaf. For
        // segmentation, the first Summary, and otherwise the first Outlier Data. DATA is the
        // fallback. Setting the selection fires the listener registered in initGUI.
        TreePath selectedPath = null;
        if (processModel != null) {
            if (processModel.getTaskType() == TaskType.PREDICT) {
                selectedPath = menuTree.getNextMatch(OVERVIEW, 0, null);
                if (selectedPath == null) {
                    selectedPath = menuTree.getNextMatch(MODEL, 0, null);
                }
            } else if (processModel.getTaskType() == TaskType.SEGMENT) {
                selectedPath = menuTree.getNextMatch(CLUSTER_SUMMARY, 0, null);
            } else {
                selectedPath = menuTree.getNextMatch(OUTLIER_DATA, 0, null);
            }
        }
        if (selectedPath == null) {
            selectedPath = menuTree.getNextMatch(DATA, 0, null);
        }
        menuTree.getSelectionModel().setSelectionPath(selectedPath);
    }

    private void addPredictionsNode(DefaultMutableTreeNode singleModelNode) {
        DefaultMutableTreeNode predictionsNode = new DefaultMutableTreeNode(new ResultTreeEntry(PREDICTIONS, PREDICTIONS_ICON));
        addNodeToDefaultTreeModel(treeModel, singleModelNode, predictionsNode);
    }

    private void addPredictionsChartNode(DefaultMutableTreeNode singleModelNode) {
        DefaultMutableTreeNode predictionsNode = new DefaultMutableTreeNode(new ResultTreeEntry(PREDICTIONS_CHART, PREDICTIONS_CHART_ICON));
        addNodeToDefaultTreeModel(treeModel, singleModelNode, predictionsNode);
    }

    /**
     * The child is added only when feature selection is enabled, for both model and clustering
     * groups.
     */
    private void addFeatureSetsNode(ModelWizardProcessModel processModel, DefaultMutableTreeNode singleModelNode) {
        if (processModel.isFeatureSelection()) {
            DefaultMutableTreeNode featureSetsNode = new DefaultMutableTreeNode(new ResultTreeEntry(FEATURE_SETS, FEATURE_SETS_ICON));
            addNodeToDefaultTreeModel(treeModel, singleModelNode, featureSetsNode);
        }
    }

    /**
     * Adds the node only when the model's parameter map has "auto" set to a value that
     * Boolean.parseBoolean reads as true, for example "true" or "TRUE". A missing map or key adds
     * nothing.
     */
    private void addParameterOptimizationNode(ModelWizardProcessModel processModel, ModelType modelType, DefaultMutableTreeNode singleModelNode) {
        Map<String, String> modelParameters = processModel.getModelParameters().get(modelType);
        if (modelParameters != null) {
            String autoModel = modelParameters.get("auto");
            if (autoModel != null && Boolean.parseBoolean(autoModel)) {
                DefaultMutableTreeNode optimalParametersNode = new DefaultMutableTreeNode(new ResultTreeEntry(OPTIMAL_PARAMETERS, OPTIMAL_PARAMETERS_ICON));
                addNodeToDefaultTreeModel(treeModel, singleModelNode, optimalParametersNode);
            }
        }
    }

    /**
     * Appends the node as the last child, so the insertion order defines the menu order. Inserting
     * directly below the root also reports a structure change of the whole tree.
     */
    private void addNodeToDefaultTreeModel(DefaultTreeModel treeModel, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode node) {
        treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
        if (parentNode == treeModel.getRoot()) {
            treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
        }
    }

    /**
     * True once a result or error card is registered for the key, so a failed process also counts
     * as finished.
     */
    boolean isProcessFinished(String name) {
        return finishedProcesses.containsKey(name);
    }

    /**
     * General, comparison and spacer leaves never count. For a model leaf, the registered
     * "parent.leaf" process is looked up and the comparison panel decides success by its model
     * type, so it is false before the result arrives.
     */
    public boolean isCurrentModelSuccessfullyCreated() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (node == null) {
            return false;
        }
        if (!node.isLeaf()) {
            return false;
        }
        ResultTreeEntry nodeEntry = (ResultTreeEntry) node.getUserObject();
        String nodeName = nodeEntry.getKey();
        switch (nodeName) {
            case SPACER_KEY:
            case OVERVIEW:
            case ROC_COMPARISON:
            case DATA:
            case STATISTICS:
            case CORRELATIONS:
            case WEIGHTS:
            case TEXTS:
                return false;
            default:
                ResultTreeEntry parentEntry = ((ResultTreeEntry) ((DefaultMutableTreeNode) node.getParent()).getUserObject());
                String parentName = parentEntry.getKey();
                AnalyticsProcess analyticsProcess = finishedProcesses.get(parentName + "." + nodeName);
                if (analyticsProcess != null) {
                    return modelComparisonPanel.isModelExistingAndSuccessful(analyticsProcess.getModelType());
                } else {
                    return false;
                }
        }

    }

    private boolean canDataBeExported(String name) {
        return exportableDataSets.containsKey(name);
    }

    /**
     * Loads stored results on a new thread. For each process in order, it rebuilds the process
     * from "<key>/process" below the folder, remembers that location and reads its results. The
     * result handler then runs on the event thread. Listener steps are counted from 1 and reported
     * from the loader thread. A null location does nothing at all, including no listener calls.
     */
    public synchronized void loadResults(AutoModelResults autoModelResults, RepositoryLocation location, final ResultLoadingListener listener) {
        storageFolder = location;
        if (storageFolder != null) {
            final ResultsObjectsLoader resultsLoader = new ResultsObjectsLoader(storageFolder);
            final List<AnalyticsProcess> analyticsProcesses = autoModelResults.getAnalyticsProcesses();
            if (listener != null) {
                listener.startLoading(analyticsProcesses.size());
            }
            final RepositoryLocation finalStorageFolder = storageFolder;
            new Thread(() -> {
                int counter = 1;
                for (AnalyticsProcess analyticsProcess : analyticsProcesses) {
                    if (listener != null) {
                        listener.startStep(counter, analyticsProcess.getKey());
                    }
                    IOContainer results = null;
                    try {
                        RepositoryLocation processLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
                                .buildFromParentLocation(finalStorageFolder, analyticsProcess.getKey() + "/process");
                        ProcessEntry processEntry = (ProcessEntry) processLocation.locateData();
                        String processXML = processEntry.retrieveXML();
                        Process process = new Process(processXML, processEntry.getLocation().getRepository().getEncryptionContext());
                        analyticsProcess.setProcess(process);
                        analyticsProcess.setStoredProcessLocation(processLocation);

                        results = resultsLoader.getResultsFromRepository(analyticsProcess);
                    } catch (MalformedRepositoryLocationException | RepositoryException | XMLException | IOException e) {
                        LogService.getRoot().log(Level.WARNING, "Could not load process results from repository", e);
                    }
                    // Null or empty results skip the handler, so that entry keeps showing the
                    // CALCULATING card.
                    if (results != null && results.size() > 0) {
                        final IOContainer finalResults = results;
                        SwingUtilities.invokeLater(() -> {
                            analyticsProcess.getResultHandler().handleProcessResults(analyticsProcess, finalResults, WizardResultsPanel.this);
                        });
                    }
                    if (listener != null) {
                        listener.finishedStep(counter, analyticsProcess.getKey());
                    }
                    counter++;
                }
                if (listener != null) {
                    listener.finishedLoading();
                }
                // Switching back to the results view is queued after all handler calls, so it runs
                // once the queued results have been handled.
                SwingUtilities.invokeLater(() -> {
                    modelWizardPanel.switchToResultViewAfterLoading();
                });
            }).start();
        }
    }

    /**
     * Opens the process behind the selected leaf in the main design view and returns the key it
     * used. Statistics has no process of its own and opens the data process. For a model leaf it
     * returns the group name, that is, the model type. Spacer and comparison leaves return null.
     */
    public String openSelectedProcess() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (node == null) {
            return null;
        }
        if (!node.isLeaf()) {
            return null;
        }
        ResultTreeEntry nodeEntry = (ResultTreeEntry) node.getUserObject();
        String nodeName = nodeEntry.getKey();
        switch (nodeName) {
            case SPACER_KEY:
            case OVERVIEW:
            case ROC_COMPARISON:
                return null;
            case DATA:
            case STATISTICS:
            case CORRELATIONS:
            case WEIGHTS:
            case TEXTS:
                AnalyticsProcess analyticsProcess = finishedProcesses.get(nodeName);
                if (nodeName.equals(STATISTICS)) {
                    analyticsProcess = finishedProcesses.get(DATA);
                }
                openProcessInDesignView(analyticsProcess);
                return nodeName;
            default:
                ResultTreeEntry parentEntry = ((ResultTreeEntry) ((DefaultMutableTreeNode) node.getParent()).getUserObject());
                String parentName = parentEntry.getKey();
                analyticsProcess = finishedProcesses.get(parentName + "." + nodeName);
                openProcessInDesignView(analyticsProcess);
                return parentName;
        }
    }

    /**
     * Collects process and results for deployment of the selected model leaf. Results come from
     * the loaded folder if storageFolder is set, from memory for a local execution, or from the
     * remote execution's storage folder. Only the loaded case re-reads the process definition from
     * the repository.
     */
    public DeploymentComponents getSelectedDeploymentComponents() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (node == null) {
            return null;
        }
        if (!node.isLeaf()) {
            return null;
        }
        ResultTreeEntry nodeEntry = (ResultTreeEntry) node.getUserObject();
        String nodeName = nodeEntry.getKey();
        switch (nodeName) {
            case SPACER_KEY:
            case OVERVIEW:
            case ROC_COMPARISON:
            case DATA:
            case STATISTICS:
            case CORRELATIONS:
            case WEIGHTS:
            case TEXTS:
                return null;
            default:
                ResultTreeEntry parentEntry = ((ResultTreeEntry) ((DefaultMutableTreeNode) node.getParent()).getUserObject());
                String parentName = parentEntry.getKey();
                AnalyticsProcess analyticsProcess = finishedProcesses.get(parentName + "." + nodeName);

                IOContainer allResults = null;

                if (storageFolder != null) {
                    final ResultsObjectsLoader resultsLoader = new ResultsObjectsLoader(storageFolder);
                    try {
                        RepositoryLocation processLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
                                .buildFromParentLocation(storageFolder, analyticsProcess.getKey() + "/process");
                        ProcessEntry processEntry = (ProcessEntry) processLocation.locateData();
                        String processXML = processEntry.retrieveXML();
                        Process process = new Process(processXML, processEntry.getLocation().getRepository().getEncryptionContext());
                        analyticsProcess.setProcess(process);
                        analyticsProcess.setStoredProcessLocation(processLocation);

                        allResults = resultsLoader.getResultsFromRepository(analyticsProcess);
                    } catch (MalformedRepositoryLocationException | RepositoryException | XMLException | IOException e) {
                        LogService.getRoot().log(Level.WARNING, "Could not load process results from repository", e);
                    }
                } else {
                    if (processExecution instanceof ProcessExecutionLocal) {
                        ProcessExecutionLocal processExecutionLocal = (ProcessExecutionLocal) processExecution;
                        allResults = processExecutionLocal.getResults(analyticsProcess);
                    } else if (processExecution instanceof ProcessExecutionRemote) {
                        ProcessExecutionRemote processExecutionRemote = (ProcessExecutionRemote) processExecution;
                        final ResultsObjectsLoader resultsLoader = new ResultsObjectsLoader(processExecutionRemote.getStorageFolder());
                        try {
                            allResults = resultsLoader.getResultsFromRepository(analyticsProcess);
                        } catch (MalformedRepositoryLocationException | RepositoryException e) {
                            LogService.getRoot().log(Level.WARNING, "Could not load process results from repository", e);
                        }
                    }
                }

                return new DeploymentComponents(processModel, analyticsProcess, allResults);
        }
    }

    /**
     * A stored repository location is preferred over the in-memory process. When neither exists,
     * nothing is opened.
     */
    private void openProcessInDesignView(AnalyticsProcess analyticsProcess) {
        RepositoryLocation storedProcessLocation = analyticsProcess.getStoredProcessLocation();
        if (storedProcessLocation != null) {
            openProcess(storedProcessLocation);
        } else {
            Process rmProcess = analyticsProcess.getProcess();
            if (rmProcess != null) {
                openProcess(rmProcess);
            }
        }
    }

    /**
     * Exports the data set behind the selected leaf through the export dialog and returns the key
     * used. DATA and WEIGHTS fall through to the "parent.leaf" lookup when their plain key has no
     * data set. The complete key is returned even when no data exists, and other leaves return
     * null.
     */
    public String exportData() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (node == null) {
            return null;
        }
        if (!node.isLeaf()) {
            return null;
        }
        ResultTreeEntry nodeEntry = (ResultTreeEntry) node.getUserObject();
        String nodeName = nodeEntry.getKey();

        switch (nodeName) {
            case OVERVIEW:
                // The comparison table is built from the panel's current state, and its export
                // name is the data name plus " Comparison".
                ExampleSet exportData = modelComparisonPanel.getCurrentResultsAsExampleSet();
                exportData(exportData, processModel.getDataName() + " Comparison");
                return nodeName;
            case DATA:
            case WEIGHTS:
                if (canDataBeExported(nodeName)) {
                    exportData = exportableDataSets.get(nodeName);
                    if (exportData != null) {
                        exportData(exportData, processModel.getDataName() + " " + nodeName);
                    }
                    return nodeName;
                }
                // not exportable by its own name, continue with the key including the parent
            case PREDICTIONS:
            case CLUSTER_DATA:
            case OUTLIER_DATA:
            case MODEL_WEIGHTS:
            case PREDICTIONS_CHART:
                ResultTreeEntry parentEntry = ((ResultTreeEntry) ((DefaultMutableTreeNode) node.getParent()).getUserObject());
                String parentName = parentEntry.getKey();
                String completeKey = parentName + "." + nodeName;
                if (canDataBeExported(completeKey)) {
                    exportData = exportableDataSets.get(completeKey);
                    if (exportData != null) {
                        String typeName;
                        // Picks the export name suffix, for example data name "Sales" with
                        // CLUSTER_DATA gives "Sales Clustered". Predictions and predictions charts
                        // both use "Predictions".
                        switch (nodeName) {
                            case CLUSTER_DATA:
                                typeName = "Clustered";
                                break;
                            case OUTLIER_DATA:
                                typeName = "Outliers";
                                break;
                            case MODEL_WEIGHTS:
                                typeName = "Global Weights";
                                break;
                            default:
                                typeName = "Predictions";
                                break;
                        }
                        exportData(exportData, processModel.getDataName() + " " + typeName);
                    }
                    return completeKey;
                } else {
                    return completeKey;
                }
            default:
                return null;
        }
    }

    private void exportData(ExampleSet exampleSet, String name) {
        // Opens the export dialog for the data set under the given name, parented to the main
        // application frame.
        ExportDialog exportDialog = new ExportDialog(PluginInitModelSimulator.getMainApplicationFrame(), exampleSet, name, null, true);
        exportDialog.setVisible(true);
    }

    private void openProcess(RepositoryLocation processLocation) {
        // close() reports whether the current process in the main frame was closed. If the user
        // keeps it, nothing is opened.
        if (SolreVexGUI.getMainFrame().close()) {
            OpenAction.open(new RepositoryProcessLocation(processLocation), true);
        }
    }

    private void openProcess(Process process) {
        if (SolreVexGUI.getMainFrame().close()) {
            // The origin mark is set on the process before it is handed to the main frame.
            ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginProcessXMLFilter.ProcessOriginState.EXPORTED_AUTOMODEL);
            SolreVexGUI.getMainFrame().setProcess(process, true);
        }
    }

}
