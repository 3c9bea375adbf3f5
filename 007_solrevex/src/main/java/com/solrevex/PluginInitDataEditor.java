/*
 * Static hook methods that add the data editor to the host application. initPlugin starts settings
 * initialisation, and initGui registers the editor's dockable view with the main frame and adds an
 * edit action to the repository tree under an example-set-only condition. The other hooks have
 * empty bodies, and showAboutBox returns false.
 */
package com.solrevex;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.rc.dataeditor.DataEditorViewerDockable;
import com.solrevex.gui.rc.dataeditor.settings.DataEditorSettings;
import com.solrevex.repository.RepositoryActionConditionImplExampleSetsOnly;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.EditRepositoryEntryAction;
import com.solrevex.repository.gui.actions.OpenEntryAction;

public class PluginInitDataEditor {

	public static void initPlugin() {                
            DataEditorSettings.init(); //register settings               
	}

	/**
	 * The frame is used only for the dockable; the repository action is registered through a
	 * static call on RepositoryTree, not on the given frame.
	 */
	public static void initGui(MainFrame mainframe) {

		// Add data editor viewer to perspectives
		mainframe.registerDockable(new DataEditorViewerDockable());

		// Add the edit action for example set entries to the repository tree
		RepositoryTree.addRepositoryAction(EditRepositoryEntryAction.class,
				new RepositoryActionConditionImplExampleSetsOnly(),
				OpenEntryAction.class, false, false);
	}

	public static Boolean showAboutBox() {
		return false;
	}

	public static void initFinalChecks() {
	}

	public static void initPluginManager() {
	}

}
