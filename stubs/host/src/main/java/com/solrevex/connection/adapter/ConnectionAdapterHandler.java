/*
 * Stand-in for the absent host program: a connection type of a plug-in: its parameters, and the
 * adapters it builds from a connection for the operators that use it.
 */
package com.solrevex.connection.adapter;

import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.connection.valueprovider.handler.ValueProviderHandlerRegistry;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError.Severity;
import com.solrevex.operator.SimpleProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.ConnectionInformationMetaData;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.ParameterType;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.ParameterTypeConfigurable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ConnectionAdapterHandler<T extends ConnectionAdapter> {

	/** The group of every adapter parameter in a connection's full keys ("basic.name"). */
	public static final String BASIC_GROUP = "basic";

	private final String group;

	public ConnectionAdapterHandler(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	/** The type as connections of this handler name it: "group:typeId". */
	public String getType() {
		return group + ":" + getTypeId();
	}

	public abstract Class<T> getConfigurableClass();

	public abstract List<ParameterType> getParameterTypes(ParameterHandler parameterHandler);

	public abstract String getTypeId();

	public abstract String getI18NBaseKey();

	/**
	 * A new adapter; its parameters take the values of the "basic" group by their key, else their
	 * defaults.
	 */
	public T createAdapter(Map<String, String> values) throws ConfigurationException {
		T adapter;
		try {
			adapter = getConfigurableClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ConfigurationException("Cannot create a connection of type " + getTypeId(), e);
		}
		for (ParameterType type : getParameterTypes(null)) {
			String value = values.get(BASIC_GROUP + "." + type.getKey());
			adapter.setParameter(type.getKey(), value != null ? value : type.getDefaultValueAsString());
		}
		return adapter;
	}

	/**
	 * The adapter for the operator's connection of the type. Operators at the old compatibility
	 * level named a configured connection by the parameter; this stand-in keeps none of those.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ConnectionAdapter> T getAdapter(Operator operator, String parameterKey, String typeId)
			throws ConfigurationException, UserError {
		ConnectionAdapterHandler<?> handler = ConnectionHandlerRegistry.getInstance().getHandler(typeId);
		if (handler == null) {
			throw new ConfigurationException("Unknown connection type " + typeId);
		}
		ConnectionInformationSelector selector = operator instanceof ConnectionSelectionProvider
				? ((ConnectionSelectionProvider) operator).getConnectionSelector() : null;
		if (selector == null || operator.getCompatibilityLevel().isAtMost(ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT)) {
			throw new ConfigurationException("No configured connection '" + operator.getParameterAsString(parameterKey) + "'");
		}
		ConnectionInformation connection = selector.getConnection();
		if (connection == null) {
			throw new ConfigurationException("No connection at " + operator.getName() + "." + ConnectionInformationSelector.PORT_NAME);
		}
		if (!handler.getType().equals(connection.getConfiguration().getType())) {
			throw new ConfigurationException("The connection '" + connection.getConfiguration().getName() + "' is of type "
					+ connection.getConfiguration().getType() + ", not " + handler.getType());
		}
		return (T) handler.createAdapter(ValueProviderHandlerRegistry.getInstance().injectValues(connection, operator));
	}

	/**
	 * The operator's connection parameters: the old configurable parameter at the old compatibility
	 * level, else none, as the connection comes through the selector's port.
	 */
	public static List<ParameterType> getConnectionParameters(Operator operator, String typeId,
			ParameterTypeConfigurable configurable) {
		ConnectionInformationSelector selector = selector(operator);
		if (selector != null) {
			selector.setConnectionType(typeId);
		}
		if (selector == null || operator.getCompatibilityLevel().isAtMost(ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT)) {
			return Collections.singletonList(configurable);
		}
		return Collections.emptyList();
	}

	/**
	 * Gives the operator its connection selector and returns the rule that checks, before the
	 * process runs, that the connection at the selector's port is of the type it takes.
	 */
	public static MDTransformationRule createProcessSetupRule(Operator operator) {
		ConnectionInformationSelector selector = selector(operator);
		return () -> {
			ConnectionInformationMetaData metaData = selector == null ? null
					: selector.getInput().getMetaDataAsOrNull(ConnectionInformationMetaData.class);
			ConnectionAdapterHandler<?> handler = metaData == null ? null
					: ConnectionHandlerRegistry.getInstance().getHandler(selector.getConnectionType());
			if (handler != null && !handler.getType().equals(metaData.getConnectionType())) {
				operator.addError(new SimpleProcessSetupError(Severity.ERROR, operator.getPortOwner(), "connection.wrong_type",
						metaData.getConnectionType(), handler.getType()));
			}
		};
	}

	/** The operator's selector, made on first use; null for an operator that takes none. */
	private static ConnectionInformationSelector selector(Operator operator) {
		if (!(operator instanceof ConnectionSelectionProvider)) {
			return null;
		}
		ConnectionSelectionProvider provider = (ConnectionSelectionProvider) operator;
		if (provider.getConnectionSelector() == null) {
			provider.setConnectionSelector(new ConnectionInformationSelector(operator, null));
		}
		return provider.getConnectionSelector();
	}
}
