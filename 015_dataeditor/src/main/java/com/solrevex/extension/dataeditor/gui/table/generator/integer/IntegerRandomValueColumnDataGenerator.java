package com.solrevex.extension.dataeditor.gui.table.generator.integer;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

/**
 * Generates a column with integer values in get the interval [min. max].
 */
public class IntegerRandomValueColumnDataGenerator implements ColumnDataGenerator {

	private JFormattedTextField minValue;
	private JFormattedTextField maxValue;

	private JPanel panel;

	public IntegerRandomValueColumnDataGenerator() {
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
		// A new unseeded Random on each call, so repeated calls give different columns.
		final Random random = new Random();
		final int min = Math.min((Integer) minValue.getValue(), (Integer) maxValue.getValue());
		final int max = Math.max((Integer) minValue.getValue(), (Integer) maxValue.getValue());
		// The range is computed as long so that it cannot overflow for the full integer span.
		final long range = (long) max - min + 1;
		for (int i = 0; i < size; i++) {
			// floorMod(x, n) returns 0 to n-1, so adding min gives min to max inclusive; with the
			// defaults 3 and 10, the offset is 0..7, mapped to 3..10. The bounds are ordered
			// above, so a minimum entered above the maximum is treated as the same interval.
			list.add(String.valueOf(min + Math.floorMod(random.nextLong(), range)));
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.integer.random_int.title");
	}

	@Override
	public void refresh() {}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();

		final JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.random_int.min.label"));
		final JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.random_int.max.label"));

		// create new number formattter
		final NumberFormatter nf = new NumberFormatter();
		// Lets partly typed text stay in the field while editing.
		nf.setAllowsInvalid(true);
		// Pattern "#" shows whole numbers without fraction digits or grouping.
		nf.setFormat(new DecimalFormat("#"));
		nf.setValueClass(Integer.class);
		nf.setMinimum(Integer.MIN_VALUE);
		nf.setMaximum(Integer.MAX_VALUE);

		minValue = new JFormattedTextField(nf);
		minValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.random_int.min.tip"));
		minValue.setValue(Integer.valueOf(3));
		maxValue = new JFormattedTextField(nf);
		maxValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.integer.random_int.max.tip"));
		maxValue.setValue(Integer.valueOf(10));

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(minLabel, gbc);

		// The field column takes the extra width; the label column has weight 0.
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
