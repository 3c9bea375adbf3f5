/*
 * Fills a column with random doubles spread between a minimum and a maximum entered on a Swing
 * panel. The constructor builds the panel with the defaults 0.125 and 10. Each call to
 * generateColumnData reads the committed bounds and draws one value per row.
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
import java.util.Random;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

/**
 * A generator which generates values in a given interval.
 */
public class DoubleRandomValueColumnDataGenerator implements ColumnDataGenerator {

	private JFormattedTextField minValue;
	private JFormattedTextField maxValue;

	private JPanel panel;

	public DoubleRandomValueColumnDataGenerator() {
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
		// A new Random is created on each call, so consecutive calls do not continue one sequence.
		final Random random = new Random();
		// The bounds are used in the order entered; if the minimum is above the maximum, values
		// fall in (max, min] instead.
		final double min = (Double) minValue.getValue();
		final double max = (Double) maxValue.getValue();
		for (int i = 0; i < size; i++) {
			// nextDouble lies in [0, 1), so each value lies in [min, max). With the defaults 0.125
			// and 10, a draw of 0.5 gives 0.5 * 9.875 + 0.125 = 5.0625.
			list.add(String.valueOf(random.nextDouble() * (max - min) + min));
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.double.random_double.title");
	}

	@Override
	public void refresh() {}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();

		final JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.random_double.min.label"));
		final JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.random_double.max.label"));

		// create new number formattter
		final NumberFormatter nf = new NumberFormatter();
		// The "#.###" pattern shows at most three fraction digits. The lower bound is the negated
		// maximum because Double.MIN_VALUE is the smallest positive double.
		nf.setFormat(new DecimalFormat("#.###"));
		nf.setAllowsInvalid(true);
		nf.setValueClass(Double.class);
		nf.setMinimum(-Double.MAX_VALUE);
		nf.setMaximum(Double.MAX_VALUE);

		minValue = new JFormattedTextField(nf);
		minValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.random_double.min.tip"));
		minValue.setValue(Double.valueOf(0.125));

		maxValue = new JFormattedTextField(nf);
		maxValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_column_generator.double.random_double.max.tip"));
		maxValue.setValue(Double.valueOf(10));

		// Labels go in column 0 and fields in column 1 with weight 1, so the fields stretch;
		// insets and fill carry over to each later add.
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
