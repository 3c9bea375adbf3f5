/*
 * Shows a modal form pre-filled with an existing attribute's name, value type and role, and on
 * apply replaces that attribute in the Data Editor table model with a newly built one. The
 * constructor stores the model and the original attribute before calling setupGUI, which reads the
 * original to fill the inputs; prompt then blocks until the dialog is disposed. All checks and the
 * replacement live in the apply button's listener, which checks the name, then the role, then
 * builds the new attribute with AttributeFactory and calls modifyAttribute.
 */
package com.solrevex.extension.dataeditor.gui.dialogs;

import com.solrevex.example.Attribute;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.gui.MainFrame;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Ontology;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * GUI to change name, type and role of an existing attribute in the Data Editor
 *
 */
public class AttributeModificationDialog extends JDialog {

	/**
	 * The Data Editor table model to be modified
	 */
	private DataEditorTableModel model;

	/**
	 * The original attribute
	 */
	private Attribute oldAttribute;

	private static final long serialVersionUID = 7078317486428511122L;

	public AttributeModificationDialog(final DataEditorTableModel model,
			final Attribute att) {
		super(MainFrame.getApplicationFrame());

		// oldAttribute must be set before setupGUI runs, because setupGUI reads it to pre-fill the
		// name, type and role.
		this.model = model;
		this.oldAttribute = att;

		this.setTitle(I18N.getMessage(
				I18N.getGUIBundle(),
				"gui.dialog.enterprise_modify_attribute.title", oldAttribute
						.getName()));

		setupGUI(model);

		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * The parameter is the same model the constructor stores. The inputs are final locals because
	 * only the apply listener created here needs them.
	 */
	private void setupGUI(final DataEditorTableModel model) {
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		// Elements to modify
		JLabel nameLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_modify_attribute.name"));
		JLabel typeLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_modify_attribute.type"));
		JLabel roleLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_modify_attribute.role"));
		final JTextField nameField = new JTextField();
		nameField.setText(oldAttribute.getName());
		final JComboBox typeField = new JComboBox<String>(
				Ontology.ATTRIBUTE_VALUE_TYPE.getNames());
		typeField.removeItemAt(0); // first value type is not offered, so indices are shifted by one
		// This reverses the +1 used on apply: value type 1 selects combo index 0, and value type 4
		// selects index 3.
		typeField.setSelectedIndex(oldAttribute.getValueType() - 1);
		final JComboBox roleField = new JComboBox<Object>(
				new Object[] { "regular", "id", "label", "prediction",
						"cluster", "weight", "batch" });
		roleField.setEditable(true);
		// Preselects the original attribute's current special role name; because the combo is
		// editable, a role outside the list can still be shown and typed.
		roleField
				.setSelectedItem(model.getSpecialName(oldAttribute.getName()));

		// Escape for dialog
		Action cancelAction = new ResourceAction("cancel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				AttributeModificationDialog.this.dispose();
			}
		};
		// Escape is bound at window level to the same cancel action as the button, so it closes
		// the dialog from any focused field.
		getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
						"CANCEL");
		getRootPane().getActionMap().put("CANCEL", cancelAction);

		JButton cancelButton = new JButton(cancelAction);

		// Apply button
		JButton applyButton = new JButton(
				I18N.getMessage(I18N.getGUIBundle(),
						"gui.dialog.enterprise_modify_attribute.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_modify_attribute.apply.tip"));
		applyButton.setIcon(SwingTools.createIcon("24/"
				+ I18N.getMessage(I18N.getGUIBundle(),
						"gui.dialog.global.apply.icon")));
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				String role = String.valueOf(roleField.getSelectedItem())
						.trim();
				// A blank or already-used name is rejected only when it differs from the original
				// name; for example, keeping "age" as "age" passes even though "age" is in the
				// model's name list.
				if (("".equals(nameField.getText().trim()) || model
						.getAllAttributeNames().contains(nameField.getText()))
						&& !nameField.getText().equals(
								oldAttribute.getName())) {
					JOptionPane
							.showMessageDialog(
									AttributeModificationDialog.this,
									I18N.getMessage(
											I18N.getGUIBundle(),
											"gui.dialog.enterprise_modify_attribute.name.error"),
									I18N.getMessage(
											I18N.getGUIBundle(),
											"gui.dialog.enterprise_modify_attribute.error"),
									JOptionPane.ERROR_MESSAGE);
					nameField.selectAll();
					nameField.requestFocusInWindow();

				} else if ("".equals(role)
						|| !model.doesSpecialAttributeNameAlreadyExist(role)
						|| model.getSpecialName(oldAttribute.getName())
								.equals(role)) {

					// Create the actual attribute
					Attribute att;
					// Reached when the role is empty, held by no special attribute, or equal to
					// the original attribute's own role, so keeping the role unchanged is allowed.
					// The value type is the combo index plus one, and a RuntimeException from the
					// factory aborts with its message and leaves the model unchanged.
					try {
						att = AttributeFactory.createAttribute(
								nameField.getText(),
								typeField.getSelectedIndex() + 1);
					} catch (RuntimeException e1) {
						JOptionPane
								.showMessageDialog(
										AttributeModificationDialog.this,
										I18N.getMessage(
												I18N.getGUIBundle(),
												"gui.dialog.enterprise_modify_attribute.modification.error",
												e1.getMessage()),
										I18N.getMessage(
												I18N.getGUIBundle(),
												"gui.dialog.enterprise_modify_attribute.error"),
										JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Modify the attribute
					model.modifyAttribute(oldAttribute, att, role, true);

					// The old attribute has been replaced by the new one with the chosen role;
					// unlike creation there is no continue mode, so the dialog always closes here.
					dispose();

				} else {
					// A non-empty role already used by another special attribute ends here, with
					// its text selected in the role editor.
					JOptionPane
							.showMessageDialog(
									AttributeModificationDialog.this,
									I18N.getMessage(
											I18N.getGUIBundle(),
											"gui.dialog.enterprise_modify_attribute.role.error"),
									I18N.getMessage(
											I18N.getGUIBundle(),
											"gui.dialog.enterprise_modify_attribute.error"),
									JOptionPane.ERROR_MESSAGE);
					roleField.getEditor().selectAll();
					roleField.requestFocusInWindow();

				}
			}
		});

		// Position labels and text fields
		gbc.gridx = 0;
		// Two-column grid with labels in column 0 and inputs in column 1, which take all the extra
		// width; gridwidth keeps its default of 1 for these rows.
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 5, 5, 10);
		add(nameLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(nameField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(typeLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(typeField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(roleLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(roleField, gbc);

		// Separator
		gbc.gridx = 0;
		gbc.gridy = 3;
		// The separator spans both columns.
		gbc.gridwidth = 2;
		add(new JSeparator(JSeparator.HORIZONTAL), gbc);

		// Finally, place buttons in a separate row
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5; // to balance the button columns
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		// Apply sits at the left edge of column 0 and cancel at the right edge of column 1, with
		// each column taking half the spare width.
		gbc.anchor = GridBagConstraints.WEST;
		add(applyButton, gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(cancelButton, gbc);

		// pack sizes the window to its contents, and passing null to setLocationRelativeTo centres
		// it on the screen.
		this.pack();

		this.setLocationRelativeTo(null);
	}

	public void prompt() {
		this.setVisible(true);
	}

}
