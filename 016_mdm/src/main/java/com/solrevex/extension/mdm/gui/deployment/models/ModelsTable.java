/*
 * Shows the models of one deployment as a read-only table with their errors and scoring times, and
 * lets the user change a model's status or delete it. The panel is its own TableModel and uses a
 * CardLayout to switch between a wait card, an error card and the table card. setDeployment builds
 * the rows in a background worker and swaps them into currentModels on the event thread in done.
 * getValueAt, the mouse handlers and the popup all read that list by model row index. Changing the
 * timeframe combo stores the choice in DeploymentPanel and reloads through setDeployment, and each
 * popup action runs its work in a worker before MainPanel redisplays the deployment.
 */
package com.solrevex.extension.mdm.gui.deployment.models;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.Model.Status;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel.Views;
import com.solrevex.extension.mdm.gui.deployment.custom.CustomDeployment;
import com.solrevex.extension.mdm.gui.deployment.custom.CustomDeploymentWizard;
import com.solrevex.extension.mdm.gui.deployment.models.details.ModelDetailsDialog;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.logging.DeploymentAnalytics;
import com.solrevex.extension.mdm.logging.DeploymentStatistics;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Acts as both the visible panel and the table's model, so the table's rows always come straight
 * from currentModels. No listeners are kept, so changes reach the JTable only through the
 * revalidate and repaint calls in setDeployment.
 */
class ModelsTable extends JPanel implements TableModel, ItemListener {

    private static final long serialVersionUID = 8211963209427342156L;

    /**
     * The three names below are the CardLayout keys. Each show call must use one of them, or the
     * layout silently keeps the current card.
     */
    private static final String VIEW_WAIT = "wait";
    private static final String VIEW_ERROR = "error";
    private static final String VIEW_TABLE = "table";

    /**
     * Pixel height of every table row, applied once in initGUI.
     */
    private static final int ROW_HEIGHT = 50;

    /**
     * The deployment most recently passed to setDeployment, which may be null. The timeframe
     * listener and the custom deployment wizard both read it.
     */
    private Deployment deployment;
    private JComboBox timeframes;

    /**
     * The row list behind the table: list index equals model row index. It is replaced as a whole
     * only in the update worker's done, on the event thread.
     */
    private List<ModelInfo> currentModels = new LinkedList<>();

    private CardLayout mainLayout;

    private ErrorBox errorBox;
    private JTable table;

    /**
     * Model row under the mouse, or -1 when no row should be highlighted.
     */
    private int rowHighlight = -1;
    /**
     * Row last recorded through setLastHighlightedRow. mouseMoved compares against it so that
     * moving inside the same row causes no repaint.
     */
    private int lastColoredHighlightedRow = -1;
    /**
     * True while the pointer is inside the table; mouseMoved only tracks a row while this holds.
     */
    private boolean checkHighlight = false;

    /**
     * Builds the whole component tree. Rows stay empty until setDeployment is called with a
     * non-null deployment.
     */
    ModelsTable() {
        initGUI();
    }

    /**
     * Adds the three cards in the order wait, error, table, then wires the mouse listeners that
     * drive hover highlighting, the popup and the details dialog.
     */
    private void initGUI() {
        // init panel
        mainLayout = new CardLayout();
        this.setLayout(mainLayout);
        this.setBackground(Color.WHITE);

        // add loading
        GeneralLoadingPanel generalLoadingPanel = new GeneralLoadingPanel();
        generalLoadingPanel.setTitle("Please wait...");
        this.add(generalLoadingPanel, VIEW_WAIT);

        // add error box
        JPanel errorPanel = new JPanel(new GridBagLayout());
        errorPanel.setBackground(Color.WHITE);
        this.errorBox = new ErrorBox(Color.WHITE);
        errorPanel.add(errorBox);
        this.add(errorPanel, VIEW_ERROR);

        // init table
        this.table = new JTable();
        // Setting this panel as the model makes the JTable create eight columns from
        // getColumnCount. The renderer and width calls below address columns 0 to 7, so they must
        // change together with getColumnCount.
        this.table.setModel(this);
        this.table.setBackground(Color.WHITE);
        this.table.setCellSelectionEnabled(false);
        this.table.setRowSelectionAllowed(false);
        this.table.setColumnSelectionAllowed(false);
        // One shared renderer instance serves all eight columns and is given this panel as its
        // source of row data.
        TableCellRenderer renderer = new ModelsTableRenderer(this);
        this.table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(1).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(2).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(3).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(4).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(5).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(6).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(7).setCellRenderer(renderer);
        this.table.setRowHeight(ROW_HEIGHT);
        this.table.setShowGrid(false);
        this.table.setShowHorizontalLines(true);
        // With AUTO_RESIZE_LAST_COLUMN, widening or narrowing a column takes or gives the space
        // only from the last column. The preferred widths below sum to 400 + 200 + 6 × 170 = 1620
        // pixels.
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.getColumnModel().getColumn(0).setPreferredWidth(400);
        table.getColumnModel().getColumn(1).setPreferredWidth(200);
        table.getColumnModel().getColumn(2).setPreferredWidth(170);
        table.getColumnModel().getColumn(3).setPreferredWidth(170);
        table.getColumnModel().getColumn(4).setPreferredWidth(170);
        table.getColumnModel().getColumn(5).setPreferredWidth(170);
        table.getColumnModel().getColumn(6).setPreferredWidth(170);
        table.getColumnModel().getColumn(7).setPreferredWidth(170);

        ExtendedJScrollPane tablePane = new ExtendedJScrollPane(this.table);
        tablePane.setBackground(Color.WHITE);
        tablePane.getViewport().setBackground(Color.WHITE);
        tablePane.setBorder(null);

        // add table
        final JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBackground(Color.WHITE);
        tablePanel.add(tablePane, BorderLayout.CENTER);

        // add a menu for time frame
        final JPanel topPanel = new JPanel(new GridBagLayout());
        // The same constraints object is reused for all three top cells. The buttons and the combo
        // get weightx 0 and the glue gets weightx 1, so all spare width goes to the glue. That
        // keeps the buttons left and the combo right.
        GridBagConstraints topC = new GridBagConstraints();
        topC.insets = new Insets(0, 0, 0, 0);
        topC.anchor = GridBagConstraints.NORTHWEST;
        topC.fill = GridBagConstraints.BOTH;
        topC.weighty = 1;
        topC.weightx = 0;
        topPanel.setBackground(Color.WHITE);
        topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));

        // panel for the deployment buttons
        JPanel deploymentButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        deploymentButtonsPanel.setBackground(Color.WHITE);
        topPanel.add(deploymentButtonsPanel, topC);

        class DeployAMAction extends AbstractAction {

            DeployAMAction() {
                super("Deploy Auto Model");
                putValue(SHORT_DESCRIPTION, "Deploys a model created with SolreVex Auto Model.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Only switches the perspective; it does not touch this table or the current
                // deployment.
                PerspectiveManager.showPerspective("model_wizard");
            }
        }
        WebButton deployAutoModel = new WebButton(new DeployAMAction());
        deployAutoModel.setHighlighted(true);
        deploymentButtonsPanel.add(deployAutoModel);

        class DeployManualAction extends AbstractAction {

            DeployManualAction() {
                super("Deploy Custom Model");
                putValue(SHORT_DESCRIPTION, "Deploys a model created with the SolreVex Design view and processes.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Passes the deployment field as it stands at click time, which is null until
                // setDeployment has been called. The wizard's result is read after setVisible
                // returns, and a null result means nothing is deployed.
                CustomDeploymentWizard deploymentWizard = new CustomDeploymentWizard(PluginInitModelSimulator.getMainApplicationFrame(), deployment);
                deploymentWizard.setVisible(true);
                CustomDeployment customDeployment = deploymentWizard.getCustomDeployment();
                if (customDeployment != null) {
                    customDeployment.deploy();
                }
            }
        }
        WebButton deployManualModel = new WebButton(new DeployManualAction());
        deployManualModel.setHighlighted(false);
        deployManualModel.setUseShadow(false);
        deployManualModel.setShowBorder(true);
        deploymentButtonsPanel.add(deployManualModel);

        // RELATIVE makes the glue the next-to-last cell of the row, and the combo that follows
        // with REMAINDER ends the row.
        topC.gridwidth = GridBagConstraints.RELATIVE;
        topC.weightx = 1;
        topPanel.add(Box.createHorizontalGlue(), topC);

        // combo box for time frame
        timeframes = new JComboBox<Timeframes>(Timeframes.values()) {

            private static final long serialVersionUID = 5275616621051761202L;

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(200, 45);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(200, 45);
            }
        };
        // The default selection is set before the listener is attached, so it does not call
        // itemStateChanged and trigger a reload during construction.
        this.timeframes.setSelectedItem(Timeframes.LAST_MONTH);
        timeframes.addItemListener(this);
        topC.gridwidth = GridBagConstraints.REMAINDER;
        topC.weightx = 0;
        topPanel.add(timeframes, topC);

        tablePanel.add(topPanel, BorderLayout.NORTH);

        this.add(tablePanel, VIEW_TABLE);

        table.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(final MouseEvent e) {
                // Repaints only when the hovered row differs from the last recorded one. For
                // example, with row 3 recorded, moves inside row 3 repaint nothing, while moving
                // into row 4 repaints once.
                if (checkHighlight) {
                    rowHighlight = table.rowAtPoint(e.getPoint());
                    if (rowHighlight != lastColoredHighlightedRow) {
                        repaint();
                    }
                } else {
                    rowHighlight = -1;
                }
            }

            @Override
            public void mouseDragged(final MouseEvent e) {
                // Dragging clears the highlight without a repaint; the next repaint draws no
                // highlighted row.
                rowHighlight = -1;
            }
        });

        table.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(final MouseEvent e) {
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events reports isPopupTrigger.
                potentiallyShowPopup(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                // A plain left click opens the details dialog only when no popup was shown and
                // nothing consumed the event. A click below the last row gives rowAtPoint -1 and
                // is ignored.
                if (!potentiallyShowPopup(e)) {
                    if (!e.isConsumed() && e.getButton() == MouseEvent.BUTTON1) {
                        int r = table.rowAtPoint(e.getPoint());
                        if (r >= 0) {
                            // Maps the view row to the model row. Without a sorter the two are
                            // equal; the extra bound check guards against an index beyond
                            // currentModels.
                            int row = table.convertRowIndexToModel(r);
                            if (row < getRowCount()) {
                                Model model = currentModels.get(row).getModel();
                                showModelDetails(model);
                            }
                        }
                    }
                }
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                // Entering the table turns hover tracking on. Leaving clears the row and repaints
                // so no highlight stays behind.
                checkHighlight = true;
                repaint();
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                checkHighlight = false;
                rowHighlight = -1;
                repaint();
            }
        });

        // initially we just show table
        mainLayout.show(this, VIEW_TABLE);
    }

    /**
     * Returns true only when a popup was actually shown, and then consumes the event so the
     * release handler skips the details dialog. A trigger outside any row (rowAtPoint -1) shows
     * nothing and returns false.
     */
    private boolean potentiallyShowPopup(final MouseEvent e) {
        if (e.isPopupTrigger() && !e.isConsumed()) {
            int r = table.rowAtPoint(e.getPoint());
            if (r >= 0) {
                int row = table.convertRowIndexToModel(r);
                Model model = currentModels.get(row).getModel();
                this.createPopupMenuForSelection(model, e);
                e.consume();
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the details dialog for the model and then records a usage event tagged with the
     * model's class.
     */
    private void showModelDetails(final Model model) {
        ModelDetailsDialog dialog = new ModelDetailsDialog(PluginInitModelSimulator.getMainApplicationFrame(), model);
        dialog.setVisible(true);
        UsageStatistics.logModelOpsAction(UsageStatistics.MODEL_SHOW_DETAILS, model.getModelClass());
    }

    /**
     * Takes a model row index and returns that row's entry from currentModels. There is no bound
     * check, so an index outside 0 to getRowCount() - 1 throws from the list.
     */
    ModelInfo getModelInfo(final int modelRow) {
        return this.currentModels.get(modelRow);
    }

    /**
     * Builds a fresh menu on every trigger. Each local action class captures the clicked model,
     * and the status switch at the end disables entries that make no sense for that model.
     */
    private void createPopupMenuForSelection(final Model model, final MouseEvent e) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBackground(Color.WHITE);

        class ShowDetailsAction extends AbstractAction {

            private static final long serialVersionUID = -6250076278436170201L;

            ShowDetailsAction() {
                super("Show Details...");
                putValue(SHORT_DESCRIPTION, "Shows the process which has been creating this model as well as all corresponding results.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                showModelDetails(model);
            }
        }
        JMenuItem showDetailsItem = new JMenuItem(new ShowDetailsAction());
        popupMenu.add(showDetailsItem);

        class MakeActiveAction extends AbstractAction {

            private static final long serialVersionUID = -6250076278436170201L;

            MakeActiveAction() {
                super("Change to Active");
                putValue(SHORT_DESCRIPTION, "Makes this model the new active model in this deployment.  The model which was previously active will be changed to challenger.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The loading view and the hidden active switch are set on the event thread before
                // the worker starts. done then replaces the view through showDeployment.
                MainPanel.getSingleton().showLoading("Change to active...");
                DeploymentPanel.getSingleton().hideActiveSwitch();
                MultiSwingWorker<Void, Void> stateChangeWorker = new MultiSwingWorker<Void, Void>() {

                    @Override
                    protected Void doInBackground() {
                        // The two try blocks are independent, so the scoring control process is
                        // updated even when the status change threw. Either failure is only
                        // logged, and done still runs.
                        try {
                            model.getDeployment().changeToActive(model);
                            UsageStatistics.logModelOpsAction(UsageStatistics.MODEL_STATE_CHANGE_USER, Status.ACTIVE.name() + "|" + model.getModelClass());
                        } catch (Throwable ex) {
                            LogService.getRoot().log(Level.WARNING, "Change of active model failed: " + ex.getMessage(), ex);
                        }
                        try {
                            WebServicesHandler.updateScoringControlProcess(model.getDeployment());
                        } catch (Throwable ex) {
                            LogService.getRoot().log(Level.WARNING, "Update of the scoring control process failed: " + ex.getMessage(), ex);
                        }
                        return null;
                    }

                    @Override
                    public void done() {
                        // Unlike the other status actions, this done does not reload the rows
                        // itself or call checkActivationState; it only asks MainPanel to show the
                        // deployment again.
                        MainPanel.getSingleton().showDeployment(model.getDeployment(), Views.MODELS);
                    }
                };
                stateChangeWorker.execute();
            }

        }
        JMenuItem makeActiveItem = new JMenuItem(new MakeActiveAction());
        popupMenu.add(makeActiveItem);

        class MakeChallengerAction extends AbstractAction {

            private static final long serialVersionUID = -6250076278436170201L;

            MakeChallengerAction() {
                super("Change to Challenger");
                putValue(SHORT_DESCRIPTION, "Makes this model a challenger model. Challenger models will be tracked the same as the active models but their predictions are not used for anything else but monitoring.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                MainPanel.getSingleton().showLoading("Change to challenger...");
                DeploymentPanel.getSingleton().hideActiveSwitch();
                MultiSwingWorker<Void, Void> stateChangeWorker = new MultiSwingWorker<Void, Void>() {

                    @Override
                    protected Void doInBackground() {
                        // The status is set and logged before the scoring update. If that update
                        // throws one of the three caught repository exceptions, the exception is
                        // logged and the new status stays.
                        model.setStatus(Status.CHALLENGER);
                        UsageStatistics.logModelOpsAction(UsageStatistics.MODEL_STATE_CHANGE_USER, Status.CHALLENGER.name() + "|" + model.getModelClass());
                        try {
                            WebServicesHandler.updateScoringControlProcess(model.getDeployment());
                        } catch (OperatorCreationException | MalformedRepositoryLocationException | RepositoryException ex) {
                            LogService.getRoot().log(Level.WARNING, "Update of the scoring control process failed: " + ex.getMessage(), ex);
                        }
                        return null;
                    }

                    @Override
                    public void done() {
                        // Reloads the rows with setDeployment, rechecks the activation switch
                        // hidden at the start, then shows the MODELS view.
                        setDeployment(model.getDeployment());
                        DeploymentPanel.getSingleton().checkActivationState();
                        MainPanel.getSingleton().showDeployment(model.getDeployment(), Views.MODELS);
                    }
                };
                stateChangeWorker.execute();
            }

        }
        JMenuItem makeChallengerItem = new JMenuItem(new MakeChallengerAction());
        popupMenu.add(makeChallengerItem);

        class MakeInactiveAction extends AbstractAction {

            private static final long serialVersionUID = -6250076278436170201L;

            MakeInactiveAction() {
                super("Change to Inactive");
                putValue(SHORT_DESCRIPTION, "Makes this model an inactive in this deployment. Inactive models will be completely ignored for predictions and monitoring.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                MainPanel.getSingleton().showLoading("Change to inactive...");
                DeploymentPanel.getSingleton().hideActiveSwitch();
                MultiSwingWorker<Void, Void> stateChangeWorker = new MultiSwingWorker<Void, Void>() {

                    @Override
                    protected Void doInBackground() {
                        // Same sequence as the challenger action, with INACTIVE as the new status.
                        model.setStatus(Status.INACTIVE);
                        UsageStatistics.logModelOpsAction(UsageStatistics.MODEL_STATE_CHANGE_USER, Status.INACTIVE.name() + "|" + model.getModelClass());
                        try {
                            WebServicesHandler.updateScoringControlProcess(model.getDeployment());
                        } catch (OperatorCreationException | MalformedRepositoryLocationException | RepositoryException ex) {
                            LogService.getRoot().log(Level.WARNING, "Update of the scoring control process failed: " + ex.getMessage(), ex);
                        }
                        return null;
                    }

                    @Override
                    public void done() {
                        setDeployment(model.getDeployment());
                        DeploymentPanel.getSingleton().checkActivationState();
                        MainPanel.getSingleton().showDeployment(model.getDeployment(), Views.MODELS);
                    }
                };
                stateChangeWorker.execute();
            }

        }
        JMenuItem makeInactiveItem = new JMenuItem(new MakeInactiveAction());
        popupMenu.add(makeInactiveItem);

        class DeleteAction extends AbstractAction {

            private static final long serialVersionUID = -6250076278436170201L;

            DeleteAction() {
                super("Delete");
                putValue(SHORT_DESCRIPTION, "Deletes this model from this deployment - active models in an active deployment cannot be deleted.");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Nothing runs unless the user confirms with YES; NO or closing the dialog leaves
                // the model untouched.
                if (JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Really delete this model?  This is not reversible.",
                        "Really Delete?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    MainPanel.getSingleton().showLoading("Deleting model...");
                    DeploymentPanel.getSingleton().hideActiveSwitch();
                    MultiSwingWorker<Void, Void> deleteWorker = new MultiSwingWorker<Void, Void>() {

                        // Stays -1 if the delete throws before the count is read, in which case
                        // done shows the MODELS view.
                        private int modelsAfterDeleteSize = -1;

                        @Override
                        protected Void doInBackground() {
                            try {
                                model.delete();
                                modelsAfterDeleteSize = model.getDeployment().getNumberOfModels();
                            } catch (Throwable e) {
                                LogService.getRoot().log(Level.WARNING, "Deletion of model failed: " + e.getMessage(), e);
                            }
                            return null;
                        }

                        @Override
                        public void done() {
                            // The rows are reloaded in every case, whether or not the delete
                            // succeeded. Only an exact count of 0 switches to NO_MODELS.
                            setDeployment(model.getDeployment());
                            if (modelsAfterDeleteSize == 0) {
                                MainPanel.getSingleton().showDeployment(model.getDeployment(), Views.NO_MODELS);
                            } else {
                                MainPanel.getSingleton().showDeployment(model.getDeployment(), Views.MODELS);
                            }
                        }
                    };
                    deleteWorker.execute();
                }
            }

        }
        JMenuItem deleteItem = new JMenuItem(new DeleteAction());
        popupMenu.add(deleteItem);

        // check enabled /disabled
        switch (model.getStatus()) {
            case ACTIVE:
                makeActiveItem.setEnabled(false);
                if (model.getDeployment().isActive()) {
                    makeChallengerItem.setEnabled(false);
                    makeInactiveItem.setEnabled(false);
                    deleteItem.setEnabled(false);
                }
                break;
            case CHALLENGER:
                makeChallengerItem.setEnabled(false);
                break;
            case INACTIVE:
                makeInactiveItem.setEnabled(false);
                break;
        }

        // Shows the menu at the mouse position relative to the component that fired the event,
        // which is the table.
        Component invoker = (Component) e.getSource();
        popupMenu.show(invoker, e.getX(), e.getY());
    }

    /**
     * Synchronized on this panel. A null deployment is only stored: the card, rows and activation
     * switch stay as they are. Otherwise the wait card is shown and a worker rebuilds every row
     * from the deployment.
     */
    synchronized void setDeployment(final Deployment deployment) {
        this.deployment = deployment;
        if (deployment != null) {
            mainLayout.show(this, VIEW_WAIT);
            DeploymentPanel.getSingleton().hideActiveSwitch();
            MultiSwingWorker<Void, Void> updateModelsWorker = new MultiSwingWorker<Void, Void>() {

                // These fields are written in doInBackground and read in done. The worker's
                // completion hands them to the event thread.
                private DeploymentStatistics deploymentStatistics;
                private List<ModelInfo> newModelInfos = new LinkedList<>();
                private Throwable exception;

                @Override
                protected Void doInBackground() {
                    try {
                        // With no timeframe selected, no statistics are fetched and every row's
                        // recent error and scoring time stay NaN.
                        Timeframes timeframe = DeploymentPanel.getSingleton().getCurrentTimeframe();
                        if (timeframe != null) {
                            deploymentStatistics = DeploymentAnalytics.getInstance().getDeploymentStatistics(deployment, timeframe.getNumberOfDays());
                        }
                        for (Model model : deployment.getModels()) {
                            // Null entries in the deployment's model list are skipped and produce
                            // no row.
                            if (model != null) {
                                double recentError = Double.NaN;
                                double recentScoringTime = Double.NaN;
                                if (deploymentStatistics != null) {
                                    String id = model.getID();
                                    // A model without an ID keeps NaN for both recent values even
                                    // when statistics exist.
                                    if (id != null) {
                                        recentError = deploymentStatistics.getAverageErrors().get(model.getID());
                                        recentScoringTime = deploymentStatistics.getAverageResponseTimes().get(model.getID());
                                    }
                                }
                                newModelInfos.add(new ModelInfo(model, model.getName(), model.getDescription(), model.getModelClass(), model.getCreationDate(),
                                        model.getAuthor(), model.getStatus(), model.getPreDeploymentError(), model.getPreDeploymentStandardDeviation(), recentError,
                                        recentScoringTime));
                            }
                        }
                    } catch (Throwable e) {
                        LogService.getRoot().log(Level.WARNING, "Problems fetching model information: " + e.getMessage(), e);
                        // Any failure, including one thrown part-way through the loop, discards
                        // every row built so far, since done only copies newModelInfos when no
                        // exception was stored.
                        this.exception = e;
                    }
                    return null;
                }

                @Override
                public void done() {
                    if (exception != null) {
                        // A failure without a message gets a generic text, so the error box never
                        // shows the word null.
                        if (exception.getMessage() == null) {
                            errorBox.setError("No Model Information", "Unable to fetch model information. Please try again or see log for details.");
                        } else {
                            errorBox.setError("No Model Information", "Unable to fetch model information: " + exception.getMessage());
                        }
                        // currentModels is left unchanged on error, but the table card is hidden
                        // behind the error card.
                        mainLayout.show(ModelsTable.this, VIEW_ERROR);
                    } else {
                        // The listener is detached while the combo is synced to DeploymentPanel's
                        // timeframe. Otherwise a changed selection would call itemStateChanged and
                        // start another setDeployment.
                        timeframes.removeItemListener(ModelsTable.this);
                        timeframes.setSelectedItem(DeploymentPanel.getSingleton().getCurrentTimeframe());
                        timeframes.addItemListener(ModelsTable.this);
                        mainLayout.show(ModelsTable.this, VIEW_TABLE);
                        // The list is cleared and refilled on the event thread just before the
                        // repaint. Row count and values therefore change together from the table's
                        // point of view.
                        currentModels.clear();
                        currentModels.addAll(newModelInfos);
                        if (table != null) {
                            table.revalidate();
                            table.repaint();
                        }
                    }
                    // Runs after both success and failure, undoing the hideActiveSwitch call made
                    // when the load started.
                    DeploymentPanel.getSingleton().checkActivationState();
                }
            };
            updateModelsWorker.execute();
        }
    }

    /**
     * Compares a model row index against the hovered row. The value -1 never matches a real row.
     */
    boolean isRowHighlighted(final int row) {
        return row == this.rowHighlight;
    }

    /**
     * Only records the row; mouseMoved compares against it to decide whether a repaint is needed.
     */
    void setLastHighlightedRow(final int row) {
        this.lastColoredHighlightedRow = row;
    }

    @Override
    public int getRowCount() {
        // Zero until the first successful load, since currentModels starts empty.
        return this.currentModels.size();
    }

    @Override
    public int getColumnCount() {
        // Must agree with the eight renderer and width settings in initGUI and with the cases in
        // getColumnName, getColumnClass and getValueAt.
        return 8;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // Indices outside 0 to 7 fall through to "Unknown".
        switch (columnIndex) {
            case 0:
                return "Name";
            case 1:
                return "Type";
            case 2:
                return "Created";
            case 3:
                return "Author";
            case 4:
                return "Status";
            case 5:
                return "Predeployment Error";
            case 6:
                return "Recent Error";
            case 7:
                return "Scoring Time (1,000 Rows)";
        }
        return "Unknown";
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Only column 2 (Date) and column 4 (Status) differ from String. Any other index,
        // including one out of range, reports String.
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Date.class;
            case 3:
                return String.class;
            case 4:
                return Status.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
        }
        return String.class;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // No cell is ever editable, so setValueAt never receives an edit from the table.
        return false;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // rowIndex is a model row index and must be below getRowCount(). An unknown column returns
        // the text "Unknown" instead of throwing.
        ModelInfo modelInfo = this.currentModels.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return modelInfo.getName();
            case 1:
                return modelInfo.getType();
            case 2:
                return modelInfo.getCreated();
            case 3:
                return modelInfo.getAuthor();
            case 4:
                return modelInfo.getStatus();
            case 5:
                return modelInfo.getPredeploymentError();
            case 6:
                return modelInfo.getRecentError();
            case 7:
                return modelInfo.getScoringTime();
        }
        return "Unknown";
    }

    /**
     * Left empty on purpose because the table never allows editing.
     */
    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    }

    /**
     * Listeners are not stored, so the JTable receives no model events. Row changes are shown by
     * the revalidate and repaint in setDeployment.
     */
    @Override
    public void addTableModelListener(final TableModelListener l) {
    }

    @Override
    public void removeTableModelListener(final TableModelListener l) {
    }

    /**
     * A new selection fires DESELECTED for the old item and SELECTED for the new one. Only
     * SELECTED is handled, so each change triggers one reload.
     */
    @Override
    public void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The timeframe is stored in DeploymentPanel first because the update worker reads it
            // back from there rather than from the combo.
            DeploymentPanel.getSingleton().setCurrentTimeframe((Timeframes) timeframes.getSelectedItem());
            this.setDeployment(deployment); // will trigger recalculation of everything
        }
    }

}
