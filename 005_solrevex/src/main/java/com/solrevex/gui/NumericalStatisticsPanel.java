/*
 * Draws a bar chart of bin frequencies, with percentage labels above the bars and bound labels
 * below them, and records which value each drawn bar stands for. The constructor stores the bins
 * and installs mouse listeners; for double parameter types it first inserts zero-frequency bins
 * wherever consecutive bins do not touch. Each paint rebuilds the map from bar hit areas to values
 * and the hovered rectangle, so getSelectedValue only sees the latest paint. Mouse moves store a
 * point and repaint, and the paint highlights the bar under that point. A static switch decides
 * whether heights scale against the largest frequency or against 1.0.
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

    /**
     * generated Serial Version UID
     */
    private static final long serialVersionUID = -8491580168766952850L;

    /**
     * The bars' common baseline is at y = DIAGRAM_HEIGHT + UPPER_PADDING = 125.
     */
    private static final int DIAGRAM_HEIGHT = 115;

    /**
     * Bound labels sit at y = 115 + 18 + 10 = 143, and the ellipsis sits at 115 + 13 + 10 = 138.
     */
    private static final int NUMBER_BELOW_PADDING = 18;
    private static final int ELLIPSIS_BELOW_PADDING = 13;
    private static final int UPPER_PADDING = 10;

    public static final String ELLIPSIS = "...";

    /**
     * a switch for choosing a style of visualization: if true, bars will be relative to the highest bar, otherwise
     * relative to 100% height
     */
    private static boolean useRelativeVisualization = true;

    /**
     * Chooses between the double layout (touching bars, boundary ticks) and the integral layout
     * (spaced bars, range labels).
     */
    private ParameterType type;

    /**
     * Each bin's frequency is compared to this with == to pick the green colour, and in relative
     * mode it is the divisor for bar heights.
     */
    private double maximumFrequency;

    private List<BinWithFrequency> binFrequencies;

    /**
     * Keys are bar hit areas and values are what a click on that bar selects; it is cleared and
     * refilled on every paint.
     */
    private Map<Rectangle2D, Double> bars = new HashMap<>();

    /**
     * Hit area of the bar highlighted in the last paint, or null; mouseMoved skips repainting
     * while the pointer stays inside it.
     */
    private Rectangle2D currentRectangle;

    /**
     * Last mouse position used for highlighting; it is null after the mouse exits or after a value
     * has been selected.
     */
    private Point highlightPoint;

    /**
     * creates a NumericalStatisticsPanel for the given values and currently selected parameter
     *
     * @param binFrequencies
     * 		values to be drawn in this panel
     * @param type
     * 		currently selected parameter type
     * @param maximumFrequency
     * 		maximum frequency of a bin, used for drawing the highest bar in green color
     */
    public NumericalStatisticsPanel(List<BinWithFrequency> binFrequencies, ParameterType type, double maximumFrequency) {
        this.binFrequencies = binFrequencies;
        this.type = type;
        // Gap filling must happen before any painting, because paintComponent lays out whatever
        // list binFrequencies holds.
        if (type instanceof ParameterTypeDouble) {
            fillGaps();
        }
        this.maximumFrequency = maximumFrequency;
        // layout setup
        setupGUI();
    }

    @Override
    public void paintComponent(Graphics g) {
        // Bar rectangles depend on the current width, so stale entries from an earlier size must
        // not stay selectable.
        bars.clear();
        currentRectangle = null;
        // drawBar switches the cursor back to a hand only if some bar is hovered in this pass.
        setCursor(Cursor.getDefaultCursor());
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // necessary variables for drawing
        int width = (int) getSize().getWidth();
        // Bars fill 80% of the width, starting at 10%. For example, width 500 with 5 bins gives
        // barWidth 80, a start at x = 50, and distance (50/2)/5 = 5.
        int numberOfBars = binFrequencies.size();
        int wholeDiagramWidth = (int) (width * 0.80);
        int barWidth = wholeDiagramWidth / numberOfBars;
        int barX = (int) (width * 0.10);
        int distance = ((barX / 2) / numberOfBars);

        if (type instanceof ParameterTypeDouble) {
            // case Double
            boolean first = true;
            BinWithFrequency lastBin = null;
            for (BinWithFrequency bin : binFrequencies) {
                int distanceToNext = 0;
                // Only single-element bins leave a gap after them, so ranged bins share their
                // boundary ticks and labels.
                if (bin.isSingleElementBin()) {
                    distanceToNext = distance;
                }
                drawBar(g2, barWidth, barX, bin);
                if (!bin.isSingleElementBin()) {
                    drawPositionMarker(g2, barX);
                }
                drawDoubleLabel(g2, barX, barWidth, bin, first);

                first = false;
                barX = barX + barWidth + distanceToNext;
                lastBin = bin;
            }
            // After the loop, barX is the right edge of the last bar, where the closing bound or
            // ellipsis goes.
            drawLastDoubleLabel(g2, barWidth, barX, lastBin);
        } else {
            // case integral
            for (BinWithFrequency bin : binFrequencies) {
                drawBar(g2, barWidth, barX, bin);
                drawIntegralLabel(g2, barWidth, barX, bin);

                barX += barWidth + distance;
            }

            // draw base line below the bars
            int belowBarY = DIAGRAM_HEIGHT + UPPER_PADDING;
            // The base line starts one spacing left of the first bar and ends at barX, which is
            // now the last bar's right edge plus one spacing.
            int startX = ((int) (width * 0.10)) - distance;
            g2.setColor(Color.GRAY.darker());
            g2.drawLine(startX, belowBarY, barX, belowBarY);
        }

        // The panel is not opaque, so the superclass paints no background over the bars drawn
        // above.
        super.paintComponent(g2);
    }

    /**
     * Returns the value of a bar whose hit area contains the point, or null if there is none. It
     * also clears the hover state, so the next mouse move repaints.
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
     * fills up the bins to only contain adjacent bins, even if there were no measured values in this bin.
     */
    private void fillGaps() {
        // With fewer than two bins there is no pair that could leave a gap.
        if (binFrequencies.size() < 2) {
            return;
        }
        List<BinWithFrequency> binFrequenciesWithoutGaps = new ArrayList<>();
        BinWithFrequency currentBin = null;
        BinWithFrequency previousBin = null;
        for (BinWithFrequency bin : binFrequencies) {
            previousBin = currentBin;
            currentBin = bin;

            // Bounds are compared exactly. For example, bins [0,1] and [2,3] get a filler bin
            // [1,2] between them, while bounds of 1.0 and 1.0 count as adjacent.
            if (previousBin != null && previousBin.getUpperBound() != currentBin.getLowerBound()) {
                // The filler bin spans from the previous upper bound to the current lower bound
                // with frequency 0.0, so it draws with zero height.
                binFrequenciesWithoutGaps.add(new BinWithFrequency(previousBin.getUpperBound(), currentBin.getLowerBound(), 0.0));
            }

            binFrequenciesWithoutGaps.add(currentBin);
        }

        this.binFrequencies = binFrequenciesWithoutGaps;
    }

    /**
     * barX is the right edge of the last bar. A normal last bin gets a tick and its upper bound
     * centred there; a rest bin gets an ellipsis instead.
     */
    private void drawLastDoubleLabel(Graphics2D g2, int barWidth, int barX, BinWithFrequency lastBin) {
        int labelY = DIAGRAM_HEIGHT + NUMBER_BELOW_PADDING + UPPER_PADDING;

        // Null only when the loop in paintComponent had no bins.
        if (lastBin == null) {
            return;
        } else if (!lastBin.isRestBin()) {
            drawPositionMarker(g2, barX);
            g2.setColor(Color.GRAY.darker());
            String label = getFormattedLabel(lastBin.getUpperBound());
            int labelWidth = getLabelWidth(g2, label);
            barX = barX - (labelWidth / 2);
            g2.drawString(label, barX, labelY);
        } else {
            // draw ellipsis
            String label = ELLIPSIS;
            int labelWidth = getLabelWidth(g2, label);
            // The ellipsis is dropped when it would be wider than a bar.
            if (labelWidth < barWidth) {
                int ellipsisY = DIAGRAM_HEIGHT + ELLIPSIS_BELOW_PADDING + UPPER_PADDING;
                int ellipsisX = barX - (labelWidth / 2);
                g2.drawString(label, ellipsisX, ellipsisY);
            }

            String leftLabel = getFormattedLabel(lastBin.getLowerBound());
            int leftLabelWidth = getLabelWidth(g2, leftLabel);
            // A lower bound this wide was skipped by drawDoubleLabel, unless it was first, so here
            // it is drawn ending left of the ellipsis.
            if (leftLabelWidth >= barWidth) {
                barX = barX - leftLabelWidth - (labelWidth / 2);
                g2.drawString(leftLabel, barX, labelY);
            }
        }
    }

    /**
     * For ranged bins, the lower bound is centred on the left edge and skipped if wider than the
     * bar, except for the first bin. For single-element bins, it is centred under the bar.
     */
    private void drawDoubleLabel(Graphics2D g2, int barX, int barWidth, BinWithFrequency bin, boolean first) {
        g2.setColor(Color.GRAY.darker());
        // draw below label
        String label = getFormattedLabel(bin.getLowerBound());
        int labelWidth = getLabelWidth(g2, label);
        int labelY = DIAGRAM_HEIGHT + NUMBER_BELOW_PADDING + UPPER_PADDING;
        if (!bin.isSingleElementBin()) {
            if (labelWidth < barWidth || first) {
                int labelX = barX - (labelWidth / 2);
                g2.drawString(label, labelX, labelY);
            }
        } else {
            int labelX = barX + (barWidth / 2) - (labelWidth / 2);
            // keep the label from starting left of its bar
            if (labelX < barX) {
                labelX = barX;
            }
            g2.drawString(label, labelX, labelY);
        }
    }

    /**
     * Labels read "n" for single values, "≥n" for rest bins and "lo-hi" for ranges, shortened to
     * "≥" or "lo-" if wider than the bar. For example, "3-7" becomes "3-". The label of the
     * maximum-frequency bin is bold and green.
     */
    private void drawIntegralLabel(Graphics2D g2, int barWidth, int barX, BinWithFrequency bin) {
        String belowLabel;
        int labelWidth;
        // draw below label
        if (bin.isSingleElementBin()) {
            belowLabel = "" + Math.round(bin.getLowerBound());
            labelWidth = getLabelWidth(g2, belowLabel);
        } else if (bin.isRestBin()) {
            belowLabel = "" + '\u2265' + Math.round(bin.getLowerBound());
            labelWidth = getLabelWidth(g2, belowLabel);
            if (labelWidth > barWidth) {
                belowLabel = "" + '\u2265';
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

        barX = barX + (barWidth / 2) - (labelWidth / 2);
        int labelY = DIAGRAM_HEIGHT + NUMBER_BELOW_PADDING + UPPER_PADDING;

        if (bin.getFrequency() == maximumFrequency) {
            Font font = g2.getFont();
            g2.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
            g2.setColor(PluginInitRecommender.BAR_GREEN);
            g2.drawString(belowLabel, barX, labelY);
            // Restores the font so that later labels are not bold.
            g2.setFont(font);
        } else {
            g2.setColor(Color.GRAY.darker());
            g2.drawString(belowLabel, barX, labelY);
        }
    }

    private String getFormattedLabel(double bound) {
        return NumericalRecommendationPanel.BOUND_FORMATTER.get().format(bound);
    }

    private int getLabelWidth(Graphics2D g2, String label) {
        // The width is truncated to whole pixels.
        return (int) g2.getFont().getStringBounds(label, g2.getFontRenderContext()).getWidth();
    }

    private void drawPositionMarker(Graphics2D g2, int barX) {
        // draw position marker
        g2.setColor(Color.GRAY.darker());
        Stroke stroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1.0f));
        // A short tick just below the baseline at y = 125.
        g2.drawLine(barX, 126, barX, 129);
        g2.setStroke(stroke);
    }

    /**
     * Draws one bar, registers its hit area and selection value, applies hover colours, and writes
     * the percentage above the bar.
     */
    private void drawBar(Graphics2D g2, int barWidth, int barX, BinWithFrequency bin) {

        // insert correct label
        String value = Math.round(bin.getFrequency() * 100) + "%";

        // draw bar
        int fontSize = g2.getFont().getSize();
        int partialHeight;

        // choose type of visualization
        if (useRelativeVisualization) {
            // Room for one line of text is kept above the tallest bar. For example, font 12,
            // frequency 0.2 and maximum 0.4 give (115-12)*0.5 = 51 px.
            partialHeight = (int) ((DIAGRAM_HEIGHT - fontSize) * (bin.getFrequency() / maximumFrequency));
        } else {
            // Here frequency is treated as a fraction of full height, so 0.2 gives (115-12)*0.2 =
            // 20 px.
            partialHeight = (int) ((DIAGRAM_HEIGHT - fontSize) * bin.getFrequency());
        }

        g2.setColor(PluginInitRecommender.BAR_GRAY);
        if (bin.getFrequency() == maximumFrequency) {
            g2.setColor(PluginInitRecommender.BAR_GREEN);
        }

        // left upper bar point
        int barY = (DIAGRAM_HEIGHT + UPPER_PADDING) - partialHeight;

        // rectangle used for checking whether the current mouse position is within the bars area
        Rectangle2D barPlus = new Rectangle(barX, barY, barWidth, partialHeight + UPPER_PADDING * 2);

        // if the current rectangle contains the mouse position, highlight the current bar
        boolean highlight = highlightPoint != null && barPlus.contains(highlightPoint);

        // case RestBin
        if (bin.isRestBin()) {
            // A rest bin selects its lower bound. Other bins select their midpoint, for example
            // 1.0..2.0 gives 1.5 and integers 3..6 give 4.5, rounded to 5.
            bars.put(barPlus, bin.getLowerBound());
        } else {
            double mean = (bin.getLowerBound() + bin.getUpperBound()) / 2;
            if (type instanceof ParameterTypeDouble) {
                // case double
                bars.put(barPlus, Math.round(mean * 1000) / 1000.0d);
            } else {
                // case int
                bars.put(barPlus, (double) Math.round(mean));
            }
        }

        // different color settings
        if (highlight) {
            this.currentRectangle = barPlus;

            g2.setColor(PluginInitRecommender.BAR_GRAY_HOVERED);
            if (bin.getFrequency() == maximumFrequency) {
                g2.setColor(PluginInitRecommender.BAR_GREEN_HOVERED);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        // draw rectangles
        g2.fillRect(barX + 1, barY, barWidth, partialHeight);
        g2.setColor(highlight ? Color.BLACK : Color.GRAY.darker());
        Stroke stroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1.0f));
        g2.drawRect(barX, barY, barWidth, partialHeight);
        g2.drawLine(barX, DIAGRAM_HEIGHT + UPPER_PADDING, barX + barWidth - 1, DIAGRAM_HEIGHT + UPPER_PADDING);
        g2.setStroke(stroke);

        Font oldFont = g2.getFont();
        // The float size is truncated again below when the plain font is built, so size 12 yields
        // 10.5 and then 10.
        Font currentFont = g2.getFont().deriveFont(fontSize - 1.5f);

        g2.setColor(highlight ? Color.BLACK : Color.GRAY);
        g2.setFont(new Font(currentFont.getFontName(), Font.PLAIN, currentFont.getSize()));
        // draw bar label
        g2.drawString(value, barX + (barWidth / 2) - (getLabelWidth(g2, value) / 2),
                fontSize + DIAGRAM_HEIGHT - partialHeight - UPPER_PADDING);
        // Restores the caller's font so that the next bar measures with fontSize unchanged.
        g2.setFont(oldFont);

    }

    private void setupGUI() {
        setOpaque(false);
        setLayout(new GridBagLayout());
        // The height is fixed at 150 and the width of 1 lets the layout decide, which fits the
        // fixed 143 px label baseline.
        setPreferredSize(new Dimension(1, 150));
        setMinimumSize(new Dimension(1, 150));

        MouseMotionListener hoverListener = new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Repaints only when the pointer leaves the highlighted bar, or when none is
                // highlighted, not on every move inside it.
                if (currentRectangle == null || !currentRectangle.contains(e.getPoint())) {
                    highlightPoint = e.getPoint();
                    repaint();
                }

            }

        };

        MouseListener exitListener = new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent e) {
                // Clearing the point removes the highlight on the next paint.
                highlightPoint = null;
                repaint();
            }

        };

        addMouseMotionListener(hoverListener);
        addMouseListener(exitListener);
    }

    /**
     * Static, so it affects every panel from its next paint on.
     */
    public static void setRelativeVisualization(boolean relativeVisualization) {
        NumericalStatisticsPanel.useRelativeVisualization = relativeVisualization;
    }

}
