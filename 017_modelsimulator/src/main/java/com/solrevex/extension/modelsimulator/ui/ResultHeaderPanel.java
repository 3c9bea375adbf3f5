package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel adds a header to a component. The header has content appropriate for the results tab.
 * This can be used to provide additional information
 *
 */
public class ResultHeaderPanel extends JPanel {

	private static final long serialVersionUID = 1504270222274050402L;

	public ResultHeaderPanel(String headlineText, JComponent component) {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel headPanel = new JPanel();
		headPanel.setBackground(Color.WHITE);
		headPanel.setLayout(new FlowLayout(FlowLayout.LEFT));


		JLabel headLabel = new JLabel();
		// Because the text starts with html, the JLabel renders it as HTML, and the headline is
		// inserted into that markup as given.
		headLabel.setText("<html><h1 color=\"" + ChartTools.NEUTRAL2_COLOR_HEX + "\" style=\"font-size:18px\">" + headlineText + "</h1></html>");
		headLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// The header sits at the top and the wrapped component fills the remaining space.
		add(headLabel, BorderLayout.NORTH);

		add(component, BorderLayout.CENTER);
	}
}
