/*
 * A Swing panel that lets the user switch automatic feature selection on or off for an
 * unsupervised model run, and set extra minutes and a simplicity balance that only apply while the
 * switch is on. The constructor builds the three rows once. initializeSelectionState turns the
 * switch off and stores the example and attribute counts of the current data. checkWarnings uses
 * those counts to enable the dependent controls and show a long-run warning. Flipping the switch,
 * by its button or its label, notifies listeners, reruns checkWarnings and logs the new state as
 * "true" or "false", while the package-private getters read the current choices.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.OrderedDiscreteValueSelector;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;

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

public class UnsupervisedFeatureSelectionSwitch extends SwitchComponent {

	private static final long serialVersionUID = -3769917546532478743L;
	private SwitchButton selectionSwitch;
	private JLabel selectionErrorLabel;
	private JLabel addMinutesLabel;
	private JSpinner additionalMinutes;
	private OrderedDiscreteValueSelector balanceSelector;

	/**
	 * Both counts are -1 until initializeSelectionState reads an example set, and each call resets
	 * them to -1 first, so with no data the size warning in checkWarnings cannot fire.
	 */
	private int numberOfAttributes = -1;
	private int numberOfExamples = -1;

	UnsupervisedFeatureSelectionSwitch() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);

		JPanel selectionSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectionSwitchPanel.setBackground(Color.WHITE);
		selectionSwitchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		selectionSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground());
		selectionSwitchPanel.add(selectionSwitch);
		JLabel selectionSwitchLabel = new JLabel("Automatic Feature Selection");
		selectionSwitchLabel.setFont(selectionSwitchLabel.getFont().deriveFont(Font.BOLD));
		// Clicking the label flips the switch just like clicking the button, but only while the
		// label is enabled; the flip then reaches the item listener below like any other change.
		selectionSwitchLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (selectionSwitchLabel.isEnabled()) {
					selectionSwitch.setSelected(!selectionSwitch.isSelected());
				}
			}
		});
		selectionSwitchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		selectionSwitchPanel.add(selectionSwitchLabel);
		selectionErrorLabel = new JLabel();
		selectionErrorLabel.setForeground(ChartTools.WARNING_COLOR);
		selectionSwitchPanel.add(selectionErrorLabel);
		// Listeners are notified before checkWarnings updates the enabled state and warning text,
		// and the usage log records the new state as "true" or "false".
		selectionSwitch.addItemListener(e -> {
			notifyListeners();
			checkWarnings();
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_FEATURE_ENGINEERING_SELECTION,
					selectionSwitch.isSelected() + "");
		});
		add(selectionSwitchPanel);

		JPanel addMinutesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addMinutesPanel.setBackground(Color.WHITE);
		addMinutesLabel = new JLabel("Additional Time (in Minutes): ");
		addMinutesPanel.add(addMinutesLabel);
		// The spinner starts at 20 minutes, accepts 1 to 10000 and steps by 10.
		additionalMinutes = new JSpinner(new SpinnerNumberModel(20, 1, 10000, 10));
		addMinutesPanel.add(additionalMinutes);
		add(addMinutesPanel);

		balanceSelector = new OrderedDiscreteValueSelector("Final Feature Set should be", Color.WHITE, false,
				UsageStatistics.AM_FEATURE_ENGINEERING_ACCURACY_BALANCE,
				ModelWizardProcessModel.AccuracyComplexityBalance.ACCURATE,
				(Object[]) ModelWizardProcessModel.UnsupervisedSimplicityBalance.values());
		// getSimplicityBalance casts whatever is selected to UnsupervisedSimplicityBalance, so the
		// selector offers that enum's values and starts on BALANCED.
		balanceSelector.setSelection(ModelWizardProcessModel.UnsupervisedSimplicityBalance.BALANCED);
		add(balanceSelector);

	}

	boolean isFeatureSelection() {
		return selectionSwitch.isSelected();
	}

	ModelWizardProcessModel.UnsupervisedSimplicityBalance getSimplicityBalance() {
		return (ModelWizardProcessModel.UnsupervisedSimplicityBalance) balanceSelector.getSelection();
	}

	int getAdditionalMinutes() {
		// The spinner value is read as a Number and truncated to int; with the model above it is a
		// whole number from 1 to 10000.
		return ((Number) additionalMinutes.getValue()).intValue();
	}

	/**
	 * The unique ID for this switch.
	 *
	 * @return the model type ID
	 */
	@Override
	public Object getSwitchID() {
		return ModelWizardProcessModel.ModelType.UNSUPERVISED_FEATURE_ENGINEERING;
	}

	/**
	 * This switch has no parameters.
	 *
	 * @return always {@code null}
	 */
	@Override
	public Map<String, String> getParameters() {
		return null;
	}

	@Override
	public boolean isSelected() {
		return selectionSwitch.isSelected();
	}

	/**
	 * Initializes the selection state based on the properties of the data.
	 *
	 */
	@Override
	public void initializeSelectionState(ModelWizardProcessModel processModel) {
		// The switch and counts are reset before the null check, so a null model returns after
		// only this reset and keeps no counts.
		selectionSwitch.setSelected(false);
		numberOfAttributes = -1;
		numberOfExamples = -1;

		if (processModel == null) {
			return;
		}

		ExampleSet exampleSet = processModel.getExampleSet();
		numberOfExamples = exampleSet.size();
		numberOfAttributes = exampleSet.getAttributes().size();

		// The dependent controls are disabled here directly, and checkWarnings then works out the
		// same state again from the switch and sets the warning text.
		selectionSwitch.setSelected(false);
		addMinutesLabel.setEnabled(selectionSwitch.isSelected());
		additionalMinutes.setEnabled(selectionSwitch.isSelected());
		balanceSelector.setAllEnabled(selectionSwitch.isSelected());
		checkWarnings();
	}

	/**
	 * Clears the error label.
	 *
	 */
	@Override
	public void clearErrorLabel() {
		selectionErrorLabel.setText("");
	}

	/**
	 * Checks possible warnings based on the data set dimensions and the selection
	 * status.
	 *
	 */
	private void checkWarnings() {

		clearErrorLabel();

		// Disabling first and enabling only inside the branch means every call leaves the minutes
		// row and the balance selector matching the switch.
		addMinutesLabel.setEnabled(false);
		additionalMinutes.setEnabled(false);
		balanceSelector.setAllEnabled(false);

		if (selectionSwitch.isSelected()) {
			addMinutesLabel.setEnabled(true);
			additionalMinutes.setEnabled(true);
			balanceSelector.setAllEnabled(true);

			// For example, 12000 examples with 50 attributes, or 500 examples with 250 attributes,
			// show the warning, while exactly 10000 examples and 200 attributes do not; the -1
			// counts of an uninitialized switch never do.
			if (numberOfExamples > 10000 || numberOfAttributes > 200) {
				selectionErrorLabel.setText(" - Warning: long computation time on this data!");
			}
		}
	}
}
