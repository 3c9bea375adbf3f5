/*
 * Builds a column of dates that step forward or backward by a fixed number of days and years from
 * a chosen start date. The formatted start field, the two spinners and the checkbox are the shared
 * state that generateColumnData reads on each call, and the entries are epoch milliseconds as
 * text. refresh has to run after the configured date format changes so the start field redraws
 * with it.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.date;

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
 * Linear value generator for date values
 */
public class DateLinearValueColumnDataGenerator implements ColumnDataGenerator {

    private JPanel panel;
    /**
     * Its value is a java.util.Date, set in initGUI, which generateColumnData casts.
     */
    private JFormattedTextField startValue;
    private JSpinner daysSpinner;
    private JSpinner yearsSpinner;
    /**
     * When selected, the day and year steps are added; when cleared, they are subtracted.
     */
    private JCheckBox addStep;

    public DateLinearValueColumnDataGenerator() {
        initGUI();
    }

    @Override
    public List<String> generateColumnData(int size) {
        List<String> list = new ArrayList<String>(size);
        
        Calendar cal = Calendar.getInstance();
        // Copying the milliseconds into a fresh Calendar leaves the field's own Date untouched
        // while stepping.
        cal.setTimeInMillis(((Date)startValue.getValue()).getTime());

        for (int i = 0; i < size; i++) {
            // The current date is recorded before stepping, so the first entry is always the start
            // value. Example: start S, 3 days, 1 year, box checked gives S, then S plus 3 days and
            // 1 year, then S plus 6 days and 2 years.
            list.add(String.valueOf(cal.getTimeInMillis()));
            
            // The spinner value is converted to an int via its string form. Its range of 0 to 364
            // keeps the day step below a full year.
            int addValue = Integer.parseInt(String.valueOf(daysSpinner.getValue())); 
            if(!addStep.isSelected())
            	addValue *= -1;
            
            // Days are applied before years. Calendar.add pins the day of month, so a date that
            // lands on 29 February and then moves one year becomes 28 February.
            cal.add(Calendar.DAY_OF_YEAR, addValue);
            addValue = Integer.parseInt(String.valueOf(yearsSpinner.getValue()));
            if(!addStep.isSelected())
            	addValue *= -1;
            
            // The year step is tested against the Calendar's year bounds first. A result outside
            // them is set to the bound rather than added, so repeated stepping keeps the year
            // inside the range Calendar reports.
            if (cal.get(Calendar.YEAR)+addValue < cal.getMinimum(Calendar.YEAR)) {
                cal.set(Calendar.YEAR, cal.getMinimum(Calendar.YEAR));
            }
            else if(cal.get(Calendar.YEAR)+addValue > cal.getMaximum(Calendar.YEAR)) {
            	cal.set(Calendar.YEAR, cal.getMaximum(Calendar.YEAR));
            }
            else {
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
        return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.title");
    }

    @Override
	public void refresh() {
		// Puts the configured date format into the field's formatter; the cast relies on the field
		// having been built from that date format in initGUI. Setting the value to itself makes
		// the field redraw its text in the new format.
		DateFormatter fmt = (DateFormatter) startValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getDateInstance());
		startValue.setValue(startValue.getValue());
	}
    
    private void initGUI() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.start_value.label"));
        JLabel daysLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.days.label"));
        JLabel yearsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.years.label"));
        
        startValue = new JFormattedTextField(DataEditorSettings.getDateInstance());
        startValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.start_value.tip"));
        // The default is the time the generator was constructed, not the time data is generated.
        startValue.setValue(new java.util.Date());
        
        // Both spinners start at 0, so with the defaults every entry equals the start date.
        daysSpinner = new JSpinner(new SpinnerNumberModel(0,0,364,1));
        daysSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.days.tip"));
        
        yearsSpinner = new JSpinner(new SpinnerNumberModel(0,0,1000,1));
        yearsSpinner.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.years.tip"));

        addStep =  new JCheckBox(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.add_step.label"));
        addStep.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.linear_value.add_step.tip"));
        addStep.setSelected(true);
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(valueLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(startValue, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        panel.add(daysLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(daysSpinner, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        panel.add(yearsLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(yearsSpinner, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 0;
        panel.add(addStep, gbc);
    }
}
