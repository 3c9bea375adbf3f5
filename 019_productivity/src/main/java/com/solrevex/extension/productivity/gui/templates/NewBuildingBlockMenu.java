package com.solrevex.extension.productivity.gui.templates;

import com.solrevex.extension.productivity.gui.actions.NewBuildingBlockAction;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.tools.ResourceMenu;

import javax.swing.JMenuItem;

/**
 * A menu of the stored building blocks; choosing one inserts it into the displayed process.
 */
public class NewBuildingBlockMenu extends ResourceMenu {

	private static final long serialVersionUID = -6502313546410843207L;
	private final transient Actions actions;

	public NewBuildingBlockMenu(Actions actions) {
		super("new_building_block_menu");
		this.actions = actions;
	}

	/**
	 * Fills the menu with the building blocks stored now.
	 */
	public void addAllMenuItems() {
		removeAll();
		for (String name : BuildingBlockStore.getNames()) {
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(e -> NewBuildingBlockAction.insertBuildingBlock(actions, name));
			add(item);
		}
	}
}
