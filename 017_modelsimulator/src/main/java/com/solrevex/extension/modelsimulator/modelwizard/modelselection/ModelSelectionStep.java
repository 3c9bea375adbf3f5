/*
 * Builds the wizard page where the user picks where to run, which column analyses to do and which
 * models to train, and copies those choices back into the process model. updateProcessModel first
 * records the example and attribute counts and then picks a switch-panel generator from the task
 * type and label. It rebuilds the scroll pane from that generator's three panels and lets the
 * general and model switches refresh. updateModelTypes later walks every switch of the three
 * panels and writes the settings, model types and parameters into the process model. The selection
 * checks and updateModelTypes do nothing useful until a generator exists.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ExecutionLocationType;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchPanel;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ModelSelectionStep extends JPanel {

    private static final long serialVersionUID = -7382933448691367385L;

    /**
     * Public limits on example and attribute counts, mostly as MAX_EXAMPLES / MAX_ATTRIBUTES pairs
     * per option; a few options have only one of the two.
     */
    public static final int FEATURE_SELECTION_MAX_ATTRIBUTES = 200;
    public static final int FEATURE_SELECTION_MAX_EXAMPLES = 10000;
    public static final int FEATURE_GENERATION_MAX_ATTRIBUTES = 20;
    public static final int FEATURE_GENERATION_MAX_EXAMPLES = 5000;
    public static final int CORRELATIONS_MAX_ATTRIBUTES = 100;
    public static final int WEIGHTS_MAX_ATTRIBUTES = 1500;
    public static final int EXPLAIN_PREDICTIONS_MAX_ATTRIBUTES = 500;
    public static final int EXPLAIN_PREDICTIONS_MAX_EXAMPLES = 20000;
    public static final int DECISION_TREE_MAX_EXAMPLES = 100000;
    public static final int DECISION_TREE_MAX_ATTRIBUTES = 5000;
    public static final int RF_MAX_EXAMPLES = 25000;
    public static final int RF_MAX_ATTRIBUTES = 2500;
    public static final int GBT_MAX_EXAMPLES = 25000;
    public static final int GBT_MAX_ATTRIBUTES = 2500;
    public static final int GLM_MAX_EXAMPLES = 200000;
    public static final int GLM_MAX_ATTRIBUTES = 1500;
    public static final int LR_MAX_EXAMPLES = 100000;
    public static final int LR_MAX_ATTRIBUTES = 500;
    public static final int DEEP_LEARNING_MAX_EXAMPLES = 50000;
    public static final int DEEP_LEARNING_MAX_ATTRIBUTES = 500;
    public static final int SVM_MAX_EXAMPLES = 5000;
    public static final int SVM_MAX_ATTRIBUTES = 7500;
    public static final int FLM_MAX_EXAMPLES = 200000;
    public static final int FLM_MAX_ATTRIBUTES = 10000;
    public static final int XMEANS_MAX_EXAMPLES = 50000;
    public static final int XMEANS_MAX_ATTRIBUTES = 2000;
    public static final int LOF_MAX_EXAMPLES = 5000;
    public static final int LOF_MAX_ATTRIBUTES = 100;

    /**
     * Flat estimate of the features that date extraction adds; getNumberOfAttributes adds it once
     * however many date columns are selected.
     */
    private static final int NUMBER_OF_EXTRACTED_DATE_FEATURES_APPROX = 30;

    private JPanel mainPanel;
    /**
     * Both are replaced by new instances on every call to addModelSwitchPanels.
     */
    private Box currentSwitchPanels;
    private ExtendedJScrollPane currentSwitchPane;

    /**
     * Set by updateProcessModel and zero until it has run; getNumberOfAttributes and
     * getNumberOfExamples read them.
     */
    private int numberOfExamples;
    private int numberOfBasicAttributes;
    private int numberOfDateAttributes;

    private ModelWizardPanel modelWizardPanel;
    /**
     * Null until updateProcessModel sees a task it handles; every reader checks for null first.
     */
    private ModelSwitchPanelGenerator currentGenerator;

    public ModelSelectionStep(ModelWizardPanel modelWizardPanel) {
        this.modelWizardPanel = modelWizardPanel;
        initGUI();
    }

    private void initGUI() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(Color.WHITE);

        currentSwitchPanels = new Box(BoxLayout.X_AXIS);
        currentSwitchPanels.setBackground(Color.WHITE);
        // This first scroll pane is never added to mainPanel, so the page stays blank until
        // addModelSwitchPanels installs a filled one.
        currentSwitchPane = new ExtendedJScrollPane(currentSwitchPanels);
        currentSwitchPane.setBackground(Color.WHITE);
        currentSwitchPane.getViewport().setBackground(Color.WHITE);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Updates new scroll panel after switching states
     */
    private void addModelSwitchPanels() {
        // Removing the previous pane keeps repeated calls from leaving old panels behind as extra
        // children of mainPanel.
        if (currentSwitchPane != null) {
            mainPanel.remove(currentSwitchPane);
        }
        // Panels run left to right as execution, model, general; the 40-pixel right borders keep
        // the first two apart.
        currentSwitchPanels = new Box(BoxLayout.X_AXIS);
        SwitchPanel executionPanel = currentGenerator.getExecutionPanel();
        executionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
        currentSwitchPanels.add(executionPanel);
        SwitchPanel modelPanel = currentGenerator.getModelPanel();
        modelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
        currentSwitchPanels.add(modelPanel);
        currentSwitchPanels.add(currentGenerator.getGeneralPanel());
        currentSwitchPane = new ExtendedJScrollPane(currentSwitchPanels);
        currentSwitchPane.setBorder(null);
        mainPanel.add(currentSwitchPane, BorderLayout.CENTER);
    }

    /**
     * Lets the wizard panel re-check the state of its buttons.
     */
    void checkNextButtonEnablement() {
        modelWizardPanel.checkButtons();
    }

    public boolean isOneModelSelected() {
        // True only when a generator exists and its model panel reports one selected model.
        return currentGenerator != null && currentGenerator.getModelPanel().isOneModelSelected();
    }

    public boolean isExecutionProperlySetup() {
        if (currentGenerator == null) {
            return false;
        }
        // Returns the remote-setup check of the first switch with the execution-location ID. If
        // there is no generator or no such switch, the result is false.
        List<SwitchComponent> executionSwitches = currentGenerator.getExecutionPanel().getAllSwitches();
        for (SwitchComponent executionSwitch : executionSwitches) {
            if (executionSwitch.getSwitchID().equals("Execution Location Switch")) {
                ExecutionLocationSelector executionLocationSelector = (ExecutionLocationSelector)executionSwitch;
                return executionLocationSelector.isRemoteExecutionProperlyDefined();
            }
        }
        return false;
    }

    /**
     * Only the general and model panels are refreshed from the process model; the execution panel
     * is left as built.
     */
    private void updateSwitches(ModelWizardProcessModel processModel) {
        if (currentGenerator != null) {
            currentGenerator.getGeneralPanel().updateSwitches(processModel);
        }
        if (currentGenerator != null) {
            currentGenerator.getModelPanel().updateSwitches(processModel);
        }
    }

    /**
     * The number of basic attributes plus, if date handling is active, the number of date attributes
     * and the approx. number of extracted date features, plus, if text handling is active, the number
     * of extracted text features per selected text column.
     * Note that this only works if numberOfDateAttributes and basic attributes are correctly set
     * which happens in updateProcessModel.
     */
    int getNumberOfAttributes(boolean dateHandlingActive, boolean textHandlingActive, TextHandlingSwitch textHandlingSwitch) {
        // Example: 10 basic attributes, date handling on with 2 date columns, and text handling on
        // with 3 text columns at 5 features each give 10 + (2 + 30) + 15 = 57.
        return numberOfBasicAttributes +
                (dateHandlingActive ? numberOfDateAttributes + NUMBER_OF_EXTRACTED_DATE_FEATURES_APPROX : 0) +
                (textHandlingActive ? textHandlingSwitch.getSelectedTextAttributes().size() * textHandlingSwitch.getNumberOfExtractedTextFeatures() : 0);
    }

    int getNumberOfExamples() {
        return numberOfExamples;
    }

    /**
     * Updates the panel based on the model wizard process.
     * @param processModel the current model wizard process model
     */
    public void updateProcessModel(ModelWizardProcessModel processModel) {
        if (processModel == null) {
            return;
        }
        ExampleSet exampleSet = processModel.getExampleSet();
        String labelName = processModel.getLabelName();
        // If the label name is not among the attributes, label is null and the PREDICT branch
        // keeps whatever generator was built before.
        Attribute label = exampleSet.getAttributes().get(labelName);
        numberOfExamples = exampleSet.size();
        // Counts only attributes whose selection flag is true; the reset to zero keeps an earlier
        // run from adding to the count.
        numberOfBasicAttributes = 0;
        for (boolean selected : processModel.getAttributeSelection().values()) {
            if (selected) {
                numberOfBasicAttributes++;
            }
        }
        numberOfDateAttributes = processModel.getSelectedDateAttributes().size();
        TaskPanel.TaskType taskType = processModel.getTaskType();
        switch (taskType) {
            case PREDICT: {
                if (label != null) {
                    // A label counts as classification when it is nominal or will be discretized.
                    // Two-class mode depends on whether a positive class is defined.
                    boolean classification = label.isNominal() || processModel.isDiscretizeLabel();
                    if (classification) {
                        boolean twoClass = processModel.isPositiveClassDefined();
                        currentGenerator = new ClassificationSwitchPanelGenerator(this, twoClass);
                        addModelSwitchPanels();
                        updateSwitches(processModel);
                    } else {
                        currentGenerator = new RegressionSwitchPanelGenerator(this);
                        addModelSwitchPanels();
                        updateSwitches(processModel);
                    }
                }
                break;
            }
            case SEGMENT: {
                currentGenerator = new ClusteringSwitchPanelGenerator(this);
                addModelSwitchPanels();
                updateSwitches(processModel);
                break;
            }
            case OUTLIERS : {
                currentGenerator = new OutlierSwitchPanelGenerator(this);
                addModelSwitchPanels();
                updateSwitches(processModel);
                break;
            }
            // Other task types leave the current generator and the shown panels unchanged.
            default:
                break;
        }
    }

    /**
     * Updates the process model from the entries in the switches.
     *
     * @param processModel the currently processed process model
     */
    public void updateModelTypes(ModelWizardProcessModel processModel) {
        if (currentGenerator != null) {
            // Every updateModelSettings call ends by replacing the model types and parameters. The
            // model panel must therefore come last, because its lists are the ones that remain.
            updateModelSettings(currentGenerator.getExecutionPanel(), processModel);
            updateModelSettings(currentGenerator.getGeneralPanel(), processModel);
            updateModelSettings(currentGenerator.getModelPanel(), processModel);
        }
    }

    /**
     * Dispatches on each switch's ID: known IDs go to their own process-model setters. Any other
     * switch is treated as a model, and its ID is cast to ModelType when the switch is selected.
     */
    private void updateModelSettings(SwitchPanel modelSwitchPanel, ModelWizardProcessModel processModel) {
        List<ModelType> modelTypes = new LinkedList<>();
        Map<ModelType, Map<String, String>> modelParameters = new HashMap<>();
        for (SwitchComponent modelSwitch : modelSwitchPanel.getAllSwitches()) {
            if (ModelType.NOMINAL_COLUMNS.equals(modelSwitch.getSwitchID())) {
                NominalRemovalSwitch nominalRemovalSwitch = (NominalRemovalSwitch) modelSwitch;
                processModel.setRemoveNominalWithTooManyValues(nominalRemovalSwitch.isRemoveTooManyValues());
                processModel.setMaximumNumberOfValues(nominalRemovalSwitch.getNumberOfValues());
            } else if (ModelType.DATE_HANDLING.equals(modelSwitch.getSwitchID())) {
                processModel.setExtractDateInformation(modelSwitch.isSelected());
            } else if (ModelType.TEXT_HANDLING.equals(modelSwitch.getSwitchID())) {
                TextHandlingSwitch textHandlingSwitch = (TextHandlingSwitch)modelSwitch;
                // Turning text handling off resets all four text settings, including setting the
                // selected text columns to null, so no old text choices remain.
                if (modelSwitch.isSelected()) {
                    processModel.setNumberOfExtractedTextFeatures(textHandlingSwitch.getNumberOfExtractedTextFeatures());
                    processModel.setAddSentimentColumn(textHandlingSwitch.addSentimentColumn());
                    processModel.setAddLanguageColumn(textHandlingSwitch.addLanguageColumn());
                    processModel.setSelectedTextAttributes(textHandlingSwitch.getSelectedTextAttributes());
                } else {
                    processModel.setNumberOfExtractedTextFeatures(0);
                    processModel.setAddSentimentColumn(false);
                    processModel.setAddLanguageColumn(false);
                    processModel.setSelectedTextAttributes(null);
                }
            } else if (ModelType.FEATURE_ENGINEERING.equals(modelSwitch.getSwitchID())) {
                FeatureEngineeringSwitch featureEngineeringSwitch = (FeatureEngineeringSwitch)modelSwitch;
                processModel.setFeatureSelection(featureEngineeringSwitch.isFeatureSelection());
                processModel.setFeatureGeneration(featureEngineeringSwitch.isFeatureGeneration());
                processModel.setAdditionalMinutesForFeatureEngineering(featureEngineeringSwitch.getAdditionalMinutes());
                processModel.setAccuracyBalance(featureEngineeringSwitch.getAccuracyBalance());
                processModel.setFunctionComplexity(featureEngineeringSwitch.getFunctionComplexityLevel());
            } else if (ModelType.UNSUPERVISED_FEATURE_ENGINEERING.equals(modelSwitch.getSwitchID())) {
                UnsupervisedFeatureSelectionSwitch featureSelectionSwitch = (UnsupervisedFeatureSelectionSwitch)modelSwitch;
                processModel.setFeatureSelection(featureSelectionSwitch.isFeatureSelection());
                // The unsupervised variant always turns feature generation off and has no accuracy
                // balance or function complexity to copy.
                processModel.setFeatureGeneration(false);
                processModel.setAdditionalMinutesForFeatureEngineering(featureSelectionSwitch.getAdditionalMinutes());
                processModel.setUnsupervisedSimplicityBalance(featureSelectionSwitch.getSimplicityBalance());
            } else if (ModelType.CORRELATIONS.equals(modelSwitch.getSwitchID())) {
                processModel.setCalculateCorrelations(modelSwitch.isSelected());
            } else if (ModelType.WEIGHTS.equals(modelSwitch.getSwitchID())) {
                processModel.setCalculateWeights(modelSwitch.isSelected());
            } else if (ModelType.EXPLAIN_PREDICTIONS.equals(modelSwitch.getSwitchID())) {
                processModel.setExplainPredictions(modelSwitch.isSelected());
            } else if ("Execution Location Switch".equals(modelSwitch.getSwitchID())) {
                ExecutionLocationSelector locationSelector = (ExecutionLocationSelector)modelSwitch;
                // Local execution clears the repository, storage folder and queue to null; server
                // execution copies all three from the selector.
                if (locationSelector.isLocalExecution()) {
                    processModel.setExecutionLocationType(ExecutionLocationType.LOCAL);
                    processModel.setRemoteRepository(null);
                    processModel.setServerStorageLocation(null);
                    processModel.setRemoteQueueName(null);
                } else {
                    processModel.setExecutionLocationType(ExecutionLocationType.SERVER);
                    processModel.setRemoteRepository(locationSelector.getSelectedRemoteRepository());
                    processModel.setServerStorageLocation(locationSelector.getSelectedStorageFolder());
                    processModel.setRemoteQueueName(locationSelector.getQueueName());
                }
            } else {
                // Unselected model switches are skipped. A selected switch whose parameter map is
                // null is added to the model list but gets no map entry.
                if (modelSwitch.isSelected()) {
                    modelTypes.add((ModelType)modelSwitch.getSwitchID());
                    Map<String, String> parameters = modelSwitch.getParameters();
                    if (parameters != null) {
                        modelParameters.put((ModelType)modelSwitch.getSwitchID(), parameters);
                    }
                }
            }
        }
        // Overwrites rather than merges, so the process model holds only the lists built from this
        // one panel.
        processModel.setModelTypes(modelTypes);
        processModel.setModelParameters(modelParameters);
    }
}
