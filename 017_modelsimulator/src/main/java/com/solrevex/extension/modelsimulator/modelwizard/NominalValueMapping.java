/*
 * Builds a form with one label and one editable text field per class value, and keeps a map from
 * each original value to the text entered for it. The owning classification panel calls
 * clearMapping and then updateValues. Each committed edit writes into the map and asks that panel
 * to redraw its chart, which reads the same map through getMapping.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Creates components for nominal value mapping.
 */
public class NominalValueMapping extends JPanel {

	private static final long serialVersionUID = -3381243567962136456L;

	/**
	 * Reused for every row. GridBagLayout copies the constraints on each add, so changing weightx
	 * and gridwidth between adds only affects the next component.
	 */
	private GridBagConstraints layoutC = new GridBagConstraints();
    /**
     * Keyed by original value. It holds an identity entry for each value shown until that value's
     * field is edited.
     */
    private Map<String, String> mapping = new HashMap<>();
    private PrepareTargetStepClassification prepareTargetStepClassification;

    /**
     * This constructor creates the view.
     */
    NominalValueMapping(PrepareTargetStepClassification prepareTargetStepClassification) {
        this.prepareTargetStepClassification = prepareTargetStepClassification;
        setLayout(new GridBagLayout());
        setBackground(Color.WHITE);
        layoutC.fill = GridBagConstraints.BOTH;
        layoutC.weightx = 0;
        layoutC.weighty = 0;
        layoutC.anchor = GridBagConstraints.WEST;
        layoutC.insets = new Insets(10, 0, 10, 0);
    }

    /**
     * Enables or disables all components depending on the given flag.
     *
     * @param enabled
     */
    void setComponentsEnabled(boolean enabled){
        for(Component c : getComponents()){
            c.setEnabled(enabled);
        }
    }

    /**
     * Updates all text fields with the corresponding values in the given list. Text fields can have different contents after.
     *
     * @param values
     */
    void updateValues(List<String> values){
        // Runs later on the event dispatch thread, so it reads the list as it stands when the task
        // runs, not as it was at call time.
        SwingUtilities.invokeLater(() -> {
            removeAll();
            for(String value : values){
                JLabel valueLabel = new JLabel("   " + value +": " );
                layoutC.weightx = 0;
                // RELATIVE puts the label next to last and REMAINDER ends the row with the field,
                // so each value gets one row of its own.
                layoutC.gridwidth = GridBagConstraints.RELATIVE;
                add(valueLabel, layoutC);
                valueLabel.setEnabled(prepareTargetStepClassification.isNominalMappingEnabled());
                JTextField mappingField = new JTextField(30);
                mappingField.setText(value);
                layoutC.weightx = 1.0;
                layoutC.gridwidth = GridBagConstraints.REMAINDER;
                add(mappingField, layoutC);
                mappingField.setEnabled(prepareTargetStepClassification.isNominalMappingEnabled());
                mapping.put(value, value);
                mappingField.addActionListener(e -> {
                    mapping.put(value, mappingField.getText());
                    prepareTargetStepClassification.updateClassificationChart();
                });
                // Losing focus commits the text just as Enter does, so leaving the field without
                // pressing Enter still records the edit and redraws the chart.
                mappingField.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        super.focusLost(e);
                        mapping.put(value, mappingField.getText());
                        prepareTargetStepClassification.updateClassificationChart();
                    }
                });
            }
            revalidate();
        });
    }

    /**
     * @return the mapping
     */
    public Map<String, String> getMapping() {
        return mapping;
    }

    /**
     * Clears the mapping.
     */
    void clearMapping() {
        mapping.clear();
    }
}
