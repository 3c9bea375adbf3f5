/*
 * Draws a histogram of value bins as bars, with percentage labels above each bar and bound labels
 * below, and maps a clicked position back to a representative value. Each paint clears and
 * rebuilds the map from bar hit rectangles to values, so getSelectedValue only sees what the last
 * paint drew. Mouse movement stores a highlight point and repaints; drawBar checks each hit
 * rectangle against that point to pick the hovered colour, record currentRectangle and show a hand
 * cursor. For double parameters, gaps between bins are filled at construction and bound labels sit
 * on bar edges; other types get a label centred under each bar and a baseline.
 */
package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.net.BinWithFrequency;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeDouble;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class NumericalStatisticsPanel extends JPanel {

	private static final long serialVersionUID = -8491580168766952850L;
	private static final int DIAGRAM_HEIGHT = 115;
	private static final int NUMBER_BELOW_PADDING = 18;
	private static final int ELLIPSIS_BELOW_PADDING = 13;
	private static final int UPPER_PADDING = 10;
	public static final String ELLIPSIS = "...";

	/**
	 * Static, so it is shared by every panel: when true, bar heights scale against
	 * maximumFrequency so the most frequent bin fills the diagram height; when false, heights are
	 * the frequency itself as a fraction of that height.
	 */
	private static boolean useRelativeVisualization = true;

	private ParameterType type;
	private double maximumFrequency;
	private List<BinWithFrequency> binFrequencies;
	/**
	 * Keys are the enlarged hit rectangles built by drawBar during the last paint; values are what
	 * a click on that bar yields.
	 */
	private Map<Rectangle2D, Double> bars = new HashMap<>();

	/**
	 * Hit rectangle of the bar that contained highlightPoint at the last paint; mouseMoved uses it
	 * to skip repaints while the pointer stays inside one bar.
	 */
	private Rectangle2D currentRectangle;
	private Point highlightPoint;

	/**
	 * Gap filling runs before the listeners are set up, so the first paint already sees the filled
	 * list.
	 */
	public NumericalStatisticsPanel(List<BinWithFrequency> binFrequencies, ParameterType type, double maximumFrequency) {
		this.binFrequencies = binFrequencies;
		this.type = type;
		if (type instanceof ParameterTypeDouble) {
			fillGaps();
		}
		this.maximumFrequency = maximumFrequency;
		setupGUI();
	}

	@Override
	public void paintComponent(Graphics g) {
		// The hit map, hovered bar and cursor are reset before drawing so that drawBar alone
		// decides them again from the current highlightPoint.
		bars.clear();
		currentRectangle = null;
		setCursor(Cursor.getDefaultCursor());
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int width = (int) getSize().getWidth();
		int numberOfBars = binFrequencies.size();
		// Bars share 80% of the width and start at a 10% margin; the list must be non-empty
		// because its size divides here. Example: width 500 with 5 bins gives barWidth 80, first
		// barX 50 and distance (50/2)/5 = 5.
		int wholeDiagramWidth = (int) (width * .8);
		int barWidth = wholeDiagramWidth / numberOfBars;

		int barX = (int) (width * .1);
		int distance = (barX / 2) / numberOfBars;
		if (type instanceof ParameterTypeDouble) {
			boolean first = true;
			BinWithFrequency lastBin = null;
			for (BinWithFrequency bin : binFrequencies) {
				int distanceToNext = 0;
				// For doubles only a single-element bin is followed by a gap; range bins touch, so
				// a shared bound falls on their common edge.
				if (bin.isSingleElementBin()) {
					distanceToNext = distance;
				}
				drawBar(g2, barWidth, barX, bin);
				if (!bin.isSingleElementBin()) drawPositionMarker(g2, barX);
				drawDoubleLabel(g2, barX, barWidth, bin, first);
				first = false;
				barX += barWidth + distanceToNext;
				lastBin = bin;
			}
			// barX has already moved past the last bar, so the closing label sits on its right
			// edge.
			drawLastDoubleLabel(g2, barWidth, barX, lastBin);
		} else {
			for (BinWithFrequency bin : binFrequencies) {
				drawBar(g2, barWidth, barX, bin);
				drawIntegralLabel(g2, barWidth, barX, bin);
				barX += barWidth + distance;
			}
			int belowBarY = DIAGRAM_HEIGHT + 10;
			// The baseline starts one gap left of the first bar and ends at barX, which is one gap
			// past the last bar.
			int startX = (int) (width * .1) - distance;

			g2.setColor(Color.GRAY.darker());
			g2.drawLine(startX, belowBarY, barX, belowBarY);
		}
		// The panel is non-opaque, so the superclass paint does not fill the background over the
		// bars just drawn.
		super.paintComponent(g2);
	}

	/**
	 * Returns the value of the bar whose hit rectangle contains the point, or null when none does.
	 * A hit also clears the hover state.
	 */
	protected Double getSelectedValue(Point point) {
		for (Map.Entry<Rectangle2D, Double> bar : bars.entrySet()) {
			if (bar.getKey().contains(point)) {
				currentRectangle = null;
				highlightPoint = null;
				return bar.getValue();
			}
		}
		return null;
	}

	/**
	 * Inserts a zero-frequency bin wherever one bin's upper bound differs exactly from the next
	 * bin's lower bound. Example: [0,1] and [2,3] become [0,1], [1,2], [2,3]. Fewer than two bins
	 * are left as they are. The result is a new list, so the caller's list is not changed.
	 */
	private void fillGaps() {
		if (binFrequencies.size() < 2) return;
		List<BinWithFrequency> binFrequenciesWithoutGaps = new ArrayList<>();
		BinWithFrequency currentBin = null;
		BinWithFrequency previousBin = null;
		for (BinWithFrequency bin : binFrequencies) {
			previousBin = currentBin;
			currentBin = bin;
			if (previousBin != null && previousBin.getUpperBound() != currentBin.getLowerBound()) {
				binFrequenciesWithoutGaps.add(new BinWithFrequency(previousBin.getUpperBound(), currentBin.getLowerBound(), 0));
			}
			binFrequenciesWithoutGaps.add(currentBin);
		}
		binFrequencies = binFrequenciesWithoutGaps;
	}

	private void drawLastDoubleLabel(Graphics2D g2, int barWidth, int barX, BinWithFrequency lastBin) {
		int labelY = DIAGRAM_HEIGHT + UPPER_PADDING + NUMBER_BELOW_PADDING;
		// A closed last bin gets an edge marker and its upper bound. A rest bin instead gets an
		// ellipsis when that fits in a bar. Its lower bound, which drawDoubleLabel leaves out when
		// it is at least a bar wide, is drawn here to the left of the ellipsis.
		if (lastBin != null && !lastBin.isRestBin()) {
			drawPositionMarker(g2, barX);
			g2.setColor(Color.GRAY.darker());
			String label = getFormattedLabel(lastBin.getUpperBound());
			int labelWidth = getLabelWidth(g2, label);
			int labelX = barX - labelWidth / 2;
			g2.drawString(label, labelX, labelY);
		} else if (lastBin != null) {
			String label = ELLIPSIS;
			int labelWidth = getLabelWidth(g2, label);
			if (labelWidth < barWidth) {
				int ellipsisY = DIAGRAM_HEIGHT + UPPER_PADDING + ELLIPSIS_BELOW_PADDING;
				int ellipsisX = barX - labelWidth / 2;
				g2.drawString(label, ellipsisX, ellipsisY);
			}
			String leftLabel = getFormattedLabel(lastBin.getLowerBound());
			int leftLabelWidth = getLabelWidth(g2, leftLabel);
			if (leftLabelWidth >= barWidth) {
				int labelX = barX - leftLabelWidth - labelWidth / 2;
				g2.drawString(leftLabel, labelX, labelY);
			}
		}
	}

	private void drawDoubleLabel(Graphics2D g2, int barX, int barWidth, BinWithFrequency bin, boolean first) {
		g2.setColor(Color.GRAY.darker());
		String label = getFormattedLabel(bin.getLowerBound());
		int labelWidth = getLabelWidth(g2, label);
		int labelY = DIAGRAM_HEIGHT + UPPER_PADDING + NUMBER_BELOW_PADDING;

		if (!bin.isSingleElementBin()) {
			// Lower bounds are centred on the bar's left edge. Labels at least one bar wide are
			// dropped to avoid overlap, except for the first, which has the left margin to spill
			// into.
			if (labelWidth < barWidth || first) {
				int labelX = barX - labelWidth / 2;
				g2.drawString(label, labelX, labelY);
			}
		} else {
			// A single value is centred under its own bar, not placed on an edge.
			int labelX = barX + (barWidth / 2) - labelWidth / 2;
			// A label wider than its bar starts at the bar's left edge instead of centred.
			if (labelX < barX) {
				labelX = barX;
			}
			g2.drawString(label, labelX, labelY);
		}
	}

	private void drawIntegralLabel(Graphics2D g2, int barWidth, int barX, BinWithFrequency bin) {
		String belowLabel;
		int labelWidth;
		// Label forms: one value "n", rest bin "≥n" shortened to "≥" alone, range "a-b" shortened
		// to "a-" when too wide. Example: bin [3,7] gives "3-7".
		if (bin.isSingleElementBin()) {
			belowLabel = "" + Math.round(bin.getLowerBound());
			labelWidth = getLabelWidth(g2, belowLabel);
		} else if (bin.isRestBin()) {
			belowLabel = "\u2265" + Math.round(bin.getLowerBound());
			labelWidth = getLabelWidth(g2, belowLabel);
			if (labelWidth > barWidth) {
				belowLabel = "\u2265";
				labelWidth = getLabelWidth(g2, belowLabel);
			}
		} else {
			belowLabel = Math.round(bin.getLowerBound()) + "-" + Math.round(bin.getUpperBound());
			labelWidth = getLabelWidth(g2, belowLabel);
			if (labelWidth > barWidth) {
				belowLabel = Math.round(bin.getLowerBound()) + "-";
				labelWidth = getLabelWidth(g2, belowLabel);
			}
		}

		int labelX = barX + (barWidth / 2) - labelWidth / 2;
		int labelY = DIAGRAM_HEIGHT + UPPER_PADDING + NUMBER_BELOW_PADDING;
		// The most frequent bin is matched by exact equality and drawn in bold green. The font is
		// restored afterwards.
		if (bin.getFrequency() == maximumFrequency) {
			Font font = g2.getFont();
			g2.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
			g2.setColor(PluginInitRecommender.BAR_GREEN);
			g2.drawString(belowLabel, labelX, labelY);
			g2.setFont(font);
		} else {
			g2.setColor(Color.GRAY.darker());
			g2.drawString(belowLabel, labelX, labelY);
		}
	}

	private String getFormattedLabel(double bound) {
		// Up to two decimals with English symbols, so 3.0 prints as "3" and 0.5 as "0.5".
		return NumericalRecommendationPanel.BOUND_FORMATTER.get().format(bound);
	}

	private int getLabelWidth(Graphics2D g2, String label) {
		return (int) g2.getFont().getStringBounds(label, g2.getFontRenderContext()).getWidth();
	}

	private void drawPositionMarker(Graphics2D g2, int barX) {
		g2.setColor(Color.GRAY.darker());
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke((float) 1));
		// A short tick from 1 to 4 pixels below the baseline.
		g2.drawLine(barX, DIAGRAM_HEIGHT + UPPER_PADDING + 1, barX, DIAGRAM_HEIGHT + UPPER_PADDING + 4);
		g2.setStroke(stroke);
	}

	private void drawBar(Graphics2D g2, int barWidth, int barX, BinWithFrequency bin) {
		// Frequency is a fraction: 0.234 becomes "23%".
		String value = "" + Math.round(bin.getFrequency() * 100) + "%";
		int fontSize = g2.getFont().getSize();
		int partialHeight;
		// Example with a 12-point font: 103 pixels are available, so a bin at 0.2 against a
		// maximum of 0.4 gets 51 pixels in relative mode and 20 in absolute mode.
		if (useRelativeVisualization) partialHeight = (int) ((DIAGRAM_HEIGHT - fontSize) * (bin.getFrequency() / maximumFrequency));
		else partialHeight = (int) ((DIAGRAM_HEIGHT - fontSize) * bin.getFrequency());

		g2.setColor(PluginInitRecommender.BAR_GRAY);
		if (bin.getFrequency() == maximumFrequency) g2.setColor(PluginInitRecommender.BAR_GREEN);
		int barY = DIAGRAM_HEIGHT - partialHeight + UPPER_PADDING;
		// The hit area is taller than the bar by 2 * UPPER_PADDING, so even a zero-height bar can
		// be clicked.
		Rectangle2D barPlus = new Rectangle(barX, barY, barWidth, partialHeight + 2 * UPPER_PADDING);
		boolean highlight = highlightPoint != null && barPlus.contains(highlightPoint);
		// A rest bin selects its lower bound. Any other bin selects its midpoint, rounded to three
		// decimals for doubles and to the nearest whole number otherwise. Example: int bin [2,5]
		// gives 3.5, which becomes 4.
		if (bin.isRestBin()) bars.put(barPlus, bin.getLowerBound());
		else {
			double mean = (bin.getLowerBound() + bin.getUpperBound()) / (double) 2;
			if (type instanceof ParameterTypeDouble) bars.put(barPlus, Double.valueOf(Math.round(mean * 1000)) / 1000.0);
			else bars.put(barPlus, (double) Math.round(mean));
		}
		if (highlight) {
			currentRectangle = barPlus;
			g2.setColor(PluginInitRecommender.BAR_GRAY_HOVERED);
			if (bin.getFrequency() == maximumFrequency) {
				g2.setColor(PluginInitRecommender.BAR_GREEN_HOVERED);
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		g2.fillRect(barX + 1, barY, barWidth, partialHeight); // leaving the
																													// left
																													// border
																													// visible
		g2.setColor(highlight ? Color.BLACK : Color.GRAY.darker());
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke((float) 1));
		g2.drawRect(barX, barY, barWidth, partialHeight);
		// Draws each bar's own stretch of the baseline, so zero-height bars still show where they
		// are.
		g2.drawLine(barX, DIAGRAM_HEIGHT + UPPER_PADDING, barX + barWidth - 1, DIAGRAM_HEIGHT + UPPER_PADDING);
		g2.setStroke(stroke);
		// Draw percentage of the bar.
		Font oldFont = g2.getFont();
		Font currentFont = g2.getFont().deriveFont(fontSize - 1.5f);
		g2.setColor(highlight ? Color.BLACK : Color.GRAY);
		g2.setFont(new Font(currentFont.getFontName(), Font.PLAIN, currentFont.getSize()));
		// The baseline of the text is barY + fontSize - 2 * UPPER_PADDING, which puts the
		// percentage just above the bar top.
		g2.drawString(value, barX + barWidth / 2 - getLabelWidth(g2, value) / 2, fontSize + DIAGRAM_HEIGHT - partialHeight - UPPER_PADDING);
		g2.setFont(oldFont);

	}

	private void setupGUI() {
		setOpaque(false);
		setLayout(new GridBagLayout());
		// Width 1 leaves the width to the layout; the height of 150 holds the diagram and its
		// labels.
		setPreferredSize(new Dimension(1, 150));
		setMinimumSize(new Dimension(1, 150));
		MouseMotionListener hoverListener = new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				// Repaints only when no bar is hovered or the pointer has left the hovered one.
				if (currentRectangle == null || !currentRectangle.contains(e.getPoint())) {
					highlightPoint = e.getPoint();
					repaint();
				}
			}

		};
		MouseListener exitListener = new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent e) {
				highlightPoint = null;
				repaint();
			}

		};
		addMouseMotionListener(hoverListener);
		addMouseListener(exitListener);
	}

	/**
	 * Affects every panel at its next repaint.
	 */
	public static void setRelativeVisualization(boolean relativeVisualization) {
		useRelativeVisualization = relativeVisualization;
	}
}
