/*
 * Stand-in for the absent host program: the editor part of a value provider: a text field for each
 * of its settings, or a note where its handler has none.
 */
package com.solrevex.connection.gui;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ConnectionI18N;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.connection.valueprovider.handler.BaseValueProviderHandler;
import com.solrevex.connection.valueprovider.handler.ValueProviderHandlerRegistry;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.tools.I18N;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultValueProviderGUI implements ValueProviderGUIProvider {

	protected static final String NO_CONFIG_NEEDED_LABEL = I18N.getGUIMessage("gui.label.connection.valueprovider.no_configuration.label");

	@Override
	public JComponent createConfigurationComponent(JDialog parent, ValueProvider provider, ConnectionInformation connection, boolean editmode) {
		BaseValueProviderHandler handler = ValueProviderHandlerRegistry.getInstance().getHandler(provider.getType());
		if (handler != null && !handler.isConfigurable()) {
			return new JLabel(NO_CONFIG_NEEDED_LABEL);
		}
		JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
		for (Map.Entry<String, String> setting : provider.getConfiguration().entrySet()) {
			FilterTextField field = new FilterTextField(0);
			field.setText(setting.getValue());
			field.setEditable(editmode);
			field.addFilterListener(setting::setValue);
			panel.add(new JLabel(setting.getKey()));
			panel.add(field);
		}
		return panel;
	}

	/** The component with an information icon whose tip is the type's text for the key. */
	protected JComponent addInformationIcon(JComponent component, String type, String key, JDialog parent) {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel info = new JLabel("\u24d8");
		info.setToolTipText(ConnectionI18N.getValueProviderTypeName(type + "." + key + ".tip"));
		panel.add(component, BorderLayout.CENTER);
		panel.add(info, BorderLayout.EAST);
		return panel;
	}

	@Override
	public String getCustomLabel(CustomLabel key, ValueProvider provider, ConnectionInformation connection, String group,
			String parameterKey, Object... args) {
		return ConnectionI18N.getValueProviderTypeName(provider.getType() + "." + key.name().toLowerCase(), args);
	}
}
