/*
 * Stand-in for the absent host program: the default connection editor: a label and an input
 * component for each parameter of the connection's type and each value it holds.
 */
package com.solrevex.connection.gui;

import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.connection.gui.components.InjectableComponentWrapper;
import com.solrevex.connection.gui.model.ConnectionParameterModel;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.parameter.ParameterType;
import com.solrevex.repository.RepositoryLocation;

import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultConnectionGUI extends AbstractConnectionGUI {

	private final List<ConnectionParameterModel> parameters = new ArrayList<>();
	private JComponent component;

	public DefaultConnectionGUI(Window parent, ConnectionInformation connection, RepositoryLocation location, boolean editable) {
		super(parent, connection, location, editable);
		ConnectionConfiguration configuration = connection.getConfiguration();
		String type = configuration.getType();
		Map<String, String> values = new LinkedHashMap<>();
		ConnectionAdapterHandler<?> handler = ConnectionHandlerRegistry.getInstance().getHandler(type.substring(type.indexOf(':') + 1));
		if (handler != null) {
			for (ParameterType parameterType : handler.getParameterTypes(null)) {
				values.put(ConnectionAdapterHandler.BASIC_GROUP + "." + parameterType.getKey(), parameterType.getDefaultValueAsString());
			}
		}
		values.putAll(configuration.getValues());
		values.forEach((key, value) -> parameters.add(new ConnectionParameterModel(connection, key, value, injector(configuration, key))));
	}

	private static ValueProvider injector(ConnectionConfiguration configuration, String key) {
		String name = configuration.getInjectors().get(key);
		return configuration.getValueProviders().stream().filter(provider -> provider.getName().equals(name)).findFirst().orElse(null);
	}

	@Override
	public JComponent getComponent() {
		if (component == null) {
			JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
			for (ConnectionParameterModel parameter : parameters) {
				panel.add(new JLabel(parameter.getKey()));
				panel.add(getParameterInputComponent(getOriginalConnection().getConfiguration().getType(), parameter));
			}
			component = panel;
		}
		return component;
	}

	/** A text field that writes its text into the parameter; read-only unless the editor is editable. */
	protected JComponent getParameterInputComponent(String type, ConnectionParameterModel parameter) {
		FilterTextField field = new FilterTextField(0);
		field.setText(parameter.getValue());
		field.setEditable(isEditable());
		field.addFilterListener(parameter::setValue);
		return new InjectableComponentWrapper(field, parameter);
	}

	@Override
	public ConnectionInformation getConnection() {
		ConnectionConfiguration original = getOriginalConnection().getConfiguration();
		ConnectionConfiguration edited = new ConnectionConfiguration(original.getName(), original.getType());
		parameters.forEach(parameter -> edited.setValue(parameter.getKey(), parameter.getValue()));
		edited.getInjectors().putAll(original.getInjectors());
		edited.getValueProviders().addAll(original.getValueProviders());
		return new ConnectionInformation(edited);
	}
}
