/*
 * Builds a numeric column as a sequence from a start value and a step, both entered on a Swing
 * panel that getPanel returns. The constructor creates the panel with both defaults at 1.
 * generateColumnData reads the committed Double values, adds the step once per row and writes each
 * value with String.valueOf.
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
 * A generator which creates numerical column data with increasing values based on a given start
 * value and a step size.
 */
public class DoubleLinearValueColumnDataGenerator implements ColumnDataGenerator {

	private JFormattedTextField startValue;
	private JFormattedTextField stepValue;

	private JPanel panel;

	public DoubleLinearValueColumnDataGenerator() {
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
		// The casts rely on the formatter's value class Double, so committed values are read back
		// as Double objects.
		final double start = (Double) startValue.getValue();
		final double step = (Double) stepValue.getValue();
		double value = start;
		// With the defaults start 1 and step 1 and size 3, the list is "1.0", "2.0", "3.0".
		// String.valueOf writes a double with its fraction part and does not use the field's
		// pattern.
		for (int i = 0; i < size; i++) {
			list.add(String.valueOf(value));
			// A step that would take the value past Double.MAX_VALUE stores MAX_VALUE instead;
			// this check covers only the upward limit.
			if (Double.MAX_VALUE - value < step) {
				value = Double.MAX_VALUE;
			} else {
				value += step;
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
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.double.linear_double.title");
	}

	@Override
	public void refresh() {}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();

		final JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.linear_double.start.label"));
		final JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.linear_double.step.label"));

		// create new number formattter
		final NumberFormatter nf = new NumberFormatter();
		nf.setAllowsInvalid(true);
		// The "#.###" pattern shows at most three fraction digits in the fields.
		nf.setFormat(new DecimalFormat("#.###"));
		nf.setValueClass(Double.class);
		// Double.MIN_VALUE is the smallest positive double, so the lower bound is the negated
		// maximum instead.
		nf.setMinimum(-Double.MAX_VALUE);
		nf.setMaximum(Double.MAX_VALUE);

		startValue = new JFormattedTextField(nf);
		startValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.linear_double.start.tip"));
		startValue.setValue(Double.valueOf(1));

		stepValue = new JFormattedTextField(nf);
		stepValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.linear_double.step.tip"));
		stepValue.setValue(Double.valueOf(1));

		// Labels go in column 0 and fields in column 1 with weight 1, so the fields take the extra
		// width; insets and fill set here apply to every later add.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(minLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(startValue, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		panel.add(maxLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		panel.add(stepValue, gbc);
	}

}
