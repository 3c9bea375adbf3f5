package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.components.ColorIcon;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A small label prepared for the local explanation chart to provide the current label class
 * and the support or no support color.
 *
 *
 */
class LocalExplanationChartLegend extends JPanel {

private static final long serialVersionUID = -1978649710000947443L;
/**
 * Shared by all legends. The colours match the chart's positive and negative colours.
 */
private static final ColorIcon supportIcon = new ColorIcon(ChartTools.POSITIVE_COLOR);
private static final ColorIcon noSupportIcon = new ColorIcon(ChartTools.NEGATIVE_COLOR);

private JLabel supportLabel;
private JLabel noSupportLabel;

LocalExplanationChartLegend() {
	setBackground(Color.WHITE);

	supportLabel = new JLabel(supportIcon);
	noSupportLabel = new JLabel(noSupportIcon);

	setLayout(new FlowLayout(FlowLayout.CENTER));
	// Ten pixels on each inner side leave a 20 pixel gap between the two entries.
	supportLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	add(supportLabel);
	noSupportLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
	add(noSupportLabel);

	// Starts with the generic texts until a class is known.
	setClassToExplain(null);
}

/**
 * Provides the current class to explain. Pass <code>null</code> if unknown.
 *
 * @param classToExplain current class
 */
void setClassToExplain(String classToExplain) {
	// Null gives generic texts. Otherwise the class is quoted, e.g. Supports 'yes'.
	if (classToExplain == null) {
		supportLabel.setText("Supports Prediction");
		noSupportLabel.setText("Contradicts Prediction");
	} else {
		supportLabel.setText("Supports '" + classToExplain + "'");
		noSupportLabel.setText("Contradicts '" + classToExplain + "'");
	}
}
}
