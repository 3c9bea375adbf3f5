/*
 * Decides whether a parameter editor gets a recommendation panel and, if so, wraps the editor with
 * it. A recommendation panel is added only when recommendations are enabled, frequency data exists
 * for this operator and parameter, and the top recommended value is judged different enough from
 * the default. The editor is wrapped in a BorderLayout panel with the recommendation panel below
 * it, and the editor's label becomes a click toggle. One field tracks the open recommendation
 * panel and is shared by decorate and the label listeners, so opening one panel closes the
 * previous one.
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

public class ParameterStatisticsDecorator implements PropertyPanel.PropertyEditorDecorator{
	
	private static final int DISABLE_RECOMMENDATIONS = 1;

	/**
	 * Keep a reference to the currently open parameter recommendation panel.
	 */
	private ParameterRecommendationPanel openRecommendationsPanel;

	@Override
	public JPanel decorate(JPanel parameterPanel, ParameterType type, Operator typesOperator) {
		if (typesOperator == null || type == null) {
			return parameterPanel;
		}

		// Frequency data is keyed by the operator description key paired with the parameter key.
		OperatorParameter currentParameter = new OperatorParameter(typesOperator.getOperatorDescription().getKey(), type.getKey());

		// Boolean.parseBoolean treats null and anything other than "true" (ignoring case) as
		// false, so such settings leave the editor undecorated.
		if (!Boolean.parseBoolean(ParameterService.getParameterValue("solrevex.recommender.enable_recommendations_6_5"))) {
			return parameterPanel;
		}

		if (PluginInitRecommender.parameterValueFrequencies == null || !PluginInitRecommender.parameterValueFrequencies.containsKey(currentParameter)) {
			return parameterPanel;
		}

		if (!changeBigEnough(currentParameter, type)) {
			return parameterPanel;
		}

		try {
			final JLabel label;
			// The editor's first child is reused as the toggle label when it is a JLabel;
			// otherwise a new label is appended after the existing children.
			Component firstComponent = parameterPanel.getComponent(0);
			if (firstComponent instanceof JLabel) {
				label = (JLabel) parameterPanel.getComponent(0);
			} else {
				label = new JLabel();
				parameterPanel.add(label);
			}
			label.setHorizontalTextPosition(SwingConstants.LEFT);
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			final JPanel wrapperPanel = new JPanel(new BorderLayout());
			wrapperPanel.add(parameterPanel, BorderLayout.CENTER);

			final ParameterRecommendationPanel recommendationsPanel;
			// Number parameters get the numerical panel; every other parameter type gets the
			// categorical panel.
			if (type instanceof ParameterTypeNumber) {
				recommendationsPanel = new NumericalRecommendationPanel(typesOperator, type, label);
			} else {
				recommendationsPanel = new CategoricalRecommendationPanel(typesOperator, type, label);
			}

			// When the editor is rebuilt for the operator name and parameter key that were open,
			// the new panel is expanded again and tracked in place of the old one. If that tracked
			// panel was collapsed, tracking is cleared.
			if (openRecommendationsPanel != null &&
					typesOperator.getName().equals(openRecommendationsPanel.getOperatorName()) &&
					type.getKey().equals(openRecommendationsPanel.getParameterKey())) {
				if (!openRecommendationsPanel.isCollapsed()) {
					recommendationsPanel.changeExpansionState(false);
					openRecommendationsPanel = recommendationsPanel;
				} else {
					openRecommendationsPanel = null;
				}
			}
			recommendationsPanel.setVisible(true);

			// make sure the correct recommendation panels are displayed
			label.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					// Opening this panel closes whichever panel was tracked before, so at most one
					// stays expanded through this listener.
					if (recommendationsPanel.isCollapsed()) {
						// if the selected node is collapsed, open the corresponding
						// recommendation panel,
						// close the previously opened panel and change
						// openRecommendationsPanel to the new panel
						if (openRecommendationsPanel != null) {
							openRecommendationsPanel.closePanel();
						}
						openRecommendationsPanel = recommendationsPanel;
					} else {
						// if expanded, close the panel and
						// set openRecommendationsPanel to null
						openRecommendationsPanel = null;
					}	
					// The orange icon is used because the pointer is over the label when it is
					// pressed.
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
			// A panel that cannot be built leaves the original editor in place.
			return parameterPanel;
		}
	}
	
	/**
	 * Determine whether the most frequent value for this parameter differs from the
	 * default value of the parameter, or whether its frequency is at most
	 * {@code 1 - threshold}. A threshold of 1 disables the recommendation.
	 * 
	 * @param currentParameter
	 * @param type
	 * @return
	 */
	private boolean changeBigEnough(OperatorParameter currentParameter, ParameterType type) {
		Map<String, Double> valueFrequencies = PluginInitRecommender.parameterValueFrequencies.get(currentParameter);		
		double threshold = Double.parseDouble(ParameterService.getParameterValue("solrevex.recommender.parameter.threshold"));
		
		// A threshold of exactly 1 turns recommendations off for every parameter.
		if (threshold == 1) {
			return false;
		}
		
		// Only a strictly larger frequency replaces the current best, so on ties the first entry
		// in iteration order wins. An empty map leaves the value null.
		double maximalFrequency = Double.NEGATIVE_INFINITY;
		String parameterValue = null;
		// get the value which gets recommended the most frequent for this parameter
		for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
			if (entry.getValue() > maximalFrequency) {
				maximalFrequency = entry.getValue();
				parameterValue = entry.getKey();				
			}
		}
		
		if (type instanceof ParameterTypeNumber) {
			// numerical parameter
			try {
				BinWithFrequency bin = NumericalRecommendationPanel.parseToBin(new ObjectMapper(), parameterValue, maximalFrequency);								
				double defaultValue = Double.parseDouble(type.getDefaultValueAsString());
				// Example: with threshold 0.7 and a top frequency of 0.25, 0.25 <= 0.3 holds. In
				// that case the method returns true even when the bin contains the default.
				if (!bin.contains(defaultValue) || maximalFrequency <= (1 - threshold)) {
					return true;
				} 
				return false;
			} catch (IOException e) {
				return false;
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			// all non-numerical parameters
			String defaultValue = type.getDefaultValueAsString();			
			// Categorical values are compared with the default as exact strings.
			if (!defaultValue.equals(parameterValue) || maximalFrequency <= (1 - threshold)) {
				return true;
			} else {
				return false;
			}			
		}		
	}	
}
