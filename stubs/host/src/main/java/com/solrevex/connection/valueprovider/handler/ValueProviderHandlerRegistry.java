/*
 * Stand-in for the absent host program: the value provider handlers by provider type, and the
 * injection of provided values into a connection's values.
 */
package com.solrevex.connection.valueprovider.handler;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.operator.Operator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ValueProviderHandlerRegistry {

	private static final ValueProviderHandlerRegistry INSTANCE = new ValueProviderHandlerRegistry();

	private final Map<String, BaseValueProviderHandler> handlers = new ConcurrentHashMap<>();

	private ValueProviderHandlerRegistry() {}

	public static ValueProviderHandlerRegistry getInstance() {
		return INSTANCE;
	}

	public void registerHandler(BaseValueProviderHandler handler) {
		handlers.put(handler.getType(), handler);
	}

	public BaseValueProviderHandler getHandler(String type) {
		return handlers.get(type);
	}

	/**
	 * The connection's values by full key; each value that a provider injects is replaced by what
	 * the provider's handler gives. A provider without a registered handler leaves the stored values.
	 */
	public Map<String, String> injectValues(ConnectionInformation connection, Operator operator) {
		ConnectionConfiguration configuration = connection.getConfiguration();
		Map<String, String> values = new LinkedHashMap<>(configuration.getValues());
		for (ValueProvider provider : configuration.getValueProviders()) {
			BaseValueProviderHandler handler = handlers.get(provider.getType());
			if (handler != null) {
				Map<String, String> injectables = new LinkedHashMap<>();
				configuration.getInjectors().forEach((key, name) -> {
					if (name.equals(provider.getName())) {
						injectables.put(key, values.get(key));
					}
				});
				values.putAll(handler.injectValues(provider, injectables, operator, connection));
			}
		}
		return values;
	}
}
