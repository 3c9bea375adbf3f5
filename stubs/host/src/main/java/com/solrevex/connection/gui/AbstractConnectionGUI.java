/*
 * Stand-in for the absent host program: the editor of one connection, shown in the connection
 * dialog; it gives back the connection as edited.
 */
package com.solrevex.connection.gui;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.repository.RepositoryLocation;

import java.awt.Window;

import javax.swing.JComponent;

public abstract class AbstractConnectionGUI {

	private final Window parent;
	private final ConnectionInformation connection;
	private final RepositoryLocation location;
	private final boolean editable;

	protected AbstractConnectionGUI(Window parent, ConnectionInformation connection, RepositoryLocation location, boolean editable) {
		this.parent = parent;
		this.connection = connection;
		this.location = location;
		this.editable = editable;
	}

	public Window getParent() {
		return parent;
	}

	/** The connection as it was handed in. */
	public ConnectionInformation getOriginalConnection() {
		return connection;
	}

	public RepositoryLocation getLocation() {
		return location;
	}

	public boolean isEditable() {
		return editable;
	}

	/** The editor's component. */
	public abstract JComponent getComponent();

	/** The connection with the values as edited. */
	public abstract ConnectionInformation getConnection();
}
