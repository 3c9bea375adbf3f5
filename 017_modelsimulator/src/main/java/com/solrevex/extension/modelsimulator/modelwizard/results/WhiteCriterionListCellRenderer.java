/*
 * Renders list cells with the default renderer and then overrides their colours: a selected cell
 * gets the highlight background and any other cell a white one. The text is black regardless of
 * selection or focus.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the list of performance criteria on white, the selected one in the highlight colour.
 */
class WhiteCriterionListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Replaces the selection background that the super call set from the list.
		component.setBackground(isSelected ? com.solrevex.extension.modelsimulator.tools.ChartTools.HIGHLIGHTED_BACKGROUND_COLOR : Color.WHITE);
		component.setForeground(Color.BLACK);
		return component;
	}
}
