/*
 * Shows a fixed-width vertical summary of one column: its value type with an icon, a quality
 * indicator bar, and labels for the missing, infinite, ID-ness, stability and valid fractions. The
 * labels are built once in the constructor, and updateInfo only changes their text and icon,
 * reading everything from the given PreparationStatistics for the named attribute. Valid is
 * derived as whatever share the other four measures leave, floored at zero.
 */
package com.solrevex.extension.modelsimulator.columninfo;

import com.solrevex.extension.modelsimulator.dataviewer.QualityIndicatorBar;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.statistics.QualityMeasurementsHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.OntologyDisplayNames;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Column summary panel.
 * Shows the valueType as well as the column quality indicators.
 */
class Summary extends JPanel {

	private static final long serialVersionUID = 1011896331897250888L;
	private static final Icon NOMINAL_ICON = SwingTools.createIcon("24/objects3.png");
	private static final Icon NUMERICAL_ICON = SwingTools.createIcon("24/symbol_hash.png");
	private static final Icon DATE_ICON = SwingTools.createIcon("24/calendar.png");
	/**
	 * Width is pinned to 150 pixels through the min, preferred and max sizes below, while height
	 * may range from 0 to Short.MAX_VALUE, so a layout that honours these sizes stretches the
	 * panel only vertically.
	 */
	private static final int WIDTH = 150;
	private static final Dimension MIN = new Dimension(WIDTH, 0);
	private static final Dimension PREF = new Dimension(WIDTH, 0);
	private static final Dimension MAX = new Dimension(WIDTH, Short.MAX_VALUE);

	private JLabel valueTypeLabel;
	private QualityIndicatorBar qualityIndicatorBar;
	private JLabel missingLabel;
	private JLabel infiniteLabel;
	private JLabel idLabel;
	private JLabel stabilityLabel;
	private JLabel validLabel;

	/**
	 * Constructor
	 */
	Summary() {
		initGUI();
	}

	/**
	 * initializes the GUI elements
	 */
	private void initGUI() {
		setBackground(Color.WHITE);
		// Components stack top to bottom in the order they are added, so the add calls below fix
		// the visual order; the struts leave 12 pixels under the type label and 5 pixels between
		// the others.
		BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(layout);
		valueTypeLabel = new JLabel();
		valueTypeLabel.setFont(valueTypeLabel.getFont().deriveFont(Font.ITALIC));
		valueTypeLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		add(valueTypeLabel);
		add(Box.createVerticalStrut(12));
		qualityIndicatorBar = new QualityIndicatorBar(this, 10);
		add(qualityIndicatorBar);
		add(Box.createVerticalStrut(5));
		missingLabel = new JLabel();
		missingLabel.setForeground(QualityMeasurementsHandler.MISSING_COLOR);
		missingLabel.setToolTipText("The number of missing values in this column divided by the number of rows.");
		add(missingLabel);
		add(Box.createVerticalStrut(5));
		infiniteLabel = new JLabel();
		// Infinite values use the same color as missing values.
		infiniteLabel.setForeground(QualityMeasurementsHandler.MISSING_COLOR);
		infiniteLabel.setToolTipText("The number of infinite values in this column divided by the number of rows.");
		add(infiniteLabel);
		add(Box.createVerticalStrut(5));
		idLabel = new JLabel();
		idLabel.setForeground(QualityMeasurementsHandler.ID_COLOR);
		idLabel.setToolTipText("The number of different values for this column divided by the number of rows.");
		add(idLabel);
		add(Box.createVerticalStrut(5));
		stabilityLabel = new JLabel();
		stabilityLabel.setForeground(QualityMeasurementsHandler.STABILITY_COLOR);
		stabilityLabel.setToolTipText("The count for the most frequent non-missing value for this column divided by the number of rows.");
		add(stabilityLabel);
		add(Box.createVerticalStrut(5));
		validLabel = new JLabel();
		validLabel.setForeground(ChartTools.POSITIVE_COLOR);
		validLabel.setToolTipText("The fraction of values of this column which are not counted as missing, infinite, id, or stable.");
		add(validLabel);
	}

	@Override
	public Dimension getMinimumSize() {
		return MIN;
	}

	@Override
	public Dimension getMaximumSize() {
		return MAX;
	}

	@Override
	public Dimension getPreferredSize() {
		return PREF;
	}

	/**
	 * Update the column selected to the given column
	 */
	void updateInfo(PreparationStatistics statistics, String attributeName) {
		int valueType = statistics.getKnownAttributes().get(attributeName);
		valueTypeLabel.setText(OntologyDisplayNames.getDisplayName(valueType));
		// The icon comes from the first matching check in the order nominal, numerical, date/time;
		// any other type clears the icon with null so the icon of a previously shown column does
		// not stay.
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
			valueTypeLabel.setIcon(NOMINAL_ICON);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			valueTypeLabel.setIcon(NUMERICAL_ICON);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
			valueTypeLabel.setIcon(DATE_ICON);
		} else {
			valueTypeLabel.setIcon(null);
		}
		// update quality indicators
		qualityIndicatorBar.setQualityIndicators(statistics, attributeName);
		double missingValue = statistics.getQualityMeasurementsHandler().getMissing(attributeName);
		// A NaN measure is shown as 0% and also set to 0 before the valid fraction is computed,
		// since a NaN would otherwise turn that subtraction into NaN as well.
		if (Double.isNaN(missingValue)) {
			missingValue = 0.0;
		}
		missingLabel.setText("Missing: " + Tools.formatPercent(missingValue));
		double infiniteValue = statistics.getQualityMeasurementsHandler().getInfinite(attributeName);
		if (Double.isNaN(infiniteValue)) {
			infiniteValue = 0.0;
		}
		infiniteLabel.setText("Infinite: " + Tools.formatPercent(infiniteValue));
		double idValue = statistics.getQualityMeasurementsHandler().getIDNess ( attributeName);
		if (Double.isNaN(idValue)) {
			idValue = 0.0;
		}
		idLabel.setText("ID-ness: " + Tools.formatPercent(idValue));
		double stabilityValue = statistics.getQualityMeasurementsHandler().getStability(attributeName);
		if (Double.isNaN(stabilityValue)) {
			stabilityValue = 0.0;
		}
		stabilityLabel.setText("Stability: " + Tools.formatPercent(stabilityValue));
		// Example: stability 0.5, ID-ness 0.2, missing 0.1 and infinite 0 give 1 - 0.5 - 0.2 - 0.1
		// - 0 = 0.2; if the measures add up to more than 1, say stability 0.6 and ID-ness 0.5, the
		// result -0.1 is floored to 0.
		double validValue = Math.max(0.0, 1.0 - stabilityValue - idValue - missingValue - infiniteValue);
		validLabel.setText("Valid: " + Tools.formatPercent(validValue));
		// Requests a repaint of the whole panel once all labels and the bar have been updated.
		repaint();
	}

}
