/*
 * Switches the application from the main frame to the light frame, giving the light frame the main
 * frame's current size and position.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.gui.light.LightMainFrame;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

import java.awt.Dimension;
import java.awt.Point;

public class StartSolreVexLightAction extends AbstractRepositoryAction<IOObjectEntry> {
	private static final long serialVersionUID = -8104167001947368835L;

	public StartSolreVexLightAction(RepositoryTree tree) {
		super(tree, IOObjectEntry.class, false, "repository_rm_light_ioobject");
	}

	@Override
	public void actionPerformed(IOObjectEntry entry) {
		MainFrame studioMainFrame = SolreVexGUI.getMainFrame();
		Dimension currentSize = studioMainFrame.getSize();
		Point currentLocation = studioMainFrame.getLocation();

		LightMainFrame lightMainFrame = LightMainFrame.getInstance();
		lightMainFrame.setSize(currentSize);
		lightMainFrame.setLocation(currentLocation);

		// Once the main frame is hidden and the light frame is registered as the main application
		// frame, later calls to getMainApplicationFrame return the light frame. The other actions
		// use that call for their dialog parent.
		SolreVexGUI.getMainFrame().setVisible(false);
		PluginInitModelSimulator.setMainApplicationFrame(lightMainFrame);
		lightMainFrame.setVisible(true);
	}
}
