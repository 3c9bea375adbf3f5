/*
 * Builds a Swing form with a minimum and a maximum date/time and produces a column of random
 * instants spread uniformly between them, written as decimal millisecond strings. initGUI, run by
 * the constructor, creates both fields set to the current time. generateColumnData reads them on
 * each call, and refresh re-applies the DataEditorSettings format to both fields.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.date_time;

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

/**
 * Generates random date/time column data between a minimum and a maximum value.
 * 
 */
public class DateTimeRandomValueColumnDataGenerator implements ColumnDataGenerator {

	private JPanel panel;
	private JFormattedTextField minValue;
	private JFormattedTextField maxValue;

	public DateTimeRandomValueColumnDataGenerator() {
		this.initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		List<String> list = new ArrayList<String>(size);
		// A new unseeded Random is made on each call, so repeated calls give different columns.
		Random random = new Random();
		// Epoch milliseconds are widened to double so the range can be scaled by nextDouble.
		double min = ((Date)this.minValue.getValue()).getTime();
		double max = ((Date)this.maxValue.getValue()).getTime();
		for (int i = 0; i < size; i++) {
			// nextDouble lies in [0, 1), so each value runs from min up to but not including max;
			// for example, min 1000, max 3000 and a draw of 0.25 give 1500.0.
			// String.valueOf(double) keeps a fractional part and writes large values in exponent
			// form such as 1.7E12. If max is earlier than min the span is negative and values fall
			// between max and min; equal fields give min on every row.
			list.add(String.valueOf((random.nextDouble() * (max - min)) + min));
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.random_value.title");
	}

	@Override
	public void refresh() {
		// Each field's formatter is switched to the current settings format and its value set
		// again so the text redraws; both fields are handled the same way.
		DateFormatter fmt = (DateFormatter)this.minValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getDateTimeInstance());
		this.minValue.setValue(this.minValue.getValue());
		DateFormatter maxFmt = (DateFormatter)this.maxValue.getFormatter();
		maxFmt.setFormat(DataEditorSettings.getDateTimeInstance());
		this.maxValue.setValue(this.maxValue.getValue());
	}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.random_value.min_value.label"));
		JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.random_value.max_value.label"));

		this.minValue = new JFormattedTextField(DataEditorSettings.getDateTimeInstance());
		this.minValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.random_value.min_value.tip"));
		this.minValue.setValue(new Date());
		this.maxValue = new JFormattedTextField(DataEditorSettings.getDateTimeInstance());
		this.maxValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.random_value.max_value.tip"));
		this.maxValue.setValue(new Date());

		// Two rows of label and field, with the fields weighted to take any extra width.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(minLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.minValue, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		panel.add(maxLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.maxValue, gbc);
	}

}
