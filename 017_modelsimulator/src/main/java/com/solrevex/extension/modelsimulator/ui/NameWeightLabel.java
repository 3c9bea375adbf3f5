/*
 * Shows a feature name with a thin bar under it whose length is the feature's weight relative to
 * the largest weight. A tooltip gives the name and that share. When a bias explanation is given,
 * it adds a warning icon and its HTML text to the tooltip.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.BiasTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Label that displays a given importance weight as bar graph beneath the
 * feature name.
 *
 */
public class NameWeightLabel extends JLabel {

	private static final long serialVersionUID = -2829746520924397898L;

	private static final ImageIcon WARNING_ICON = SwingTools.createIcon("16/sign_warning.png");

	private static final Color BRIGHT_BAR_BG_COLOR = new Color(245, 245, 245);
	private double percentage;

	public NameWeightLabel(String name, double weight, double maxWeight, BiasExplanation biasExplanation) {
		super(name + ": ");
		// Weight 3 with maxWeight 4 gives 0.75, so on a 200-pixel-wide label the filled bar is 150
		// pixels long.
		percentage = weight / maxWeight;

		setIcon(null);
		String toolTip = "<html><b>Name: </b>" + name + "<br>" + "<b>Global Importance: </b>"
				+ Tools.formatPercent(percentage)
				+ "<br>The global importance is shown as bar below the name for all input attributes.</html>";

		if (biasExplanation != null) {
			setIcon(WARNING_ICON);
			toolTip = "<html><b>Name: </b>" + name + "<br>" + "<b>Global Importance: </b>"
					+ Tools.formatPercent(percentage)
					+ "<br>The global importance is shown as bar below the name for all input attributes.<hr /><i>"
					+ BiasTools.getHTMLExplanation(biasExplanation) + "</i></html>";
		}

		setToolTipText(toolTip);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();

		g2d.setPaint(BRIGHT_BAR_BG_COLOR);
		// The light track spans the full width in a 2-pixel band 6 pixels above the bottom edge,
		// and the filled part is drawn over it afterwards.
		g2d.fillRect(0, h - 6, w, 2);

		g2d.setPaint(ChartTools.NEUTRAL_LIGHT_COLOR);
		g2d.fillRect(0, h - 6, (int) Math.round(percentage * w), 2);
	}
}
