/*
 * Fills a column with one date repeated, taken from a formatted field the user edits. Each entry
 * is that date's epoch milliseconds in text form. refresh keeps the field's display in line with
 * the configured date format.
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

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;

/**
 * Single value generator for date values
 */
public class DateSingleValueColumnDataGenerator implements ColumnDataGenerator {

    private JPanel panel;
    private JFormattedTextField singleValue;

    public DateSingleValueColumnDataGenerator() {
        initGUI();
    }

    @Override
    public List<String> generateColumnData(int size) {
        List<String> list = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            // The field's Date is read as a long millisecond count, for example "1000" for one
            // second after the epoch. A size of 0 returns an empty list.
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
        return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.single_value.title");
    }
    
    @Override
	public void refresh() {
		// The cast relies on the field having been built from the configured date format in
		// initGUI. Setting the value to itself redraws the text in the new format.
		DateFormatter fmt = (DateFormatter) singleValue.getFormatter();
		fmt.setFormat(DataEditorSettings.getDateInstance());
		singleValue.setValue(singleValue.getValue());
	}

    private void initGUI() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.single_value.value.label"));

        singleValue = new JFormattedTextField(DataEditorSettings.getDateInstance());
        singleValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.date.single_value.value.tip"));
        // The default is the time the generator was constructed, not the time the column is
        // generated.
        singleValue.setValue(new java.util.Date());

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(valueLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(singleValue, gbc);

    }
}
