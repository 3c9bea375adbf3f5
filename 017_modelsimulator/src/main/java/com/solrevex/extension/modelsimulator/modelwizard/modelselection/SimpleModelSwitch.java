package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;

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
 * A switch component for a simple model.
 *
 */
public class SimpleModelSwitch extends SwitchComponent {

	/**
	 * unique id for serialization
	 */
	private static final long serialVersionUID = -4617786094282604979L;

	/** the model type of this switch */
	private ModelType modelType;

	/** for enabling/disabling the "next"-button. */
	private ModelSelectionStep owner;

	/** for showing the warning about runtime of selected model prediction models. */
	private int maxAttributes;
	/**
	 * Threshold for examples: at or above it a warning is shown and the switch starts off.
	 */
	private int maxExamples;

	/** for activating/deactivating the model type */
	private SwitchButton switchButton;

	/** for showing the error label */
	private JLabel errorLabel;

	/** dependencies */
	private SwitchComponent dateSwitch;
	/**
	 * Used both for its selected state and as an argument when counting attributes.
	 */
	private TextHandlingSwitch textSwitch;

	/**
	 * create the switch component
	 *
	 * @param modelType
	 * 		the model type
	 * @param labelText
	 * 		the text to display next to the switch
	 * @param usageStatsArgName
	 * 		the name in the usage statistics
	 * @param maxExamples
	 * 		the max number of examples for choosing the model prediction models
	 * @param maxAttributes
	 * 		the max number of attributes for choosing the model prediction models
	 * @param dateSwitch
	 * 		dependency
	 * @param textSwitch
	 * 		dependency
	 * @param owner
	 * 		the owner of this panel
	 */
	SimpleModelSwitch(ModelType modelType, String labelText, String usageStatsArgName, int maxExamples, int maxAttributes,
					  SwitchComponent dateSwitch, TextHandlingSwitch textSwitch, ModelSelectionStep owner) {
		this.modelType = modelType;
		this.owner = owner;
		this.maxExamples = maxExamples;
		this.maxAttributes = maxAttributes;
		this.dateSwitch = dateSwitch;
		this.textSwitch = textSwitch;
		// Runs from the constructor, so subclass fields are not yet set when this executes.
		initGUI(labelText, usageStatsArgName);
	}

	/**
	 * initialize the gui
	 */
	private void initGUI(String labelText, String usageStatsArgName) {
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);

		// initialize all components
		switchButton = new SwitchButton(ChartTools.NORMAL_COLOR, this.getBackground());
		errorLabel = new JLabel();

		// model type panel with switch and model label
		JPanel switchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		switchPanel.setBackground(Color.WHITE);
		switchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		switchPanel.add(switchButton);
		final JLabel switchLabel = new JLabel(labelText);
		switchLabel.setFont(switchLabel.getFont().deriveFont(Font.BOLD));
		switchLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				// Releasing the mouse on the label flips the switch, so the label works as part of
				// the button.
				switchButton.setSelected(!switchButton.isSelected());
			}

		});
		switchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		switchPanel.add(switchLabel);
		errorLabel.setForeground(ChartTools.WARNING_COLOR);
		switchPanel.add(errorLabel);
		// tick listener of switch
		switchButton.addItemListener(e -> {
			// check for large computational efforts on selected model
			if (switchButton.isSelected()) {
				// Both limits are inclusive, e.g. with maxAttributes 50, exactly 50 attributes
				// already warns. The attribute count depends on the current date and text switch
				// states.
				if (owner.getNumberOfAttributes(dateSwitch.isSelected(), textSwitch.isSelected(), textSwitch) >= maxAttributes || owner.getNumberOfExamples() >= maxExamples) {
					errorLabel.setText(" - Warning: long computation time on this data!");
				} else {
					errorLabel.setText("");
				}
			} else {
				errorLabel.setText("");
			}
			// other changes when switching states
			selectionChanged(switchButton.isSelected());
			owner.checkNextButtonEnablement();

			// usage statistics
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_MODELS_MODEL_SELECTED,
					usageStatsArgName + "=" + switchButton.isSelected());
		});
		this.add(switchPanel, BorderLayout.NORTH);
	}

	/**
	 * Add additional settings components.
	 */
	void addSettings(JPanel settings) {
		// Settings sit below the switch panel, which occupies NORTH.
		this.add(settings, BorderLayout.CENTER);
	}

	/**
	 * What to do on tick change.
	 *
	 * @param selected if the panel is now checked
	 */
	protected void selectionChanged(boolean selected) {
		// Subclasses overriding this must call super, or listeners are not informed.
		notifyListeners();
	}

	// *********************
	// SWITCH MANAGER STUFF
	// *********************

	@Override
	public void clearErrorLabel() {
		errorLabel.setText("");
	}

	@Override
	public Object getSwitchID() {
		// The model type serves as the switch id.
		return modelType;
	}

	@Override
	public Map<String, String> getParameters() {
		// A simple model has no parameters; callers must handle null.
		return null;
	}

	@Override
	public boolean isSelected() {
		return switchButton.isSelected();
	}

	/**
	 * The switch starts on only when both counts are strictly below their limits, the exact
	 * inverse of the warning condition. The process model is not used here.
	 */
	@Override
	public void initializeSelectionState(ModelWizardProcessModel processModel) {
		// the default value depends on the number of attributes and examples
		switchButton.setSelected(owner.getNumberOfAttributes(dateSwitch.isSelected(), textSwitch.isSelected(), textSwitch) < maxAttributes
				&& owner.getNumberOfExamples() < maxExamples);
	}

}
