package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A switch component for a models with additional settings.
 */
public class SettingsModelSwitch extends SimpleModelSwitch {


	/**
	 * unique id for serialization
	 */
	private static final long serialVersionUID = 3931325680220023293L;

	/** for switching automatic optimization on/off */
	private JCheckBox autoOptimizeBox;
	/** if the auto optimize box is shown */
	private boolean isAutoOptimize;

	/** all setting components of this model */
	private Map<ModelSetting, JComponent> allSettings = new HashMap<>();
	/** all components which are not part of the auto optimize function */
	private List<Component> allNonAutoOptimizeComponents = new LinkedList<>();

	public static final int PARAMETERS_GAP = 20;

	/**
	 * Settings components are laid out in the order given. selectionChanged must not run before
	 * initGUI below has finished, because autoOptimizeBox is still null until then.
	 */
	SettingsModelSwitch(ModelWizardProcessModel.ModelType modelType, String labelText, String usageStatsArgName, int maxExamples, int maxAttributes, SwitchComponent dateSwitch, TextHandlingSwitch textSwitch, ModelSelectionStep owner, boolean isAutoOptimize, ModelSetting... settings) {
		super(modelType, labelText, usageStatsArgName, maxExamples, maxAttributes, dateSwitch, textSwitch, owner);
		this.isAutoOptimize = isAutoOptimize;
		initGUI(usageStatsArgName, settings);
	}

	private void initGUI(String usageStatsArgName, ModelSetting... settings) {
		// create the panel for all of the models settings components
		autoOptimizeBox = new JCheckBox("Automatically Optimize", true);
		JPanel settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		settingsPanel.setBackground(Color.WHITE);
		// only show the auto optimize checkbox if optimization is supported by the model
		if (isAutoOptimize) {
			settingsPanel.add(autoOptimizeBox);
			settingsPanel.add(Box.createHorizontalStrut(SettingsModelSwitch.PARAMETERS_GAP));
		}
		// Type 0 is a checkbox, 1 an int spinner and 2 a double spinner. Any other type gets only
		// a gap and no component, so it never appears in getParameters.
		for (ModelSetting setting : settings) {
			// indicates a checkbox
			if (setting.getType() == 0) {
				JCheckBox valueBox = new JCheckBox(setting.getName(), setting.getStartValueBoolean());
				allSettings.put(setting, valueBox);
				settingsPanel.add(valueBox);
				// A checkbox carries its own name, so no separate label is needed.
				allNonAutoOptimizeComponents.add(valueBox);
			}
			// indicates int spinner
			else if (setting.getType() == 1) {
				JLabel valueLabel = new JLabel(setting.getName() + ": ");
				settingsPanel.add(valueLabel);
				// Labels are also collected so they gray out together with their spinner.
				allNonAutoOptimizeComponents.add(valueLabel);
				// SpinnerNumberModel throws IllegalArgumentException unless min <= start <= max,
				// so settings must be consistent. Int spinners step by 1.
				JSpinner valueSpinner = new JSpinner(
						new SpinnerNumberModel(setting.getStartValueInt(), setting.getMinInt(), setting.getMaxInt(), 1));
				allSettings.put(setting, valueSpinner);
				settingsPanel.add(valueSpinner);
				allNonAutoOptimizeComponents.add(valueSpinner);
			}
			// indicates double spinner
			else if (setting.getType() == 2) {
				JLabel valueLabel = new JLabel(setting.getName() + ": ");
				settingsPanel.add(valueLabel);
				allNonAutoOptimizeComponents.add(valueLabel);
				// Double spinners step by 0.1, e.g. 0.5 -> 0.6.
				JSpinner valueSpinner = new JSpinner(
						new SpinnerNumberModel(setting.getStartValueDouble(), setting.getMinDouble(), setting.getMaxDouble(), 0.1));
				allSettings.put(setting, valueSpinner);
				settingsPanel.add(valueSpinner);
				allNonAutoOptimizeComponents.add(valueSpinner);
			}
			// append gap after each setting
			settingsPanel.add(Box.createHorizontalStrut(SettingsModelSwitch.PARAMETERS_GAP));
		}

		// The listener is wired only when the box is shown; otherwise the settings' enablement
		// follows the switch alone.
		if (isAutoOptimize) {
			// automatically adapt the enablement of all components to the checked state of the auto optimize box
			autoOptimizeBox.addActionListener(e -> {
				for (Component component : allNonAutoOptimizeComponents) {
					// While auto optimize is checked, the manual settings are disabled.
					component.setEnabled(!autoOptimizeBox.isSelected());
				}

				// usage statistics
				UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_MODELS_MODEL_SELECTED,
						usageStatsArgName + "_automatic=" + autoOptimizeBox.isSelected());
			});
		}

		// finally add the settings panel
		addSettings(settingsPanel);
	}

	@Override
	protected void selectionChanged(boolean selected) {
		// Listeners are notified by super before the enablement below is updated.
		super.selectionChanged(selected);
		// The auto optimize box follows the switch even when it is not shown.
		autoOptimizeBox.setEnabled(selected);
		// only enable the components when switch is also activated
		if (selected) {
			for (Component component : allNonAutoOptimizeComponents) {
				if (isAutoOptimize) {
					component.setEnabled(!autoOptimizeBox.isSelected());
				} else {
					component.setEnabled(true);
				}
			}
		} else {
			for (Component component : allNonAutoOptimizeComponents) {
				component.setEnabled(false);
			}
		}
	}

	@Override
	public void initializeSelectionState(ModelWizardProcessModel processModel) {
		super.initializeSelectionState(processModel);
		// reset value of auto optimize
		if (isAutoOptimize) {
			// Every initialization resets auto optimize to on, whatever the user chose before.
			autoOptimizeBox.setSelected(true);

			// enable/disable corresponding components
			for (Component component : allNonAutoOptimizeComponents) {
				component.setEnabled(!autoOptimizeBox.isSelected());
			}
		} else {
			for (Component component : allNonAutoOptimizeComponents) {
				// the settings follow the switch that super has just set
				component.setEnabled(isSelected());
			}
		}

		// restore default values
		for (ModelSetting setting : allSettings.keySet()) {
			// checkbox
			if (setting.getType() == 0) {
				JCheckBox settingComponent = (JCheckBox) allSettings.get(setting);
				settingComponent.setSelected(setting.getStartValueBoolean());
			} else if (setting.getType() == 1) {
				JSpinner settingComponent = (JSpinner) allSettings.get(setting);
				settingComponent.setValue(setting.getStartValueInt());
			} else if (setting.getType() == 2) {
				JSpinner settingComponent = (JSpinner) allSettings.get(setting);
				settingComponent.setValue(setting.getStartValueDouble());
			}
		}
	}

	@Override
	public Map<String, String> getParameters() {
		// A new map is built on each call. "auto" is always present and is "false" when the box is
		// not shown. A setting whose parameter key is "auto" would overwrite it.
		Map<String, String> parameters = new HashMap<>();
		if (isAutoOptimize) {
			// set the automatic setting
			if (autoOptimizeBox.isSelected()) {
				parameters.put("auto", "true");
			} else {
				parameters.put("auto", "false");
			}
		} else {
			parameters.put("auto", "false");
		}
		// read inner settings
		for (ModelSetting setting : allSettings.keySet()) {
			// checkbox
			if (setting.getType() == 0) {
				JCheckBox settingComponent = (JCheckBox) allSettings.get(setting);
				// Yields "true" or "false".
				parameters.put(setting.getParameterKey(), settingComponent.isSelected() + "");
			}
			// int spinner
			else if (setting.getType() == 1) {
				JSpinner settingComponent = (JSpinner) allSettings.get(setting);
				// The Integer value is written in decimal form, e.g. "5".
				parameters.put(setting.getParameterKey(), settingComponent.getValue().toString());
			}
			// double spinner
			else if (setting.getType() == 2) {
				JSpinner settingComponent = (JSpinner) allSettings.get(setting);
				// Double.toString gives e.g. "0.5" or "1.0", never "1".
				parameters.put(setting.getParameterKey(), settingComponent.getValue().toString());
			}
		}
		return parameters;
	}

}
