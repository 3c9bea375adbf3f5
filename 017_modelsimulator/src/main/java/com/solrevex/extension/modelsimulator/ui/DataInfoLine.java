/*
 * Draws a one-line status strip with three colored legend entries and a summary of an ExampleSet.
 * Callers switch each legend on or off through its text. The summary gives row and column counts
 * and a breakdown of column types. The legends start hidden and appear only after setLegendText
 * gets non-null text, and clearLegend hides all three again. updateDataInfo rebuilds the summary
 * from scratch on each call and blanks it when given null.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.tools.Ontology;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Display basic information of a data and OE for all data tables opened.
 *
 */
public class DataInfoLine extends JPanel {

	private static final long serialVersionUID = -3762013298284671278L;

	/**
	 * Legend text longer than this many characters is cut and ends in an ellipsis, while the full
	 * text stays in the tooltip.
	 */
	private static final int MAX_LEGEND_LENGTH = 50;

	public static enum Legend {
		PURPLE, BLUE, GREEN;
	}

	private JLabel purpleLabel;
	private JLabel blueLabel;
	private JLabel greenLabel;
	private JLabel infoLabel;

	public DataInfoLine() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));

		// One constraints object is reused for every add, and GridBagLayout copies it each time,
		// so only the insets change between adds. Because gridx stays relative, the components
		// land left to right in a single row: glue, blue, green, purple, info, glue.
		GridBagConstraints infoC = new GridBagConstraints();
		infoC.fill = GridBagConstraints.BOTH;
		infoC.anchor = GridBagConstraints.FIRST_LINE_START;
		infoC.weighty = 0;
		infoC.insets = new Insets(0, 0, 0, 0);

		// center
		add(Box.createHorizontalGlue(), infoC);

		// blue legend
		blueLabel = new JLabel(new LegendColorIcon(ChartTools.TABLE_ALTERNATIVE1_COLOR));
		blueLabel.setFont(blueLabel.getFont().deriveFont((float) 11));
		blueLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		infoC.insets = new Insets(0, 0, 0, 10);
		add(blueLabel, infoC);
		// green legend
		greenLabel = new JLabel(new LegendColorIcon(ChartTools.TABLE_ALTERNATIVE2_COLOR));
		greenLabel.setFont(greenLabel.getFont().deriveFont((float) 11));
		greenLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		infoC.insets = new Insets(0, 0, 0, 10);
		add(greenLabel, infoC);
		// purple legend
		purpleLabel = new JLabel(new LegendColorIcon(ChartTools.TABLE_ALTERNATIVE3_COLOR));
		purpleLabel.setFont(purpleLabel.getFont().deriveFont((float) 11));
		purpleLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		infoC.insets = new Insets(0, 0, 0, 10);
		add(purpleLabel, infoC);

		// info
		infoLabel = new JLabel(" ");
		infoLabel.setFont(infoLabel.getFont().deriveFont((float) 11));
		infoLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		infoC.insets = new Insets(0, 10, 0, 0);
		add(infoLabel, infoC);

		// center
		infoC.insets = new Insets(0, 0, 0, 0);
		add(Box.createHorizontalGlue(), infoC);

		// set invisible by default.
		purpleLabel.setVisible(false);
		blueLabel.setVisible(false);
		greenLabel.setVisible(false);
	}

	/**
	 * Sets the text for the given legend. The text may be null in order to hide the
	 * legend.
	 *
	 * @param legend
	 * @param text
	 */
	public void setLegendText(Legend legend, String text) {
		JLabel legendComponent = null;
		switch (legend) {
		case PURPLE:
			legendComponent = purpleLabel;
			break;
		case BLUE:
			legendComponent = blueLabel;
			break;
		case GREEN:
			legendComponent = greenLabel;
		default:
			break;
		}
		if (legendComponent != null) {
			if (text == null) {
				legendComponent.setText(null);
				legendComponent.setToolTipText(null);
				legendComponent.setVisible(false);
			} else {
				// A 60-character text is cut to its first 50 characters plus "...". The html
				// wrapper is added only in this truncated case.
				if (text.length() > MAX_LEGEND_LENGTH) {
					String shortenedText = text.substring(0, MAX_LEGEND_LENGTH);
					legendComponent.setText("<html>" + shortenedText + "...</html>");
				} else {
					legendComponent.setText(text);
				}
				legendComponent.setToolTipText(text);
				legendComponent.setVisible(true);
			}
		}
	}

	/**
	 * Hides all legends
	 */
	public void clearLegend() {
		setLegendText(Legend.PURPLE, null);
		setLegendText(Legend.BLUE, null);
		setLegendText(Legend.GREEN, null);
	}

	/**
	 * Updates the information about the table in the info line.
	 *
	 * @param exampleSet
	 */
	public void updateDataInfo(ExampleSet exampleSet) {
		if (exampleSet != null) {

			StringBuilder text = new StringBuilder("<html>");
			text.append("<b>").append(FormatTools.formatInt(exampleSet.size())).append("</b> rows - ");
			text.append("<b>").append(FormatTools.formatInt(exampleSet.getAttributes().allSize()))
					.append("</b> columns");

			// The parenthesized breakdown is added only when there is at least one column.
			if (exampleSet.getAttributes().allSize() > 0) {
				text.append(" (");

				int noDate = 0;
				int noNominal = 0;
				int noNumerical = 0;
				// Each attribute is counted at most once, checked as nominal first, then
				// numerical, then date. Attributes matching none of these are left out of the
				// breakdown.
				for (Attribute attribute : exampleSet.getAttributes()) {
					if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NOMINAL)) {
						noNominal++;
					} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NUMERICAL)) {
						noNumerical++;
					} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE_TIME)) {
						noDate++;
					}
				}

				// The first flag puts a comma only between the parts that appear, so 3 nominal and
				// 2 date columns give "(3 nominal, 2 date)".
				boolean first = true;
				if (noNominal > 0) {
					first = false;
					text.append(FormatTools.formatInt(noNominal)).append(" nominal");
				}
				if (noNumerical > 0) {
					if (!first) {
						text.append(", ");
					}
					first = false;
					text.append(FormatTools.formatInt(noNumerical)).append(" numerical");
				}
				if (noDate > 0) {
					if (!first) {
						text.append(", ");
					}
					text.append(FormatTools.formatInt(noDate)).append(" date");
				}

				text.append(")");
			}

			text.append("</html>");
			// The same html string serves as the tooltip, so the full summary stays readable if
			// the label is clipped.
			infoLabel.setText(text.toString());
			infoLabel.setToolTipText(text.toString());
		} else {
			infoLabel.setText(" ");
			infoLabel.setToolTipText(null);
		}
	}

}
