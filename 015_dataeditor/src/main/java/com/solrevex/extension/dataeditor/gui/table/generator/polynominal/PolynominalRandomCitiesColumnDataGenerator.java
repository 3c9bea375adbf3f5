/*
 * Fills a column with city names drawn at random from one of three fixed pools, chosen in a combo
 * box. The constructor fills a shared map from combo index to pool array the first time any
 * instance is created, then builds the settings panel. Each call to generateColumnData reads the
 * combo's current selection and picks a uniformly random entry from that pool for every row. The
 * combo labels at indices 0, 1 and 2 must stay in the same order as the map keys, because the
 * selected index is used directly as the key.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.polynominal;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PolynominalRandomCitiesColumnDataGenerator implements ColumnDataGenerator {
	/** The panel to show */
	private JPanel panel;

	/** The local fields */
	private JComboBox<String> cityPool;

	/** Some city pools */
	private static final String[] citiesGlobal = { "Tokyo", "Se\u00f3ul", "Mexico City", "New York City", "Bombay", "Jakarta", "S\u00e1o Paulo", "Delhi", "Osaka", "Shanghai", "Manila",
			"Los Angeles", "Calcutta", "Moscow", "Cairo", "Lagos", "Buenos Aires", "London", "Beijing", "Karachi", "Dhaka", "Rio de Janeiro", "Beijing", "Paris", "Istanbul",
			"Lima", "Tehran", "Bangkok", "Chicago", "Shenzhen" };
	/**
	 * This pool, like the global and German ones, holds thirty names. Draws use nextInt on the
	 * array length, so a pool can grow or shrink without other changes.
	 */
	private static final String[] citiesUSA = { "New York", "Los Angeles", "Chicago", "Houston", "Philadelphia", "Phoenix", "San Antonio", "San Diego", "Dallas", "San Jose",
			"Jacksonville", "Indianapolis", "San Francisco", "Austin", "Columbus", "Fort Worth", "Charlotte", "Detroit", "El Paso", "Memphis", "Baltimore", "Boston", "Seattle",
			"Washington", "Nashville", "Denver", "Louisville", "Milwaukee", "Portland", "Las Vegas" };
	private static final String[] citiesGermany = { "Berlin", "Hamburg", "Munich", "Cologne", "Frankfurt", "Stuttgart", "Dusseldorf", "Dortmund", "Essen", "Bremen", "Hannover",
			"Leipzig", "Dresden", "Nuremberg", "Duisburg", "Bochum", "Wuppertal", "Bielefeld", "Bonn", "Mannheim", "Augsburg", "Karlsruhe", "Monchengladbach", "Muenster",
			"Wiesbaden", "Gelsenkirchen", "Chemnitz", "Halle", "Braunschweig", "Aachen" };
	/**
	 * Shared by all instances and filled once: key 0 is the global pool, 1 the USA pool, 2 the
	 * German pool.
	 */
	private static Map<Integer, String[]> mapOfCityPools;

	public PolynominalRandomCitiesColumnDataGenerator() {
		// init settings
		if (mapOfCityPools == null) {
			mapOfCityPools = new HashMap<Integer, String[]>(2);
			mapOfCityPools.put(0, citiesGlobal);
			mapOfCityPools.put(1, citiesUSA);
			mapOfCityPools.put(2, citiesGermany);
		}
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		// create list, to be filled
		List<String> list = new ArrayList<String>(size);

		// create random generator
		Random random = new Random();

		// generate values
		for (int i = 0; i < size; i++) {
			// The selection is read twice for each value, once to fetch the pool and once for its
			// length. With "USA" selected, index 1 gives a 30-name array, and nextInt(30) yields
			// an index from 0 to 29.
			list.add(mapOfCityPools.get(Integer.valueOf(cityPool.getSelectedIndex()))[random.nextInt(mapOfCityPools.get(Integer.valueOf(cityPool.getSelectedIndex())).length)]);
		}

		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_cities.title");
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
		JLabel poolLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_cities.pool.label"));
		// The order of these labels fixes the selected index that generateColumnData uses as the
		// map key.
		cityPool = new JComboBox<String>(new String[] { "Global", "USA", "Germany" });
		cityPool.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.polynominal.random_cities.pool.tip"));

		// add items
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(poolLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(cityPool, gbc);
	}
}
