package com.solrevex.extension.productivity.gui.actions;

import com.solrevex.extension.productivity.gui.templates.BuildingBlockStore;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.XMLException;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Inserts a stored building block, chosen by the user, into the displayed process.
 */
public class NewBuildingBlockAction extends ResourceAction {

	private static final long serialVersionUID = -2419740362093554381L;
	private final transient Actions actions;

	public NewBuildingBlockAction(Actions actions) {
		super(true, "new_building_block");
		this.actions = actions;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		List<String> names = BuildingBlockStore.getNames();
		if (names.isEmpty()) {
			SwingTools.showVerySimpleErrorMessage("no_building_blocks");
			return;
		}
		Object name = SwingTools.showInputDialog("new_building_block", names.toArray(), names.get(0));
		if (name != null) {
			insertBuildingBlock(actions, name.toString());
		}
	}

	/**
	 * Inserts a new operator from the stored building block of the name into the displayed process
	 * and selects it.
	 */
	public static void insertBuildingBlock(Actions actions, String name) {
		try {
			actions.insert(Collections.singletonList(BuildingBlockStore.load(name)));
		} catch (IOException | XMLException ex) {
			SwingTools.showSimpleErrorMessage("cannot_load_building_block", name, ex.getMessage());
		}
	}
}
