/*
 * Fills every row of a column with the same timestamp: the date in the single field, written as
 * milliseconds since the epoch. refresh re-applies the time format from DataEditorSettings to the
 * field and sets its value again, so it redisplays in the current format.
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

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;

public class TimeSingleValueColumnDataGenerator implements ColumnDataGenerator {
	/** The panel to show */
	private JPanel panel;

	/** The local fields */
	private JFormattedTextField singleValue;

	public TimeSingleValueColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		// create list, to be filled
		List<String> list = new ArrayList<String>(size);

		// generate values as milliseconds since the epoch
		for (int i = 0; i < size; i++) {
			// The field is read once per row, but it does not change during the loop, so all rows
			// hold the same text; for example, size 3 gives three copies of one millisecond count.
			list.add(String.valueOf(((Date) singleValue.getValue()).getTime()));
		}

		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.single_value.title");
	}

	@Override
	public void refresh() {
		DateFormatter fmt = (DateFormatter) singleValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getTimeInstance());
		// Re-setting the same Date makes the field redisplay it with the formatter's new format,
		// keeping the underlying instant.
		singleValue.setValue(singleValue.getValue());
	}

	/**
	 * Init GUI
	 */
	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// create constraints
		GridBagConstraints gbc = new GridBagConstraints();

		// create item
		JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.single_value.value.label"));

		singleValue = new JFormattedTextField(DataEditorSettings.getTimeInstance());
		singleValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.single_value.value.tip"));
		// Defaults to the moment the generator is built.
		singleValue.setValue(new Date());

		// add items
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(valueLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(singleValue, gbc);
	}
}
