/*
 * Plugin entry points for the data editor extension. When the class is first loaded, a static
 * block runs a jar verification over four classes, including this one and the class of the current
 * license manager. initPlugin sets up the editor settings. initGui registers the viewer dockable
 * with the main frame and adds an edit action for repository entries that is limited to example
 * sets. The remaining hooks are empty, and showAboutBox returns false.
 */
package com.solrevex.extension.dataeditor;

import com.solrevex.SolreVex;
import com.solrevex.extension.dataeditor.gui.DataEditorViewerDockable;
import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.repository.gui.actions.EditRepositoryEntryAction;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.repository.RepositoryActionConditionImplExampleSetsOnly;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.OpenEntryAction;

import java.security.GeneralSecurityException;

public class PluginInitDataEditor {

	static {
		try {
			JarVerifier.verify(new Class<?>[] {
					LicenseManagerRegistry.INSTANCE.get().getClass(),
					SolreVex.class,
					PluginInitProfessional.class,
					PluginInitDataEditor.class
			});
		} catch (GeneralSecurityException e) {
			// A failed check is rethrown unchecked, so the static initializer aborts and the class
			// cannot be initialized, which stops every entry point below from running.
			throw new RuntimeException(e);
		}
	}

	public static void initPlugin() {
		DataEditorSettings.init();
	}

	public static void initGui(MainFrame mainframe) {
		mainframe.registerDockable(new DataEditorViewerDockable());
		// The action is placed relative to OpenEntryAction, and its condition object restricts it
		// to example set entries.
		RepositoryTree.addRepositoryAction(EditRepositoryEntryAction.class, new RepositoryActionConditionImplExampleSetsOnly(), OpenEntryAction.class, false, false);
	}

	public static void initFinalChecks() {}

	public static void initPluginManager() {}

	public static Boolean showAboutBox() { return false; }
}
