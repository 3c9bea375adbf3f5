/*
 * Produces a column in which every row repeats one decimal number entered in a single field on a
 * Swing panel. The constructor builds the panel with a default of 0. generateColumnData converts
 * the field's last committed Double to text once per row, so edits that are not yet committed do
 * not appear.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.numerical;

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
 * A generator which generates numerical data with a single value.
 */
public class DoubleSingleValueColumnDataGenerator implements ColumnDataGenerator {

	private JFormattedTextField singleValue;

	private JPanel panel;

	public DoubleSingleValueColumnDataGenerator() {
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
			// String.valueOf writes the Double in Java's own notation, independent of the field's
			// format; for example, the default 0 becomes "0.0".
			list.add(String.valueOf(singleValue.getValue()));
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.double.single_value.title");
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
				"gui.dialog.enterprise_column_generator.double.single_value.value.label"));

		final NumberFormatter nf = new NumberFormatter();
		final DecimalFormat format = new DecimalFormat();
		// Raising the fraction digit limit to 340 keeps the field from cutting off fraction digits
		// of small values such as 0.0001 when it shows a committed value.
		format.setMaximumFractionDigits(340);
		nf.setFormat(format);
		nf.setAllowsInvalid(true);
		nf.setValueClass(Double.class);
		// Double.MIN_VALUE is the smallest positive double, so the lower bound is the negated
		// maximum.
		nf.setMinimum(-Double.MAX_VALUE);
		nf.setMaximum(Double.MAX_VALUE);
		singleValue = new JFormattedTextField(nf);
		singleValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.single_value.value.tip"));
		singleValue.setValue(Double.valueOf(0));

		// The label sits in column 0 and the field in column 1 with weight 1, so the field takes
		// any extra width.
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
