/*
 * Swing panel that flips between a wait card and a data-table card while background workers load
 * data and apply transformation operators. Shared fields hold the current example set, its
 * statistics, the ordered list of applied operators and an undo manager. updateDataPath must run
 * first: its worker materializes the data, resets the operator list and creates the undo manager,
 * then shows the table. Each applyOperatorToExampleSet call records an undo step, appends its
 * operator and refreshes statistics. undo pops both again. Commit hands the operator list to the
 * main view and cancel discards it.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnSelectionDataTable;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnSelectionListener;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.ViewProvider;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.undo.ShowTransformationsAction;
import com.solrevex.extension.modelsimulator.preparation.transformation.undo.UndoComponent;
import com.solrevex.extension.modelsimulator.preparation.transformation.undo.UndoManager;
import com.solrevex.extension.modelsimulator.preparation.transformation.undo.UndoStep;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.ui.DataInfoLine;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * {@link AbstractTransformationDataPanel} is a {@link JPanel} consisting of the actual data view
 * with a data preview and tools below allowing the user to select a transformation to apply.
 *
 */
public abstract class AbstractTransformationDataPanel extends JPanel implements ViewProvider, UndoComponent {

    private static final long serialVersionUID = -8050246517047175380L;

    /**
     * Undo history depth, picked from the row count of the loaded data so smaller data keeps more
     * snapshots.
     */
    private static final int SMALL_UNDO_SIZE = 3;
    private static final int MEDIUM_UNDO_SIZE = 6;
    private static final int LARGE_UNDO_SIZE = 10;

    /**
     * LARGE_UNDO_LIMIT is below MEDIUM_UNDO_LIMIT, so rows under 100000 give 10 steps, under
     * 500000 give 6, and anything else gives 3; for example 200000 rows yields 6.
     */
    private static final int MEDIUM_UNDO_LIMIT = 500000;
    private static final int LARGE_UNDO_LIMIT = 100000;

    /**
     * Action bar keys, also used as the visible action names; updateActionStates enables and
     * disables actions by these same strings.
     */
    private static final String CANCEL_ACTION_KEY = "Cancel";
    private static final String SHOW_HISTORY_KEY = "Show History...";

    /**
     * Card names for contentLayout: the table card and the waiting card.
     */
    private static final String TABLE_VIEW = "table";
    private static final String PREP_VIEW = "prep";


    /**
     * Leaves the transformation view without applying anything, asking first when operators have
     * already been applied.
     */
    private class CancelAction extends AbstractAction {

        private static final long serialVersionUID = -5253815946201411277L;

        CancelAction() {
            super(CANCEL_ACTION_KEY);
            putValue(Action.SHORT_DESCRIPTION,
                    "Cancels the current transformation and switches back to the main view without changing the data.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_CANCEL, view.name());
            //if data has been transformed, prompt the user if they would like to undo their changes
            if (allTransformations.size() > 0) {
                // Confirmation is asked only when the operator list is non-empty.
                int result =
                        JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                "You have made transformations to this data.  Would you really like to discard those changes?",
                                "Discard Changes?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Any answer other than OK leaves the panel and its history untouched.
                if (result == JOptionPane.OK_OPTION) {
                    // The history is dropped before handing control back, so no stale snapshots
                    // survive into the next session.
                    undoManager.clear();
                    mainView.cancel(dataTable.getColumnWidths());
                }
            } else {
                // if data isn't changed, clear undo step and just go back to data prep screen
                undoManager.clear();
                mainView.cancel(dataTable.getColumnWidths());
            }

        }
    }

    private MainView mainView;
    private MainView.Views view;
    private String commitActionKey;
    private AbstractTransformationControlPanel transformationControlPanel;
    /**
     * Working data; replaced by the load worker, by each operator application and by performUndo.
     */
    private ExampleSet currentExampleSet;
    private PreparationStatistics statistics;
    private ActionBar actionBar;
    private JPanel contentPanel;
    private CardLayout contentLayout;
    private ColumnSelectionDataTable dataTable;
    /**
     * Lambda that reads transformationControlPanel at call time and forwards every table selection
     * change together with the current data and statistics.
     */
    private ColumnSelectionListener columnSelectionListener = selectedColumns -> transformationControlPanel
            .updateSelectedColumns(selectedColumns, currentExampleSet, statistics);
    private DataInfoLine dataInfoLine;
    /**
     * Operators applied since the last load, in order; its length moves in step with the undo
     * history, since each application adds one of each and undo removes one of each.
     */
    private List<DataPathOperator> allTransformations;
    private JLabel prepLabel;
    /**
     * Created only by the load worker, so it stays null until updateDataPath has finished
     * successfully; undo and updateActionStates dereference it.
     */
    private UndoManager undoManager;

    /**
     * Creates an {@link AbstractTransformationDataPanel} with full details.
     */
    public AbstractTransformationDataPanel(MainView mainView, MainView.Views view, String commitActionKey,
                                           String normalIcon, String highlightIcon, String disabledIcon, String whiteIcon) {
        // Created first because createTransformationControlPanel runs in the constructor and a
        // subclass may touch the panel.
        this.allTransformations = new LinkedList<>();
        this.view = view;
        // The subclass factory runs before mainView and commitActionKey are assigned, so it cannot
        // use them.
        this.transformationControlPanel = createTransformationControlPanel();
        this.transformationControlPanel.setTransformationDataPanel(this);
        this.mainView = mainView;
        this.commitActionKey = commitActionKey;

        // Builds the UI last, because it needs mainView for the undo action and the control panel
        // for the table.
        initGUI(normalIcon, highlightIcon, disabledIcon, whiteIcon);
    }

    private void initGUI(String normalIconString, String highlightIconString, String disabledIconString,
                         String whiteIconString) {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        actionBar = new ActionBar();
        // Local action class so it can capture the four icon strings passed to initGUI.
        class CommitAction extends IconAction {

            private static final long serialVersionUID = 1779706649336664481L;

            CommitAction() {
                super(commitActionKey, normalIconString, highlightIconString, disabledIconString, whiteIconString);
                putValue(Action.SHORT_DESCRIPTION,
                        "Commit all changes to this data set - all transformations will be computed on the full data set and you will go back to the main view.");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_COMMIT, view.name());
                // Passes the live operator list, current data, statistics, a false flag and
                // current column widths to the main view.
                mainView.applyTransformations(allTransformations, currentExampleSet, statistics, false,
                        dataTable.getColumnWidths());
                // clear undo step when commit is fully complete
                undoManager.clear();
            }
        }

        // Commit starts disabled; updateActionStates enables it once a transformation exists.
        actionBar.addAction(commitActionKey, new CommitAction(), true);
        actionBar.setActionEnabled(commitActionKey, false);
        actionBar.addAction(CANCEL_ACTION_KEY, new CancelAction());
        // Undo is owned by the main view; the key "Undo" must match the one used in
        // updateActionStates.
        actionBar.addAction("Undo", mainView.getUndoAction(), false, ActionBar.Segment.RIGHT);
        actionBar.addAction(SHOW_HISTORY_KEY, new ShowTransformationsAction(this, view), false, ActionBar.Segment.RIGHT);

        contentPanel = new JPanel();
        contentPanel.setBackground(Color.WHITE);
        contentLayout = new CardLayout();
        contentPanel.setLayout(contentLayout);

        JPanel dataPrepPanel = new JPanel(new GridBagLayout());
        dataPrepPanel.setBackground(Color.WHITE);

        // One constraint object is reused for every row, changing only weighty between additions.
        GridBagConstraints prepC = new GridBagConstraints();
        prepC.fill = GridBagConstraints.BOTH;
        prepC.weightx = 1.0;
        prepC.weighty = 0.45;
        prepC.anchor = GridBagConstraints.NORTHWEST;
        prepC.gridwidth = GridBagConstraints.REMAINDER;
        prepC.insets = new Insets(0, 0, 1, 0);

        // Top glue takes 0.45 and bottom glue 0.55 of the spare height, so the label and bar sit
        // just above the vertical middle.
        dataPrepPanel.add(Box.createVerticalGlue(), prepC);

        prepC.weighty = 0.0;
        prepLabel = new JLabel("Preparing data for transformations...");
        prepLabel.setFont(prepLabel.getFont().deriveFont(Font.ITALIC));
        JPanel labelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelCenterPanel.setBackground(Color.WHITE);
        labelCenterPanel.add(prepLabel);
        dataPrepPanel.add(labelCenterPanel, prepC);

        JProgressBar indeterminateProgressBar = new JProgressBar();
        indeterminateProgressBar.setIndeterminate(true);
        JPanel barCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        barCenterPanel.setBackground(Color.WHITE);
        barCenterPanel.add(indeterminateProgressBar);
        dataPrepPanel.add(barCenterPanel, prepC);

        prepC.weighty = 0.55;
        dataPrepPanel.add(Box.createVerticalGlue(), prepC);

        contentPanel.add(dataPrepPanel, PREP_VIEW);

        JPanel dataViewerPanel = new JPanel(new BorderLayout());
        List<AbstractTransformationControlPanel> controlPanels = new LinkedList<>();
        controlPanels.add(transformationControlPanel);
        // The table receives the control panel list.
        dataTable = new ColumnSelectionDataTable(controlPanels, Color.WHITE);
        dataTable.addColumnSelectionListener(columnSelectionListener);
        dataTable.setBackground(Color.WHITE);
        dataTable.getTableHeader().setBackground(Color.WHITE);
        ExtendedJScrollPane dataViewerPane = new ExtendedJScrollPane(dataTable);
        dataViewerPane.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        dataViewerPane.setBackground(Color.WHITE);
        dataViewerPane.getViewport().setBackground(Color.WHITE);
        dataViewerPanel.add(dataViewerPane, BorderLayout.CENTER);

        dataInfoLine = new DataInfoLine();
        dataViewerPanel.add(dataInfoLine, BorderLayout.SOUTH);

        contentPanel.add(dataViewerPanel, TABLE_VIEW);

        add(contentPanel, BorderLayout.CENTER);

        // The wait card is shown until a load completes.
        contentLayout.show(contentPanel, PREP_VIEW);

    }


    /**
     * Factory for the subclass-specific left-side controls; called once from the constructor.
     */
    public abstract AbstractTransformationControlPanel createTransformationControlPanel();

    public AbstractTransformationControlPanel getTransformationControlPanel() {
        return transformationControlPanel;
    }

    @Override
    public ActionBar getActionBar() {
        return actionBar;
    }

    @Override
    public Component getLeftBarComponent() {
        return transformationControlPanel;
    }

    @Override
    public Component getMainComponent() {
        return this;
    }

    /**
     * Nothing is released here.
     */
    @Override
    public void cleanUp() {

    }

    @Override
    public UndoManager getUndoManager() {
        return undoManager;
    }

    @Override
    public List<DataPathOperator> getAllTransformations() {
        // Returns the live list, so callers see later additions and removals.
        return allTransformations;
    }

    /**
     * Loads a data path in the background, then optionally restores a column selection, a chosen
     * transformation and column widths.
     */
    public void updateDataPath(DataPath selectedDataPath, List<SelectedColumn> selectedColumns,
                               final TransformationListEntry transformation, Map<String, Integer> columnWidths) {

        // Disables all actions and controls right away, so nothing acts on half-loaded data.
        switchToPreparationWaitScreen("Preparing data for transformations...");
        mainView.setInfoLine(MainView.Views.CALCULATION);

        // With no data path no worker starts.
        if (selectedDataPath != null) {
            MultiSwingWorker<Void, Void> transformationPrep = new MultiSwingWorker<Void, Void>() {

                private Throwable preparationException;

                @Override
                protected Void doInBackground() {
                    try {
                        // Works on a materialized in-memory version of the path's data, with a new
                        // statistics object built from the path's statistics.
                        currentExampleSet = MaterializeDataInMemory.materializeExampleSet(selectedDataPath.getCurrentExampleSet());
                        statistics = new PreparationStatistics(selectedDataPath.getStatistics());
                    } catch (Throwable e) {
                        preparationException = e;
                        return null;
                    }

                    // The operator list is cleared only after a successful load.
                    allTransformations.clear();
                    int undoSize = SMALL_UNDO_SIZE;
                    if (currentExampleSet.size() < LARGE_UNDO_LIMIT) {
                        undoSize = LARGE_UNDO_SIZE;
                    } else if (currentExampleSet.size() < MEDIUM_UNDO_LIMIT) {
                        undoSize = MEDIUM_UNDO_SIZE;
                    }

                    // A fresh manager replaces any previous history each time data is loaded.
                    undoManager = new UndoManager(undoSize);

                    return null;
                }

                @Override
                public void done() {
                    // On failure the user sees the message and the main view is told to cancel
                    // with the widths passed in.
                    if (preparationException != null) {
                        JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                preparationException.getMessage(), "Data Preparation Failed", JOptionPane.ERROR_MESSAGE);
                        mainView.cancel(columnWidths);
                        return;
                    }
                    // Shows the table with restored selection and transformation, then scrolls to
                    // the top-left cell.
                    switchToDataTableScreen(selectedColumns, transformation, columnWidths);
                    Rectangle cellRect = dataTable.getCellRect(0, 0, true);
                    dataTable.scrollRectToVisible(cellRect);
                    updateActionStates();
                }
            };

            transformationPrep.execute();
        }

    }

    /**
     * Re-enables everything, loads the current data into the table and then lets
     * updateActionStates narrow the enabled actions.
     */
    private void switchToDataTableScreen(List<SelectedColumn> selectedColumns,
                                         final TransformationListEntry transformation, Map<String, Integer> columnWidths) {

        transformationControlPanel.setAllEnabled(true);
        actionBar.setAllActionsEnabled(true);

        mainView.setInfoLine(view);


        dataTable.setExampleSet(currentExampleSet, statistics);
        dataTable.setColumnWidths(columnWidths);
        dataInfoLine.updateDataInfo(currentExampleSet);

        // Selection is cleared first so a null selectedColumns list leaves nothing selected.
        dataTable.clearSelection();
        if (selectedColumns != null) {
            dataTable.setCurrentSelection(selectedColumns);
            // The control panel is told explicitly, in addition to any listener call from
            // setCurrentSelection.
            transformationControlPanel.updateSelectedColumns(selectedColumns, currentExampleSet, statistics);
        }

        if (transformation != null) {
            transformationControlPanel.setTransformation(transformation);
        }

        updateActionStates();

        contentLayout.show(contentPanel, TABLE_VIEW);
    }

    /**
     * Disables all actions and controls and shows the wait card with the given text.
     */
    private void switchToPreparationWaitScreen(String waitText) {
        actionBar.setAllActionsEnabled(false);
        transformationControlPanel.setAllEnabled(false);

        prepLabel.setText(waitText);

        contentLayout.show(contentPanel, PREP_VIEW);
    }

    public void setTransformation(TransformationListEntry transformation) {
        transformationControlPanel.setTransformation(transformation);
    }


    /**
     * Popping the undo step and dropping the last operator together keeps both histories the same
     * length, for example three operators and three steps become two and two.
     */
    public void undo() {
        if (undoManager.isUndoPossible()) {
            UndoStep undoStep = undoManager.undo();
            allTransformations.remove(allTransformations.size() - 1);
            performUndo(undoStep);
        }
    }

    @Override
    public void performUndo(UndoStep undoStep) {
        // A null step is ignored, leaving the current data in place.
        if (undoStep != null) {
            currentExampleSet = undoStep.getExampleSet();
            statistics = undoStep.getStatistics();

            dataTable.setExampleSet(currentExampleSet, statistics);
            dataInfoLine.updateDataInfo(currentExampleSet);

            dataTable.clearSelection();
            // Selection is reset to empty because the restored data may lack the previously
            // selected columns.
            transformationControlPanel.updateSelectedColumns(new LinkedList<>(), currentExampleSet,
                    statistics);

            updateActionStates();
        }
    }

    List<SelectedColumn> getCurrentlySelectedColumns() {
        return dataTable.getCurrentSelection();
    }

    public ExampleSet getCurrentExampleSet() {
        return currentExampleSet;
    }

    public PreparationStatistics getCurrentStatistics() {
        return statistics;
    }

    /**
     * Variant with no completion listener.
     */
    void applyOperatorToExampleSet(SimpleDataPathOperator operator) {
        applyOperatorToExampleSet(operator, null, null);
    }

    public void applyOperatorToExampleSet(SimpleDataPathOperator operator, TransformationListener listener,
                                          String identifier) {

        // The wait card blocks further input while the operator runs.
        switchToPreparationWaitScreen("Applying transformation...");

        MultiSwingWorker<Void, Void> operatorApplication = new MultiSwingWorker<Void, Void>() {

            private Throwable transformationException;
            private List<SelectedColumn> selectedColumnsBeforeTransformation;

            @Override
            protected Void doInBackground() {
                ExampleSet transformationResult;
                try {
                    // Runs on the worker thread; if the operator throws, data, history and
                    // operator list stay as they were.
                    transformationResult = operator.applyOperator(currentExampleSet);
                } catch (Throwable e) {
                    transformationException = e;
                    return null;
                }

                // Snapshot of the selection so it can be mapped onto the new columns in done().
                selectedColumnsBeforeTransformation = new LinkedList<>(dataTable.getCurrentSelection());
                // undo step should always be added before operator is added to all
                // transformations
                undoManager.addStep(currentExampleSet, new PreparationStatistics(statistics));
                allTransformations.add(operator);

                // The old data is kept to detect which columns the operator created.
                ExampleSet originalData = currentExampleSet;
                currentExampleSet = transformationResult;

                // update statistics of affected attributes
                for (String attributeName : operator.getAttributesForStatisticsUpdate()) {
                    // Attributes the operator named but that no longer exist are skipped.
                    Attribute attribute = currentExampleSet.getAttributes().get(attributeName);
                    if (attribute != null) {
                        statistics.updateStatistics(currentExampleSet, attribute);
                    }
                }

                // also check for new attributes and add those too
                Iterator<Attribute> attributeIterator = currentExampleSet.getAttributes()
                        .allAttributes();
                while (attributeIterator.hasNext()) {
                    Attribute attribute = attributeIterator.next();
                    // A column missing from the old data is new and gets its statistics computed;
                    // a column that already existed and wasn't named by the operator keeps its old
                    // figures.
                    if (originalData.getAttributes().get(attribute.getName()) == null) {
                        statistics.updateStatistics(currentExampleSet, attribute);
                    }
                }

                return null;
            }

            @Override
            public void done() {
                // After an error, done() still continues and returns to the table with the
                // unchanged data; the selection snapshot is then null, so nothing is selected.
                if (transformationException != null) {
                    JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                            transformationException.getMessage(), "Transformation Failed", JOptionPane.ERROR_MESSAGE);
                }

                // Current widths are read from the table and passed to the operator before being
                // reapplied.
                Map<String, Integer> columnWidths = dataTable.getColumnWidths();
                operator.updateColumnWidths(columnWidths);

                List<SelectedColumn> selectionAfterTransformation = new LinkedList<>();
                // Only previously selected columns that still exist are reselected, rebuilt with
                // their current value type.
                if (selectedColumnsBeforeTransformation != null) {
                    for (SelectedColumn selectedColumn : selectedColumnsBeforeTransformation) {
                        Attribute attribute = currentExampleSet.getAttributes()
                                .get(selectedColumn.getAttributeName());
                        if (attribute != null) {
                            selectionAfterTransformation
                                    .add(new SelectedColumn(attribute.getName(), attribute.getValueType()));
                        }
                    }
                }

                switchToDataTableScreen(selectionAfterTransformation, null, columnWidths);
                updateActionStates();
                // The control panel is refreshed from the table's actual selection after the
                // switch.
                transformationControlPanel.updateSelectedColumns(dataTable.getCurrentSelection(),
                        currentExampleSet, statistics);

                // The listener is called whether or not the transformation succeeded.
                if (listener != null) {
                    listener.transformationDone(identifier);
                }
            }
        };

        operatorApplication.execute();
    }

    /**
     * Commit needs at least one applied operator and, when data is loaded, at least one attribute;
     * if an operator removed every column, allSize is 0 and commit stays disabled.
     */
    private void updateActionStates() {
        actionBar.setActionEnabled(commitActionKey,
                (currentExampleSet == null || currentExampleSet.getAttributes().allSize() > 0) && allTransformations.size() > 0);
        // Undo and history are both enabled exactly when the undo manager holds a step.
        actionBar.setActionEnabled("Undo", undoManager.isUndoPossible());
        actionBar.setActionEnabled(SHOW_HISTORY_KEY, undoManager.isUndoPossible());
    }

}
