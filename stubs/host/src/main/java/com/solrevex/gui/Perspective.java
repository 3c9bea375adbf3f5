/*
 * Stand-in for the absent host program: a perspective, a named arrangement of the main window's
 * views, kept as a docking workspace of one desktop.
 */
package com.solrevex.gui;

import com.vlsolutions.swing.docking.ws.WSDesktop;
import com.vlsolutions.swing.docking.ws.Workspace;

public class Perspective {

	private final String name;
	private final boolean userDefined;
	private final Workspace workspace = new Workspace();

	public Perspective(String name, boolean userDefined) {
		this.name = name;
		this.userDefined = userDefined;
		workspace.addDesktop(new WSDesktop(name));
	}

	public String getName() {
		return name;
	}

	public boolean isUserDefined() {
		return userDefined;
	}

	public Workspace getWorkspace() {
		return workspace;
	}
}
