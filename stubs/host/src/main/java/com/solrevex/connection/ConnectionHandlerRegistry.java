/*
 * Stand-in for the absent host program: the connection types that plug-ins register, by type id.
 */
package com.solrevex.connection;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.operator.OperatorVersion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionHandlerRegistry {

	/** Operators at this compatibility level or below take their connection by its old parameter. */
	public static final OperatorVersion BEFORE_NEW_CONNECTION_MANAGEMENT = new OperatorVersion(9, 3, 0);

	private static final ConnectionHandlerRegistry INSTANCE = new ConnectionHandlerRegistry();

	private final Map<String, ConnectionAdapterHandler<?>> handlers = new ConcurrentHashMap<>();

	private ConnectionHandlerRegistry() {}

	public static ConnectionHandlerRegistry getInstance() {
		return INSTANCE;
	}

	public void registerHandler(ConnectionAdapterHandler<?> handler) {
		handlers.put(handler.getTypeId(), handler);
	}

	/** The handler of the type id, or null. */
	public ConnectionAdapterHandler<?> getHandler(String typeId) {
		return handlers.get(typeId);
	}
}
