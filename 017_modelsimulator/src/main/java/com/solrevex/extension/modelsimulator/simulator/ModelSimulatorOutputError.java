package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.operator.Model;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The view that is shown when an error occurred. Shows only a label with the error message.
 *
 *
 */
public class ModelSimulatorOutputError extends JPanel implements ModelSimulatorOutput {

private static final long serialVersionUID = -273917351206184035L;

/**
 * Create the view on an error.
 *
 * @param errorMessage that is displayed in the view
 */
ModelSimulatorOutputError(String errorMessage) {
	setLayout(new FlowLayout(FlowLayout.CENTER));
	setBackground(Color.WHITE);
	JLabel errorLabel = new JLabel(errorMessage);
	// The warning colour marks the text as an error, not a result.
	errorLabel.setForeground(ChartTools.WARNING_COLOR);
	add(errorLabel);
}

/**
 * An error view has no data to refresh. This no-op lets callers treat it like any other output
 * view.
 */
@Override
public void updateInputSettings(ExampleSet predictionData, ExampleSet testData, Model predictionModel, boolean updateLocalExplanations) {
	// intentionally left empty
}
}
