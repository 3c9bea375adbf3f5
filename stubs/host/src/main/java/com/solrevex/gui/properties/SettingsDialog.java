/*
 * Stand-in for the absent host program: the settings dialog, opened at one group of settings. It
 * shows the registered settings of the group (keys solrevex.GROUP.*), a choice for a category and a
 * text field for the others, and stores them on OK.
 */
package com.solrevex.gui.properties;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.tools.ParameterService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Map<String, Supplier<String>> editors = new TreeMap<>();

	public SettingsDialog(String group) {
		super(ApplicationFrame.getApplicationFrame(), "Preferences: " + group, ModalityType.APPLICATION_MODAL);
		String prefix = "solrevex." + group + ".";
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		for (String key : ParameterService.getDefinedParameterKeys().stream().filter(k -> k.startsWith(prefix)).sorted().toArray(String[]::new)) {
			ParameterType type = ParameterService.getParameterType(key);
			String value = ParameterService.getParameterValue(key);
			fields.add(new JLabel(key.substring(prefix.length())));
			if (type instanceof ParameterTypeCategory) {
				JComboBox<String> choice = new JComboBox<>(((ParameterTypeCategory) type).getValues());
				choice.setSelectedItem(value);
				choice.setName(key);
				fields.add(choice);
				editors.put(key, () -> (String) choice.getSelectedItem());
			} else {
				JTextField field = new JTextField(value, 20);
				field.setName(key);
				fields.add(field);
				editors.put(key, field::getText);
			}
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			editors.forEach((key, editor) -> ParameterService.setParameterValue(key, editor.get()));
			ParameterService.saveParameters();
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
