/*
 * Builds a panel with a root field, preset to "/data", and an extension field, preset to "txt".
 * generateColumnData reads both fields when it is called and builds one path per row. A fresh
 * unseeded Random is created on each call, so repeated calls give different paths.
 */
package com.solrevex.extension.dataeditor.gui.table.generator.filepath;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fills a column with random file paths below a root folder: one to three folders and a file,
 * each named by five to eight random lower-case letters, and the file given the extension.
 */
public class FilepathRandomPathColumnDataGenerator implements ColumnDataGenerator {

	private JTextField root;

	private JTextField extension;

	private JPanel panel;

	public FilepathRandomPathColumnDataGenerator() {
		initGUI();
	}

	@Override
	public List<String> generateColumnData(int size) {
		List<String> list = new ArrayList<String>(size);
		Random random = new Random();
		// A slash is added only when the root lacks one, so "/data" and "/data/" both become
		// "/data/", and an empty root gives "/".
		String rootPath = root.getText().endsWith("/") ? root.getText() : root.getText() + "/";
		// An empty extension leaves the file name without a dot, while "txt" gives ".txt".
		String suffix = extension.getText().isEmpty() ? "" : "." + extension.getText();
		for (int i = 0; i < size; i++) {
			StringBuilder path = new StringBuilder(rootPath);
			// depth is 1 to 3, and the loop runs from 0 to depth inclusive, so a path has 2 to 4
			// names: depth folders plus the file. For example, depth 2 with name lengths 5, 6 and
			// 7 gives "/data/abcde/fghijk/lmnopqr.txt".
			int depth = 1 + random.nextInt(3);
			for (int level = 0; level <= depth; level++) {
				// The root already ends in a slash, so only the names after the first need a
				// separator.
				if (level > 0) {
					path.append('/');
				}
				// Each name is 5 to 8 letters long, and each letter is 'a' shifted by 0 to 25.
				int length = 5 + random.nextInt(4);
				for (int c = 0; c < length; c++) {
					path.append((char) ('a' + random.nextInt(26)));
				}
			}
			list.add(path.append(suffix).toString());
		}
		return list;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String toString() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.filepath.random_path.title");
	}

	@Override
	public void refresh() {
		// nothing to do
	}

	private void initGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		JLabel rootLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.filepath.random_path.root.label"));
		root = new JTextField("/data");
		root.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.filepath.random_path.root.tip"));
		JLabel extensionLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.filepath.random_path.extension.label"));
		extension = new JTextField("txt");
		extension.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.filepath.random_path.extension.tip"));

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(rootLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(root, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0d;
		panel.add(extensionLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0d;
		panel.add(extension, gbc);
	}
}
