/*
 * Holds the shared look of the views' charts and panels: fixed colours, hex strings of some of
 * them, a ten-colour series palette, an 11-point font in plain and bold, and anti-aliasing
 * rendering hints. The static helpers apply that look to JFreeChart objects: setDefaultChartFonts
 * restyles a built chart, createChartPanel wraps it in a panel that redraws at its real size, and
 * getCategoryColor and getClusterColor pick series colours by index. The dataset builders turn an
 * attribute's values, or lists of value counts and key-value pairs, into histogram and bar
 * datasets for those charts, and createWarningText builds a styled HTML message pane.
 */
package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.tools.container.ValueAndCount;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;

/**
 * The colours, fonts and chart helpers the views share.
 */
public final class ChartTools {

	public static final Color HIGHLIGHT_COLOR = new Color(237, 125, 49);
	public static final Color HIGHLIGHT_LIGHT_COLOR = new Color(248, 203, 173);
	public static final Color NEUTRAL_COLOR = new Color(89, 89, 89);
	public static final Color NEUTRAL2_COLOR = new Color(128, 128, 128);
	public static final Color NEUTRAL3_COLOR = new Color(64, 64, 64);
	public static final Color NEUTRAL_LIGHT_COLOR = new Color(191, 191, 191);
	public static final Color NEUTRAL_LIGHTEST_COLOR = new Color(230, 230, 230);
	public static final Color NEUTRAL_LIGHTEST2_COLOR = new Color(242, 242, 242);
	public static final Color NORMAL_COLOR = new Color(68, 114, 196);
	public static final Color NORMAL_LIGHT_COLOR = new Color(180, 199, 231);
	public static final Color NORMAL_DIMMED_COLOR = new Color(143, 170, 220);
	public static final Color WARNING_COLOR = new Color(192, 0, 0);
	public static final Color WARNING_COLOR_LIGHT = new Color(255, 199, 206);
	public static final Color POSITIVE_COLOR = new Color(112, 173, 71);
	public static final Color NEGATIVE_COLOR = new Color(192, 80, 77);
	public static final Color NEGATIVE_COLOR_LIGHT = new Color(230, 184, 183);
	public static final Color RED_COLOR = new Color(204, 51, 51);
	public static final Color GREEN_COLOR = new Color(84, 160, 70);
	public static final Color YELLOW_COLOR = new Color(255, 192, 0);
	public static final Color YELLOW_COLOR_LIGHT = new Color(255, 230, 153);
	public static final Color CONFIDENCE_COLOR = new Color(47, 85, 151);
	/**
	 * An alpha of 0 makes this colour fully transparent, whatever its RGB components.
	 */
	public static final Color COLOR_INVISIBLE = new Color(255, 255, 255, 0);
	public static final Color TABLE_ALTERNATIVE1_COLOR = new Color(91, 155, 213);
	public static final Color TABLE_ALTERNATIVE1_COLOR_LIGHT = new Color(222, 235, 247);
	public static final Color TABLE_ALTERNATIVE2_COLOR = new Color(112, 173, 71);
	public static final Color TABLE_ALTERNATIVE2_COLOR_LIGHT = new Color(226, 239, 218);
	public static final Color TABLE_ALTERNATIVE3_COLOR = new Color(112, 48, 160);
	public static final Color TABLE_ALTERNATIVE3_COLOR_LIGHT = new Color(228, 215, 240);
	public static final Color TABLE_HEADER_COLOR = new Color(128, 128, 128);
	public static final Color TABLE_HEADER_DISTRIBUTION_COLOR = new Color(166, 166, 166);
	public static final Color HIGHLIGHTED_BACKGROUND_COLOR = new Color(252, 228, 214);
	public static final Color HIGHLIGHTED_BACKGROUND_LIGHT_COLOR = new Color(254, 242, 235);

	/**
	 * Static fields are set in declaration order, so these hex strings must stay below the Color
	 * constants they read; moved above them, toHex would get a null colour and class loading would
	 * fail.
	 */
	public static final String HIGHLIGHT_COLOR_HEX = toHex(HIGHLIGHT_COLOR);
	public static final String NEUTRAL_COLOR_HEX = toHex(NEUTRAL_COLOR);
	public static final String NEUTRAL2_COLOR_HEX = toHex(NEUTRAL2_COLOR);
	public static final String NEUTRAL3_COLOR_HEX = toHex(NEUTRAL3_COLOR);

	/** The colours of chart series, in order. */
	public static final String[] CHART_COLOR_PALETTE = { "#4472c4", "#ed7d31", "#70ad47", "#ffc000", "#5b9bd5", "#a5a5a5", "#7030a0",
			"#c00000", "#264478", "#9e480e" };

	/**
	 * SansSerif is a logical font that Java maps to an installed sans-serif face, so it exists on
	 * every platform.
	 */
	public static final Font CHART_FONT = new Font("SansSerif", Font.PLAIN, 11);
	/**
	 * deriveFont keeps the family and the 11-point size and changes only the style.
	 */
	public static final Font CHART_FONT_BOLD = CHART_FONT.deriveFont(Font.BOLD);

	public static final RenderingHints RENDERING_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

	static {
		// The constructor takes only one key and value, so the other two hints are added here. The
		// map is one shared, mutable instance, so a put by any caller changes the hints for every
		// user.
		RENDERING_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		RENDERING_HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	/**
	 * Only static members exist here, so no instance is ever needed.
	 */
	private ChartTools() {
	}

	/** The colour as "#rrggbb". */
	public static String toHex(Color color) {
		// Each channel becomes two lowercase hex digits padded with a zero, and alpha is dropped.
		// For example, Color(68, 114, 196) gives 68 = 0x44, 114 = 0x72 and 196 = 0xc4, so
		// "#4472c4". COLOR_INVISIBLE comes out as "#ffffff" and loses its transparency.
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** The chart's title, legend and axes get the chart fonts. */
	public static void setDefaultChartFonts(JFreeChart chart) {
		// A chart may have no title or legend, so each is styled only when present.
		if (chart.getTitle() != null) {
			chart.getTitle().setFont(CHART_FONT_BOLD);
		}
		LegendTitle legend = chart.getLegend();
		if (legend != null) {
			legend.setItemFont(CHART_FONT);
		}
		Plot plot = chart.getPlot();
		// For a category plot only the primary domain and range axes are restyled. An XY plot has
		// all its axes restyled by index, and any other plot type keeps its axis fonts and gets
		// only the title and legend fonts.
		if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			categoryPlot.getDomainAxis().setLabelFont(CHART_FONT);
			categoryPlot.getDomainAxis().setTickLabelFont(CHART_FONT);
			categoryPlot.getRangeAxis().setLabelFont(CHART_FONT);
			categoryPlot.getRangeAxis().setTickLabelFont(CHART_FONT);
		} else if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot) plot;
			for (int i = 0; i < xyPlot.getDomainAxisCount(); i++) {
				xyPlot.getDomainAxis(i).setLabelFont(CHART_FONT);
				xyPlot.getDomainAxis(i).setTickLabelFont(CHART_FONT);
			}
			for (int i = 0; i < xyPlot.getRangeAxisCount(); i++) {
				xyPlot.getRangeAxis(i).setLabelFont(CHART_FONT);
				xyPlot.getRangeAxis(i).setTickLabelFont(CHART_FONT);
			}
		}
	}

	/**
	 * Defaults to no background, no zooming and tooltips on, through the two overloads below.
	 */
	public static ChartPanel createChartPanel(JFreeChart chart) {
		return createChartPanel(chart, null);
	}

	public static ChartPanel createChartPanel(JFreeChart chart, Color background) {
		return createChartPanel(chart, background, false, true);
	}

	/**
	 * A panel for the chart without popup menu, drawn at any size.
	 *
	 * @param zoomable
	 *            whether the mouse can zoom into the chart
	 * @param tooltips
	 *            whether tooltips are shown
	 */
	public static ChartPanel createChartPanel(JFreeChart chart, Color background, boolean zoomable, boolean tooltips) {
		// The three false arguments leave out the properties, save and print menu entries.
		ChartPanel panel = new ChartPanel(chart, false, false, false, zoomable, tooltips);
		// ChartPanel normally draws only within a limited size range and stretches the image
		// beyond it. With these bounds the chart is always laid out at the panel's actual size, so
		// fonts and lines are never scaled.
		panel.setMinimumDrawWidth(0);
		panel.setMinimumDrawHeight(0);
		panel.setMaximumDrawWidth(Integer.MAX_VALUE);
		panel.setMaximumDrawHeight(Integer.MAX_VALUE);
		// Removes the context menu altogether, not only its entries.
		panel.setPopupMenu(null);
		// The chart passed in is changed too. Setting both the chart and the panel makes the area
		// around the plot match; with null, both keep their own backgrounds.
		if (background != null) {
			chart.setBackgroundPaint(background);
			panel.setBackground(background);
		}
		return panel;
	}

	/** The colour of a category: the palette's, or hues spread evenly where there are more. */
	public static Color getCategoryColor(int index, int count) {
		// Up to ten categories, the palette is used, and floorMod keeps every index inside it:
		// index 12 gives entry 2 and index -1 the last entry. A count of 0 or less also takes this
		// branch. Above ten, hues are spaced by index / count: with 20 categories, index 5 gets
		// hue 0.25.
		if (count <= CHART_COLOR_PALETTE.length) {
			return Color.decode(CHART_COLOR_PALETTE[Math.floorMod(index, CHART_COLOR_PALETTE.length)]);
		}
		return Color.getHSBColor((float) index / count, 0.6f, 0.85f);
	}

	/** The colour of a cluster: hues spread evenly over the clusters. */
	public static Color getClusterColor(int index, int count) {
		// Math.max keeps the divisor at least 1, so a count of 0 still gives a defined hue. With 4
		// clusters, index 1 gets hue 0.25.
		return Color.getHSBColor((float) index / Math.max(1, count), 0.7f, 0.8f);
	}

	/** A read-only pane of the HTML text in the warning colour, on the given component's background. */
	public static JEditorPane createWarningText(JComponent parent, String html) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setForeground(WARNING_COLOR);
		// With this property the HTML is drawn in the pane's own font and foreground where the
		// markup sets none, which is what lets WARNING_COLOR show through.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// The parent's background is copied once, so a later change to the parent is not followed.
		pane.setBackground(parent.getBackground());
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return pane;
	}

	/** A histogram of ten bins of the attribute's non-missing, finite values. */
	public static HistogramDataset createHistogramDataset(ExampleSet exampleSet, Attribute attribute) {
		// The array is sized for every example but filled from the front. count marks how many
		// values are finite, and copyOf trims the array to them, so skipped values never enter as
		// zeros.
		double[] values = new double[exampleSet.size()];
		int count = 0;
		for (Example example : exampleSet) {
			double value = example.getValue(attribute);
			if (!Double.isNaN(value) && !Double.isInfinite(value)) {
				values[count++] = value;
			}
		}
		HistogramDataset dataset = new HistogramDataset();
		// Without any finite value no series is added, and the dataset stays empty.
		if (count > 0) {
			dataset.addSeries(attribute.getName(), Arrays.copyOf(values, count), 10);
		}
		return dataset;
	}

	/** The counts of the first values (at most maximum) as one series of bars. */
	public static CategoryDataset createBarDataset(List<ValueAndCount> values, int maximum) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Takes the first entries in list order; a maximum of 0 or less yields an empty dataset.
		// DefaultCategoryDataset replaces the value of a repeated column key, so a value listed
		// twice keeps only its later count.
		for (int i = 0; i < Math.min(maximum, values.size()); i++) {
			dataset.addValue(values.get(i).getCount(), "Count", values.get(i).getValue());
		}
		return dataset;
	}

	/** The signed values of the first keys (at most maximum) as one series of bars. */
	public static CategoryDataset createDoubleBarDataset(List<KeyAndValue> values, int maximum) {
		// Works like createBarDataset, but with one series named "Value" keyed by the entries'
		// keys; a repeated key also keeps only its later value.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < Math.min(maximum, values.size()); i++) {
			dataset.addValue(values.get(i).getValue(), "Value", values.get(i).getKey());
		}
		return dataset;
	}
}
