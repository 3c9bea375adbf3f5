/*
 * Builds the pivot editor: three drop targets (group-by on the left, column grouping above the
 * table, aggregates below it) turn dragged column names into pivot settings, and a PivotViewer
 * holds that configuration and renders the preview. Each drop passes through a name check and a
 * duplicate check. The panel then adds a clickable label to the matching drop target and hands the
 * same object to the viewer, so labels and viewer state must be changed together. Those labels
 * open popup menus that are rebuilt on each click. From them the user removes entries, adds or
 * deletes filters through a modal dialog, changes aggregation functions and sets the column-header
 * order. A card layout swaps between the pivot screen and a wait screen, and the commit and clear
 * actions are enabled from the viewer's state. updateDataPath must run before columns are dropped,
 * because the aggregate and filter code reads the viewer's original example set and statistics.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.CustomFilter;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.ViewProvider;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameDropTarget;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.preparation.columndrag.EditLabel;
import com.solrevex.extension.modelsimulator.preparation.columndrag.StandardColumnNameDropTarget;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.FilterTransformationListener;
import com.solrevex.extension.modelsimulator.preparation.transformation.FilterTransformationParameters;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * A view presenting a pivot table result with add and rearrange functionality.
 *
 */
public class PivotPanel extends JPanel implements ViewProvider {
    /** The serial version UID */
    private static final long serialVersionUID = 885609373050037532L;

    /** the width of the grouping drop target */
    private static final int GROUPING_DROP_TARGET_WIDTH = 160;

    /** the action key for the pivot commit action */
    private static final String PIVOT_ACTION_KEY = "Commit Pivot";

    /** the action key for the clear table action */
    private static final String CLEAR_ACTION_KEY = "Clear Table";

    /** the action key for the cancel action */
    private static final String CANCEL_ACTION_KEY = "Cancel";

    /** the key for the pivot table view */
    private static final String PIVOT_VIEW = "pivot";

    /** the key for the wait screen view */
    private static final String PREP_VIEW = "prep";

    /** the key for the view with the drop target when an index column should be added */
    private static final String INDEX_DROP_VIEW = "index_drop";

    /** the key for the view with the label indicating an existing index column */
    private static final String INDEX_INDICATOR_VIEW = "index_indicator";

    /** the control panel for columns to the left of the table */
    private PivotControlPanel pivotControlPanel;

    /** the action bar */
    private ActionBar actionBar;

    /** the main turbo prep view */
    private MainView mainView;

    /** the pivot viewer */
    private PivotViewer pivotViewer;

    /** the panel providing it all */
    private JPanel contentPanel;

    /** the layout used for the content panel */
    private CardLayout contentLayout;

    /** the drop target for grouping columns */
    private StandardColumnNameDropTarget groupingDropTarget;

    /** the drop target for aggregates columns */
    private StandardColumnNameDropTarget aggregatesDropTarget;

    /** a panel managing the view of the index dnd target */
    private JPanel columnHeaderIndicatorPanel;

    /** the layout to swap the column header drag and drop target */
    private CardLayout columnHeaderIndicatorLayout;

    /** the label to add a drop target for column headers */
    private EditLabel columnHeaderIndicatorLabel;

    /** check for collapsing collumns with one value */
    private JCheckBox skipConstants;

    /**
     * An action to perform the pivot on the data and go back to the main panel.
     *
     */
    private class PivotAction extends IconAction {

        /** the serial version UID */
        private static final long serialVersionUID = 1779706649336664481L;

        /**
         * Creates a new pivot perform action
         */
        PivotAction() {
            // The action key doubles as the display name and as the lookup key under which the
            // ActionBar later enables or disables this action; the four icons are the normal,
            // highlight, disabled and white variants.
            super(PIVOT_ACTION_KEY, "aggregate_icon_16.png", "aggregate_highlight_icon_16.png",
                    "aggregate_disabled_icon_16.png", "aggregate_white_icon_16.png");
            putValue(SHORT_DESCRIPTION,
                    "Commit all changes to this data set - the pivot table will be computed on the full data set and you will go back to the main view.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The usage event is logged before the null check, so a click is recorded even when
            // there is nothing to commit.
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_COMMIT);
            // The viewer returns null while no pivot result exists; the action is then a no-op, in
            // addition to being disabled by updateActionStates.
            DataPathOperator currentPivot = pivotViewer.getCurrentTransformationOperator();
            if (currentPivot != null) {
                // applyTransformations takes a list, so the single pivot operator is wrapped in a
                // one-element list.
                List<DataPathOperator> allTransformations = new LinkedList<>();
                allTransformations.add(currentPivot);
                // The column widths from the preview table are handed to the main view along with
                // the result, keyed by column name.
                Map<String, Integer> desiredWidths = pivotViewer.getColumnWidths();

                // The preview example set from the viewer is passed together with the operator;
                // the null and true arguments keep whatever meaning MainView gives them.
                mainView.applyTransformations(allTransformations, pivotViewer.getCurrentExampleSet(), null, true,
                        desiredWidths);
            }
        }

    }

    /**
     * Action to clear the table.
     *
     */
    private class ClearTableAction extends AbstractAction {

        /** the serial version UID */
        private static final long serialVersionUID = -782759586267681393L;

        /**
         * Creates a new clear table action
         */
        ClearTableAction() {
            // Like the other actions, the key string is also the visible button text.
            super(CLEAR_ACTION_KEY);
            putValue(SHORT_DESCRIPTION, "Clears the table and let you start building a new one.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_CLEAR_TABLE);
            // Confirmation is asked only once a pivot result exists; if only labels were dropped
            // and no operator was produced, the table is cleared without a prompt.
            if (pivotViewer.getCurrentTransformationOperator() != null) {
                int result = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                        "You have made a pivot table from this data.  Would you really like to discard those changes?",
                        "Discard Changes?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Any other answer, including closing the dialog (CLOSED_OPTION), leaves the table
                // untouched.
                if (result == JOptionPane.OK_OPTION) {
                    clearTable();
                }
            } else {
                clearTable();
            }
        }
    }

    /**
     * An action to get back from pivot to the previous main screen.
     *
     */
    private class CancelAction extends AbstractAction {

        /** the serial version UID */
        private static final long serialVersionUID = -5253815946201411277L;

        /**
         * Creates a new action.
         */
        CancelAction() {
            super(CANCEL_ACTION_KEY);
            putValue(SHORT_DESCRIPTION,
                    "Cancels the current pivot table creation and changes back to the main view without changing the data.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_CANCEL);
            // Same rule as clearing: the main view is only left after confirmation when a computed
            // pivot would be discarded.
            if (pivotViewer.getCurrentTransformationOperator() != null) {
                int result = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                        "You have made a pivot table from this data.  Would you really like to discard those changes?",
                        "Discard Changes?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION) {
                    mainView.cancel();
                }
            } else {
                mainView.cancel();
            }
        }

    }

    /**
     * Creates a new pivot panel for the given main panel.
     *
     * @param mainView
     *            the main view
     */
    public PivotPanel(MainView mainView) {
        // mainView is stored before initGUI so that the actions created there can reach it when
        // they fire; the panel starts on the pivot card with the column-grouping drop target
        // visible and the commit action disabled.
        super();
        this.mainView = mainView;
        initGUI();
    }

    /**
     * Creates the GUI.
     */
    private void initGUI() {
        // One transfer handler is shared by the left control panel and all three drop targets;
        // each target is registered with addDropTarget so that drags started on the left can land
        // on any of them.
        ColumnNameTransferHandler transferHandler = new ColumnNameTransferHandler();
        pivotControlPanel = new PivotControlPanel(transferHandler);

        actionBar = new ActionBar();
        // The commit action is disabled right after being added because no pivot has been computed
        // yet; updateActionStates re-enables it later.
        actionBar.addAction(PIVOT_ACTION_KEY, new PivotAction(), true);
        actionBar.setActionEnabled(PIVOT_ACTION_KEY, false);
        actionBar.addAction(CLEAR_ACTION_KEY, new ClearTableAction());
        actionBar.addAction(CANCEL_ACTION_KEY, new CancelAction());

        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        // The content card layout holds two cards: PIVOT_VIEW with the drop targets and table, and
        // PREP_VIEW with the progress indicator shown while a pivot is being computed.
        contentLayout = new CardLayout();
        contentPanel = new JPanel(contentLayout);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        contentPanel.setBackground(Color.WHITE);
        add(contentPanel, BorderLayout.CENTER);

        // The header panel places the group-by target to the west and the table panel, with column
        // grouping above and aggregates below, in the center.
        JPanel pivotHeaderPanel = new JPanel(new BorderLayout());
        pivotHeaderPanel.setBackground(Color.WHITE);
        groupingDropTarget = new StandardColumnNameDropTarget("Group-By",
                "Drop columns from the left in this area here to group the data set by the values of those columns.  Their combinations will become IDs of the resulting rows.",
                0, PivotViewer.GROUPING_COLOR,
                PivotViewer.getGroupingPlusIcon(), PivotViewer.getGroupingPlusHighlightIcon(), GROUPING_DROP_TARGET_WIDTH,
                4000);
        // Group-by accepts nominal, numerical and date columns; the aggregates target below omits
        // the date flavor.
        groupingDropTarget.addDataFlavor(ColumnNameDropTarget.NOMINAL_COLUMN_FLAVOR);
        groupingDropTarget.addDataFlavor(ColumnNameDropTarget.NUMERICAL_COLUMN_FLAVOR);
        groupingDropTarget.addDataFlavor(ColumnNameDropTarget.DATE_COLUMN_FLAVOR);
        groupingDropTarget.setTransferHandler(transferHandler);
        transferHandler.addDropTarget(groupingDropTarget);
        // The drop location is ignored; the column goes through addGroupingColumn, which filters
        // null, empty-named and already-grouped columns.
        groupingDropTarget.addColumnDropListener((selectedColumn, dropLocation) -> addGroupingColumn(selectedColumn));
        groupingDropTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 12));
        pivotHeaderPanel.add(groupingDropTarget, BorderLayout.WEST);

        JPanel pivotTablePanel = new JPanel(new BorderLayout());
        pivotTablePanel.setBackground(Color.WHITE);
        pivotTablePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        // This card layout swaps between the index drop target (INDEX_DROP_VIEW) and the indicator
        // showing the chosen index column (INDEX_INDICATOR_VIEW); setIndexDropTargetVisible picks
        // the card.
        columnHeaderIndicatorLayout = new CardLayout();
        columnHeaderIndicatorPanel = new JPanel(columnHeaderIndicatorLayout);
        columnHeaderIndicatorPanel.setBackground(Color.WHITE);
        pivotTablePanel.add(columnHeaderIndicatorPanel, BorderLayout.NORTH);

        // The indicator card is a single GridBag row: glue with weightx 1.0 takes all spare width,
        // pushing the checkbox, title and column label to the right edge, anchored to the bottom.
        JPanel indexFillerPanel = new JPanel(new GridBagLayout());
        indexFillerPanel.setBackground(Color.WHITE);
        GridBagConstraints fillerC = new GridBagConstraints();
        fillerC.fill = GridBagConstraints.HORIZONTAL;
        fillerC.weightx = 1.0;
        fillerC.weighty = 1.0;
        fillerC.anchor = GridBagConstraints.SOUTHEAST;
        fillerC.insets = new Insets(0, 0, 0, 0);
        indexFillerPanel.add(Box.createHorizontalGlue(), fillerC);
        // The checkbox starts unchecked and hidden; updateDataPath later sets it to checked on
        // each new data path.
        skipConstants = new JCheckBox("Collapse Columns if Unique", false);
        skipConstants.setToolTipText("Indicates if columns should be collapsed into a single one if only one value is defined for each row in all cases.");
        // The lambda reads pivotViewer, which is only assigned further down; this works because
        // the listener runs on a click after construction has finished.
        skipConstants.addActionListener(e -> pivotViewer.setSkipConstants(skipConstants.isSelected()));
        fillerC.weightx = 0.0;
        fillerC.insets = new Insets(0, 0, 17, 10);
        indexFillerPanel.add(skipConstants, fillerC);
        skipConstants.setVisible(false);
        JLabel columnHeaderIndicatorNameLabel = new JLabel("Column Grouping", SwingConstants.CENTER);
        columnHeaderIndicatorNameLabel.setForeground(PivotViewer.INDEX_COLOR);
        columnHeaderIndicatorNameLabel.setFont(columnHeaderIndicatorNameLabel.getFont().deriveFont(Font.BOLD, 16.0f));
        fillerC.insets = new Insets(0, 0, 18, 10);
        // RELATIVE makes the title the next-to-last cell and REMAINDER on the column label ends
        // the row.
        fillerC.gridwidth = GridBagConstraints.RELATIVE;
        indexFillerPanel.add(columnHeaderIndicatorNameLabel, fillerC);
        // The label starts with a single space as text; setIndexColumn replaces it with the chosen
        // column name.
        columnHeaderIndicatorLabel = new EditLabel(" ", null, PivotViewer.INDEX_COLOR);
        columnHeaderIndicatorLabel.setFont(columnHeaderIndicatorLabel.getFont().deriveFont(Font.BOLD, 13.0f));
        // The popup is rebuilt on each click from the viewer's current index column, filter and
        // order, so its filter and order entries reflect the state at that moment.
        columnHeaderIndicatorLabel.addLabelClickListener((invoker, xPos, yPos) -> {
            JPopupMenu popupMenu = createIndexPopupMenu(pivotViewer.getIndexColumn());
            popupMenu.setInvoker(invoker);
            popupMenu.show(invoker, xPos, yPos);
        });
        columnHeaderIndicatorLabel.setAlignmentY(0.5f);
        fillerC.insets = new Insets(0, 0, 12, 0);
        fillerC.gridwidth = GridBagConstraints.REMAINDER;
        indexFillerPanel.add(columnHeaderIndicatorLabel, fillerC);
        columnHeaderIndicatorPanel.add(indexFillerPanel, INDEX_INDICATOR_VIEW);

        // The index drop target owns the full card; dropping a column here replaces any earlier
        // index column via setIndexColumn.
        StandardColumnNameDropTarget indexDropTarget = new StandardColumnNameDropTarget("Column Grouping",
                "Drop a column from the left in this area here to use the values of the column as column headers together with the names of the aggregates.",
                0, PivotViewer.INDEX_COLOR,
                PivotViewer.getIndexPlusIcon(), PivotViewer.getIndexPlusHighlightIcon(),
                4000, 71);
        indexDropTarget.addDataFlavor(ColumnNameDropTarget.NOMINAL_COLUMN_FLAVOR);
        indexDropTarget.addDataFlavor(ColumnNameDropTarget.NUMERICAL_COLUMN_FLAVOR);
        indexDropTarget.addDataFlavor(ColumnNameDropTarget.DATE_COLUMN_FLAVOR);
        indexDropTarget.setTransferHandler(transferHandler);
        transferHandler.addDropTarget(indexDropTarget);
        // Unlike grouping, no duplicate check is made here; a new drop simply replaces the current
        // index column in the viewer.
        indexDropTarget.addColumnDropListener((selectedColumn, dropLocation) -> setIndexColumn(selectedColumn));
        columnHeaderIndicatorPanel.add(indexDropTarget, INDEX_DROP_VIEW);

        // With no index column yet, the drop card is shown first.
        columnHeaderIndicatorLayout.show(columnHeaderIndicatorPanel, INDEX_DROP_VIEW);

        // The viewer is created after the drop targets and receives this panel, so it can call
        // back into the package-private update methods.
        pivotViewer = new PivotViewer(this);
        pivotTablePanel.add(pivotViewer, BorderLayout.CENTER);

        pivotHeaderPanel.add(pivotTablePanel, BorderLayout.CENTER);

        // The aggregates target is laid out below the table with its title on the west side.
        aggregatesDropTarget = new StandardColumnNameDropTarget("Aggregates",
                "Drop columns from the left in this area here to turn them into aggregates.  Their aggregated values will become the new values in the resulting table.",
                0, PivotViewer.AGGREGATE_COLOR,
                PivotViewer.getAggregatePlusIcon(), PivotViewer.getAggregatePlusHighlightIcon(),
                4000, 40,
                StandardColumnNameDropTarget.LabelPosition.WEST);
        // Only nominal and numerical columns are accepted, so date columns cannot be dropped as
        // aggregates.
        aggregatesDropTarget.addDataFlavor(ColumnNameDropTarget.NOMINAL_COLUMN_FLAVOR);
        aggregatesDropTarget.addDataFlavor(ColumnNameDropTarget.NUMERICAL_COLUMN_FLAVOR);
        aggregatesDropTarget.setTransferHandler(transferHandler);
        transferHandler.addDropTarget(aggregatesDropTarget);
        // Only the column name is passed on; addNewAggregateColumn resolves the attribute and
        // chooses an initial aggregation function.
        aggregatesDropTarget.addColumnDropListener((selectedColumn, dropLocation) -> addNewAggregateColumn(selectedColumn.getAttributeName()));
        pivotTablePanel.add(aggregatesDropTarget, BorderLayout.SOUTH);

        // The whole editor becomes the PIVOT_VIEW card of the content panel.
        contentPanel.add(pivotHeaderPanel, PIVOT_VIEW);

        // The wait card stacks four rows: glue, the italic label, the indeterminate progress bar,
        // and glue again.
        JPanel dataPrepPanel = new JPanel(new GridBagLayout());
        dataPrepPanel.setBackground(Color.WHITE);

        GridBagConstraints prepC = new GridBagConstraints();
        prepC.fill = GridBagConstraints.BOTH;
        prepC.weightx = 1.0;
        // Spare height is split 0.45 above and 0.55 below, so the label and bar sit slightly above
        // center; with 200 px spare, 90 px go above and 110 px below.
        prepC.weighty = 0.45;
        prepC.anchor = GridBagConstraints.NORTHWEST;
        prepC.gridwidth = GridBagConstraints.REMAINDER;
        prepC.insets = new Insets(0, 0, 1, 0);
        dataPrepPanel.add(Box.createVerticalGlue(), prepC);
        prepC.weighty = 0.0;

        JLabel prepLabel = new JLabel("Performing Pivot...");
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

        // The lower glue receives the remaining 0.55 weight; the middle rows have weight 0 and
        // keep their preferred height.
        prepC.weighty = 0.55;
        dataPrepPanel.add(Box.createVerticalGlue(), prepC);
        contentPanel.add(dataPrepPanel, PREP_VIEW);
        // The pivot card is shown first; switchToPreparationWaitScreen moves to the wait card.
        contentLayout.show(contentPanel, PIVOT_VIEW);
    }

    @Override
    public ActionBar getActionBar() {
        return actionBar;
    }

    @Override
    public Component getLeftBarComponent() {
        // The control panel listing draggable columns is exposed as the left bar of the
        // surrounding view.
        return pivotControlPanel;
    }

    @Override
    public Component getMainComponent() {
        // The panel itself is the main component; its children hold all pivot state.
        return this;
    }

    @Override
    public void cleanUp() {
        // no data to clean up in this view
    }

    /**
     * Updates the data path to use for this panel
     *
     * @param selectedDataPath
     *            the new path
     */
    public void updateDataPath(DataPath selectedDataPath) {
        // The control panel and the viewer's original data and statistics are updated first,
        // because later drops, filter dialogs and function choices all read them.
        pivotControlPanel.updateDataPath(selectedDataPath);
        pivotViewer.setOriginalExampleSet(selectedDataPath.getCurrentExampleSet());
        pivotViewer.setOriginalStatistics(selectedDataPath.getStatistics());
        // Each new data path turns column collapsing on; setSelected changes only the checkbox
        // state here.
        skipConstants.setSelected(true);
        // Clearing last removes every label and viewer setting from the previous path and
        // recomputes the action states on the reset viewer.
        clearTable();
    }

    /**
     * Switches between the drop state of the index column and a standard color state.
     */
    void setIndexDropTargetVisible(boolean visible) {
        // The drop card gets a 12 px top gap above the table; the indicator card takes its own
        // height, so the gap is removed.
        if (visible) {
            columnHeaderIndicatorLayout.show(columnHeaderIndicatorPanel, INDEX_DROP_VIEW);
            pivotViewer.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        } else {
            columnHeaderIndicatorLayout.show(columnHeaderIndicatorPanel, INDEX_INDICATOR_VIEW);
            pivotViewer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }
    }

    /**
     * switches to a wait screen and disables both left panels
     */
    void switchToPreparationWaitScreen() {
        // Actions and the left panel are disabled so that no new drops or commits reach the viewer
        // while the wait card is shown.
        actionBar.setAllActionsEnabled(false);
        pivotControlPanel.setAllEnabled(false);
        contentLayout.show(contentPanel, PREP_VIEW);
    }

    /**
     * switches back to the pivot screen and enables both left panels
     */
    void switchToPivotScreen() {
        // Re-enabling all actions would also enable commit and clear unconditionally, so
        // updateActionStates must run afterwards to disable the ones that do not apply.
        pivotControlPanel.setAllEnabled(true);
        actionBar.setAllActionsEnabled(true);
        mainView.setInfoLine(MainView.Views.PIVOT);
        contentLayout.show(contentPanel, PIVOT_VIEW);
        // This narrows the blanket enable above to what the viewer's state allows.
        updateActionStates();
    }

    /**
     * Updates the action states.
     */
    void updateActionStates() {
        // Commit is enabled only when the viewer holds a computed pivot operator.
        actionBar.setActionEnabled(PIVOT_ACTION_KEY, pivotViewer.getCurrentTransformationOperator() != null);
        // Clear is enabled when any part of the configuration exists; for example, with just an
        // index column set and no groups or aggregates, clear is enabled while commit depends on
        // the viewer.
        actionBar.setActionEnabled(CLEAR_ACTION_KEY,
                pivotViewer.getGroupingColumns().size() > 0 || pivotViewer.getIndexColumn() != null
                        || pivotViewer.getAggregateColumns().size() > 0);
    }

    /**
     * removes all added entries
     */
    private void clearTable() {
        // The index area goes back to its drop card and both drop targets lose all labels before
        // the viewer itself is cleared; the text of the index label is kept until the next
        // setIndexColumn overwrites it.
        setIndexDropTargetVisible(true);
        groupingDropTarget.clearAllDropLabels();
        aggregatesDropTarget.clearAllDropLabels();
        pivotViewer.clearTable();
        updateActionStates();
    }

    /**
     * Adds a new aggregate function and label for the column with the given name to the pivot table and updates.
     *
     * @param name
     *            the column name
     */
    private void addNewAggregateColumn(String name) {
        // An invalid name stops here: null silently, empty with a warning dialog from
        // checkColumnName.
        if (checkColumnName(name)) {
            // The attribute is looked up in the original example set; if no attribute has that
            // name, nothing is added and no message is shown.
            Attribute attribute = pivotViewer.getOriginalExampleSet().getAttributes().get(name);
            if (attribute != null) {
                // Collects the aggregations already defined on this same column, so that a
                // repeated drop of the column gets a different function.
                List<AggregationAttribute> aggregationsForThisAttribute = AggregationFunctionManager.getUsedFunctions(name,
                        pivotViewer.getAggregateColumns());
                // getUnusedFunction picks, for the attribute's value type, a function not yet used
                // on this column; null means every applicable function is already taken.
                String initialFunction = AggregationFunctionManager.getUnusedFunction(aggregationsForThisAttribute,
                        attribute.getValueType());
                // Dropping the same column again therefore adds a further aggregate with a new
                // function until the functions for its type run out, after which the warning is
                // shown.
                if (initialFunction != null) {
                    AggregationAttribute aggregationAttribute = AggregationFunctionManager
                            .createAggregationAttribute(name, initialFunction, attribute);
                    addAggregateColumn(aggregationAttribute);
                } else {
                    JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                            "You already used all possible aggregation functions for this column.", "No More Functions",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Adds the given grouping column and updates.
     *
     * @param selectedColumn
     *            the selected column to add for grouping
     */
    private void addGroupingColumn(SelectedColumn selectedColumn) {
        // Grouping columns are unique: a column already in the viewer's grouping list is ignored,
        // based on SelectedColumn equality.
        if (selectedColumn != null && checkColumnName(selectedColumn.getAttributeName())
                && !pivotViewer.getGroupingColumns().contains(selectedColumn)) {
            // The label shows the column name without a subtitle; its click listener builds a
            // fresh grouping popup each time, so the filter entry matches the current state.
            groupingDropTarget.addDropLabel(selectedColumn, selectedColumn.getAttributeName(), null,
                    (invoker, xPos, yPos) -> {
                        JPopupMenu popupMenu = createGroupingPopupMenu(selectedColumn);
                        popupMenu.setInvoker(invoker);
                        popupMenu.show(invoker, xPos, yPos);
                    }, StandardColumnNameDropTarget.LabelType.EDIT);
            // The label is added before the viewer is updated, so both stay in step for this
            // column.
            pivotViewer.addGroupingColumn(selectedColumn);
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_ADD_GROUP_BY);
        }
    }

    /**
     * Removes the given grouping column and updates.
     *
     * @param selectedColumn
     *            the column selection to remove for grouping
     */
    private void removeGroupingColumn(SelectedColumn selectedColumn) {
        // Label and viewer entry are removed together, followed by a usage event.
        groupingDropTarget.removeDropLabel(selectedColumn);
        pivotViewer.removeGroupingColumn(selectedColumn);
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_REMOVE_GROUP_BY);
    }

    /**
     * Sets the given index column and updates.
     *
     * @param selectedColumn
     *            the selected column or {@code null}
     */
    private void setIndexColumn(SelectedColumn selectedColumn) {
        // A null argument clears the index column; a non-null one sets it only if its name passes
        // checkColumnName.
        if (selectedColumn != null) {
            // With an empty name, the warning is shown and the current index column and indicator
            // stay unchanged.
            if (checkColumnName(selectedColumn.getAttributeName())) {
                columnHeaderIndicatorLabel.setText(selectedColumn.getAttributeName());
                setIndexDropTargetVisible(false);
                pivotViewer.setIndexColumn(selectedColumn);
                UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_ADD_COLUMN_HEADER);
            }
        } else {
            // Clearing shows the drop card again and resets the viewer; no usage event is logged
            // in this case.
            setIndexDropTargetVisible(true);
            pivotViewer.setIndexColumn(null);
        }
    }

    /**
     * Removes the index column and updates.
     */
    void removeIndexColumn() {
        // Called from the index popup's remove entry; unlike setIndexColumn(null) it uses the
        // viewer's own remove method and logs the removal.
        setIndexDropTargetVisible(true);
        pivotViewer.removeIndexColumn();
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_REMOVE_COLUMN_HEADER);
    }

    /**
     * Adds the given attribute as a new aggregate column and updates.
     *
     * @param aggregationAttribute
     *            the new attribute
     */
    private void addAggregateColumn(AggregationAttribute aggregationAttribute) {
        // Duplicate aggregates, by AggregationAttribute equality, are ignored, as is null.
        if (aggregationAttribute != null && !pivotViewer.getAggregateColumns().contains(aggregationAttribute)) {
            // The function name is passed as the label's initial subtitle;
            // updateAggregationSubtitle later rebuilds it when the function or filter changes.
            aggregatesDropTarget.addDropLabel(aggregationAttribute, aggregationAttribute.getName(),
                    aggregationAttribute.getFunction(), (invoker, xPos, yPos) -> {
                        JPopupMenu popupMenu = createAggregatePopupMenu(aggregationAttribute);
                        popupMenu.setInvoker(invoker);
                        popupMenu.show(invoker, xPos, yPos);
                    }, StandardColumnNameDropTarget.LabelType.EDIT);
            pivotViewer.addAggregateColumn(aggregationAttribute);
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_ADD_AGGREGATE,
                    aggregationAttribute.getFunction());
        }
    }

    /**
     * Removes the given column from the grouping drop target component.
     *
     * @param selectedColumn
     *            the selected column
     */
    void removeGroupingColumnFromDropTarget(SelectedColumn selectedColumn) {
        // Only the label is removed; the viewer's grouping list is left as it is.
        groupingDropTarget.removeDropLabel(selectedColumn);
    }

    /**
     * Removes the given column from the aggregates drop target component.
     *
     * @param aggregationAttribute
     *            the selected column
     */
    void removeAggregateColumnFromDropTarget(AggregationAttribute aggregationAttribute) {
        // Only the label is removed here, plus the usage event; the aggregate popup removes the
        // viewer entry itself just before calling this.
        aggregatesDropTarget.removeDropLabel(aggregationAttribute);
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_REMOVE_AGGREGATE);
    }

    /**
     * Changes the aggregation function for the given attribute.
     *
     * @param aggregationAttribute
     *            the attribute to change
     * @param newFunction
     *            the new function to use
     */
    void changeAggregationFunction(AggregationAttribute aggregationAttribute, String newFunction) {
        if (aggregationAttribute != null) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PIVOT_CHANGE_AGGREGATE_FUNCTION, newFunction);
            // The function is changed on the shared attribute object, and the original attribute
            // is looked up by name and passed along with the new function.
            aggregationAttribute.setFunction(newFunction,
                    pivotViewer.getOriginalExampleSet().getAttributes().get(aggregationAttribute.getName()));
            // The subtitle reads the function back from the attribute, so it must be rebuilt after
            // setFunction and before the table is recomputed.
            updateAggregationSubtitle(aggregationAttribute);
            pivotViewer.updateTable();
        }
    }

    /**
     * Updates the subtitle for the given aggregation attribute.
     *
     * @param aggregationAttribute
     *            the aggregation attribute
     */
    void updateAggregationSubtitle(AggregationAttribute aggregationAttribute) {
        if (aggregationAttribute != null) {
            // The subtitle starts as the bare function name and is only extended when a filter
            // exists.
            String newSubtitle = aggregationAttribute.getFunction();
            PivotFilter pivotFilter = pivotViewer.getAggregationFilter(aggregationAttribute);
            if (pivotFilter != null) {
                CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(pivotFilter.getFilterType());
                // With a filter, the subtitle becomes function, a bar, the filter label and its
                // text; for a function f, filter label L and text 5 it reads "f | L 5".
                newSubtitle = newSubtitle + " | " + filter.getLabel() + " " + pivotFilter.getFilterText();
            }
            aggregatesDropTarget.setDropLabelSubtitle(aggregationAttribute, newSubtitle);
        }
    }

    /**
     * Updates the subtitle for the given grouping column.
     *
     * @param groupingColumn
     *            the grouping column
     */
    void updateGroupingSubtitle(SelectedColumn groupingColumn) {
        if (groupingColumn != null) {
            // With no filter the subtitle is set to null, which removes a previously shown filter
            // line.
            PivotFilter pivotFilter = pivotViewer.getGroupingFilter(groupingColumn);
            if (pivotFilter != null) {
                CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(pivotFilter.getFilterType());
                groupingDropTarget.setDropLabelSubtitle(groupingColumn,
                        filter.getLabel() + " " + pivotFilter.getFilterText());
            } else {
                groupingDropTarget.setDropLabelSubtitle(groupingColumn, null);
            }
        }
    }

    /**
     * Updates the subtitle for the index grouping column.
     */
    void updateIndexSubtitle() {
        // The index label has one subtitle slot, filled from the viewer's single index filter or
        // cleared when there is none.
        PivotFilter pivotFilter = pivotViewer.getIndexFilter();
        if (pivotFilter != null) {
            CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(pivotFilter.getFilterType());
            columnHeaderIndicatorLabel
                    .setSubtitle(filter.getLabel() + " " + pivotFilter.getFilterText());
        } else {
            columnHeaderIndicatorLabel.setSubtitle(null);
        }
    }

    /**
     * Creates a popup menu for the grouping.
     *
     * @param groupingColumn
     *            the column for which a popup is required.
     * @return a configured popup menu
     */
    private JPopupMenu createGroupingPopupMenu(SelectedColumn groupingColumn) {
        // A new menu is built on each label click, so the add or delete filter choice below
        // matches the viewer's current state.
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBackground(Color.WHITE);
        JMenuItem removeItem = new JMenuItem("Remove '" + groupingColumn.getAttributeName() + "'");
        removeItem.setToolTipText("Remove '" + groupingColumn.getAttributeName() + "' from value list.");
        removeItem.setFont(removeItem.getFont().deriveFont(Font.BOLD));
        // The remove entry drops the label and then calls removeGroupingColumn, which also updates
        // the viewer and logs the removal.
        removeItem.addActionListener(e -> {
            groupingDropTarget.removeDropLabel(groupingColumn);
            removeGroupingColumn(groupingColumn);
        });
        popupMenu.add(removeItem);

        popupMenu.addSeparator();

        // Each grouping column carries at most one filter: the menu offers adding one when none
        // exists and deleting it otherwise.
        if (pivotViewer.getGroupingFilter(groupingColumn) == null) {
            JMenuItem addFilterItem = new JMenuItem("Add filter...");
            popupMenu.add(addFilterItem);
            addFilterItem
                    .addActionListener(e -> createAddFilterDialog(groupingColumn.getAttributeName(),
                            pivotFilter -> pivotViewer.addGroupingFilter(groupingColumn, pivotFilter),
                            pivotViewer.getOriginalExampleSet(),
                            pivotViewer.getOriginalStatistics()));
        } else {
            JMenuItem removeFilterItem = new JMenuItem("Delete filter");
            popupMenu.add(removeFilterItem);
            // The popup is hidden explicitly after the filter is deleted.
            removeFilterItem.addActionListener(e -> {
                pivotViewer.removeGroupingFilter(groupingColumn);
                popupMenu.setVisible(false);
            });
        }

        return popupMenu;
    }

    /**
     * Creates a new add filter dialog for the add functionality.
     *
     * @param attributeName
     *            the attribute name to use the filter on
     * @param listener
     *            the listener for the filter
     * @param originalExampleSet
     *            the original example set
     * @param statistics
     *            the statistics of the examples
     */
    public static void createAddFilterDialog(String attributeName, PivotFilterListener listener,
            ExampleSet originalExampleSet, PreparationStatistics statistics) {
        // The dialog is modal and owned by the main frame, so setVisible(true) at the end blocks
        // until OK, Cancel or the window close disposes it.
        JDialog filterDialog = new JDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                "Add Filter for " + attributeName, true);
        filterDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        filterDialog.getContentPane().add(contentPanel);

        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel headerLabel = new JLabel(attributeName);
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        headerPanel.add(headerLabel);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        contentPanel.add(headerPanel, BorderLayout.NORTH);

        // The OK button is created before the filter parameters panel so that panel's listener can
        // enable it and click it.
        final JButton okButton = new JButton("Add Filter");
        // The parameters panel reports through its listener whether its input is complete, which
        // toggles the OK button, and can trigger an apply, which runs the OK path through doClick.
        final FilterTransformationParameters filterParams = new FilterTransformationParameters(attributeName,
                originalExampleSet, statistics, new FilterTransformationListener() {

                    @Override
                    public void readyForFilterTransformation(boolean ready) {
                        okButton.setEnabled(ready);
                    }

                    @Override
                    public void performApply() {
                        // doClick routes an apply from inside the parameters panel through the
                        // same OK listener, so the filter is created in one place only.
                        okButton.doClick();
                    }
                });
        filterParams.setBorder(BorderFactory.createEmptyBorder(0, 0, 16, 0));
        contentPanel.add(filterParams, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // On OK the listener receives a new filter built from the attribute name and the panel's
        // current type and text; the dialog is then hidden and disposed.
        okButton.addActionListener(e -> {
            listener.addFilter(
                    new PivotFilter(attributeName, filterParams.getFilterType(), filterParams.getFilterText()));
            filterDialog.setVisible(false);
            filterDialog.dispose();
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        // Cancel, like closing the window under DISPOSE_ON_CLOSE, disposes the dialog without
        // calling the listener, so no filter is added.
        cancelButton.addActionListener(e -> {
            filterDialog.setVisible(false);
            filterDialog.dispose();
        });
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        // The fixed 400 by 250 size is set before centering on the main frame, so the centering
        // uses the final size.
        filterDialog.setSize(400, 250);
        filterDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
        filterDialog.setVisible(true);
    }

    /**
     * Creates the popup menu for the index column.
     *
     * @param indexColumn
     *            the index column for which a menu is to be created
     * @return a configured popup menu
     */
    private JPopupMenu createIndexPopupMenu(SelectedColumn indexColumn) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBackground(Color.WHITE);
        JMenuItem removeItem = new JMenuItem("Remove '" + indexColumn.getAttributeName() + "'");
        removeItem.setToolTipText("Remove '" + indexColumn.getAttributeName() + "' from value list.");
        removeItem.setFont(removeItem.getFont().deriveFont(Font.BOLD));
        // Removal goes through removeIndexColumn, which shows the drop card again, updates the
        // viewer and logs the event.
        removeItem.addActionListener(e -> removeIndexColumn());
        popupMenu.add(removeItem);

        popupMenu.addSeparator();

        // The index column also has at most one filter; the entry switches between adding and
        // deleting it.
        if (pivotViewer.getIndexFilter() == null) {
            JMenuItem addFilterItem = new JMenuItem("Add filter...");
            popupMenu.add(addFilterItem);
            addFilterItem.addActionListener(
                    e -> createAddFilterDialog(indexColumn.getAttributeName(), pivotFilter -> pivotViewer.addIndexFilter(pivotFilter),
                            pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
        } else {
            JMenuItem removeFilterItem = new JMenuItem("Delete filter");
            popupMenu.add(removeFilterItem);
            removeFilterItem.addActionListener(e -> {
                pivotViewer.removeIndexFilter();
                popupMenu.setVisible(false);
            });
        }

        popupMenu.addSeparator();

        // Each radio button's action sets the viewer's index order directly; choosing an entry
        // changes the order immediately.
        JRadioButton originalOrderButton = new JRadioButton(new AbstractAction("Original Order") {

            private static final long serialVersionUID = 4431385525586914306L;

            @Override
            public void actionPerformed(ActionEvent e) {
                pivotViewer.setIndexOrder(PivotViewer.IndexOrder.ORIGINAL);
            }
        });
        popupMenu.add(originalOrderButton);

        JRadioButton ascendingOrderButton = new JRadioButton(new AbstractAction("Ascending Order") {

            private static final long serialVersionUID = 5578733108719112301L;

            @Override
            public void actionPerformed(ActionEvent e) {
                pivotViewer.setIndexOrder(PivotViewer.IndexOrder.ASCENDING);
            }
        });
        popupMenu.add(ascendingOrderButton);

        JRadioButton descendingOrderButton = new JRadioButton(new AbstractAction("Descending Order") {

            private static final long serialVersionUID = -5437328037502908249L;

            @Override
            public void actionPerformed(ActionEvent e) {
                pivotViewer.setIndexOrder(PivotViewer.IndexOrder.DESCENDING);
            }
        });
        popupMenu.add(descendingOrderButton);

        // The button group keeps exactly one of the three order choices selected inside the menu.
        ButtonGroup orderingGroup = new ButtonGroup();
        orderingGroup.add(originalOrderButton);
        orderingGroup.add(ascendingOrderButton);
        orderingGroup.add(descendingOrderButton);

        // The current order from the viewer preselects the matching radio button.
        switch (pivotViewer.getIndexOrder()) {
            case ORIGINAL:
                originalOrderButton.setSelected(true);
                break;
            case ASCENDING:
                ascendingOrderButton.setSelected(true);
                break;
            case DESCENDING:
                descendingOrderButton.setSelected(true);
                break;
            // Any other order value leaves none of the three buttons selected.
            default:
                break;
        }

        return popupMenu;
    }

    /**
     * Creates a popup menu for the aggregates.
     *
     * @param aggregationAttribute
     *            the aggregation attribute for which a popup is required.
     * @return a configured popup menu with all valid aggregation function entries
     */
    private JPopupMenu createAggregatePopupMenu(AggregationAttribute aggregationAttribute) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBackground(Color.WHITE);

        // The menu has three blocks separated by separators: removal, filter, and the aggregation
        // functions that apply to the column's original type.
        JMenuItem removeItem = new JMenuItem("Remove '" + aggregationAttribute.getName() + "'");
        removeItem.setToolTipText("Remove '" + aggregationAttribute.getName() + "' from value list.");
        removeItem.setFont(removeItem.getFont().deriveFont(Font.BOLD));
        // The viewer entry is removed first; removeAggregateColumnFromDropTarget then removes the
        // label and logs the removal.
        removeItem.addActionListener(e -> {
            pivotViewer.removeAggregateColumn(aggregationAttribute);
            removeAggregateColumnFromDropTarget(aggregationAttribute);
        });
        popupMenu.add(removeItem);

        popupMenu.addSeparator();

        // As for grouping, each aggregate has at most one filter, so only add or delete is
        // offered.
        if (pivotViewer.getAggregationFilter(aggregationAttribute) == null) {
            JMenuItem addFilterItem = new JMenuItem("Add filter...");
            popupMenu.add(addFilterItem);
            addFilterItem
                    .addActionListener(e -> createAddFilterDialog(aggregationAttribute.getName(), pivotFilter -> pivotViewer.addAggregateFilter(aggregationAttribute, pivotFilter),
                            pivotViewer.getOriginalExampleSet(), pivotViewer.getOriginalStatistics()));
        } else {
            JMenuItem removeFilterItem = new JMenuItem("Delete filter");
            popupMenu.add(removeFilterItem);
            removeFilterItem.addActionListener(e -> {
                pivotViewer.removeAggregationFilter(aggregationAttribute);
                popupMenu.setVisible(false);
            });
        }

        popupMenu.addSeparator();

        // Functions are offered for the original value type of the aggregated column, not for the
        // type of its aggregated result.
        int originalValueType = aggregationAttribute.getOriginalValueType();
        List<String> applicableFunctions = AggregationFunctionManager.getFunctionsForType(originalValueType);
        // One menu item per applicable function, in the order returned by the function manager.
        for (final String function : applicableFunctions) {

            // A local class is declared inside the loop so that each action captures its own
            // function for both its name and its effect.
            class ChangeFunctionAction extends AbstractAction {

                private static final long serialVersionUID = -5483272543901817578L;

                ChangeFunctionAction() {
                    super(function);
                    putValue(SHORT_DESCRIPTION,
                            "Changes the aggregation function of this column to '" + function + "'.");
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    changeAggregationFunction(aggregationAttribute, function);
                }
            }

            JMenuItem changeFunctionItem = new JMenuItem(new ChangeFunctionAction());
            changeFunctionItem.setForeground(WebButton.NORMAL_FONT_COLOR);
            // A second listener hides the popup after the function change has been triggered.
            changeFunctionItem.addActionListener(e -> popupMenu.setVisible(false));
            // Functions already used on this column are disabled, including the attribute's own
            // current function, since this attribute is itself in the aggregate list.
            changeFunctionItem.setEnabled(
                    isFunctionUnused(function, aggregationAttribute.getName(), pivotViewer.getAggregateColumns()));
            popupMenu.add(changeFunctionItem);
        }

        return popupMenu;
    }

    /**
     * Checks if the functionCandidate is already used in the list of existing aggregation functions.
     *
     * @param functionCandidate
     *            the function candidate
     * @param columnName
     *            the column name to filter the allAggregations
     * @param allAggregations
     *            the existing aggregation functions
     * @return {@code false} if there are existing aggregation functions with the same function and column name
     */
    static boolean isFunctionUnused(String functionCandidate, String columnName,
            List<AggregationAttribute> allAggregations) {
        // Linear scan: a match needs both the same column name and the same function; an empty
        // list makes any candidate unused.
        for (AggregationAttribute aggregationAttribute : allAggregations) {
            if (aggregationAttribute.getName().equals(columnName)
                    && aggregationAttribute.getFunction().equals(functionCandidate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the column with the provided name property can be used for pivot operations. This currently ensures
     * that the column name is not empty as this would cause problems.
     *
     * @param name
     *            the name to use for the column
     * @return {@code true} if pivot operations can performed on the column with this name
     */
    private static boolean checkColumnName(String name) {
        // A null name is rejected silently, without a dialog.
        if (name == null) {
            return false;
        }
        // An empty name is rejected with a warning dialog; any other string, even one of only
        // spaces, passes.
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                    "You cannot use a column with an empty name - please rename the column before you perform a pivot operation.",
                    "Invalid Name", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

}
