/*
 * Shows the stored block names in a single-selection list, and copies the chosen entry into a text
 * field. The rename and delete buttons act on the selected entry through BuildingBlockStore.
 * Either way the whole list is then reloaded from disk, so after a failed call it still shows what
 * is actually stored.
 */
package com.solrevex.extension.productivity.gui.templates;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Lists the stored building blocks; the selected one can be renamed to the name in the text field,
 * or deleted.
 */
public class ManageBuildingBlocksDialog extends ButtonDialog {

	private static final long serialVersionUID = 2607387316226853470L;

	/**
	 * Refilled in full by showNames after each change, never updated entry by entry.
	 */
	private final DefaultListModel<String> names = new DefaultListModel<>();
	private final JList<String> blockList = new JList<>(names);
	private final JTextField nameField = new JTextField(20);

	public ManageBuildingBlocksDialog(MainFrame owner) {
		super(owner, "manage_building_blocks");
		blockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting a name copies it into the field, so a rename starts from the current name;
		// clearing the selection empties the field.
		blockList.addListSelectionListener(e -> nameField.setText(blockList.getSelectedValue()));
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.add(new JScrollPane(blockList), BorderLayout.CENTER);
		panel.add(nameField, BorderLayout.SOUTH);
		// makeButton gives each button the key as its component name, so the buttons can be found
		// by name.
		layoutDefault(panel, makeButton("rename", this::rename), makeButton("delete", this::delete), makeCloseButton());
		showNames();
	}

	private JButton makeButton(String key, Runnable action) {
		// The label comes from the key gui.action.manage_building_blocks.KEY.label, where KEY is
		// "rename" or "delete".
		JButton button = new JButton(I18N.getGUIMessage("gui.action.manage_building_blocks." + key + ".label"));
		button.setName(key);
		button.addActionListener(e -> action.run());
		return button;
	}

	private void showNames() {
		names.clear();
		BuildingBlockStore.getNames().forEach(names::addElement);
	}

	private void rename() {
		String name = blockList.getSelectedValue();
		String newName = nameField.getText().trim();
		// Does nothing without a selection, with a blank field, or when the trimmed name equals
		// the current one.
		if (name == null || newName.isEmpty() || newName.equals(name)) {
			return;
		}
		try {
			// If a block of the new name already exists, the move fails and is reported as an
			// error; the existing block is not replaced.
			BuildingBlockStore.rename(name, newName);
		} catch (IOException e) {
			SwingTools.showSimpleErrorMessage("cannot_rename_building_block", name, newName, e.getMessage());
		}
		// The list is reloaded whether or not the rename failed.
		showNames();
	}

	private void delete() {
		String name = blockList.getSelectedValue();
		if (name == null) {
			return;
		}
		try {
			BuildingBlockStore.delete(name);
		} catch (IOException e) {
			SwingTools.showSimpleErrorMessage("cannot_delete_building_block", name, e.getMessage());
		}
		// The list is reloaded whether or not the delete failed.
		showNames();
	}
}
