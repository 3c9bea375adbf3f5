/*
 * Stand-in for the absent host program: a parameter's input component in the connection editor;
 * where a value provider injects the value, the component is disabled and the provider's label is
 * shown beside it.
 */
package com.solrevex.connection.gui.components;

import com.solrevex.connection.gui.ValueProviderGUIProvider.CustomLabel;
import com.solrevex.connection.gui.ValueProviderGUIRegistry;
import com.solrevex.connection.gui.model.ConnectionParameterModel;
import com.solrevex.connection.valueprovider.ValueProvider;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InjectableComponentWrapper extends JPanel {

	private static final long serialVersionUID = 1L;

	public InjectableComponentWrapper(JComponent component, ConnectionParameterModel parameter) {
		super(new BorderLayout());
		add(component, BorderLayout.CENTER);
		ValueProvider injector = parameter.getInjector();
		if (injector != null) {
			component.setEnabled(false);
			String label = ValueProviderGUIRegistry.INSTANCE.getGUIProvider(injector.getType()).getCustomLabel(
					CustomLabel.INJECTED_PARAMETER, injector, parameter.getConnection(), parameter.getGroupName(), parameter.getName());
			add(new JLabel(label != null ? label : injector.getName()), BorderLayout.EAST);
		}
	}
}
