/*
 * Swing component that paints the ROC curves of named models into one square plot. Curves are
 * collected with addROCData and redrawn in full on every paint. Each model gets a category colour
 * and a legend entry, and each ROCData in its list is drawn as a separate polyline. Rates in [0,
 * 1] are scaled to the square's pixels.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.math.ROCData;
import com.solrevex.tools.math.ROCPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Draws the ROC curves of several models in one plot: false positive rate to the right, true
 * positive rate upwards, each model in its colour with its name in the legend, and the diagonal of
 * random guessing.
 */
class SimpleROCComparisonPlotter extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final int MARGIN = 40;

	/**
	 * Keeps insertion order, so colours and legend rows follow the order in which models were
	 * added; adding the same name again replaces its curves but keeps its original position.
	 */
	private final Map<String, List<ROCData>> curves = new LinkedHashMap<>();

	SimpleROCComparisonPlotter() {
		setPreferredSize(new Dimension(400, 400));
		setBackground(Color.WHITE);
	}

	void addROCData(String name, List<ROCData> rocData) {
		curves.put(name, rocData);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Draws on a copy of the graphics object, disposed at the end, so the stroke, font and
		// hints set here do not carry over to other painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		// The square's side is the smaller dimension minus both margins, but at least 10; for
		// example, 400 by 300 gives 300 - 80 = 220.
		int size = Math.max(10, Math.min(getWidth(), getHeight()) - 2 * MARGIN);
		int left = MARGIN;
		int bottom = MARGIN + size;
		g2.setColor(ChartTools.NEUTRAL_LIGHT_COLOR);
		g2.drawRect(left, MARGIN, size, size);
		// The diagonal runs from rate (0, 0) at the bottom left to (1, 1) at the top right.
		g2.drawLine(left, bottom, left + size, MARGIN);
		g2.setFont(ChartTools.CHART_FONT);
		g2.setColor(ChartTools.NEUTRAL_COLOR);
		g2.drawString("False Positive Rate", left + size / 2 - 50, bottom + 25);
		g2.drawString("True Positive Rate", 2, MARGIN - 8);
		int index = 0;
		g2.setStroke(new BasicStroke(2f));
		for (Map.Entry<String, List<ROCData>> curve : curves.entrySet()) {
			// Each curve's colour depends on its position among all curves and on their total
			// number.
			Color color = ChartTools.getCategoryColor(index, curves.size());
			g2.setColor(color);
			for (ROCData data : curve.getValue()) {
				// -1 means there is no previous point yet, so the first point of each ROCData only
				// starts its line.
				int lastX = -1;
				int lastY = -1;
				for (ROCPoint point : data) {
					// A total of zero yields a rate of 0 instead of a division; with size 220, an
					// fpr of 0.25 lands 55 px to the right of left.
					double fpr = data.getTotalNegatives() == 0 ? 0 : point.getFalsePositives() / data.getTotalNegatives();
					double tpr = data.getTotalPositives() == 0 ? 0 : point.getTruePositives() / data.getTotalPositives();
					int x = left + (int) Math.round(fpr * size);
					// The rate is subtracted from bottom because screen y grows downwards, so a
					// tpr of 1 reaches the top edge.
					int y = bottom - (int) Math.round(tpr * size);
					if (lastX >= 0) {
						g2.drawLine(lastX, lastY, x, y);
					}
					lastX = x;
					lastY = y;
				}
			}
			// Legend entries stack upwards 15 px apart, starting 15 px above the bottom at the
			// square's right side; the name starts 15 px to the right of its 10 px swatch.
			int legendY = bottom - 15 - 15 * index;
			g2.fillRect(left + size - 130, legendY - 8, 10, 10);
			g2.drawString(curve.getKey(), left + size - 115, legendY + 2);
			index++;
		}
		g2.dispose();
	}
}
