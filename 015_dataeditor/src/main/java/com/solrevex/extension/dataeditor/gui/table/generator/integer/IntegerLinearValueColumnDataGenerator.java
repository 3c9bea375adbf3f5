/*
 * Builds an integer column as an arithmetic sequence from a start value and a step, both entered
 * in fields on a Swing panel that getPanel returns. The constructor builds the panel once with
 * both defaults at 1. generateColumnData later reads the committed field values and writes each
 * element as decimal text, holding the sequence at the int limits instead of letting it wrap.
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

public class IntegerLinearValueColumnDataGenerator implements ColumnDataGenerator {

	private JFormattedTextField startValue;
	private JFormattedTextField stepValue;

	private JPanel panel;

	public IntegerLinearValueColumnDataGenerator() {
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
		// The casts rely on the formatter's value class Integer, so committed values come back as
		// Integer objects.
		final int start = (Integer) startValue.getValue();
		final int step = (Integer) stepValue.getValue();
		int value = start;
		// With the defaults start 1 and step 1 and size 3, the list is "1", "2", "3"; a size of 0
		// or less gives an empty list.
		for (int i = 0; i < size; i++) {
			list.add(String.valueOf(value));
			// long arithmetic so negative values do not overflow the check
			if ((long) Integer.MAX_VALUE - value < step) {
				value = Integer.MAX_VALUE;
			} else if ((long) Integer.MIN_VALUE - value > step) {
				value = Integer.MIN_VALUE;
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
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.integer.linear_int.title");
	}

	@Override
	public void refresh() {}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();

		final JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.linear_int.start.label"));
		final JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.linear_int.step.label"));

		// create new number formattter
		final NumberFormatter nf = new NumberFormatter();
		// The "#" pattern shows whole numbers without grouping separators, and the minimum and
		// maximum bound what the formatter commits.
		nf.setAllowsInvalid(true);
		nf.setFormat(new DecimalFormat("#"));
		nf.setValueClass(Integer.class);
		nf.setMinimum(Integer.MIN_VALUE);
		nf.setMaximum(Integer.MAX_VALUE);

		startValue = new JFormattedTextField(nf);
		startValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.linear_int.start.tip"));
		startValue.setValue(Integer.valueOf(1));

		stepValue = new JFormattedTextField(nf);
		stepValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.linear_int.step.tip"));
		stepValue.setValue(Integer.valueOf(1));

		// Labels go in column 0 with no extra width and fields in column 1 with weight 1, so the
		// fields stretch; insets and fill set here carry over to every later add.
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
