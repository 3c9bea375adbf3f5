/*
 * Produces a column in which every row repeats one integer entered in a single field on a Swing
 * panel. The constructor builds the panel with a default of 0, and generateColumnData copies the
 * field's text into a list of the requested size.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.integer;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

/**
 * Generates a single column of integer-values.
 */
public class IntegerSingleValueColumnDataGenerator implements ColumnDataGenerator {

	private JFormattedTextField singleValue;

	private JPanel panel;

	public IntegerSingleValueColumnDataGenerator() {
		initGUI();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator#generateColumnData
	 * (int)
	 */
	@Override
	public List<String> generateColumnData(final int size) {
		final List<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			// The field's current text is copied as shown, not its committed value. Because
			// invalid edits are allowed, this is whatever the field displays at that moment, and
			// the same string appears in every row.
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
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.integer.single_value.title");
	}

	@Override
	public void refresh() {
		// EMPTY
	}

	/**
	 * @description Creates the panel with the value field.
	 */
	private void initGUI() {

		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();

		final JLabel firstLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.single_value.value.label"));

		// The "#" pattern shows whole numbers without grouping separators, and the value class
		// Integer makes committed values Integer objects within the int range.
		final NumberFormatter nf = new NumberFormatter();
		nf.setFormat(new DecimalFormat("#"));
		nf.setAllowsInvalid(true);
		nf.setValueClass(Integer.class);
		nf.setMinimum(Integer.MIN_VALUE);
		nf.setMaximum(Integer.MAX_VALUE);
		singleValue = new JFormattedTextField(nf);
		singleValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.single_value.value.tip"));
		singleValue.setValue(Integer.valueOf(0));

		// The label sits in column 0 without extra width and the field in column 1 with weight 1,
		// so the field stretches; insets and fill carry over to the second add.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(firstLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(singleValue, gbc);

	}

}
