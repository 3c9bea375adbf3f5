/*
 * Adds two generalized linear model options, regularization and p-value calculation, to a simple
 * model switch; p-values can only be chosen while regularization is off. Checkbox listeners keep
 * the p-value box enabled only without regularization and log each change. selectionChanged and
 * initializeSelectionState keep the boxes' enabled and checked states in step with the switch.
 * getParameters turns the boxes into a two-entry string map.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Single model selection switch for the GLM model family.
 */
public class GLMModelSwitch extends SimpleModelSwitch {

    private static final long serialVersionUID = -4633488119338807531L;
    
    private JCheckBox regularizationBox;
    private JCheckBox pValuesBox;

    /**
     * Constructor
     * 
     * @param modelType
     * @param usageStatsArgName
     * @param dateSwitch
     * @param textSwitch
     * @param owner
     */
    GLMModelSwitch(ModelWizardProcessModel.ModelType modelType, String usageStatsArgName, SwitchComponent dateSwitch, TextHandlingSwitch textSwitch, ModelSelectionStep owner) {
        super(modelType, "Generalized Linear Model", usageStatsArgName, 200000, 1500, dateSwitch, textSwitch, owner);
        
        initGUI(usageStatsArgName);
    }
    
    private void initGUI(String usageStatsArgName) {
        
        // regularization checkbox
        regularizationBox = new JCheckBox("Use Regularization", true);

        // p-values checkbox
        pValuesBox = new JCheckBox("Calculate p-Values", false);

        // put checkbox panel together
        JPanel settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        settingsPanel.setBackground(Color.WHITE);
        settingsPanel.add(regularizationBox);
        settingsPanel.add(Box.createHorizontalStrut(20));
        // Starts disabled because regularization starts checked.
        pValuesBox.setEnabled(false);
        settingsPanel.add(pValuesBox);
 
        // toggle p-values with regularization
        regularizationBox.addActionListener(e -> {
            
            // Checking regularization disables the p-value box but keeps its checked state;
            // getParameters ignores that state while regularization is on.
            pValuesBox.setEnabled(!regularizationBox.isSelected());
            
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_MODELS_MODEL_SELECTED, usageStatsArgName + "_regularization=" + regularizationBox.isSelected());
        });
        
        // log p-values usage
        pValuesBox.addActionListener(e -> {
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_MODELS_MODEL_SELECTED, usageStatsArgName + "_pvalues=" + pValuesBox.isSelected());
            
        });
        
        // The finished checkbox panel is handed to the parent switch's settings area.
        addSettings(settingsPanel);
    }
    
    /**
     * API hook to process selection state change
     * 
     * @param selected
     */
    @Override
    protected void selectionChanged(boolean selected) {
            
        // The parent handles its own selection change first, then the checkboxes follow.
        super.selectionChanged(selected);
        
        if(selected) {
            regularizationBox.setEnabled(true);
            // P-values become available again only if regularization is off.
            if(!regularizationBox.isSelected())
                pValuesBox.setEnabled(true);
        } else {
            regularizationBox.setEnabled(false);
            pValuesBox.setEnabled(false);
        }
    }
    
    @Override
    public void initializeSelectionState(ModelWizardProcessModel processModel) {

        super.initializeSelectionState(processModel);
        
        // Restores the defaults: regularization on, p-values off and disabled to match.
        regularizationBox.setSelected(true);
        pValuesBox.setSelected(false);
        pValuesBox.setEnabled(false);
    }
    
    @Override
    public Map<String,String> getParameters() {

        // check possible parameters
        Map<String, String> parameters  = new HashMap<String, String>();
        
        // Regularization forces p_values to false, so a still-checked p-value box with
        // regularization re-checked yields regularization=true and p_values=false.
        if(regularizationBox.isSelected()) {
            parameters.put("regularization", "true");
            parameters.put("p_values", "false");
        } else {
            parameters.put("regularization", "false");
            if(pValuesBox.isSelected()) {
                parameters.put("p_values", "true");
            } else {
                parameters.put("p_values", "false");
            }
        }

        return parameters;
    }
}
