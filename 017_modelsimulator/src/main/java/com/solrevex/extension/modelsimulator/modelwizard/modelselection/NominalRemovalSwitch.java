/*
 * Offers a switch to drop nominal columns that have more distinct values than a spinner limit.
 * initializeSelectionState scans the selected attributes and turns the switch on only if one of
 * them is nominal, then resets the limit. Toggling the switch logs the action, warns when the data
 * has no nominal columns and enables the limit spinner only while the switch is on.
 * ModelSelectionStep reads the switch state and the limit through the NOMINAL_COLUMNS ID.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;
import com.solrevex.tools.Ontology;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * This is the switch used for nominal removal.
 */
public class NominalRemovalSwitch extends SwitchComponent {

    private static final long serialVersionUID = -2621209691468321991L;

    /**
     * Start value of the spinner; initializeSelectionState also restores it.
     */
    public static final int DEFAULT_MAXIMUM_VALUES = 50;

    private SwitchButton removalSwitch;
    private JLabel errorLabel;
    /**
     * Set by initializeSelectionState and read by the item listener to choose the warning text.
     */
    private boolean nominalsFound;

    private JSpinner numberOfValues;


    NominalRemovalSwitch() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(Color.WHITE);

        JPanel selectionSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selectionSwitchPanel.setBackground(Color.WHITE);
        selectionSwitchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        removalSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground());
        selectionSwitchPanel.add(removalSwitch);
        JLabel removalSwitchLabel = new JLabel("Remove Columns with Too Many Values");
        removalSwitchLabel.setFont(removalSwitchLabel.getFont().deriveFont(Font.BOLD));
        removalSwitchLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Clicking the label toggles the switch as well, but only while the label is
                // enabled.
                if (removalSwitchLabel.isEnabled()) {
                    removalSwitch.setSelected(!removalSwitch.isSelected());
                }
            }
        });
        removalSwitchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        selectionSwitchPanel.add(removalSwitchLabel);
        errorLabel = new JLabel();
        errorLabel.setForeground(ChartTools.WARNING_COLOR);
        selectionSwitchPanel.add(errorLabel);

        add(selectionSwitchPanel);

        JPanel numberOfValuesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        numberOfValuesPanel.setBackground(Color.WHITE);
        JLabel numberOfValuesLabel = new JLabel("Maximum Number of Values: ");
        numberOfValuesPanel.add(numberOfValuesLabel);
        // Starts at 50, accepts 1 to 10000 and steps by 10.
        numberOfValues = new JSpinner(new SpinnerNumberModel(DEFAULT_MAXIMUM_VALUES, 1, 10000, 10));
        numberOfValuesPanel.add(numberOfValues);

        add(numberOfValuesPanel);

        // The warning shows only when the switch is turned on without nominal columns. Turning it
        // off clears the warning and disables the label and spinner together.
        removalSwitch.addItemListener(e -> {
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_FEATURE_ENGINEERING_REMOVE_TOO_MANY_VALUES, removalSwitch.isSelected() + "");
            if (removalSwitch.isSelected()) {
                if (nominalsFound) {
                    errorLabel.setText("");
                } else {
                    errorLabel.setText(" - no nominal columns in this data.");
                }
            } else {
                errorLabel.setText("");
            }
            numberOfValuesLabel.setEnabled(removalSwitch.isSelected());
            numberOfValues.setEnabled(removalSwitch.isSelected());
        });
    }

    boolean isRemoveTooManyValues() {
        return removalSwitch.isSelected();
    }

    int getNumberOfValues() {
        // The spinner value comes back as a Number and is cut down to an int.
        return ((Number) numberOfValues.getValue()).intValue();
    }

    @Override
    public Object getSwitchID() {
        return ModelType.NOMINAL_COLUMNS;
    }

    @Override
    public Map<String, String> getParameters() {
        // No parameter map; the two package getters carry this switch's settings instead.
        return null;
    }

    @Override
    public boolean isSelected() {
        return removalSwitch.isSelected();
    }

    @Override
    public void initializeSelectionState(ModelWizardProcessModel processModel) {
        if (processModel == null) {
            return;
        }

        // Reset before the scan so a result from earlier data does not carry over.
        nominalsFound = false;

        ExampleSet exampleSet = processModel.getExampleSet();
        for (Map.Entry<String, Boolean> attributeSelection : processModel.getAttributeSelection().entrySet()) {
            // Skips unselected attributes and names missing from the example set; stops at the
            // first nominal match.
            if (!attributeSelection.getValue()) {
                continue;
            }
            Attribute attribute = exampleSet.getAttributes().get(attributeSelection.getKey());
            // isA also accepts value types derived from nominal, so any nominal subtype counts.
            if (attribute != null && Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NOMINAL)) {
                nominalsFound = true;
                break;
            }
        }
        // The switch defaults to on exactly when nominal columns exist, and the limit goes back to
        // 50 each time.
        removalSwitch.setSelected(nominalsFound);
        numberOfValues.setValue(DEFAULT_MAXIMUM_VALUES);
    }

    @Override
    public void clearErrorLabel() {}

}
