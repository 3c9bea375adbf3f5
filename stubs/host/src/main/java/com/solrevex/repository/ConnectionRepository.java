/*
 * Stand-in for the absent host program: a repository that connects to a server.
 */
package com.solrevex.repository;

public interface ConnectionRepository extends Repository {

	boolean isConnected();

	/** Disconnects from the server; the next access connects anew. A repository that keeps no session does nothing. */
	default void scheduleDisconnect() {}
}
