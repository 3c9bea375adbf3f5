/*
 * Draws the value distribution of one column using two JFreeChart panels in a CardLayout: a
 * histogram for numerical and date/time columns and a bar chart for nominal ones. Both charts and
 * their renderers are built once in the constructor; updateChart then only swaps in a dataset,
 * sets the series color and shows the matching card. The SMALL type strips padding, axes and
 * visible bar outlines and fixes the height at 40 pixels, while LARGE keeps more axes, uses the
 * default sizes and adjusts the domain labels on each update.
 */
package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Ontology;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.RectangleInsets;

/**
 * Visualization for a column distribution. Can be displayed as a small plot or as a large plot.
 * 
 */
public class ColumnDistributionPlot extends JPanel {

	private static final long serialVersionUID = -6628764029866778094L;
	/**
	 * Limit on the summed length of all category names in a LARGE nominal chart; above it labels
	 * are turned 45 degrees, so five names of ten characters (50 in total) rotate while a total of
	 * exactly 40 stays horizontal.
	 */
	private static final int NUMBER_OF_CHARACTERS_WITHOUT_ROTATION = 40;
	private static final int HEIGHT = 40;

	public enum PlotType {
		SMALL, LARGE
	};
	/**
	 * Used only for SMALL plots: the width may be anything from 0 up, but the height is held at 40
	 * pixels.
	 */
	private static final Dimension MIN = new Dimension(0, HEIGHT);
	private static final Dimension PREF = new Dimension(0, HEIGHT);
	private static final Dimension MAX = new Dimension(Short.MAX_VALUE, HEIGHT);
	/**
	 * Card keys; the add calls in initGUI and every cardLayout.show call must use these same
	 * strings.
	 */
	private static final String CARD_NUMERICAL = "numerical";
	private static final String CARD_NOMINAL = "nominal";

	private PlotType plotType;
	private CardLayout cardLayout;
	private JFreeChart numericalChart;
	private JFreeChart nominalChart;
	/**
	 * Kept as fields so updateChart can set the series color directly on each call.
	 */
	private XYBarRenderer numericalRenderer;
	private BarRenderer nominalRenderer;

	/**
	 * Defaults to the SMALL plot type.
	 */
	ColumnDistributionPlot(Color backgroundColor) {
		this(PlotType.SMALL, backgroundColor);
	}

	/**
	 * Constructor
	 */
	public ColumnDistributionPlot(PlotType plotType, Color backgroundColor) {
		this.plotType = plotType;
		initGUI(plotType, backgroundColor);
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI(PlotType plotType, Color backgroundColor) {
		// The background must be set before the charts are built, because both create methods read
		// getBackground() for the plot background and the chart panel.
		setBackground(backgroundColor);
		cardLayout = new CardLayout();
		setLayout(cardLayout);

		// The numerical card is added first, so CardLayout shows it until updateChart picks a
		// card.
		ChartPanel numericalChartPanel = createNumericalChartPanel(plotType, backgroundColor);
		add(numericalChartPanel, CARD_NUMERICAL);

		ChartPanel nominalChartPanel = createNominalChartPanel(plotType, backgroundColor);
		add(nominalChartPanel, CARD_NOMINAL);

	}

	/**
	 * Creates and initializes the bar chart panel for nominal attributes
	 * 
	 */
	private ChartPanel createNominalChartPanel(PlotType plotType, Color backgroundColor) {
		// No title, axis labels or dataset yet, and legend, tooltips and URLs are off; updateChart
		// supplies the dataset later.
		nominalChart = ChartFactory.createBarChart(null, null, null, null,
				PlotOrientation.VERTICAL, false, false, false);
		ChartTools.setDefaultChartFonts(nominalChart);

		nominalChart.setBackgroundPaint(null);

		CategoryPlot nominalPlot = nominalChart.getCategoryPlot();
		nominalPlot.setRangeGridlinesVisible(false);
		nominalPlot.setDomainGridlinesVisible(false);
		nominalPlot.setOutlineVisible(false);
		nominalPlot.setRangeZeroBaselineVisible(false);
		nominalPlot.setDomainGridlinesVisible(false);
		nominalPlot.setBackgroundPaint(getBackground());
		// flat bars with outline and without shadow
		nominalRenderer = (BarRenderer) nominalPlot.getRenderer();
		nominalRenderer.setBarPainter(new StandardBarPainter());
		nominalRenderer.setBaseOutlinePaint(ChartTools.NEUTRAL2_COLOR);
		nominalRenderer.setDrawBarOutline(true);
		nominalRenderer.setShadowVisible(false);
		nominalRenderer.setBaseItemLabelsVisible(false);
		nominalPlot.setRenderer(nominalRenderer);

		nominalPlot.getDomainAxis().setTickLabelFont(ChartTools.CHART_FONT);
		nominalPlot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		nominalPlot.getRangeAxis().setTickLabelFont(ChartTools.CHART_FONT);
		nominalPlot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);

		// SMALL plots drop all chart padding, give the plot a negative bottom inset of 4, and hide
		// both axes, leaving only the bars.
		if (plotType == PlotType.SMALL) {
			// remove padding for this chart
			nominalChart.setPadding(new RectangleInsets(0d, 0d, 0d, 0d));
			// remove padding for the plot
			nominalPlot.setInsets(new RectangleInsets(0d, 0d, -4d, 0d));
			// set axis invisible
			ValueAxis nominalRange = nominalPlot.getRangeAxis();
			nominalRange.setVisible(false);
			CategoryAxis nominalDomain = nominalPlot.getDomainAxis();
			nominalDomain.setVisible(false);
			// This overrides the NEUTRAL2 outline set above, so for SMALL plots bar outlines are
			// drawn in the background color and blend in.
			nominalRenderer.setBaseOutlinePaint(backgroundColor);
		}
		return ChartTools.createChartPanel(nominalChart, getBackground(), false, false);
	}

	/**
	 * Creates and initializes the histogram panel for numerical attributes
	 * 
	 */
	private ChartPanel createNumericalChartPanel(PlotType plotType, Color backgroundColor) {
		// Same empty setup as the bar chart; updateChart sets the histogram dataset.
		numericalChart = ChartFactory.createHistogram(null, null,
				null, null, PlotOrientation.VERTICAL, false, false, false);
		ChartTools.setDefaultChartFonts(numericalChart);

		numericalChart.setBackgroundPaint(null);

		XYPlot numericalPlot = numericalChart.getXYPlot();
		numericalPlot.setRangeGridlinesVisible(false);
		numericalPlot.setDomainGridlinesVisible(false);
		numericalPlot.setOutlineVisible(false);
		numericalPlot.setRangeZeroBaselineVisible(false);
		numericalPlot.setDomainZeroBaselineVisible(false);
		numericalPlot.setBackgroundPaint(getBackground());

		numericalPlot.getDomainAxis().setTickLabelFont(ChartTools.CHART_FONT);
		numericalPlot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		numericalPlot.getRangeAxis().setTickLabelFont(ChartTools.CHART_FONT);
		numericalPlot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);

		// flat bars with outline and without shadow
		numericalRenderer = (XYBarRenderer) numericalPlot.getRenderer();
		numericalRenderer.setBarPainter(new StandardXYBarPainter());
		numericalRenderer.setBaseOutlinePaint(ChartTools.NEUTRAL2_COLOR);
		numericalRenderer.setDrawBarOutline(true);
		numericalRenderer.setShadowVisible(false);

		ValueAxis numericalRange = numericalPlot.getRangeAxis();
		// Unlike the bar chart, the histogram hides its range axis for LARGE plots too; only its
		// domain axis can show in LARGE mode.
		numericalRange.setVisible(false);

		if (plotType == PlotType.SMALL) {
			// remove padding for this chart
			numericalChart.setPadding(new RectangleInsets(0d, 0d, 0d, 0d));
			// remove padding for the plot
			numericalPlot.setInsets(new RectangleInsets(0d, 0d, -4d, 0d));
			// set axis invisible
			ValueAxis numericalDomain = numericalPlot.getDomainAxis();
			numericalDomain.setVisible(false);
			// As for the bar chart, this overrides the outline color set earlier in this method.
			numericalRenderer.setBaseOutlinePaint(backgroundColor);
		}
		return ChartTools.createChartPanel(numericalChart, getBackground(), false, false);
	}

	@Override
	public Dimension getMinimumSize() {
		// SMALL plots report the fixed 40-pixel-high sizes; LARGE plots defer to the sizes
		// computed from the layout and its cards.
		if (plotType == PlotType.SMALL) {
			return MIN;
		} else {
			return super.getMinimumSize();
		}
	}

	@Override
	public Dimension getMaximumSize() {
		if (plotType == PlotType.SMALL) {
			return MAX;
		} else {
			return super.getMaximumSize();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (plotType == PlotType.SMALL) {
			return PREF;
		} else {
			return super.getPreferredSize();
		}
	}

	/**
	 * Updates the data set for the current plot and displays the correct card.
	 * If the statistics or the attribute name is null, an empty chart is shown
	 */
	public void updateChart(PreparationStatistics statistics, String attributeName, Color color) {
		// With no statistics or no attribute name an empty histogram is shown; the bar chart keeps
		// its last dataset but stays hidden.
		if (statistics == null || attributeName == null) {
			numericalChart.getXYPlot().setDataset(new HistogramDataset());
			cardLayout.show(this, CARD_NUMERICAL);
		} else {
			int valueType = statistics.getKnownAttributes().get(attributeName);
			// Date/time columns take the histogram path along with numerical ones; only columns
			// matching neither check reach the nominal test.
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME) ||
					Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
				HistogramDataset histogramDataset = statistics.getDistributionHandler().getNumericalDistribution(attributeName);
				// A null distribution is replaced by an empty dataset, so the plot always receives
				// a non-null dataset.
				if (histogramDataset == null) {
					histogramDataset = new HistogramDataset();
				}
				numericalChart.getXYPlot().setDataset(histogramDataset);
				// Tick label visibility is set explicitly on every LARGE update so that hidden
				// labels for a date column do not carry over to a later numerical column; in SMALL
				// mode the domain axis is hidden anyway.
				if (plotType == PlotType.LARGE) {
					if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
						// hide tick labels for date columns
						numericalChart.getXYPlot().getDomainAxis().setTickLabelsVisible(false);
					} else {
						numericalChart.getXYPlot().getDomainAxis().setTickLabelsVisible(true);
					}
				}
				// Only series 0 receives the given color.
				numericalRenderer.setSeriesPaint(0, color);
				cardLayout.show(this, CARD_NUMERICAL);
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
				CategoryDataset categoryDataset = statistics.getDistributionHandler().getNominalDistribution(attributeName);
				if (categoryDataset == null) {
					categoryDataset = new DefaultCategoryDataset();
				}
				if (plotType == PlotType.LARGE) {
					// sum up number of characters to decide whether to use rotated labels
					int totalNumberOfCharacters = 0;
					// Each column key is cast to String, so non-String category keys would throw
					// ClassCastException.
					for (Object key : categoryDataset.getColumnKeys()) {
						String name = (String) key;
						totalNumberOfCharacters += name.length();
					}
					if (totalNumberOfCharacters > NUMBER_OF_CHARACTERS_WITHOUT_ROTATION) {
						CategoryAxis axis = nominalChart.getCategoryPlot().getDomainAxis();
						axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
					} else {
						CategoryAxis axis = nominalChart.getCategoryPlot().getDomainAxis();
						axis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
					}
				}
				nominalChart.getCategoryPlot().setDataset(categoryDataset);
				nominalRenderer.setSeriesPaint(0, color);
				cardLayout.show(this, CARD_NOMINAL);
			} else {
				// for unknown value types show empty histogram
				numericalChart.getXYPlot().setDataset(new HistogramDataset());
				cardLayout.show(this, CARD_NUMERICAL);
			}
		}
	}


}
