/*
 * Shows a modal form for the name, value type, role and initial value of a new attribute, and adds
 * the attribute as a column to the Data Editor table model at a fixed insertion index. The
 * constructor builds the widgets through setupGUI, and prompt then blocks until the dialog is
 * disposed. Both create buttons call handleAttributeCreation, which checks the name, then the
 * role, then the initial value, then builds the attribute with AttributeFactory before handing it
 * to the model. The create-and-continue button leaves the dialog open and reuses the same
 * insertion index for each further attribute.
 */
package com.solrevex.extension.dataeditor.gui.dialogs;

import com.solrevex.example.Attribute;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.gui.MainFrame;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.extension.dataeditor.gui.table.util.AttributeConversionHelper;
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
 * GUI to enter details of a new attribute to be created in the Data Editor
 *
 */
public class AttributeCreationDialog extends JDialog {

	/**
	 * The Data Editor table model to be modified
	 */
	private DataEditorTableModel model;

	/**
	 * Input widgets are fields rather than locals because handleAttributeCreation reads them
	 * outside setupGUI.
	 */
	private JTextField nameField;
	private JComboBox typeField;
	private JComboBox roleField;
	private JTextField initialField;

	private static final long serialVersionUID = 7078317486428511122L;

	/**
	 * insertionIndex stays fixed for the dialog's lifetime and is passed unchanged to every
	 * addColumn call, however many attributes are created.
	 */
	public AttributeCreationDialog(final DataEditorTableModel model, final int insertionIndex) {
		super(MainFrame.getApplicationFrame());

		this.model = model;

		this.setTitle(I18N.getMessage(
				I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.title"));

		setupGUI(insertionIndex);

		// Because the dialog is modal, prompt's setVisible call blocks the caller until the dialog
		// is disposed by cancel, Escape, window close or a successful create-and-close.
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private void setupGUI(final int insertionIndex) {
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		// Elements to modify
		JLabel nameLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.name.label"));
		JLabel typeLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.type.label"));
		JLabel roleLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.role.label"));
		JLabel initialLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.initial.label"));
		nameField = new JTextField();
		typeField = new JComboBox<String>(
				Ontology.ATTRIBUTE_VALUE_TYPE.getNames());
		// Combo index i therefore maps to value type i + 1; for example, the first visible entry
		// (index 0) is value type 1, and handleAttributeCreation relies on this offset.
		typeField.removeItemAt(0); // first value type is not offered, so indices are shifted by one
		roleField = new JComboBox<Object>(
				new Object[] { "regular", "id", "label", "prediction",
						"cluster", "weight", "batch" });
		// Editable, so the role can be any typed text and not only a listed one; only the checks
		// in handleAttributeCreation limit it.
		roleField.setEditable(true);
		initialField = new JTextField();

		// Escape for dialog
		Action cancelAction = new ResourceAction("cancel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				AttributeCreationDialog.this.dispose();
			}
		};
		// Binding Escape at window level makes it cancel whichever field has focus; the input map
		// and the action map share the "CANCEL" key.
		getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
						"CANCEL");
		getRootPane().getActionMap().put("CANCEL", cancelAction);

		JButton cancelButton = new JButton(cancelAction);

		// Create and dispose button
		JButton createAndDisposeButton = new JButton(
				I18N.getMessage(
						I18N.getGUIBundle(),
						"gui.dialog.enterprise_create_attribute.apply.label"));
		createAndDisposeButton.setToolTipText(I18N.getMessage(
				I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.apply.tip"));
		createAndDisposeButton.setIcon(SwingTools.createIcon("24/"
				+ I18N.getMessage(I18N.getGUIBundle(),
						"gui.dialog.global.apply.icon")));
		// The first character of the localized mnemonic text becomes the keyboard shortcut.
		createAndDisposeButton
				.setMnemonic(I18N
						.getMessage(
								I18N.getGUIBundle(),
								"gui.dialog.enterprise_create_attribute.apply.mne")
						.charAt(0));
		createAndDisposeButton
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// true closes the dialog only after a successful creation; on any failure
						// the dialog stays open with an error shown.
						handleAttributeCreation(insertionIndex, true);
					}
				});

		// Create and continue button
		JButton createAndContinueButton = new JButton(
				I18N.getMessage(
						I18N.getGUIBundle(),
						"gui.dialog.enterprise_create_attribute.apply_continue.label"));
		createAndContinueButton.setToolTipText(I18N.getMessage(
				I18N.getGUIBundle(),
				"gui.dialog.enterprise_create_attribute.apply_continue.tip"));
		createAndContinueButton.setIcon(SwingTools.createIcon("24/"
				+ I18N.getMessage(
						I18N.getGUIBundle(),
						"gui.dialog.enterprise_create_attribute.apply_continue.icon")));
		createAndContinueButton
				.setMnemonic(I18N
						.getMessage(
								I18N.getGUIBundle(),
								"gui.dialog.enterprise_create_attribute.apply_continue.mne")
						.charAt(0));
		createAndContinueButton
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// After each attempt the name text is selected and focused, so the next
						// name can be typed straight over it.
						handleAttributeCreation(insertionIndex, false);
						nameField.selectAll();
						nameField.requestFocusInWindow();
					}
				});

		// Position labels and text fields
		gbc.gridx = 0;
		// Rows 0 to 3 put a label in column 0 and its input across columns 1 and 2, so the inputs
		// line up with the three-button row; weightx 1 lets only the inputs grow on resize.
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 5, 5, 10);
		add(nameLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;
		add(nameField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		add(typeLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;
		add(typeField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		add(roleLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;
		add(roleField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		add(initialLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;
		add(initialField, gbc);

		// Separator
		gbc.gridx = 0;
		// The separator spans all three columns.
		gbc.gridy = 4;
		gbc.gridwidth = 3;
		add(new JSeparator(JSeparator.HORIZONTAL), gbc);

		// Finally, place buttons in a separate row
		gbc.gridy = 5;
		// gridx still holds 0 from the separator, so the first button lands in column 0; fill NONE
		// keeps each button at its preferred size.
		gbc.gridwidth = 1;
		gbc.weightx = 0.33; // to balance the button columns
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		add(createAndDisposeButton, gbc);
		gbc.gridx = 1;
		add(createAndContinueButton, gbc);
		gbc.gridx = 2;
		add(cancelButton, gbc);

		// pack sizes the window to the components' preferred sizes, and passing null to
		// setLocationRelativeTo centres it on the screen.
		this.pack();

		this.setLocationRelativeTo(null);
	}

	public void prompt() {
		this.setVisible(true);
	}

	/**
	 * Checks the form in a fixed order (name, role, initial value, attribute construction) and
	 * stops at the first failure with an error box and focus on that field; only when every step
	 * passes is the column added and, if disposeAfterwards, the dialog closed.
	 */
	private void handleAttributeCreation(final int insertionIndex,
			final boolean disposeAfterwards) {

		// String.valueOf handles a typed String and a list item alike; trimming makes a role of
		// only spaces count as empty.
		String role = String.valueOf(roleField.getSelectedItem()).trim();
		// A name that is empty after trimming is rejected, as is one whose raw text exactly
		// matches an existing attribute name.
		if ("".equals(nameField.getText().trim())
				|| model.getAllAttributeNames().contains(
						nameField.getText())) {
			JOptionPane
					.showMessageDialog(
							AttributeCreationDialog.this,
							I18N.getMessage(
									I18N.getGUIBundle(),
									"gui.dialog.enterprise_create_attribute.name.error"),
							I18N.getMessage(I18N.getGUIBundle(),
									"gui.dialog.enterprise_create_attribute.error"),
							JOptionPane.ERROR_MESSAGE);
			nameField.selectAll();
			nameField.requestFocusInWindow();

		} else if ("".equals(role)
				|| !model.doesSpecialAttributeNameAlreadyExist(role)) {

			// Check the initial text
			String initialText = null;
			try {
				initialText = initialField.getText();
				// Same offset as the type combo: the selected index plus one is the value type, so
				// index 2 gives value type 3.
				int valueType = typeField.getSelectedIndex() + 1;
				// Any exception from the conversion counts as an invalid initial value; the return
				// leaves the model untouched.
				initialText = AttributeConversionHelper.getConvertedString(
						initialText, valueType);
			} catch (Exception e) {
				JOptionPane
						.showMessageDialog(
								AttributeCreationDialog.this,
								I18N.getMessage(
										I18N.getGUIBundle(),
										"gui.dialog.enterprise_create_attribute.initial.error"),
								I18N.getMessage(I18N.getGUIBundle(),
										"gui.dialog.enterprise_create_attribute.error"),
								JOptionPane.ERROR_MESSAGE);
				initialField.selectAll();
				initialField.requestFocusInWindow();
				return;
			}

			// Create the actual attribute
			Attribute att;
			try {
				// Factory failures arrive as RuntimeException; their message is put into the error
				// dialog and nothing is added.
				att = AttributeFactory.createAttribute(nameField.getText(),
						typeField.getSelectedIndex() + 1);
			} catch (RuntimeException e1) {
				JOptionPane
						.showMessageDialog(
								AttributeCreationDialog.this,
								I18N.getMessage(
										I18N.getGUIBundle(),
										"gui.dialog.enterprise_create_attribute.creation.error",
										e1.getMessage()),
								I18N.getMessage(I18N.getGUIBundle(),
										"gui.dialog.enterprise_create_attribute.error"),
								JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
				return;
			}

			// Add the attribute to the model
			model.addColumn(att, role, insertionIndex, initialText, true);

			// Re-focus dialog
			nameField.requestFocusInWindow();

			// Only the create-and-close path disposes here; create-and-continue keeps the dialog
			// and its field contents for the next attribute.
			if (disposeAfterwards) {
				dispose();
			}

		} else {
			// Reached when a non-empty role is already held by a special attribute; an empty or
			// unused role goes on to creation instead.
			JOptionPane
					.showMessageDialog(
							AttributeCreationDialog.this,
							I18N.getMessage(
									I18N.getGUIBundle(),
									"gui.dialog.enterprise_create_attribute.role.error"),
							I18N.getMessage(I18N.getGUIBundle(),
									"gui.dialog.enterprise_create_attribute.error"),
							JOptionPane.ERROR_MESSAGE);
			roleField.getEditor().selectAll();
			roleField.requestFocusInWindow();
		}
	}

}
