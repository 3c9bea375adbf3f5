/*
 * Stand-in for the absent host program: told when a repository connects to its server.
 */
package com.solrevex.repository;

public interface ConnectionListener {

	void connectionEstablished(ConnectionRepository repository);

	default void connectionLost(ConnectionRepository repository) {}
}
