/*
 * Wires the productivity plugin into the host application. A static initializer checks jar
 * signatures once. initGui then builds the building-block and extract-subprocess actions, places
 * them in the edit and settings menus and binds their keys on the process renderer and operator
 * tree. It also registers an operator action factory that chooses which of three prebuilt entries
 * to offer for each selection. The other init hooks do nothing, and both flag methods always
 * return false.
 */
package com.solrevex.extension.productivity;

import com.solrevex.SolreVex;
import com.solrevex.extension.productivity.gui.actions.ExtractSubprocessAction;
import com.solrevex.extension.productivity.gui.actions.ManageBuildingBlocksAction;
import com.solrevex.extension.productivity.gui.actions.NewBuildingBlockAction;
import com.solrevex.extension.productivity.gui.actions.SaveBuildingBlockAction;
import com.solrevex.extension.productivity.gui.templates.NewBuildingBlockMenu;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.actions.OperatorActionContext;
import com.solrevex.gui.actions.OperatorActionFactory;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.Operator;
import com.solrevex.tools.RMUrlHandler;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Productivity plugin
 */
public final class PluginInitProductivity {

	static {
		// Runs once, on first use of the class and before any of the hooks below; it verifies the
		// jars of the license manager, SolreVex, the professional plugin and this plugin.
		try {
			JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(),
					SolreVex.class, PluginInitProfessional.class, PluginInitProductivity.class);
		} catch (GeneralSecurityException e) {
			// A failed verification becomes an unchecked exception, so class initialization fails
			// and none of the hooks can run.
			throw new RuntimeException(e);
		}
	}

	private PluginInitProductivity() {
		// nothing to do
	}

	public static void initPlugin() {

	}

	public static void initGui(final MainFrame mainframe) {
		Actions actions = mainframe.getActions();

		// new menu item in edit menu
		final ResourceAction newBuildingBlock = new NewBuildingBlockAction(actions);
		final ResourceAction saveBuildingBlock = new SaveBuildingBlockAction(actions);
		final ResourceAction manageBuildingBlocks = new ManageBuildingBlocksAction();
		final ResourceAction extractSubprocess = new ExtractSubprocessAction(actions);
		manageBuildingBlocks.addToGlobalSearch();
		// The manage action is registered under the key "manage_building_blocks", so it can be
		// reached through that name as well as from the settings menu.
		RMUrlHandler.register("manage_building_blocks", manageBuildingBlocks);

		JMenu editMenu = mainframe.getEditMenu();
		// The separator sets the two building-block items apart from the edit menu's earlier
		// entries.
		editMenu.addSeparator();
		editMenu.add(newBuildingBlock);
		editMenu.add(saveBuildingBlock);

		JMenu settingsMenu = mainframe.getSettingsMenu();
		settingsMenu.add(manageBuildingBlocks);


		// register the actions' key bindings on the process renderer and the operator tree
		newBuildingBlock.addToActionMap(JComponent.WHEN_FOCUSED, true, true, null,
				new JComponent[]{mainframe.getProcessPanel().getProcessRenderer(), mainframe.getOperatorTree()});
		// This uses the same components and flags as the new-block binding above, so both actions
		// respond when either the renderer or the operator tree has focus.
		saveBuildingBlock.addToActionMap(JComponent.WHEN_FOCUSED, true, true, null,
				new JComponent[]{mainframe.getProcessPanel().getProcessRenderer(), mainframe.getOperatorTree()});

		// separate popup menu that only shows building blocks
		final NewBuildingBlockMenu buildingBlockMenu = new NewBuildingBlockMenu(actions);
		buildingBlockMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Items are added each time the menu opens, so it reflects the building blocks
				// present at that moment.
				buildingBlockMenu.addAllMenuItems();
			}

			@Override
			public void menuDeselected(MenuEvent e) {

			}

			@Override
			public void menuCanceled(MenuEvent e) {

			}
		});

		actions.register(new OperatorActionFactory() {

			// The three entries are built once per factory, and the same instances are returned on
			// every call to create.
			private final OperatorActionFactory.ResourceEntry newBlockMenu = new OperatorActionFactory.ResourceEntry(buildingBlockMenu);
			private final OperatorActionFactory.ResourceEntry saveBlock = new OperatorActionFactory.ResourceEntry(saveBuildingBlock);
			private final OperatorActionFactory.ResourceEntry createSubprocess = new OperatorActionFactory.ResourceEntry(extractSubprocess);

			@Override
			public List<OperatorActionFactory.ResourceEntry> create(OperatorActionContext context) {
				List<Operator> selectedOperators = context.getOperators();
				// With nothing selected, no entries are offered.
				if (selectedOperators.isEmpty()) {
					return Collections.emptyList();
				}

				// A capacity of 2 matches the most entries one call can add: the new-block menu
				// plus one of save or extract.
				List<OperatorActionFactory.ResourceEntry> entries = new ArrayList<>(2);

				// Only the first selected operator is compared with the displayed chain, and the
				// new-block menu is offered only when that operator is the chain currently shown.
				if (selectedOperators.get(0) == context.getDisplayedChain()) {
					entries.add(newBlockMenu);
				}

				// For example, one selected operator gives saveBlock and two or more give
				// createSubprocess, so the two never appear together.
				if (selectedOperators.size() == 1) {
					entries.add(saveBlock);
				} else if (selectedOperators.size() > 1) {
					entries.add(createSubprocess);
				}
				return entries;
			}
		});
	}

	public static void initFinalChecks() {
		// nothing to do
	}

	public static void initPluginManager() {
		// nothing to do
	}

	public static Boolean showAboutBox() {
		return false;
	}

	public static Boolean useExtensionTreeRoot() {
		return false;
	}
}
