/*
 * Fills a column with random strings of letters. Their lengths fall between a minimum and a
 * maximum entered in two integer fields, and a check box chooses upper or lower case. The
 * constructor builds the panel and its fields once. generateColumnData reads their current values
 * on every call, so edits take effect on the next generation. Both length fields share one
 * formatter that accepts only whole numbers from 1 to 10000, with defaults of 3 and 10.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.polynominal;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

public class PolynominalRandomStringColumnDataGenerator implements ColumnDataGenerator {
	/** The local fields */
	private JFormattedTextField minLength;
	private JFormattedTextField maxLength;
	private JCheckBox capitalLetters;

	/** The panel to show */
	private JPanel panel;

	public PolynominalRandomStringColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		// create list, to be filled
		List<String> list = new ArrayList<String>(size);

		// create random generator
		Random random = new Random();

		// get min-max
		int min = ((Integer) minLength.getValue()).intValue();
		int max = ((Integer) maxLength.getValue()).intValue();

		// correct min-max
		if (max < min) {
			// A maximum below the minimum is raised to the minimum, so every string then has
			// exactly the minimum length; for example, min 5 and max 2 give length 5 each time.
			max = min;
		}

		// generate values
		for (int i = 0; i < size; i++) {
			// create new String for list
			StringBuffer stringBuffer = new StringBuffer();

			// generate random length
			int randomLength = random.nextInt(max - min + 1) + min;

			// The length chosen above, nextInt(max - min + 1) + min, lies in [min, max] inclusive.
			// With min 3 and max 10 the bound is 8, so lengths run from 3 to 10.
			for (int length = 0; length < randomLength; length++) {
				// A-Z if capitalLetters is selected, otherwise a-z
				if (capitalLetters.isSelected()) {
					// 65 and 97 are the codes of 'A' and 'a', so adding nextInt(26) gives one of
					// the 26 letters. The check box is read again for each character.
					stringBuffer.append((char) (random.nextInt(26) + 65));
				} else {
					stringBuffer.append((char) (random.nextInt(26) + 97));
				}
			}

			list.add(stringBuffer.toString());
		}

		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.title");
	}

	@Override
	public void refresh() {
		// nothing to do
	}

	/**
	 * Init GUI
	 */
	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// create constraints
		GridBagConstraints gbc = new GridBagConstraints();

		// create items
		JLabel minLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.min.label"));
		JLabel maxLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.max.label"));
		// filter input for only integer values
		NumberFormatter nf = new NumberFormatter();
		// Rejecting invalid edits keeps non-integer text out of the field, so getValue returns an
		// Integer and the casts in generateColumnData hold.
		nf.setAllowsInvalid(false);
		nf.setFormat(new DecimalFormat("#"));
		nf.setValueClass(Integer.class);
		// set reasonable values for min and max
		nf.setMinimum(new Integer(1));
		nf.setMaximum(new Integer(10000));
		// Both fields share this one formatter instance, so they always have the same limits and
		// parsing rules.
		minLength = new JFormattedTextField(nf);
		minLength.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.min.tip"));
		minLength.setValue(new Integer(3));
		maxLength = new JFormattedTextField(nf);
		maxLength.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.max.tip"));
		maxLength.setValue(new Integer(10));
		capitalLetters = new JCheckBox(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.capital.label"));
		capitalLetters.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_string.capital.tip"));

		// add items
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(minLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(minLength, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0d;
		panel.add(maxLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(maxLength, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		// The check box spans both columns, in its own row below the two label-and-field rows.
		gbc.gridwidth = 2;
		panel.add(capitalLetters, gbc);
	}
}
