/*
 * Produces a column of dates drawn uniformly at random between two dates entered in formatted
 * fields. Each generateColumnData call reads both fields' current Date values and writes the
 * results as epoch milliseconds in text form. refresh reapplies the configured date format to both
 * fields after that format changes.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.date;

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
 * Random value generate for date values
 */
public class DateRandomValueColumnDataGenerator implements ColumnDataGenerator {

    private JPanel panel;
    private JFormattedTextField minValue;
    private JFormattedTextField maxValue;

    public DateRandomValueColumnDataGenerator() {
        initGUI();
    }

    @Override
    public List<String> generateColumnData(int size) {
        List<String> list = new ArrayList<String>(size);
        Random random = new Random();

        // The milliseconds are taken as doubles so the scaled draw below stays in floating point.
        double min = ((Date)minValue.getValue()).getTime();
        double max = ((Date)maxValue.getValue()).getTime();

        for (int i = 0; i < size; i++) {
            // nextDouble lies in [0,1), so each value runs from min up to but not including max.
            // For example, min 1000, max 3000 and a draw of 0.25 give 1500.0. If min is later than
            // max the range simply runs the other way, and equal bounds give min every time. The
            // text comes from String.valueOf(double), so it has a decimal part and may use
            // exponent notation.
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
        return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.random_value.title");
    }

    
    @Override
	public void refresh() {
		// Each field has its own formatter, so both are reset. Setting each value to itself
		// redraws its text in the new format.
		DateFormatter fmt = (DateFormatter) minValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getDateInstance());
		minValue.setValue(minValue.getValue());
		DateFormatter maxFmt = (DateFormatter) maxValue.getFormatter();
		maxFmt.setFormat(DataEditorSettings.getDateInstance());
		maxValue.setValue(maxValue.getValue());
	}

    private void initGUI() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.random_value.min_value.label"));
        JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.random_value.max_value.label"));

        minValue = new JFormattedTextField(DataEditorSettings.getDateInstance());
        minValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.random_value.min_value.tip"));
        // Both bounds start at the construction time, so with the defaults every entry equals that
        // instant.
        minValue.setValue(new java.util.Date());
        maxValue = new JFormattedTextField(DataEditorSettings.getDateInstance());
        maxValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.random_value.max_value.tip"));
        maxValue.setValue(new java.util.Date());
        
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(minLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(minValue, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        panel.add(maxLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(maxValue, gbc);
    }
}
