/*
 * Provides the data preparation toggle for extracting date information: a switch button, a bold
 * clickable caption and a warning label in one left-aligned row. initializeSelectionState scans
 * the selected columns of the process model and turns the switch on exactly when one of them is a
 * date/time type. The item listener then updates the warning, notifies the component's listeners
 * and logs the new state to usage statistics. Because dateFound is only set in
 * initializeSelectionState, a switch turned on before that call warns that there are no date
 * columns.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * GUI element for the date handling used during data preparation.
 */
public class DateHandlingSwitch extends SwitchComponent {

    private static final long serialVersionUID = -3273396049030015957L;

    private SwitchButton dateSwitch;

    private JLabel errorLabel;

    private boolean dateFound;

    DateHandlingSwitch() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        dateSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground());
        errorLabel = new JLabel();

        JPanel switchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        switchPanel.setBackground(Color.WHITE);
        switchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        switchPanel.add(dateSwitch);

        JLabel switchLabel = new JLabel("Extract Date Information");
        switchLabel.setFont(switchLabel.getFont().deriveFont(Font.BOLD));
        // Clicking the caption flips the button, so the label serves as a larger click target.
        switchLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                dateSwitch.setSelected(!dateSwitch.isSelected());
            }
        });
        switchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        switchPanel.add(switchLabel);

        errorLabel.setForeground(ChartTools.WARNING_COLOR);
        switchPanel.add(errorLabel);

        // The warning appears only when the switch is on and no date column was found; listeners
        // are notified before the state is logged as the text true or false.
        dateSwitch.addItemListener(e -> {
            if (dateSwitch.isSelected()) {
                if (dateFound) {
                    errorLabel.setText("");
                } else {
                    errorLabel.setText(" - no date / time columns in this data.");
                }
            } else {
                errorLabel.setText("");
            }
            notifyListeners();
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_FEATURE_ENGINEERING_EXTRACT_DATE_NUMBERS, dateSwitch.isSelected() +"");
        });

        add(switchPanel, BorderLayout.NORTH);
    }

    @Override
    public void clearErrorLabel() {
        errorLabel.setText("");
    }

    @Override
    public Object getSwitchID() {
        return ModelWizardProcessModel.ModelType.DATE_HANDLING;
    }

    /**
     * Returns null rather than an empty map.
     */
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return dateSwitch.isSelected();
    }

    @Override
    public void initializeSelectionState(ModelWizardProcessModel processModel) {
        // A null model leaves both dateFound and the switch as they were.
        if (processModel == null){
            return;
        }

        dateFound = false;
        ExampleSet exampleSet = processModel.getExampleSet();
        for (Map.Entry<String, Boolean> attributeSelection : processModel.getAttributeSelection().entrySet()){
            // Columns mapped to false are not selected and are skipped.
            if (!attributeSelection.getValue()){
                continue;
            }

            // Names not found in the example set give null and are skipped; for example, with
            // selected columns age (numeric) and signup (date_time), the loop stops at signup with
            // dateFound true and the switch is turned on.
            Attribute attribute = exampleSet.getAttributes().get(attributeSelection.getKey());
            if (attribute != null && Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE_TIME)){
                dateFound = true;
                break;
            }
        }

        dateSwitch.setSelected(dateFound);
    }
}
