/*
 * Wraps a property editor panel with a collapsible recommendation panel when recommendations are
 * enabled, downloaded statistics exist for the operator and parameter, and changeBigEnough finds
 * that enough users moved away from the default. The parameter's label becomes the click target
 * that opens and closes the panel. The field openRecommendationsPanel remembers the one expanded
 * panel across calls, so a panel rebuilt for the same operator and parameter comes back expanded
 * and clicking another panel closes the previous one.
 */
package com.solrevex.gui;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.PluginInitRecommender;
import com.solrevex.gui.properties.PropertyPanel;
import com.solrevex.net.BinWithFrequency;
import com.solrevex.net.OperatorParameter;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeNumber;
import com.solrevex.tools.ParameterService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Adds a graphic representation of parameter value statistics to parameter editors for which statistics are available.
 */
public class ParameterStatisticsDecorator implements PropertyPanel.PropertyEditorDecorator {

	/**
	 * currently open recommendation
	 */
	private ParameterRecommendationPanel openRecommendationsPanel;

	private static final int DISABLE_RECOMMENDATIONS = 1;

	@Override
	public JPanel decorate(JPanel parameterPanel, ParameterType type, Operator typesOperator) {

		if (typesOperator == null) {
			return parameterPanel;
		}
		if (type == null) {
			return parameterPanel;
		}

		// check that a parameter recommendation exist for the given parameter
		OperatorParameter currentParameter = new OperatorParameter(typesOperator.getOperatorDescription().getKey(), type.getKey());
		if (!PluginInitRecommender.isEnabled() || PluginInitRecommender.parameterValueFrequencies == null || !PluginInitRecommender.parameterValueFrequencies.containsKey(currentParameter)) {
			// no statistics found
			return parameterPanel;
		}

		if (!changeBigEnough(currentParameter, type)) {
			return parameterPanel;
		}

		try {
			// append recommended value(s) at the end of the panel
			// get the label and add icon
			final JLabel label;
			// An existing leading label is reused as the click target; otherwise an empty label is
			// appended to the panel.
			Component firstComponent = parameterPanel.getComponent(0);
			if (firstComponent instanceof JLabel) {
				label = (JLabel) parameterPanel.getComponent(0);
			} else {
				label = new JLabel();
				parameterPanel.add(label);
			}
			// Puts the label text to the left of its icon, which the recommendation panel swaps on
			// hover.
			label.setHorizontalTextPosition(SwingConstants.LEFT);
			
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			JPanel wrapperPanel = new JPanel(new BorderLayout());
			wrapperPanel.add(parameterPanel, BorderLayout.CENTER);

			final ParameterRecommendationPanel recommendationsPanel;
			// Number types get a panel working on value bins; every other type gets a panel of
			// categorical values.
			if (type instanceof ParameterTypeNumber) {
				// numerical parameters get their own panel
				recommendationsPanel = new NumericalRecommendationPanel(typesOperator, type, label);
			} else {
				recommendationsPanel = new CategoricalRecommendationPanel(typesOperator, type, label);
			}

			//check if the panel is supposed to be open
			if (openRecommendationsPanel != null && typesOperator.getName().equals(openRecommendationsPanel.getOperatorName()) &&
					type.getKey().equals(openRecommendationsPanel.getParameterKey())) {
				if(!openRecommendationsPanel.isCollapsed()){
					recommendationsPanel.changeExpansionState(false);
					openRecommendationsPanel = recommendationsPanel;

				} else {
					openRecommendationsPanel = null;
				}
			}

			recommendationsPanel.setVisible(true);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Opening a collapsed panel first closes the one remembered as open, so at
					// most one stays tracked; clicking an open panel clears the memory; both paths
					// then toggle it.
					if(recommendationsPanel.isCollapsed()) {
						if (openRecommendationsPanel != null) {
							openRecommendationsPanel.closePanel();
						}
						openRecommendationsPanel = recommendationsPanel;
					}
					else {
						openRecommendationsPanel = null;

					}
					recommendationsPanel.changeExpansionState(true);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					recommendationsPanel.setNormalIcon();
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					recommendationsPanel.setOrangeIcon();
				}
			});

			wrapperPanel.add(recommendationsPanel, BorderLayout.SOUTH);
			return wrapperPanel;

		} catch (IOException e) {
			return parameterPanel;
		}
	}

	/**
	 * Returns false, meaning no recommendation is shown, when the threshold is 1, when the most
	 * frequent value matches the default and its share exceeds 1 minus the threshold, or when a
	 * numeric value cannot be parsed.
	 */
	private boolean changeBigEnough(OperatorParameter currentParameter, ParameterType type) {
		Map<String, Double> valueFrequencies = PluginInitRecommender.parameterValueFrequencies.get(currentParameter);
		double threshold = Double.parseDouble(ParameterService.getParameterValue(PluginInitRecommender.PROPERTY_PARAMETER_RECOMMENDATION_THRESHOLD));
		// At a threshold of 1 no share of users can exceed it, so nothing is recommended.
		if (threshold == 1) {
			return false;
		}
		// The strict comparison keeps the first entry met on ties; an empty map leaves
		// parameterValue null.
		double maximalFrequency = Double.NEGATIVE_INFINITY;
		String parameterValue = null;
		for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
			if (entry.getValue() > maximalFrequency) {
				maximalFrequency = entry.getValue();
				parameterValue = entry.getKey();
			}
		}

		// either string or interval
		if (type instanceof ParameterTypeNumber) {
			try {
				// The most frequent key is parsed as a numeric bin so the default can be tested
				// for membership.
				BinWithFrequency bin = NumericalRecommendationPanel.parseToBin(new ObjectMapper(), parameterValue, maximalFrequency);
				double defaultValue = Double.parseDouble(type.getDefaultValueAsString());
				// highest bin contains default and too few users chose other bins
				if ((bin.contains(defaultValue) && maximalFrequency > 1 - threshold) ) {
					return false;
				}
				return true;
			} catch (IOException | NumberFormatException e) {
				return false;
			}
		} else {
			// Non-numeric values are compared as exact strings against the default.
			String defaultValue = type.getDefaultValueAsString();
			// default neq highest bin or default pretty weak choice
			if (defaultValue.equals(parameterValue) && maximalFrequency > 1 - threshold) {
				return false;
			}
			return true;
		}
	}

}
