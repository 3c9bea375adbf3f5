package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnSelectionDataTable;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnWidthStore;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.preparation.actions.OpenProcessAction;
import com.solrevex.extension.modelsimulator.preparation.actions.SaveAction;
import com.solrevex.extension.modelsimulator.preparation.actions.UndoAction;
import com.solrevex.extension.modelsimulator.preparation.charts.ChartsPanel;
import com.solrevex.extension.modelsimulator.preparation.cleansing.CleansingDataPanel;
import com.solrevex.extension.modelsimulator.preparation.dataimport.AddDataPanel;
import com.solrevex.extension.modelsimulator.preparation.generate.GeneratePanel;
import com.solrevex.extension.modelsimulator.preparation.merge.MergePanel;
import com.solrevex.extension.modelsimulator.preparation.pivot.PivotPanel;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationDataPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationListEntry;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.recent.RecentDataListPanel;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.ports.DeliveringPortIdentifier;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.SystemInfoUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

/**
 * Main View for data preparation. It has all functionality to show the left bar and the
 * action bar (which belongs to the current view). It changes between the single views (e.g. for
 * smart cleansing or transformations) and changes accordingly between the available action bars.
 *
 * Furthermore, this view has all functionality to apply changes to the data (transformations),
 * triggers the operations to do so, and shows an overview of all data sets (Data Sets Panel). New
 * data is added as data paths which are loaded in the background.
 *
 */
public class MainView extends JPanel {

    /**
     * Views are the single panels shown in the main area.
     *
     */
    public enum Views {
        /**
         * Each constant's name is its card name in all three layouts. The waiting views
         * DATA_LOADING, CALCULATION and AM_PREP have no help text. The string fields used here are
         * compile-time constants, so they can be referenced although they are declared further
         * down.
         */
        INTRO(INTRO_LINE, INTRO_HELP), STANDARD(STANDARD_LINE, STANDARD_HELP), IMPORT(IMPORT_LINE,
                IMPORT_HELP), TRANSFORM(TRANSFORM_LINE, TRANSFORM_HELP), CLEANSE(CLEANSE_LINE,
                CLEANSE_HELP), GENERATE(GENERATE_LINE, GENERATE_HELP), MERGE(MERGE_LINE,
                        MERGE_HELP), PIVOT(PIVOT_LINE, PIVOT_HELP), CHARTS(CHARTS_LINE,
                                CHARTS_HELP), DATA_LOADING(DATA_LOADING_LINE,
                                        null), CALCULATION(CALCULATION_LINE,
                                                null), AM_PREP(AM_PREPARATION_LINE, null);

        private String infoLine;
        private String helpTextName;

        Views(String infoLine, String helpTextName) {
            this.infoLine = infoLine;
            this.helpTextName = helpTextName;
        }

        /**
         * Returns the info line for the respective view.
         *
         * @return the info line
         */
        public String getInfoLine() {
            return infoLine;
        }

        /**
         * Returns the help text name for the respective view.
         *
         * @return the helpTextName
         */
        public String getHelpTextName() {
            return helpTextName;
        }

    }

    private static final long serialVersionUID = 1507369511576473504L;

    /**
     * Stays null until createSingleton is called, so getSingleton returns null before then.
     */
    private static MainView MAIN_VIEW_SINGLETON;

    public static final String INTRO_TITLE = "No Data Selected";
    private static final String INTRO_LINE = "Add new data sets on the left.  "
            + "Details for the selected data are shown below.  "
            + "You can change the data with the following actions.";
    private static final String STANDARD_LINE = "Add new data sets on the left.  "
            + "Details for the selected data are shown below.  "
            + "You can change the data with the following actions.";
    private static final String IMPORT_LINE = "Select a data set from one of your repositories below "
            + "and press 'Load Data' afterwards.  " + "You might need to import new data first.";
    private static final String TRANSFORM_LINE = "Select columns to transform (hold Shift for selecting a range of columns; "
            + "Ctrl for (de-)selecting multiple columns; Alt to select all columns of the same type; Ctrl+A "
            + "for all columns).  Make changes and commit them at the end.";
    private static final String CLEANSE_LINE = "Select a column to clean (hold Shift for selecting a range of columns; "
            + "Ctrl for (de-)selecting multiple columns; Alt to select all columns of the same type; Ctrl+A "
            + "for all columns).  Make changes and commit them at the end.";
    private static final String GENERATE_LINE = "Generate a new column below.  You can type a formula or "
            + "drag in columns from the left and functions from the right.  "
            + "Update the preview and - if all is correct - commit the result.";
    private static final String MERGE_LINE = "Select a second data set to merge with on the left.  "
            + "Define how both data sets should be merged and see a preview below.";
    private static final String PIVOT_LINE = "Drag columns from the left to build a pivot table.";
    private static final String CHARTS_LINE = "Configure the desired chart with the settings on the left.";
    private static final String DATA_LOADING_LINE = "Please wait while the data is loaded.  This may take a while...";
    private static final String CALCULATION_LINE = "Please wait while the calculation is finished.  This may take a while...";
    private static final String AM_PREPARATION_LINE = "Please wait while the data is prepared for Auto Model.  This may take a while...";

    private static final String INTRO_HELP = "intro_help.html";
    private static final String STANDARD_HELP = "standard_help.html";
    private static final String IMPORT_HELP = "import_help.html";
    private static final String TRANSFORM_HELP = "transform_help.html";
    private static final String CLEANSE_HELP = "cleanse_help.html";
    private static final String GENERATE_HELP = "generate_help.html";
    private static final String MERGE_HELP = "merge_help.html";
    private static final String PIVOT_HELP = "pivot_help.html";
    private static final String CHARTS_HELP = "charts_help.html";

    private TitleComponent titleComponent;

    // left bar to have different panels available for each view
    private JPanel leftBarComponent;
    private CardLayout leftBarLayout;

    // action bar to have different actions for each view
    private JPanel actionBarComponent;
    private CardLayout actionBarLayout;

    // to show all views
    private JPanel mainComponent;
    private CardLayout mainLayout;

    private DataSetsPanel dataSetsPanel;
    private StandardDataViewer standardDataViewer;
    private StandardActionBar standardActionBar;

    private TransformationDataPanel transformationDataPanel;
    private CleansingDataPanel cleansingDataPanel;
    private GeneratePanel generatePanel;
    private PivotPanel pivotPanel;
    private MergePanel mergePanel;
    private ChartsPanel chartsPanel;

    private Views currentView;

    private Map<Views, ViewProvider> viewProviderMap = new HashMap<>();

    private UndoAction undoAction;

    private MainView() {
        initGUI();
    }

    /**
     * Inits the whole graphical user interface of this view.
     */
    private void initGUI() {
        // Created first because the intro and standard cards added later both use it. This view is
        // handed over while initGUI is still running, so every field assigned later in this method
        // is still null at that point.
        dataSetsPanel = new DataSetsPanel(this);

        setLayout(new BorderLayout());
        undoAction = new UndoAction();
        String acc = "control Z";
        // Command is the usual shortcut modifier on macOS; Ctrl is used elsewhere.
        if (SystemInfoUtilities.getOperatingSystem() == SystemInfoUtilities.OperatingSystem.OSX) {
            acc = "meta Z";
        }
        KeyStroke accStroke = KeyStroke.getKeyStroke(acc);
        String key = "prep_undo";
        // Bound for the whole focused window, so the shortcut reaches UndoAction whichever child
        // component has focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(accStroke, key);
        getActionMap().put(key, undoAction);
        // add left bar (cards: intro/standard, transformation)
        leftBarLayout = new CardLayout();
        leftBarComponent = new JPanel(leftBarLayout);

        leftBarComponent.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        leftBarComponent.setPreferredSize(new Dimension(280, 600));
        leftBarComponent.setMinimumSize(new Dimension(280, 250));
        add(leftBarComponent, BorderLayout.WEST);

        // set up main panel with title and info line
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 8, 0, 10));
        mainPanel.setBackground(Color.WHITE);

        GridBagConstraints mainC = new GridBagConstraints();
        mainC.fill = GridBagConstraints.BOTH;
        mainC.weightx = 1;
        mainC.weighty = 0;
        mainC.anchor = GridBagConstraints.NORTHWEST;
        mainC.insets = new Insets(0, 0, 0, 0);
        add(mainPanel, BorderLayout.CENTER);

        titleComponent = new TitleComponent(ChartTools.HIGHLIGHT_COLOR, Color.WHITE, true);
        titleComponent.setTitle(INTRO_TITLE);
        titleComponent.setInfoLine(INTRO_LINE);
        titleComponent.setHelpTextName(INTRO_HELP);
        titleComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 18, 0));
        // REMAINDER puts title, action bar and main card area each in a row of its own.
        mainC.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(titleComponent, mainC);

        actionBarLayout = new CardLayout();
        actionBarComponent = new JPanel(actionBarLayout);
        actionBarComponent.setBackground(Color.WHITE);
        actionBarComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        mainPanel.add(actionBarComponent, mainC);

        mainLayout = new CardLayout();
        mainComponent = new JPanel(mainLayout);
        mainComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        mainComponent.setBackground(Color.WHITE);
        // Only the main card area gets vertical weight. Title and action bar keep their preferred
        // height, and any extra height goes to the views.
        mainC.weighty = 1;
        mainPanel.add(mainComponent, mainC);

        // DataView components
        AddDataPanel addDataSelectionPanel = new AddDataPanel(this);
        transformationDataPanel = new TransformationDataPanel(this);
        cleansingDataPanel = new CleansingDataPanel(this);
        generatePanel = new GeneratePanel(this);
        pivotPanel = new PivotPanel(this);
        mergePanel = new MergePanel(this);
        chartsPanel = new ChartsPanel(this);

        standardActionBar = new StandardActionBar();

        List<AbstractTransformationControlPanel> controlPanels = new LinkedList<>();
        controlPanels.add(transformationDataPanel.getTransformationControlPanel());
        controlPanels.add(cleansingDataPanel.getTransformationControlPanel());
        standardDataViewer = new StandardDataViewer(controlPanels);

        // Only these views have a provider. showView uses this map to clean up the view being
        // left.
        viewProviderMap.put(Views.IMPORT, addDataSelectionPanel);
        viewProviderMap.put(Views.TRANSFORM, transformationDataPanel);
        viewProviderMap.put(Views.CLEANSE, cleansingDataPanel);
        viewProviderMap.put(Views.GENERATE, generatePanel);
        viewProviderMap.put(Views.PIVOT, pivotPanel);
        viewProviderMap.put(Views.MERGE, mergePanel);
        viewProviderMap.put(Views.CHARTS, chartsPanel);

        // Every view needs a card in all three containers under its name. The waiting views get
        // theirs from addDataLoadingComponents and addCalculationComponents.
        addIntroComponents();
        addStandardDataComponents();
        addViewComponents(addDataSelectionPanel, Views.IMPORT);
        addViewComponents(transformationDataPanel, Views.TRANSFORM);
        addViewComponents(cleansingDataPanel, Views.CLEANSE);
        addViewComponents(generatePanel, Views.GENERATE);
        addViewComponents(pivotPanel, Views.PIVOT);
        addViewComponents(mergePanel, Views.MERGE);
        addViewComponents(chartsPanel, Views.CHARTS);
        addDataLoadingComponents();
        addCalculationComponents();

        // The initial intro view is not logged as a view change. With currentView still null, the
        // same-view check cannot return early.
        changeView(Views.INTRO, null, null, false);
    }

    public DataSetsPanel getDataSetsPanel() {
        return dataSetsPanel;
    }

    /**
     * Adds data from the given location with the given name.
     *
     * @param repositoryLocation
     *            to load the data from
     * @param dataName
     *            the name of the new data
     */
    public void addDataPath(RepositoryLocation repositoryLocation, String dataName) {
        DataPath dataPath = new DataPath(repositoryLocation, dataName, dataSetsPanel);
        addNewDataPath(dataPath);
    }

    /**
     * Loads data from a running process.
     *
     * @param data
     *            the newly created example set based data
     * @param portIdentifier
     *            the port identifier to identify the data in the result view
     */
    private void addDataPath(ExampleSet data, DeliveringPortIdentifier portIdentifier) {
        DataPath dataPath = new DataPath(data, portIdentifier, dataSetsPanel);
        addNewDataPath(dataPath);
    }

    /**
     * Loads data from a running process.
     *
     * @param data
     *            the newly created example set based data
     * @param outputPort
     *            the output port from which the data came
     */
    private void addDataPath(ExampleSet data, OutputPort outputPort) {
        DataPath dataPath = new DataPath(data, outputPort, dataSetsPanel);
        addNewDataPath(dataPath);
    }

    /**
     * Adds a new data path to the view and loads it.
     * 
     * @param dataPath
     *            the new data
     */
    private void addNewDataPath(DataPath dataPath) {
        // The loading view is shown first, then the worker loads the example set. done() adds the
        // path to the data sets panel only after loading, so a path that is still loading is not
        // listed. A path that fails to load is reported and not listed.
        changeView(Views.DATA_LOADING, dataPath);
        MultiSwingWorker<Void, Void> dataLoadingTask = new MultiSwingWorker<Void, Void>() {

            private DataPathOperationException loadingException;

            @Override
            protected Void doInBackground() {
                try {
                    dataPath.loadExampleSet();
                } catch (DataPathOperationException e) {
                    loadingException = e;
                }
                return null;
            }

            public void done() {
                if (loadingException != null) {
                    setSelectedDataPath(getDataSetsPanel().getSelectedDataPath(), null);
                    JOptionPane.showMessageDialog(
                            PluginInitModelSimulator.getMainApplicationFrame(),
                            loadingException.getMessage(), "Loading Failed",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                dataSetsPanel.addDataPath(dataPath);
                // setSelectedDataPath calls changeView(STANDARD) again. The view is already
                // STANDARD by then, so that second call only refreshes the title.
                changeView(Views.STANDARD, dataPath);
                setSelectedDataPath(dataPath, null);
                // The row count of the loaded data is logged as text.
                UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA_SIZE,
                        dataPath.getCurrentExampleSet().size() + "");
            }

        };
        dataLoadingTask.execute();
    }

    /**
     * Adds a new data path to the data sets panel. Afterwards a view change to the standard view is
     * initiated.
     *
     * @param dataPath
     *            the new data path
     */
    public void addDataPath(DataPath dataPath) {
        // The name is made unique before the path is listed. Column widths are kept in
        // ColumnWidthStore by data name, so two data sets with the same name would share widths.
        // addDataPath(RepositoryLocation, String) passes its name through unchanged.
        dataPath.setDataName(dataSetsPanel.createUniqueName(dataPath.getOriginalName()));
        dataSetsPanel.addDataPath(dataPath);

        changeView(Views.STANDARD, dataPath);
    }

    /**
     * Changes to standard view and adds data from the given location to the data set panel. Adds the
     * location to the most recent data sets
     *
     * @param location
     *            to load the data from
     */
    public void addDataFromLocation(RepositoryLocation location) {
        addDataFromLocation(location, null);
    }

    /**
     * Changes to standard view and adds data from the given location to the data set panel. Adds the
     * location to the most recent data sets
     *
     * @param location
     *            to load the data from
     * @param dataName
     *            the name of the new data
     */
    public void addDataFromLocation(RepositoryLocation location, String dataName) {
        // A null location is ignored. The location enters the recent list as soon as loading
        // starts, before it is known whether loading succeeds.
        if (location != null) {
            addDataPath(location, dataName);
            // add to list of used locations
            RecentDataListPanel.addToRecentDataSets(location);
        }
    }

    /**
     * Loads data from a running process.
     *
     * @param data
     *            the newly created example set based data
     * @param portIdentifier
     *            the port identifier to identify the data in the result view
     */
    void addDataFromProcess(ExampleSet data, DeliveringPortIdentifier portIdentifier) {
        // Null data is ignored, and no loading view is shown.
        if (data != null) {
            addDataPath(data, portIdentifier);
        }
    }

    /**
     * Loads data from a running process.
     *
     * @param data
     *            the newly created example set based data
     * @param outputPort
     *            the output port from which the data came
     */
    void addDataFromProcess(ExampleSet data, OutputPort outputPort) {
        if (data != null) {
            addDataPath(data, outputPort);
        }
    }

    /**
     * Changes back to the standard view without changes being submitted (e.g. when canceling
     * transformations) and updates the current data path in the main view.
     */
    public void cancel() {
        cancel(null);
    }

    /**
     * Changes back to the standard view without changes being submitted (e.g. when canceling
     * transformations) and updates the current data path in the main view.
     *
     * @param columnWidths
     *            the column widths to be restored
     */
    public void cancel(Map<String, Integer> columnWidths) {
        // clear selection
        standardDataViewer.getDataViewerTable().clearSelection();
        standardDataViewer.scrollToBeginning();
        if (columnWidths != null) {
            standardDataViewer.getDataViewerTable().setColumnWidths(columnWidths);
        }
        // With no selected path, changeView sets the intro title and disables the standard
        // actions.
        changeView(Views.STANDARD, dataSetsPanel.getSelectedDataPath());

        // change View to intro if no data available
        if (dataSetsPanel.getNumberOfDataPaths() == 0) {
            // showView switches the cards only. The title and disabled actions come from the
            // changeView call above, and the info line and help text stay those of the standard
            // view.
            showView(Views.INTRO, false);
        }
    }

    public void undo() {
        // The undo is logged in every view, but only transform and cleanse have an undo. In other
        // views the shortcut just logs. currentView is set once construction has finished.
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_UNDO,
                currentView.name());
        if (currentView == Views.TRANSFORM) {
            transformationDataPanel.undo();
        } else if (currentView == Views.CLEANSE) {
            cleansingDataPanel.undo();
        }
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }

    /**
     * Applies the submitted transformations to the selected data path
     *
     * @param transformations
     *            the list of submitted transformations
     * @param newExampleSet
     *            a new example set which should replace the internal example set
     * @param newStatistics
     *            the newly calculated statistics
     * @param recreateStatistics
     *            determines whether the example sets statistics should be recreated
     * @param columnWidths
     *            the widths of the columns
     */
    public void applyTransformations(final List<DataPathOperator> transformations,
            final ExampleSet newExampleSet, final PreparationStatistics newStatistics,
            final boolean recreateStatistics, final Map<String, Integer> columnWidths) {
        // The calculation view is shown before the worker starts. The worker reads the selected
        // path when it runs, not when this method is called. If nothing is selected by then, no
        // transformation is applied.
        changeView(Views.CALCULATION, getDataSetsPanel().getSelectedDataPath());
        MultiSwingWorker<Void, Void> applyTransformationsWorker = new MultiSwingWorker<Void, Void>() {

            private DataPathOperationException transformationException;

            @Override
            protected Void doInBackground() {
                final DataPath currentDataPath = getDataSetsPanel().getSelectedDataPath();
                if (currentDataPath != null) {
                    try {
                        currentDataPath.applyTransformations(transformations, newExampleSet,
                                newStatistics, recreateStatistics);
                    } catch (DataPathOperationException e) {
                        // Only DataPathOperationException is kept. It is reported from done(),
                        // where the dialog is shown, rather than from the background step.
                        transformationException = e;
                    }
                }
                return null;
            }

            public void done() {
                if (transformationException != null) {
                    JOptionPane.showMessageDialog(
                            PluginInitModelSimulator.getMainApplicationFrame(),
                            transformationException.getMessage(), "Transformation Failed",
                            JOptionPane.ERROR_MESSAGE);
                }
                // Runs whether or not the transformation failed. It leaves the calculation view
                // and shows the standard view for the selected path with the given widths.
                setSelectedDataPath(getDataSetsPanel().getSelectedDataPath(), columnWidths);
            }

        };
        applyTransformationsWorker.execute();
    }

    /**
     * Sets the currently selected data path.
     *
     * @param dataPath
     *            the new data path
     * @param desiredWidths
     *            the desired widths for the new data or {@code null} if not available
     */
    public void setSelectedDataPath(DataPath dataPath, Map<String, Integer> desiredWidths) {
        // A null path shows the intro view and empties the viewer. The open-process action at the
        // end is updated in both cases, with null here.
        if (dataPath == null) {
            changeView(Views.INTRO, null);
            standardDataViewer.setDataPath(null);
        } else {
            // The widths of the data shown so far are saved under its name before the viewer
            // switches. After setDataPath the viewer reports the new name, and the old widths
            // would be lost.
            storeCurrentColumnWidths();
            changeView(Views.STANDARD, dataPath);
            standardDataViewer.setDataPath(dataPath);
            // Widths are resolved in this order: the widths passed in, then those stored for this
            // data name, then the table's current widths. The chosen widths are stored, so
            // switching back to this data later finds them.
            if (desiredWidths == null) {
                desiredWidths =
                        ColumnWidthStore.getInstance().getWidths(dataPath.getDataName());
            }
            if (desiredWidths != null) {
                ColumnWidthStore.getInstance().store(dataPath.getDataName(), desiredWidths);
                standardDataViewer.getDataViewerTable().setColumnWidths(desiredWidths);
            } else {
                ColumnWidthStore.getInstance().store(dataPath.getDataName(),
                        standardDataViewer.getDataViewerTable().getColumnWidths());
            }
        }

        // update other data dependent components
        ((OpenProcessAction) StandardActionBar.DataAction.OPEN_PROCESS.getAction()).updateActionState(dataPath);
    }

    /**
     * Stores the current column widths of the currently displayed data.
     */
    public void storeCurrentColumnWidths() {
        String currentDataPathName = standardDataViewer.getDataPathName();
        // Nothing is stored while no data is shown or the table has no widths.
        if (currentDataPathName != null) {
            Map<String, Integer> currentWidths = standardDataViewer.getDataViewerTable().getColumnWidths();
            if (currentWidths != null) {
                ColumnWidthStore.getInstance().store(currentDataPathName, currentWidths);
            }
        }
    }

    /**
     * Prepares the selected data for auto-model. Stores the data into the repository and moves to
     * the model wizard.
     *
     * @param dataPath
     *            the selected data path
     * @param repositoryLocation
     *            where to store the data
     */
    public void prepareDataForAutoModel(DataPath dataPath, RepositoryLocation repositoryLocation) {
        // A null path or location makes this call do nothing, including no view change.
        if (dataPath != null && repositoryLocation != null) {
            changeView(Views.AM_PREP, dataPath);
            MultiSwingWorker<Void, Void> prepAMWorker = new MultiSwingWorker<Void, Void>() {

                private RepositoryLocation finalRepositoryLocation;

                @Override
                protected Void doInBackground() {
                    // A null result counts as a failed save, and the model wizard is not opened.
                    finalRepositoryLocation =
                            SaveAction.saveData(repositoryLocation.getAbsoluteLocation(), dataPath);
                    return null;
                }

                public void done() {
                    if (finalRepositoryLocation != null) {
                        PerspectiveManager
                                .showPerspective("model_wizard");
                        ModelWizardPanel modelWizardPanel =
                                PluginInitModelSimulator.getModelWizardPanel();
                        modelWizardPanel.setRepositoryLocation(finalRepositoryLocation);
                    }
                    // Returns to the standard view in every case, including when the wizard
                    // perspective was opened, so the preparation view does not stay behind.
                    changeView(Views.STANDARD, dataPath);
                }
            };
            prepAMWorker.execute();
        }
    }

    /**
     * Changes to the respective view for the given data path. Only updates the title if current
     * view is the same as the desired view.
     *
     * @param view
     *            the new view to show
     * @param dataPath
     *            the new data (to update the title)
     */
    public void changeView(final Views view, final DataPath dataPath) {
        // The transformation defaults to null, and the view change is logged.
        changeView(view, dataPath, null);
    }

    /**
     * Changes to the respective view for the given data path. Only updates the title if current
     * view is the same as the desired view.
     *
     * @param view
     *            the new view to show
     * @param dataPath
     *            the new data (to update the title)
     * @param transformation
     *            an optional transformation to highlight corresponding columns
     */
    private void changeView(final Views view, final DataPath dataPath,
            final TransformationListEntry transformation) {
        changeView(view, dataPath, transformation, true);
    }

    /**
     * Changes to the respective view for the given data path. Only updates the title if current
     * view is the same as the desired view.
     *
     * @param view
     *            the new view to show
     * @param dataPath
     *            the new data (to update the title)
     * @param transformation
     *            an optional transformation to highlight corresponding columns
     * @param logViewChange
     *            should the view change be logged
     */
    private void changeView(final Views view, final DataPath dataPath,
            final TransformationListEntry transformation, boolean logViewChange) {
        if (dataPath != null) {
            setTitle(dataPath.getDataName());
        }
        // The title above is updated even when the view stays the same. Returning here also skips
        // the updateDataPath calls below, so a view that is already showing gets only the new
        // title, not the new data path. Otherwise all actions are re-enabled before the view
        // switches.
        if (currentView != null && currentView.equals(view)) {
            return;
        } else {
            // enable all actions by default
            standardActionBar.getActionBar().setAllActionsEnabled(true);
        }

        // change main view of standard mode
        showView(view, logViewChange);

        // set preliminary title
        if (Views.DATA_LOADING.equals(view)) {
            if (dataPath == null) {
                setTitle("Loading...");
            } else {
                setTitle("Loading " + dataPath.getDataName() + "...");
            }
        } else if (Views.CALCULATION.equals(view)) {
            if (dataPath == null) {
                setTitle("Finish calculation...");
            } else {
                setTitle("Finish calculation for " + dataPath.getDataName() + "...");
            }
        } else if (Views.AM_PREP.equals(view)) {
            if (dataPath == null) {
                setTitle("Prepare data for Auto Model...");
            } else {
                setTitle("Prepare " + dataPath.getDataName() + " for Auto Model...");
            }
        } else if (Views.INTRO.equals(view) || Views.IMPORT.equals(view) || dataPath == null) {
            // remove selection of current data if intro or import
            setTitle(INTRO_TITLE);
            // Actions are enabled for every real view change and disabled again only in this
            // branch (intro, import, or no data path). During the loading, calculation and Auto
            // Model waiting views they therefore stay enabled.
            standardActionBar.getActionBar().setAllActionsEnabled(false);
        }

        // update corresponding panels with the new data path
        if (Views.TRANSFORM.equals(view)) {
            // Transform and cleanse start from the columns currently selected in the standard
            // table and its current column widths. This must run before anything clears that
            // selection, as cancel does.
            ColumnSelectionDataTable dataTable = standardDataViewer.getDataViewerTable();
            transformationDataPanel.updateDataPath(dataPath, dataTable.getCurrentSelection(),
                    transformation, dataTable.getColumnWidths());
        }
        if (Views.CLEANSE.equals(view)) {
            ColumnSelectionDataTable dataTable = standardDataViewer.getDataViewerTable();
            cleansingDataPanel.updateDataPath(dataPath, dataTable.getCurrentSelection(), transformation,
                    dataTable.getColumnWidths());
        }
        if (Views.GENERATE.equals(view)) {
            generatePanel.updateDataPath(dataPath);
        }
        if (Views.PIVOT.equals(view)) {
            pivotPanel.updateDataPath(dataPath);
        }
        if (Views.MERGE.equals(view)) {
            mergePanel.updateDataPath(dataPath);
        }
        if (Views.CHARTS.equals(view)) {
            chartsPanel.updateDataPath(dataPath);
        }

        setInfoLine(view);
    }

    /**
     * If the current view is already the desired view, only the given transformation is set in
     * it. Otherwise the new desired view will be set.
     *
     * @param desiredView
     *            the new view to show
     * @param trafo
     *            an optional transformation to highlight corresponding columns
     */
    public void changeToTransformationViewIfNeeded(final Views desiredView,
            TransformationListEntry trafo) {
        // Relies on currentView being set, which holds after construction. In the same view a null
        // trafo changes nothing, and views other than transform and cleanse ignore trafo.
        if (currentView.equals(desiredView)) {
            // same view, only set the new transformation
            if (trafo != null) {
                if (Views.TRANSFORM.equals(currentView)) {
                    transformationDataPanel.setTransformation(trafo);
                } else if (Views.CLEANSE.equals(currentView)) {
                    cleansingDataPanel.setTransformation(trafo);
                }
            }
        } else {
            // change to wanted view with the suggestion
            changeView(desiredView, getDataSetsPanel().getSelectedDataPath(), trafo);
        }
    }

    /**
     * Finally chooses the currently required view (using the respective card layouts).
     *
     * @param view
     *            the view to show
     * @param logViewChange
     *            should the view change be logged
     */
    private void showView(Views view, boolean logViewChange) {
        if (logViewChange) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_VIEW_OPEN, view.name());
        }
        // The card name is the enum constant's name, the same string each card was registered
        // under. CardLayout ignores a name it doesn't know, so a view without a card in one of the
        // three containers leaves that container showing its previous card.
        leftBarLayout.show(leftBarComponent, view.toString());
        actionBarLayout.show(actionBarComponent, view.toString());
        mainLayout.show(mainComponent, view.toString());

        // The provider is looked up before currentView is reassigned, so cleanUp runs for the view
        // being left, not the one being entered. On the first call currentView is null, HashMap
        // returns null and nothing is cleaned. Intro, standard and the waiting views have no
        // provider, so leaving them cleans nothing.
        ViewProvider previousViewProvider = viewProviderMap.get(currentView);
        if (previousViewProvider != null) {
            previousViewProvider.cleanUp();
        }
        currentView = view;
    }

    /**
     * Sets the title for the current view.
     *
     * @param title
     *            the title to be used
     */
    public void setTitle(final String title) {
        titleComponent.setTitle(title);
    }

    /**
     * Sets the suited info line and help text name for the given view.
     *
     * @param view
     *            the respective view
     */
    public void setInfoLine(Views view) {
        // A null view is ignored. The waiting views carry a null help text name, which is passed
        // on as is.
        if (view != null) {
            titleComponent.setInfoLine(view.getInfoLine());
            titleComponent.setHelpTextName(view.getHelpTextName());
        }
    }

    private void addViewComponents(ViewProvider viewProvider, Views view) {
        // Each provider supplies a left bar, an action bar and a main component. They are
        // registered under the same name so that one view switch keeps all three in step.
        leftBarComponent.add(viewProvider.getLeftBarComponent(), view.toString());
        actionBarComponent.add(viewProvider.getActionBar(), view.toString());
        mainComponent.add(viewProvider.getMainComponent(), view.toString());
    }

    /**
     * Adds components for the intro view.
     */
    private void addIntroComponents() {
        leftBarComponent.add(dataSetsPanel, Views.INTRO.toString());
        actionBarComponent.add(standardActionBar, Views.INTRO.toString());
        mainComponent.add(new IntroPanel(this), Views.INTRO.toString());
    }

    /**
     * Adds components for the standard data view.
     */
    private void addStandardDataComponents() {
        leftBarComponent.add(dataSetsPanel, Views.STANDARD.toString());
        actionBarComponent.add(standardActionBar, Views.STANDARD.toString());
        mainComponent.add(standardDataViewer, Views.STANDARD.toString());
    }

    /**
     * Adds components for the data loading view.
     */
    private void addDataLoadingComponents() {
        // The left bar with its empty action bar and the main waiting card are built separately. A
        // waiting view needs both.
        createStandardWaitingComponents("Load Data", Views.DATA_LOADING);
        createStandardWaitingMainComponent("Loading data...", Views.DATA_LOADING);
    }

    /**
     * Adds components for the calculations and data preparation for auto model.
     */
    private void addCalculationComponents() {
        // The calculation and Auto Model waiting views share this method, each with its own pair
        // of calls.
        createStandardWaitingComponents("Calculation...", Views.CALCULATION);
        createStandardWaitingMainComponent("Finish calculations...", Views.CALCULATION);
        createStandardWaitingComponents("Preparing data...", Views.AM_PREP);
        createStandardWaitingMainComponent("Preparing data for Auto Model...", Views.AM_PREP);
    }

    /**
     * Adds a waiting main view and adds it for the respective view.
     *
     * @param labelString
     *            the label to show in the waiting panel
     * @param view
     *            the view to add it for
     */
    private void createStandardWaitingMainComponent(String labelString, Views view) {
        JPanel dataLoadingPanel = new JPanel(new GridBagLayout());
        dataLoadingPanel.setBackground(Color.WHITE);
        GridBagConstraints prepC = new GridBagConstraints();
        prepC.fill = GridBagConstraints.BOTH;
        prepC.weightx = 1;
        // Spare height is split 0.45 above and 0.55 below the label and bar. With 200 px to spare
        // that is 90 px above and 110 px below, so the pair sits slightly above centre.
        prepC.weighty = 0.45;
        prepC.anchor = GridBagConstraints.NORTHWEST;
        prepC.gridwidth = GridBagConstraints.REMAINDER;
        // A 1 px bottom inset separates the rows.
        prepC.insets = new Insets(0, 0, 1, 0);
        dataLoadingPanel.add(Box.createVerticalGlue(), prepC);
        prepC.weighty = 0;
        JLabel dataLoadingLabel = new JLabel(labelString);
        dataLoadingLabel.setFont(dataLoadingLabel.getFont().deriveFont(Font.ITALIC));

        // add label by itself
        JPanel labelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelCenterPanel.setBackground(Color.WHITE);
        labelCenterPanel.add(dataLoadingLabel);
        dataLoadingPanel.add(labelCenterPanel, prepC);

        // add progress bar by itself
        JProgressBar indeterminateProgressBar = new JProgressBar();
        indeterminateProgressBar.setIndeterminate(true);
        JPanel barCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        barCenterPanel.setBackground(Color.WHITE);
        barCenterPanel.add(indeterminateProgressBar);
        dataLoadingPanel.add(barCenterPanel, prepC);

        prepC.weighty = 0.55;
        dataLoadingPanel.add(Box.createVerticalGlue(), prepC);
        mainComponent.add(dataLoadingPanel, view.toString());
    }

    /**
     * Adds components for a waiting main view.
     *
     * @param leftBarTitle
     *            the title to be shown in left bar
     * @param view
     *            the view to add it for
     */
    private void createStandardWaitingComponents(String leftBarTitle, Views view) {
        // loading data view add empty action bar and only add title
        JPanel loadingLeftBar = new JPanel();
        loadingLeftBar.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridwidth = GridBagConstraints.REMAINDER;
        TitleComponent titleLabel =
                new TitleComponent(ChartTools.NEUTRAL2_COLOR, this.getBackground(), false);
        titleLabel.setTitle(leftBarTitle);
        loadingLeftBar.add(titleLabel, c);
        // The title row has no vertical weight and this glue takes all of it, so the title stays
        // at the top.
        c.weighty = 1;
        loadingLeftBar.add(Box.createVerticalGlue(), c);
        leftBarComponent.add(loadingLeftBar, view.toString());

        JPanel emptyActionPanel = new JPanel();
        emptyActionPanel.setBackground(Color.WHITE);
        actionBarComponent.add(emptyActionPanel, view.toString());
    }

    /**
     * Creates the singleton for the main view.
     */
    static void createSingleton() {
        // Each call builds a new view and replaces the stored one. References obtained earlier
        // keep pointing to the old instance.
        MAIN_VIEW_SINGLETON = new MainView();
    }

    /**
     * Returns the singleton of the main view.
     *
     * @return the main view singleton
     */
    public static MainView getSingleton() {
        return MAIN_VIEW_SINGLETON;
    }
}
