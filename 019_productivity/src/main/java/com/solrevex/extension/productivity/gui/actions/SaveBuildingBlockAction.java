/*
 * Saves the first selected operator as a building block. The user is asked for a name, prefilled
 * with the operator's name; the answer is trimmed and handed to BuildingBlockStore.save, which
 * writes over any block of that name. I/O and XML failures are shown in a message.
 */
package com.solrevex.extension.productivity.gui.actions;

import com.solrevex.extension.productivity.gui.templates.BuildingBlockStore;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.Operator;
import com.solrevex.tools.XMLException;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

/**
 * Saves the selected operator, with its subprocesses, as a building block under a name the user
 * gives.
 */
public class SaveBuildingBlockAction extends ResourceAction {

	private static final long serialVersionUID = 4935071368203962141L;
	private final transient Actions actions;

	public SaveBuildingBlockAction(Actions actions) {
		super(true, "save_building_block");
		// an operator must be selected
		setCondition(0, 1);
		this.actions = actions;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		List<Operator> selectedOperators = actions.getSelectedOperators();
		// Returns early if nothing is selected. When several operators are selected, only the
		// first one is saved.
		if (selectedOperators.isEmpty()) {
			return;
		}
		Operator operator = selectedOperators.get(0);
		String name = SwingTools.showInputDialog("save_building_block", operator.getName());
		// A null or blank answer saves nothing, so no block with an empty name is ever written.
		if (name == null || name.trim().isEmpty()) {
			return;
		}
		try {
			BuildingBlockStore.save(name.trim(), operator);
		} catch (IOException | XMLException ex) {
			// The message shows the name as the user typed it, before trimming.
			SwingTools.showSimpleErrorMessage("cannot_save_building_block", name, ex.getMessage());
		}
	}
}
