/*
 * Builds the optimizer dialog panel where the user sets the optimization target. The statistics
 * give the label attribute's type, and a nominal label adds a class chooser and confidence wording
 * to the layout. The direction combo box enables the specific-value input only for SPECIFIC_VALUE.
 * That input is parsed on Enter or focus loss into valueToReach, which is clamped to a 0–100
 * percentage for classification. The getters read the two combo box selections and valueToReach.
 */
package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.PositiveClassHeuristic;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * This panel of the optimization dialogue collects the user targets
 */

class OptimizerDialogTargetsPanel extends JPanel {

	private static final long serialVersionUID = 3200457751411527008L;

	// values
	private double valueToReach = 42.0;

	// related GUI elements
	private JComboBox<String> classComboBox;
	/**
	 * Filled with every Optimizer.Direction constant, and the first constant is the initial
	 * selection.
	 */
	private JComboBox<Optimizer.Direction> directionComboBox;

	/**
	 * The constructor creates the basic GUI with the provided data
	 */
	OptimizerDialogTargetsPanel(final PreparationStatistics statistics, String labelName, String classOfInterest) {

		initGUI(statistics, labelName, classOfInterest);
	}

	/**
	 * Create the basic GUI with the provided data
	 */
	private void initGUI(final PreparationStatistics statistics, String labelName, String classOfInterest) {
		this.setLayout(new GridBagLayout());
		GridBagConstraints targetsC = new GridBagConstraints();
		targetsC.fill = GridBagConstraints.BOTH;
		targetsC.weightx = 0.0;
		targetsC.weighty = 0.0;
		targetsC.anchor = GridBagConstraints.WEST;
		targetsC.insets = new Insets(10, 10, 10, 10);

		final JLabel directionLabel;
		final JLabel valueLabel;

		boolean classification = false;
		// The class combo box is created in both branches, so getClassToOptimizeFor can always
		// read it. For a non-nominal label it stays empty, and that getter then returns null.
		classComboBox = new JComboBox<>();
		// Tracks the next grid row. The nominal branch uses two extra rows (intro and class), and
		// the shared rows below start wherever the counter has reached.
		int yCounter = 1;

		// The label's value type from the known attributes decides between the classification
		// layout and the prediction layout.
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(statistics.getKnownAttributes().get(labelName), Ontology.NOMINAL)) {

			classification = true;
			JTextPane targetIntroText = new JTextPane();
			targetIntroText.setText("Let this optimization find input values to get the class you desire. Define the class of interest below and also if you want to " +
					"maximize or minimize the confidence for this class. Alternatively, you could also try to get as close as possible to a specific confidence value.");
			targetIntroText.setEditable(false);
			targetIntroText.setBorder(null);
			targetIntroText.setBackground(this.getBackground());

			targetsC.weightx = 1.0;
			targetsC.gridwidth = GridBagConstraints.REMAINDER;
			targetsC.gridy = yCounter;
			targetsC.gridx = 1;
			this.add(targetIntroText, targetsC);

			yCounter++;

			JLabel classLabel = new JLabel("Class to optimize for: ");

			targetsC.weightx = 0.0;
			targetsC.gridwidth = 1;
			targetsC.gridy = yCounter;
			targetsC.gridx = 1;
			this.add(classLabel, targetsC);

			// The class names are the keys of the label's nominal value counts. They are sorted
			// alphabetically so the combo box order does not depend on map order.
			List<String> allClasses = new LinkedList<>(statistics.getNominalValueCountHandler().getValueCounts(labelName).keySet());
			Collections.sort(allClasses);
			for (String className : allClasses) {
				classComboBox.addItem(className);
			}

			// A class passed in is preselected only if it actually occurs among the label's
			// values. Otherwise the heuristic's index is used. A negative index leaves the combo
			// box on its first item.
			if (classOfInterest != null && allClasses.contains(classOfInterest)) {
				classComboBox.setSelectedItem(classOfInterest);
			} else {
				int positiveClassIndex = PositiveClassHeuristic.getPositiveClassIndex(allClasses);
				if (positiveClassIndex >= 0) {
					classComboBox.setSelectedIndex(positiveClassIndex);
				}
			}

			targetsC.weightx = 0.0;
			targetsC.gridwidth = GridBagConstraints.RELATIVE;
			targetsC.gridy = yCounter;
			targetsC.gridx = 2;
			this.add(classComboBox, targetsC);
			targetsC.weightx = 1.0;
			targetsC.gridwidth = GridBagConstraints.REMAINDER;
			targetsC.gridy = yCounter;
			targetsC.gridx = 3;
			this.add(Box.createHorizontalGlue(), targetsC);

			yCounter++;

			directionLabel = new JLabel("Direction for confidence: ");
			valueLabel = new JLabel("Specific confidence to reach (%): ");

		} else {

			JTextPane introText = new JTextPane();
			introText.setText("Let this optimization find input values to the prediction you desire. Define below if you " +
					"want to maximize or minimize the forecast of the model. Or specify a specific value you would like to reach.");
			introText.setEditable(false);
			introText.setBorder(null);
			introText.setBackground(this.getBackground());

			targetsC.weightx = 1.0;
			targetsC.gridwidth = GridBagConstraints.REMAINDER;
			targetsC.gridy = yCounter;
			targetsC.gridx = 1;
			this.add(introText, targetsC);

			yCounter++;

			directionLabel = new JLabel("Direction for predictions: ");
			valueLabel = new JLabel("Specific prediction to reach: ");

		}

		targetsC.weightx = 0.0;
		targetsC.gridwidth = 1;
		targetsC.gridy = yCounter;
		targetsC.gridx = 1;
		this.add(directionLabel, targetsC);
		// Disabled at first because the value applies only to the SPECIFIC_VALUE direction, which
		// the listener below enables.
		valueLabel.setEnabled(false);
		final JTextField valueField = new JTextField();
		valueField.setText(Tools.formatIntegerIfPossible(valueToReach));
		valueField.setEnabled(false);
		directionComboBox = new JComboBox<>(Optimizer.Direction.values());
		JLabel finalValueLabel = valueLabel;
		// Each selection change turns the value label and field on or off together and logs the
		// change.
		directionComboBox.addActionListener(e -> {
			Optimizer.Direction direction = (Optimizer.Direction) directionComboBox.getSelectedItem();
			if (Optimizer.Direction.SPECIFIC_VALUE.equals(direction)) {
				finalValueLabel.setEnabled(true);
				valueField.setEnabled(true);
			} else {
				finalValueLabel.setEnabled(false);
				valueField.setEnabled(false);
			}

			UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_TARGETS_COMBOBOX_CHANGED, "direction");
		});
		targetsC.weightx = 0.0;
		targetsC.gridwidth = GridBagConstraints.RELATIVE;
		targetsC.gridy = yCounter;
		targetsC.gridx = 2;
		this.add(directionComboBox, targetsC);
		targetsC.weightx = 1.0;
		targetsC.gridwidth = GridBagConstraints.REMAINDER;
		targetsC.gridy = yCounter;
		targetsC.gridx = 3;
		this.add(Box.createHorizontalGlue(), targetsC);

		yCounter++;

		targetsC.weightx = 0.0;
		targetsC.gridwidth = 1;
		targetsC.gridy = yCounter;
		targetsC.gridx = 1;
		this.add(valueLabel, targetsC);

		// An effectively final copy is needed because classification is reassigned above and so
		// cannot be captured by the lambda or the inner class.
		boolean finalClassification = classification;
		valueField.addActionListener(e -> parseSpecificValueField(valueField, finalClassification));

		valueField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				parseSpecificValueField(valueField, finalClassification);
			}
		});

		targetsC.weightx = 0.0;
		targetsC.gridwidth = GridBagConstraints.RELATIVE;
		targetsC.gridy = yCounter;
		targetsC.gridx = 2;
		this.add(valueField, targetsC);
		targetsC.weightx = 1.0;
		targetsC.gridwidth = GridBagConstraints.REMAINDER;
		targetsC.gridy = yCounter;
		targetsC.gridx = 3;
		this.add(Box.createHorizontalGlue(), targetsC);

		yCounter++;

		targetsC.weightx = 1.0;
		targetsC.weighty = 1.0;
		targetsC.gridy = yCounter;
		targetsC.gridx = 1;
		targetsC.gridwidth = GridBagConstraints.REMAINDER;
		this.add(Box.createVerticalGlue(), targetsC);
	}

	/**
	 * Parses the value as a double. For classification the value is a confidence percentage and is
	 * clamped, so "150" is stored as 100 and "-3" as 0. For predictions any parsed number is
	 * accepted. When parsing fails, the field shows the last accepted valueToReach again. The
	 * change is logged in both cases because the log call comes after the try/catch.
	 */
	private void parseSpecificValueField(JTextField valueField, boolean classification) {
		try {
			double value = Double.parseDouble(valueField.getText());
			if (classification) {
				if (value < 0) {
					valueField.setText("0");
					valueToReach = 0.0;
				} else if (value > 100) {
					valueField.setText("100");
					valueToReach = 100.0;
				} else {
					valueToReach = value;
				}
			} else {
				valueToReach = value;
			}
		} catch (NumberFormatException nfe) {
			valueField.setText(Tools.formatIntegerIfPossible(valueToReach));
		}
		UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_TARGETS_SPECIFIC_VALUE_CHANGED);
	}

	/**
	 * Returns the selected class to optimize for
	 * @return a string representing the class
	 */
	String getClassToOptimizeFor() {
		// Returns null when the combo box is empty, which happens for non-nominal labels.
		return (String) classComboBox.getSelectedItem();
	}


	/**
	 * This method returns the selected direction
	 * @return an enum classifying the direction
	 */
	Optimizer.Direction getOptimizationDirection() {
		return (Optimizer.Direction) directionComboBox.getSelectedItem();
	}

	/**
	 * This method returns the value to reach
	 *
	 * @return a parsed value
	 */
	double getValueToReach() {
		// Returns the last accepted value, or the initial default if the field was never
		// committed. Which direction is selected does not matter.
		return valueToReach;
	}
}
