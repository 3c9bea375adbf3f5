/*
 * Fills a column with strings drawn at random from two values the user types in, each entry taking
 * the first or the second text with equal chance. The constructor builds the Swing panel that
 * holds the two text fields. Those fields are the only state the panel and the generator share,
 * and generateColumnData reads their current text each time it is called.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.binominal;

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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Random generator which generates data from a binominal distribution
 * 
 */
public class BinominalRandomDistributionColumnDataGenerator implements ColumnDataGenerator {

	/**
	 * Text returned for a random draw of 0, starting as "true"; secondValue plays the same role
	 * for 1, starting as "false".
	 */
	private JTextField firstValue;
	private JTextField secondValue;
	
	private JPanel panel;
	
	public BinominalRandomDistributionColumnDataGenerator() {
		initGUI();
	}
	
	
    @Override
    public List<String> generateColumnData(int size) {
        // A new Random is made on every call, so separate calls draw independently. The two texts
        // are read once here, so each list holds at most two distinct strings, and an empty field
        // gives empty-string entries.
        List<String> list = new ArrayList<String>(size);
        Random random = new Random();
        Map<Integer, String> binoMap = new HashMap<Integer, String>(2);
        binoMap.put(0, firstValue.getText());
        binoMap.put(1, secondValue.getText());
        for (int i = 0; i < size; i++) {
            // nextInt(2) returns only 0 or 1, which are exactly the two map keys, so get never
            // yields null. For size 4 a possible result is first, first, second, first.
            list.add(binoMap.get(random.nextInt(2)));
        }
        return list;
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public String toString() {
        return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.random_distribution.title");
    }


	/**
	 * Nothing to update, since neither field depends on a display format.
	 */
	@Override
	public void refresh() {}

	private void initGUI() {
		
	    panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel firstLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.random_distribution.first.label"));
        JLabel secondLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.random_distribution.second.label"));
        
        firstValue = new JTextField();
        firstValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.random_distribution.first.tip"));
        firstValue.setText("true");
        
        secondValue = new JTextField();
        secondValue.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.binominal.random_distribution.second.tip"));
        secondValue.setText("false");
        
        // Two rows of label and field. Labels get weight 0 and fields weight 1, so extra width
        // goes to the text fields, and HORIZONTAL fill stretches them into it.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(firstLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(firstValue, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        panel.add(secondLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(secondValue, gbc);
	}
}
