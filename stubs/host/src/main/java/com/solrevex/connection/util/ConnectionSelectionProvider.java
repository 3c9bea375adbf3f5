/*
 * Stand-in for the absent host program: an operator that takes a connection through a connection
 * selector.
 */
package com.solrevex.connection.util;

public interface ConnectionSelectionProvider {

	ConnectionInformationSelector getConnectionSelector();

	void setConnectionSelector(ConnectionInformationSelector selector);
}
