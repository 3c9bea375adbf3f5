/*
 * Draws a thin horizontal strip showing, for one attribute of a set of preparation statistics, the
 * shares of missing, infinite, ID-like and stable values as colored segments laid left to right.
 * The setter only stores the statistics and attribute name, which are read on the next paint; it
 * does not trigger a repaint itself. Fixed size hints keep the height constant while the width
 * stretches freely.
 */
package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.statistics.QualityMeasurementsHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A small bar that presents quality indicators.
 * 
 */
public class QualityIndicatorBar extends JLabel {
	private static final long serialVersionUID = 1346077585074406698L;
	private static final int STANDARD_HEIGHT = 5;
	/**
	 * Missing and infinite segments with any positive share get at least this many pixels, so tiny
	 * fractions stay visible; e.g. missing 0.002 on a 300-pixel bar rounds to 1 and is widened to
	 * 5.
	 */
	private static final int MIN_COLOR_WIDTH_FOR_NON_ZERO = 5;
	private Dimension minDim;
	private Dimension prefDim;
	private Dimension maxDim;
	private PreparationStatistics statistics;
	private String currentAttribute;
	private JPanel parent;

	/**
	 * Creates a new quality indicator. Uses a default height of {@link #STANDARD_HEIGHT}.
	 * 
	 * @param parent
	 */
	QualityIndicatorBar(JPanel parent) {
		this(parent, STANDARD_HEIGHT);
	}

	/**
	 * Creates a new quality indicator with the given height.
	 * 
	 * @param parent
	 * @param height
	 */
	public QualityIndicatorBar(JPanel parent, int height) {
		this.parent = parent;
		// Zero minimum and preferred width plus a Short.MAX_VALUE maximum let layout managers size
		// the width freely while the height stays fixed.
		this.minDim = new Dimension(0, height);
		this.prefDim = new Dimension(0, height);
		this.maxDim = new Dimension(Short.MAX_VALUE, height);
	}

	public void setQualityIndicators(PreparationStatistics statistics, String attributeName) {
		this.statistics = statistics;
		this.currentAttribute = attributeName;
	}

	@Override
	public Dimension getMinimumSize() {
		return minDim;
	}

	@Override
	public Dimension getMaximumSize() {
		return maxDim;
	}

	@Override
	public Dimension getPreferredSize() {
		return prefDim;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		// Until both values are set, the bar takes on the parent's background color.
		if (statistics == null || currentAttribute == null) {
			g2.setColor(parent.getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
		} else {
			// Running left edge; each drawn segment advances it by its own width.
			int x = 0;

			// missing value indicator
			double missing = statistics.getQualityMeasurementsHandler().getMissing(currentAttribute);
			if (!Double.isNaN(missing) && missing > 0) {
				g2.setColor(QualityMeasurementsHandler.MISSING_COLOR);
				// The fraction is scaled by the current width, e.g. 0.1 on a 200-pixel bar gives
				// 20 pixels.
				int width = Math.max(MIN_COLOR_WIDTH_FOR_NON_ZERO, (int) Math.round(missing * getWidth()));
				g2.fillRect(x, 0, width, getHeight());
				x += width;
			}

			// infinity indicator
			double infinite = statistics.getQualityMeasurementsHandler().getInfinite(currentAttribute);
			if (!Double.isNaN(infinite) && infinite > 0) {
				g2.setColor(QualityMeasurementsHandler.MISSING_COLOR);
				int width = Math.max(MIN_COLOR_WIDTH_FOR_NON_ZERO, (int) Math.round(infinite * getWidth()));
				g2.fillRect(x, 0, width, getHeight());
				x += width;
			}

			// ID-ness indicator
			double idNess = statistics.getQualityMeasurementsHandler().getIDNess(currentAttribute);
			// ID-ness and stability have no minimum width; a zero value draws nothing, and NaN
			// skips the segment.
			if (!Double.isNaN(idNess)) {
				g2.setColor(QualityMeasurementsHandler.ID_COLOR);
				int width = (int) Math.round(idNess * getWidth());
				g2.fillRect(x, 0, width, getHeight());
				x += width;
			}

			// stability indicator
			double stability = statistics.getQualityMeasurementsHandler().getStability(currentAttribute);
			if (!Double.isNaN(stability)) {
				g2.setColor(QualityMeasurementsHandler.STABILITY_COLOR);
				int width = (int) Math.round(stability * getWidth());
				g2.fillRect(x, 0, width, getHeight());
				x += width;
			}

			// fill the rest with the positive standard color
			int remainingWidth = getWidth() - x;
			if (remainingWidth > 0) {
				g2.setColor(ChartTools.POSITIVE_COLOR);
				g2.fillRect(x, 0, remainingWidth, getHeight());
			}
		}
	}
}
