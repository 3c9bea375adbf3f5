/*
 * Builds a Swing form for a start date/time, a step split into milliseconds, seconds, minutes,
 * hours, days and years, and an add/subtract check box, and turns those settings into a column of
 * epoch-millisecond strings. The constructor builds the form once through initGUI, which creates
 * every field the other methods use. generateColumnData reads the current widget values on each
 * call. refresh re-applies the date/time format from DataEditorSettings to the start field, and
 * getPanel hands the finished form to the caller.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.date_time;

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

/**
 * Generates date/time column data starting at a start value and moving by a fixed step per row.
 * 
 */
public class DateTimeLinearValueColumnDataGenerator implements ColumnDataGenerator {

	private JPanel panel;
	/**
	 * Holds the Date used as the first row; its display format follows DataEditorSettings and is
	 * swapped by refresh.
	 */
	private JFormattedTextField startValue;
	/**
	 * The six spinners together make up one step, and each is bounded to its unit's range (seconds
	 * 0–59, hours 0–23, days 0–364, years 0–1000). A step such as 1 day and 2 hours is therefore
	 * entered across two fields.
	 */
	private JSpinner millisecondsSpinner;
	private JSpinner secondsSpinner;
	private JSpinner minutesSpinner;
	private JSpinner hoursSpinner;
	private JSpinner daysSpinner;
	private JSpinner yearsSpinner;
	/**
	 * When selected the step is added to each row; when cleared every step field is negated, so
	 * the dates run backward.
	 */
	private JCheckBox addStep;

	public DateTimeLinearValueColumnDataGenerator() {
		this.initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		List<String> list = new ArrayList<String>(size);
		Calendar cal = Calendar.getInstance();
		// The calendar uses the default time zone and carries the running value from one row to
		// the next.
		cal.setTimeInMillis(((Date)this.startValue.getValue()).getTime());
		for (int i = 0; i < size; i++) {
			// The current value is recorded before stepping, so row 0 is the start value itself;
			// for example, start T with a 500 ms step gives T, T+500, T+1000.
			list.add(String.valueOf(cal.getTimeInMillis()));
			// Each spinner is re-read and re-negated on every row; the model holds an Integer,
			// which is parsed back from its string form.
			int addValue = Integer.parseInt(String.valueOf(millisecondsSpinner.getValue()));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			// Units are applied smallest first, each through Calendar.add, so a sum that passes a
			// unit's limit carries into the next field; for example, adding 1 minute at minute 59
			// moves the hour on.
			cal.add(Calendar.MILLISECOND, addValue);
			addValue = Integer.parseInt(String.valueOf(secondsSpinner.getValue()));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			cal.add(Calendar.SECOND, addValue);
			addValue = Integer.parseInt(String.valueOf(minutesSpinner.getValue()));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			cal.add(Calendar.MINUTE, addValue);
			addValue = Integer.parseInt(String.valueOf(hoursSpinner.getValue()));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			cal.add(Calendar.HOUR_OF_DAY, addValue);
			addValue = Integer.parseInt(String.valueOf(daysSpinner.getValue()));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			// Days are added as calendar days, so across a daylight-saving change one day step
			// keeps the wall-clock time rather than exactly 24 hours of milliseconds.
			cal.add(Calendar.DAY_OF_YEAR, addValue);
			addValue = Integer.parseInt(String.valueOf(yearsSpinner.getValue()));
			if (!addStep.isSelected()) {
				addValue *= -1;
			}
			// Years are checked before adding: if the new year would fall outside the calendar's
			// YEAR bounds, the year is pinned to that bound. For example, subtracting 10 from year
			// 5 would give -5, below the minimum, so the year is set to the minimum instead of
			// calling add.
			if ((cal.get(Calendar.YEAR) + addValue) < cal.getMinimum(Calendar.YEAR)) {
				cal.set(Calendar.YEAR, cal.getMinimum(Calendar.YEAR));
			} else if ((cal.get(Calendar.YEAR) + addValue) > cal.getMaximum(Calendar.YEAR)) {
				cal.set(Calendar.YEAR, cal.getMaximum(Calendar.YEAR));
			} else {
				cal.add(Calendar.YEAR, addValue);	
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
		// Supplies the localized title, so any component that renders this generator by its string
		// shows that title.
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.title");
	}

	@Override
	public void refresh() {
		// The cast holds because the field was built from a DateFormat, which JFormattedTextField
		// wraps in a DateFormatter.
		DateFormatter fmt = (DateFormatter)this.startValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getDateTimeInstance());
		// Setting the same Date again makes the field redraw its text in the new format; without
		// it the old text stays until the next edit.
		this.startValue.setValue(this.startValue.getValue());
	}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.start_value.label"));
		JLabel millisecondsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.milliseconds.label"));
		JLabel secondsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.seconds.label"));
		JLabel minutesLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.minutes.label"));
		JLabel hoursLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.hours.label"));
		JLabel daysLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.days.label"));
		JLabel yearsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.years.label"));

		//Start value
		this.startValue = new JFormattedTextField(DataEditorSettings.getDateTimeInstance());
		this.startValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.start_value.tip"));
		// Starting at the current time gives the cast in generateColumnData a Date from the start.
		this.startValue.setValue(new Date());

		//Date steps 
		this.millisecondsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		this.millisecondsSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.milliseconds.tip"));
		this.secondsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		this.secondsSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.seconds.tip"));
		this.minutesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		this.minutesSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.minutes.tip"));
		this.hoursSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
		this.hoursSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.hours.tip"));
		this.daysSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 364, 1));
		this.daysSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.days.tip"));
		this.yearsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1000, 1));
		this.yearsSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.years.tip"));

		//Add step check box 
		this.addStep = new JCheckBox(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.add_step.label"));
		this.addStep.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date_time.linear_value.add_step.tip"));
		// Defaults to adding, so steps move forward in time.
		this.addStep.setSelected(true);

		// The grid has two columns: labels at weight 0 in column 0, and inputs at weight 1 in
		// column 1 so they take any extra width. Every row reuses gbc and changes only gridx,
		// gridy and weightx.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(valueLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.startValue, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		panel.add(millisecondsLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.millisecondsSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		panel.add(secondsLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.secondsSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0;
		panel.add(minutesLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.minutesSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 0;
		panel.add(hoursLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.hoursSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 0;
		panel.add(daysLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.daysSpinner, gbc);
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.weightx = 0;
		panel.add(yearsLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(this.yearsSpinner, gbc);
		// The check box sits alone in row 7, column 0, under the labels.
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.weightx = 0;
		panel.add(this.addStep, gbc);
	}

}
