/*
 * Builds a panel with one labelled text field at construction and hands it out through getPanel.
 * generateColumnData reads the field's text at the moment it is called, so nothing is stored
 * between calls, and refresh has nothing to reload.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.binominal;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fills a column with one value, typed by the user, in every row. It serves binominal,
 * polynominal, text and file path columns.
 */
public class BinominalSingleValueColumnDataGenerator implements ColumnDataGenerator {

	private JTextField singleValue;

	private JPanel panel;

	public BinominalSingleValueColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		// The list is sized to the row count up front. A size of 0 gives an empty list, and a
		// negative size makes ArrayList throw IllegalArgumentException.
		List<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			// Every row gets the same string, and an empty field yields empty strings rather than
			// missing values.
			list.add(singleValue.getText());
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.single_value.title");
	}

	@Override
	public void refresh() {
		// nothing to do
	}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		JLabel valueLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.single_value.value.label"));
		singleValue = new JTextField();
		singleValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.single_value.value.tip"));

		// The label gets no extra width, while the field, with weightx 1, takes all of it and
		// stretches as the panel grows.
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
