/*
 * Fills a column with timestamps, written as text counts of milliseconds since the epoch. They
 * start at a date the user enters and move by a fixed step on each row. The step is built from
 * four spinners (milliseconds, seconds, minutes, hours), and a check box chooses whether it goes
 * forward or backward. generateColumnData walks a Calendar from the start value and records each
 * timestamp before stepping. refresh re-applies the time format from DataEditorSettings to the
 * start field, so a changed format shows without losing the value.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.time;

import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DateFormatter;

public class TimeLinearValueColumnDataGenerator implements ColumnDataGenerator {
	/** The panel to show */
	private JPanel panel;

	/** The local fields */
	private JFormattedTextField startValue;
	private JSpinner millisecondsSpinner;
	private JSpinner secondsSpinner;
	private JSpinner minutesSpinner;
	private JSpinner hoursSpinner;
	private JCheckBox addStep;

	public TimeLinearValueColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		// create list, to be filled
		List<String> list = new ArrayList<String>(size);

		// create calendar
		Calendar cal = Calendar.getInstance();
		// The calendar begins at the Date held by the start field. Calendar arithmetic then lets
		// each step unit be added through its own field.
		cal.setTimeInMillis(((Date) startValue.getValue()).getTime());

		// generate values
		for (int i = 0; i < size; i++) {
			// Each value is recorded before stepping, so the first row equals the start value and
			// the last row is the start plus (size - 1) steps.
			list.add(String.valueOf(cal.getTimeInMillis()));

			// set next date
			int addValue = Integer.parseInt((String.valueOf(millisecondsSpinner.getValue())));
			// When the box is unchecked, each unit is negated and the step becomes a subtraction.
			// For example, 30 seconds and 1 hour with the box unchecked move each row 1 hour 30
			// seconds earlier. The spinners and the box are read afresh on every row.
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			// Calendar.add carries any overflow into the larger fields, so 999 ms plus 1 ms rolls
			// over into the next second.
			cal.add(Calendar.MILLISECOND, addValue);
			addValue = Integer.parseInt((String.valueOf(secondsSpinner.getValue())));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			cal.add(Calendar.SECOND, addValue);
			addValue = Integer.parseInt((String.valueOf(minutesSpinner.getValue())));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			cal.add(Calendar.MINUTE, addValue);
			addValue = Integer.parseInt((String.valueOf(hoursSpinner.getValue())));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			cal.add(Calendar.HOUR_OF_DAY, addValue);

			// check that date will be within the limits
			if (cal.get(Calendar.YEAR) < cal.getMinimum(Calendar.YEAR)) {
				// If stepping pushes the year outside the Calendar's range, the year is set back
				// to the nearest bound before the next row is recorded.
				cal.set(Calendar.YEAR, cal.getMinimum(Calendar.YEAR));
			} else if (cal.get(Calendar.YEAR) > cal.getMaximum(Calendar.YEAR)) {
				cal.set(Calendar.YEAR, cal.getMaximum(Calendar.YEAR));
			}
		}

		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.title");
	}

	@Override
	public void refresh() {
		// The cast relies on initGUI having built the field from the date format, for which
		// JFormattedTextField installs a DateFormatter.
		DateFormatter fmt = (DateFormatter) startValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getTimeInstance());
		// Setting the same value again makes the field redisplay it in the newly set format.
		startValue.setValue(startValue.getValue());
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
		JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.start_value.label"));
		JLabel millisecondsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.milliseconds.label"));
		JLabel secondsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.seconds.label"));
		JLabel minutesLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.minutes.label"));
		JLabel hoursLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.hours.label"));

		startValue = new JFormattedTextField(DataEditorSettings.getTimeInstance());
		startValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.start_value.tip"));
		startValue.setValue(new Date());
		// Each spinner is limited to the range of one unit: 0 to 999 ms, 0 to 59 seconds and
		// minutes, 0 to 23 hours. The largest single step is therefore 23:59:59.999, and with
		// every spinner at 0 all rows hold the start value.
		millisecondsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		millisecondsSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.milliseconds.tip"));
		secondsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		secondsSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.seconds.tip"));
		minutesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		minutesSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.minutes.tip"));
		hoursSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
		hoursSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.hours.tip"));
		addStep = new JCheckBox(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.add_step.label"));
		addStep.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.time.linear_value.add_step.tip"));
		// Steps go forward by default.
		addStep.setSelected(true);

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
		panel.add(startValue, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0d;
		panel.add(millisecondsLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(millisecondsSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0d;
		panel.add(secondsLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(secondsSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0.0d;
		panel.add(minutesLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(minutesSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 0.0d;
		panel.add(hoursLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(hoursSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 0.0d;
		// The check box sits alone in the last row, in the label column.
		panel.add(addStep, gbc);
	}
}
