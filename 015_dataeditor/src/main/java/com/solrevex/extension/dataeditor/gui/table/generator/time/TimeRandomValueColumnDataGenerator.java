/*
 * Fills a column with random timestamps between two dates the user enters, written as milliseconds
 * since the epoch. Both fields start at the current time and are read on each generateColumnData
 * call. refresh re-applies the time format from DataEditorSettings to both fields, so they
 * redisplay in the current format.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.time;

import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;

public class TimeRandomValueColumnDataGenerator implements ColumnDataGenerator {
	/** The panel to show */
	private JPanel panel;

	/** The local fields */
	private JFormattedTextField minValue;
	private JFormattedTextField maxValue;

	public TimeRandomValueColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		// create list, to be filled
		List<String> list = new ArrayList<String>(size);

		// create random generator
		Random random = new Random();

		// get min-max
		double min = ((Date) minValue.getValue()).getTime();
		double max = ((Date) maxValue.getValue()).getTime();

		// generate values
		for (int i = 0; i < size; i++) {
			// min and max are doubles, so each value is a uniform double in [min, max).
			// String.valueOf prints it in Java's double notation, with an exponent and fraction,
			// not as a whole count. If min exceeds max, the values fall in (max, min]; equal
			// bounds give that instant on every row.
			list.add(String.valueOf(random.nextDouble() * (max - min) + min));
		}

		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.random_value.title");
	}

	@Override
	public void refresh() {
		DateFormatter fmt = (DateFormatter) minValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getTimeInstance());
		// Setting the value again redisplays it in the new format. Each field has its own
		// formatter, so both are updated in turn.
		minValue.setValue(minValue.getValue());
		DateFormatter maxFmt = (DateFormatter) maxValue.getFormatter();
		maxFmt.setFormat(DataEditorSettings.getTimeInstance());
		maxValue.setValue(maxValue.getValue());
	}

	/**
	 * Init GUI
	 */
	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// create constraints
		GridBagConstraints gbc = new GridBagConstraints();

		// create items
		JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.random_value.min_value.label"));
		JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.random_value.max_value.label"));

		minValue = new JFormattedTextField(DataEditorSettings.getTimeInstance());
		minValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.random_value.min_value.tip"));
		// Both bounds default to the current moment, so until one is edited every row gets nearly
		// the same instant.
		minValue.setValue(new Date());
		maxValue = new JFormattedTextField(DataEditorSettings.getTimeInstance());
		maxValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.random_value.max_value.tip"));
		maxValue.setValue(new Date());

		// add items
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(minLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(minValue, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0d;
		panel.add(maxLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(maxValue, gbc);
	}
}
