/*
 * Stand-in for the absent host program: makes the editor of the connections of one type.
 */
package com.solrevex.connection.gui;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.repository.RepositoryLocation;

import java.awt.Window;

public interface ConnectionGUIProvider {

	AbstractConnectionGUI edit(Window parent, ConnectionInformation connection, RepositoryLocation location, boolean editable);
}
