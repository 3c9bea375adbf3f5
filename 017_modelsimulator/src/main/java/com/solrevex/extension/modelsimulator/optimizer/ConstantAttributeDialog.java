/*
 * Shows a modal dialog where the user picks an attribute and enters a constant value for it. The
 * attribute combo box decides which editor is shown: nominal attributes get a combo box of their
 * observed values, and all others get a text field. The constantEditor field is shared by the
 * selection listener, which swaps the editor, and the Ok listener, which casts it back based on
 * the selected attribute's type. Ok hands the value to the constraints panel and disposes the
 * dialog; Cancel only disposes it.
 */
package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * A dialog to select and set a constant value for an attribute.
 */
class ConstantAttributeDialog extends JDialog {

	private static final long serialVersionUID = 4965637178458470537L;

	/**
	 * Holds the editor currently in the panel; the Ok handler's cast is only valid because it
	 * repeats the nominal test that createConstantEditor used to build this editor.
	 */
	private JComponent constantEditor;

	ConstantAttributeDialog(OptimizerDialog owner, OptimizerDialogConstraintsPanel optimizerDialogConstraints,
			PreparationStatistics statistics) {
		// The true flag makes the dialog modal, so the owner is blocked until the dialog is
		// disposed.
		super(owner, "Define Constant Attribute", true);
		initGUI(owner, optimizerDialogConstraints, statistics);
	}

	private void initGUI(final OptimizerDialog owner, final OptimizerDialogConstraintsPanel optimizerDialogConstraints,
			final PreparationStatistics statistics) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		JPanel editorPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 10, 10);
		// text describing what's being done here
		JTextPane constraintsIntroText = new JTextPane();
		constraintsIntroText.setText("Select an attribute on the left and set the desired constant value "
				+ "for this attribute on the right.");
		constraintsIntroText.setEditable(false);
		constraintsIntroText.setBorder(null);
		constraintsIntroText.setBackground(getBackground());
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		editorPanel.add(constraintsIntroText, c);
		// generate sorted list of attribute names that allows the selection of an additional constraint
		List<String> allAttributeNames = new LinkedList<>();
		for (String attributeName : statistics.getKnownAttributes().keySet()) {
			// Skips attributes that have any role entry or already have a constant, so each
			// attribute can get at most one constant through this dialog.
			if (statistics.getKnownRoles().get(attributeName) != null
					|| optimizerDialogConstraints.isConstantSet(attributeName)) {
				// we ignore target and special attributes as well as attributes with set constant
				continue;
			}
			allAttributeNames.add(attributeName);
		}
		Collections.sort(allAttributeNames);
		final JComboBox<String> attributeComboBox = new JComboBox<>();
		for (String attributeName : allAttributeNames) {
			attributeComboBox.addItem(attributeName);
		}
		// If every attribute was filtered out, the combo box is empty and getItemAt(0) yields
		// null, which is then passed on as the attribute name.
		String attributeName = attributeComboBox.getItemAt(0);
		constantEditor = createConstantEditor(attributeName, statistics);
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		editorPanel.add(attributeComboBox, c);
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		editorPanel.add(constantEditor, c);
		// The shared constraints object c is set back to weightx 1.0 and REMAINDER so the
		// replacement editor takes the old editor's place at the end of the row; revalidate lays
		// out the panel again.
		attributeComboBox.addActionListener(e -> {
			String selectedValue = (String) attributeComboBox.getSelectedItem();
			editorPanel.remove(constantEditor);
			constantEditor = createConstantEditor(selectedValue, statistics);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			editorPanel.add(constantEditor, c);
			editorPanel.revalidate();
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(cancelButton);
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(e -> {
			String selectedAttributeName = (String) attributeComboBox.getSelectedItem();
			// Uses the same nominal test as createConstantEditor; if the two tests differed, the
			// casts below would throw ClassCastException.
			if (Ontology.ATTRIBUTE_VALUE_TYPE
					.isA(statistics.getKnownAttributes().get(selectedAttributeName), Ontology.NOMINAL)) {
				// nominal
				String constantValue = (String) ((JComboBox<String>) constantEditor).getSelectedItem();
				optimizerDialogConstraints.addNominalConstant(selectedAttributeName, constantValue);
				dispose();
			} else {
				// numerical
				JTextField currentEditor = (JTextField) constantEditor;
				try {
					// For example, "2.5" is stored as 2.5 and closes the dialog, while "abc"
					// throws, turns the text warning-coloured and keeps the dialog open for
					// correction.
					double constantValue = Double.parseDouble(currentEditor.getText());
					optimizerDialogConstraints.addNumericalConstant(selectedAttributeName, constantValue);
					dispose();
				} catch (NumberFormatException nfe) {
					currentEditor.setForeground(ChartTools.WARNING_COLOR);
				}
			}
		});
		buttonPanel.add(okButton);
		add(editorPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setSize(new Dimension(400, 200));
		setLocationRelativeTo(owner);
	}

	/**
	 * Builds the editor for one attribute. Nominal values come from the keys of the value counts
	 * and are sorted alphabetically, so ["b", "a"] is shown as a, b.
	 */
	private JComponent createConstantEditor(String attributeName, PreparationStatistics statistics) {
		if (Ontology.ATTRIBUTE_VALUE_TYPE
				.isA(statistics.getKnownAttributes().get(attributeName), Ontology.NOMINAL)) {
			// for nominal attributes, create a combo box with all possible values
			JComboBox<String> constantValues = new JComboBox<>();
			List<String> values = new LinkedList<>();
			values.addAll(statistics.getNominalValueCountHandler().getValueCounts(attributeName).keySet());
			Collections.sort(values);
			for (String value : values) {
				constantValues.addItem(value);
			}
			return constantValues;
		} else {
			// numeric attributes get a text field
			return new JTextField();
		}
	}

}
