package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JPanel;

/**
 * This class shows panels for model type specific target preparation.
 */
class PrepareTargetStep extends JPanel {

	private static final long serialVersionUID = 1907464226826593988L;

	private static final String REGRESSION_VIEW = "regression";
    private static final String CLASSIFICATION_VIEW = "classification";

    /**
     * This listener is shared and static so PrepareTargetStepClassification can remove and re-add
     * the same instance while it refills its combo box. Only SELECTED events are logged, so a user
     * change counts once, not again for the item being deselected.
     */
    static final ItemListener USAGE_STATS_CLASS_OF_INTEREST_ITEM_LISTENER = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            UsageStatistics.logAutoModelAction(
                    UsageStatistics.AM_PREPARE_TARGET_CLASS_OF_INTEREST_CHANGED);
        }
    };

    private JPanel mainPanel;
    private CardLayout cardLayout;

    private boolean classification;

    private PrepareTargetStepRegression regressionPanel;

    private PrepareTargetStepClassification classificationPanel;

    /**
     * This constructor creates the view.
     *
     * @param modelWizardPanel
     *            the main panel of the model wizard
     */
    PrepareTargetStep(ModelWizardPanel modelWizardPanel) {
        initGUI(modelWizardPanel);
    }

    /**
     * Create components and listeners.
     */
    private void initGUI(ModelWizardPanel modelWizardPanel) {
        mainPanel = new JPanel();
        mainPanel.setBackground(Color.WHITE);
        cardLayout = new CardLayout();
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        mainPanel.setLayout(cardLayout);
        regressionPanel = new PrepareTargetStepRegression(modelWizardPanel);
        mainPanel.add(regressionPanel, REGRESSION_VIEW);
        classificationPanel = new PrepareTargetStepClassification();
        mainPanel.add(classificationPanel, CLASSIFICATION_VIEW);
        ExtendedJScrollPane mainScrollPane = new ExtendedJScrollPane(mainPanel);
        mainScrollPane.setBackground(Color.WHITE);
        mainScrollPane.getViewport().setBackground(Color.WHITE);
        mainScrollPane.setBorder(null);
        add(mainScrollPane, BorderLayout.CENTER);
        // The classification card is shown until updateProcessModel picks a view from the label
        // type.
        cardLayout.show(mainPanel, CLASSIFICATION_VIEW);
    }

    /**
     * Initializes all components in the panel.
     *
     * @param processModel
     */
    void updateProcessModel(ModelWizardProcessModel processModel) {
        // A null model or a label missing from the example set leaves the current card and the
        // classification flag unchanged.
        if (processModel != null) {
            ExampleSet exampleSet = processModel.getExampleSet();
            String labelName = processModel.getLabelName();
            Attribute label = exampleSet.getAttributes().get(labelName);
            if (label != null) {
                // This flag decides which panel every getter below delegates to.
                classification = label.isNominal();
                // When a label is nominal the view for a classification problem is shown, otherwise the regression view is shown.
                if (classification) {
                    if (classificationPanel != null) {
                        classificationPanel.updateProcessModel(processModel, exampleSet, label);
                    }
                    cardLayout.show(mainPanel, CLASSIFICATION_VIEW);
                } else {
                    if (regressionPanel != null) {
                        regressionPanel.updateProcessModel(processModel, exampleSet, label);
                    }
                    cardLayout.show(mainPanel, REGRESSION_VIEW);
                }
            }
        }
    }

    /**
     * Checks if the target is suitable as a target for machine learning.
     *
     * @see PrepareTargetStepRegression#isTargetValid()
     *
     * @return <code>true</code> if the target is valid
     */
    boolean isTargetValid() {
        // Nominal labels always count as valid. Only numeric labels are checked by the regression
        // panel.
        return classification || regressionPanel.isTargetValid();
    }

    /**
     * Checks, if the matching label should be discretized.
     *
     * @return {@code true} if label is selected for discretization; {@code false} if no discretization should be applied
     */
    boolean isDiscretizeLabel() {
        // Labels are never discretized for classification, whatever the regression panel holds.
        return !classification && regressionPanel.isDiscretizeLabel();
    }

    /**
     * The selected {@link ModelWizardProcessModel.DiscretizationType}
     *
     * @return the selected {@link ModelWizardProcessModel.DiscretizationType}
     */
    ModelWizardProcessModel.DiscretizationType getDiscretizationType() {
        if (classification) {
            // This is a fixed value for nominal labels. isDiscretizeLabel is false for them.
            return ModelWizardProcessModel.DiscretizationType.BINNING;
        }
        return regressionPanel.getDiscretizationType();
    }

    /**
     * The number of classes for the discretization.
     *
     * @return The number of classes or 0 for classification tasks
     */
    int getNumberOfDiscretizedClasses() {
        if (classification) {
            // Classification tasks report 0 discretized classes.
            return 0;
        }
        return regressionPanel.getNumberOfDiscretizedClasses();
    }

    /**
     * Checks, if the matching label should be mapped in a new model.
     *
     * @return {@code true} if label is selected for mapping; {@code false} if no mapping should be applied
     */
    boolean isMapLabel() {
        return classification && classificationPanel.isMapLabel();
    }

    /**
     * Get the new class mapping.
     *
     * @return the new class mapping or {@code null} if no mapping necessary
     */
    Map<String, String> getClassMapping() {
        if (classification) {
            return classificationPanel.getClassMapping();
        }
        // No class mapping is ever returned for regression.
        return null;
    }

    /**
     * Get whether positive class should be defined.
     *
     * @return <code>true</code> if positive class should be defined.
     */
    boolean isDefiningPositiveClass() {
        if (classification) {
            return classificationPanel.isDefiningPositiveClass();
        }
        // For regression, a positive class only exists when the label is discretized into classes.
        return regressionPanel.isDiscretizeLabel() && regressionPanel.isDefiningPositiveClass();
    }

    /**
     * Returns the value chosen as <i>positive</i> class for the classification.
     *
     * @return the <i>positive</i> nominal or discretized class
     */
    String getPositiveClass() {
        if (classification) {
            return classificationPanel.getPositiveClass();
        }
        return regressionPanel.getPositiveClass();
    }

    /**
     * Returns the value chosen as <i>negative</i> class for the classification.
     *
     * @return the <i>negative</i> nominal or discretized class
     */
    String getNegativeClass() {
        if (classification) {
            return classificationPanel.getNegativeClass();
        }
        return regressionPanel.getNegativeClass();
    }

    /**
     * Get the cost matrix.
     *
     * @return the cost matrix or {@code null} if no matrix necessary
     */
    CostMatrix getCostMatrix() {
        if (classification) {
            return classificationPanel.getCostMatrix();
        }
        // A regression cost matrix applies only to a discretized label. Otherwise null is
        // returned.
        if (regressionPanel.isDiscretizeLabel()) {
            return regressionPanel.getCostMatrix();
        }
        return null;
    }

}
