/*
 * Builds a one-field Swing form holding a date/time and produces a column in which every row is
 * that instant as an epoch-millisecond string. The constructor runs initGUI to create the field
 * with the current time. refresh re-applies the DataEditorSettings format and sets the value again
 * so the text redraws.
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

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;

/**
 * Generates date/time column data where every row holds the same value.
 * 
 */
public class DateTimeSingleValueColumnDataGenerator implements ColumnDataGenerator {

	private JPanel panel;
	private JFormattedTextField singleValue;

	public DateTimeSingleValueColumnDataGenerator() {
		this.initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		List<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			// The field is read inside the loop, so each row fetches the same Date again; for
			// example, a value of 1000 ms and size 3 give "1000", "1000", "1000", while size 0
			// gives an empty list.
			list.add(String.valueOf(((Date)this.singleValue.getValue()).getTime()));
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.single_value.title");
	}

	@Override
	public void refresh() {
		// The cast holds because a DateFormat passed to JFormattedTextField is wrapped in a
		// DateFormatter.
		DateFormatter fmt = (DateFormatter)this.singleValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getDateTimeInstance());
		// Setting the unchanged value again makes the field redraw with the swapped format.
		this.singleValue.setValue(this.singleValue.getValue());
	}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.single_value.value.label"));

		this.singleValue = new JFormattedTextField(DataEditorSettings.getDateTimeInstance());
		this.singleValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.single_value.value.tip"));
		// The initial value is the moment the form is built, so the cast in generateColumnData
		// finds a Date.
		this.singleValue.setValue(new Date());

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The label sits in column 0 at weight 0, and the field in column 1 at weight 1 takes any
		// extra width.
		panel.add(valueLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.singleValue, gbc);
	}

}
