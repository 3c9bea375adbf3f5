/*
 * Stand-in for the absent host program: the base of the renderers, with their report parameters.
 */
package com.solrevex.gui.renderer;

import com.solrevex.gui.look.Colors;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.Parameters;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractRenderer implements Renderer {

	private final Parameters parameters = new Parameters();

	/** The parameters of the renderer's report output. */
	public List<ParameterType> getParameterTypes(InputPort inputPort) {
		return new ArrayList<>();
	}

	/** A null value unsets the parameter. */
	public void setParameter(String key, String value) {
		parameters.setParameter(key, value);
	}

	/**
	 * The value set, else the default; null for an optional parameter without either.
	 *
	 * @throws UndefinedParameterError
	 *             for a parameter that is not optional and has neither
	 */
	public String getParameterAsString(String key) throws UndefinedParameterError {
		String value = parameters.getParameterOrNull(key);
		ParameterType type = getParameterTypes(null).stream().filter(t -> t.getKey().equals(key)).findFirst().orElse(null);
		if (value == null && type != null) {
			value = type.getDefaultValueAsString();
		}
		if (value == null && (type == null || !type.isOptional())) {
			throw new UndefinedParameterError(key, null);
		}
		return value;
	}

	/** The component with the warning of gui.label.KEY above it if shown, else the component alone. */
	protected Component addWarningPanel(Component component, boolean show, String key) {
		if (!show) {
			return component;
		}
		JLabel warning = new JLabel(I18N.getGUILabel(key));
		warning.setOpaque(true);
		warning.setBackground(Colors.WARNING_COLOR);
		warning.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(warning, BorderLayout.NORTH);
		panel.add(component, BorderLayout.CENTER);
		return panel;
	}
}
