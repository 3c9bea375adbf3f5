/*
 * Displays one regression prediction as a single large, centred label that the constructor creates
 * empty; updatePrediction then sets its text and scales the font to the text length.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.FontTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the prediction information for regression problems.
 * 
 */
class PredictionPanelRegression extends JPanel {

	private static final long serialVersionUID = 8615238740726328569L;

	private static final Font HUGE_FONT = FontTools.getFont("Dialog", Font.BOLD, 100),
			LARGE_FONT = FontTools.getFont("Dialog", Font.BOLD, 50), SMALL_FONT = FontTools.getFont("Dialog", Font.BOLD, 25);

	private JLabel predictionLabel;

	PredictionPanelRegression() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new FlowLayout(FlowLayout.CENTER));
		setBackground(Color.WHITE);
		predictionLabel = new JLabel();
		predictionLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
		predictionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(predictionLabel);
	}

	/**
	 * Updates the prediction value shown in the label and adjusts the font size
	 * accordingly.
	 */
	void updatePrediction(double prediction) {
		// Uses the same length thresholds as PerformancePanel's RMSE label but larger fonts: under
		// 8 characters gets 100 pt, "1234567.5" (9 characters) gets 50 pt, and 16 or more
		// characters get 25 pt.
		String predictionString = Tools.formatIntegerIfPossible(prediction);
		if (predictionString.length() < 8) {
			predictionLabel.setFont(HUGE_FONT);
		} else if (predictionString.length() < 16) {
			predictionLabel.setFont(LARGE_FONT);
		} else {
			predictionLabel.setFont(SMALL_FONT);
		}
		predictionLabel.setText(predictionString);
	}

}
