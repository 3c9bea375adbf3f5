/*
 * Fills a column with random person names for the column generator dialog. initGUI builds a
 * one-row panel with a label and a combo box of three pools. generateColumnData reads the combo
 * box selection on each row to decide whether that row gets a full name, a first name or a last
 * name. The constructor builds the panel first, so the combo box exists before any generation. The
 * combo box is the only state the methods share, and each call uses a new Random.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.polynominal;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fills a column with person names drawn at random from fixed pools: full names, first names or
 * last names, as chosen by the user in a combo box.
 */
public class PolynominalRandomNamesColumnDataGenerator implements ColumnDataGenerator {

	/**
	 * Both pools hold 20 entries, so full names come from 20 × 20 = 400 pairs, and a column longer
	 * than the pool repeats values.
	 */
	private static final String[] FIRST_NAMES = { "Anna", "Ben", "Clara", "David", "Emma", "Felix", "Grace", "Henry", "Isabel", "Jack",
			"Julia", "Leon", "Lucy", "Marco", "Mia", "Noah", "Olivia", "Paul", "Sofia", "Tom" };
	private static final String[] LAST_NAMES = { "Adams", "Baker", "Clark", "Davis", "Evans", "Fischer", "Garcia", "Hughes", "Jones", "King",
			"Lopez", "Martin", "Meyer", "Nelson", "Parker", "Rossi", "Schmidt", "Smith", "Turner", "Wilson" };

	/** Item order: 0 full names, 1 first names, 2 last names. */
	private JComboBox<String> namePool;

	private JPanel panel;

	public PolynominalRandomNamesColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		List<String> list = new ArrayList<String>(size);
		// The unseeded Random is new on each call, so two calls with the same size give different
		// columns.
		Random random = new Random();
		for (int i = 0; i < size; i++) {
			// Both parts are drawn for every row, even when only one is kept, so each row uses two
			// random numbers whatever the pool.
			String first = FIRST_NAMES[random.nextInt(FIRST_NAMES.length)];
			String last = LAST_NAMES[random.nextInt(LAST_NAMES.length)];
			// Index 1 keeps the first name and 2 the last name. Index 0, or -1 with nothing
			// selected, falls to the default, which joins both parts with one space, e.g. "Mia
			// Smith".
			switch (namePool.getSelectedIndex()) {
				case 1:
					list.add(first);
					break;
				case 2:
					list.add(last);
					break;
				default:
					list.add(first + " " + last);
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
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_names.title");
	}

	@Override
	public void refresh() {
		// nothing to do
	}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		JLabel poolLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_names.pool.label"));
		// The item labels are fixed text. Only their position decides the pool in
		// generateColumnData, so reordering them changes the output.
		namePool = new JComboBox<String>(new String[] { "Full names", "First names", "Last names" });
		namePool.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_names.pool.tip"));

		// The label gets no extra width (weightx 0), while the combo box at gridx 1 takes all
		// spare width (weightx 1). Both stretch horizontally with the same insets.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(poolLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(namePool, gbc);
	}
}
