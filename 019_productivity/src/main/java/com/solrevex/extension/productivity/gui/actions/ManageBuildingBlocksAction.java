package com.solrevex.extension.productivity.gui.actions;

import com.solrevex.extension.productivity.gui.templates.ManageBuildingBlocksDialog;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

/**
 * Action that opens the dialog to manage building blocks.
 */
public class ManageBuildingBlocksAction extends ResourceAction {

	private static final long serialVersionUID = 3185492398152116698L;

	/**
	 * Creates a new action to open the building block management dialog.
	 */
	public ManageBuildingBlocksAction() {
		super("manage_building_blocks");
		setCondition(9, 0);
	}

	/**
	 * @deprecated Use {@link #ManageBuildingBlocksAction()} instead
	 */
	@Deprecated
	public ManageBuildingBlocksAction(MainFrame mainFrame) {
		// The frame argument is ignored; the dialog always uses the main frame.
		this();
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		// A new dialog owned by the main frame is created each time the action runs.
		new ManageBuildingBlocksDialog(SolreVexGUI.getMainFrame()).setVisible(true);
	}

}
