/*
 * Shows a borderless popup for one numerical attribute: an HTML summary of min, max, average and
 * weight above a histogram of its training distribution, with a marker at the attribute's current
 * value in the prediction data. The window is placed relative to the owner position, either below
 * or above it, and clamped at 0 and at the main frame's right and bottom edges. The side of the
 * bubble border's pointer follows that placement choice. After construction, updateValue moves the
 * marker and switches the label side using the min and max kept from the constructor.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.BubbleBorder;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedHTMLJEditorPane;
import com.solrevex.tools.FontTools;
import com.solrevex.tools.Tools;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JWindow;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * The NumericalHistogramWindow shows a histogram of a numerical attribute.
 *
 */
class NumericalHistogramWindow extends JWindow {

	private static final long serialVersionUID = 8880245387089869837L;
	private static final int WINDOW_WIDTH = 400;
	private static final int WINDOW_HEIGHT = 370;
	/**
	 * Vertical gap added below the owner position when the window opens beneath it.
	 */
	private static final int EXTRA_HEIGHT = 30;

	private ValueMarker marker;
	private ChartPanel chartPanel;
	/**
	 * Kept for updateValue, which uses the midpoint of min and max to choose the label side.
	 */
	private double min;
	private double max;

	/**
	 * Creates a new NumericalHistogramWindow.
	 * 
	 * @param ownerXPos
	 *            the xLocation of the owner component
	 * @param ownerYPos
	 *            the yLocation of the owner component
	 * @param statistics
	 *            the statistics of the training data
	 * @param predictionData
	 *            the data holding the current value of the attribute
	 * @param attributeName
	 *            the name of the displayed numerical attribute
	 * @param min
	 *            the minimum of the attribute
	 * @param max
	 *            the maximum of the attribute
	 * @param average
	 *            the average of the attribute
	 * @param weight
	 *            the weight of the attribute
	 * @param decimalSlider
	 *            flag stating if the slider for this attribute has decimal precision
	 */
	NumericalHistogramWindow(int ownerXPos, int ownerYPos, PreparationStatistics statistics, ExampleSet predictionData,
			String attributeName, double min, double max, double average, double weight, boolean decimalSlider) {
		this.min = min;
		this.max = max;
		initGUI(ownerXPos, ownerYPos, statistics, predictionData, attributeName, min, max, average, weight, decimalSlider);
	}

	/** Initializes the GUI. */
	private void initGUI(int ownerXPos, int ownerYPos, PreparationStatistics statistics, ExampleSet predictionData, String attributeName,
			double min, double max, double average, double weight, boolean decimalSlider) {
		setBackground(new Color(0, 0, 0, 0));
		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(new Color(0, 0, 0, 0));

		// create tool tip from attribute description
		String sb = "<html><h3 style=\"margin-top:0px;margin-bottom:0px;padding-bottom:4px\">" + attributeName + "</h3>"
				+ "<p style=\"margin-bottom:0px;padding-bottom:4px\">"
				+ "Type: Numerical</p>"
				+ "<p style=\"margin-bottom:0px;padding-bottom:4px\">"
				+ "Min: " + Tools.formatIntegerIfPossible(min)
				+ "<br>Max: " + Tools.formatIntegerIfPossible(max)
				+ "<br>Avg: " + Tools.formatIntegerIfPossible(average)
				+ "</p><p style=\"margin-bottom:0px;padding-bottom:4px\">"
				+ "Weight: " + Tools.formatIntegerIfPossible(weight) + "</p></html>";

		final JEditorPane mainTextPane = new ExtendedHTMLJEditorPane("text/html", "<html></html>");
		mainTextPane.setFont(FontTools.getFont("SansSerif", Font.PLAIN, 12));
		// The editor kit is replaced with one carrying the shared stylesheet before the text is
		// set, so the summary HTML is rendered with those styles.
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		mainTextPane.setEditorKit(hed);

		mainTextPane.setBackground(new Color(0, 0, 0, 0));
		mainTextPane.setContentType("text/html");
		mainTextPane.setText(sb);
		mainPanel.add(mainTextPane, BorderLayout.NORTH);

		// The histogram comes from this attribute's training distribution, with no title, axis
		// labels, legend, tooltips or URLs.
		JFreeChart chart = ChartFactory.createHistogram(
				null,
				null,
				null,
				statistics.getDistributionHandler().getNumericalDistribution(attributeName),
				PlotOrientation.VERTICAL,
				false,
				false,
				false);
		ChartTools.setDefaultChartFonts(chart);

		chart.setBackgroundPaint(null);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setRangeGridlinesVisible(false);
		plot.setDomainGridlinesVisible(false);
		plot.setOutlineVisible(false);
		plot.setRangeZeroBaselineVisible(false);
		plot.setDomainZeroBaselineVisible(false);
		plot.setBackgroundPaint(Color.WHITE);
		XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, ChartTools.NORMAL_COLOR);
		renderer.setBarPainter(new StandardXYBarPainter());
		renderer.setDrawBarOutline(true);
		renderer.setShadowVisible(false);
		// For integer sliders the x axis is widened to whole numbers, so min 2.3 and max 7.6 give
		// a range from 2 to 8; decimal sliders keep the automatic range.
		if (!decimalSlider) {
			plot.getDomainAxis().setRange(Math.floor(min), Math.ceil(max));
		}

		Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
		// Reads row 0 of the prediction data, so the set must hold at least one example and
		// contain this attribute.
		double value = predictionData.getExample(0).getValue(predictionAttribute);
		marker = new ValueMarker(value);
		marker.setPaint(ChartTools.HIGHLIGHT_COLOR);
		marker.setLabel(Tools.formatIntegerIfPossible(value));
		marker.setStroke(new BasicStroke(2.0f));
		marker.setLabelFont(ChartTools.CHART_FONT_BOLD);
		marker.setLabelPaint(ChartTools.HIGHLIGHT_COLOR);
		marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
		// The initial label anchor and offset match updateValue's below-center case, whatever the
		// starting value is.
		marker.setLabelOffset(new RectangleInsets(40.0, -8.0, 0.0, 0.0));
		plot.addDomainMarker(marker, Layer.FOREGROUND);

		// add chart panel
		chartPanel = ChartTools.createChartPanel(chart, Color.WHITE);
		chartPanel.setPreferredSize(new Dimension(300, 200));
		mainPanel.add(chartPanel, BorderLayout.CENTER);
		add(mainPanel);

		setSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));

		boolean bottomPointer;
		final int xPos;
		final int yPos;
		// An owner y below 400 opens the window under the owner at y plus 30 with the pointer on
		// top, so y 150 gives 180; otherwise it opens 400 above, so y 600 gives 200 with the
		// pointer at the bottom. Both results are clamped to at least 0 and to the frame bottom
		// minus 370.
		if (ownerYPos < WINDOW_WIDTH) {
			// x is 200 left of the owner, at least 0, and at most the frame's right edge minus
			// 400; an owner x of 100 gives 0.
			xPos = Math.min(Math.max(0, ownerXPos - 200), (PluginInitModelSimulator.getMainApplicationFrame().getX() + PluginInitModelSimulator
					.getMainApplicationFrame().getWidth()) - WINDOW_WIDTH);
			yPos = Math
					.min(Math.max(0, ownerYPos + EXTRA_HEIGHT),
							(PluginInitModelSimulator.getMainApplicationFrame().getY() + PluginInitModelSimulator.getMainApplicationFrame()
									.getHeight())
							- WINDOW_HEIGHT);
			bottomPointer = false;
		} else {
			xPos = Math.min(Math.max(0, ownerXPos - 200), (PluginInitModelSimulator.getMainApplicationFrame().getX() + PluginInitModelSimulator
					.getMainApplicationFrame().getWidth()) - WINDOW_WIDTH);
			yPos = Math.min(Math.max(0, ownerYPos - WINDOW_WIDTH), (PluginInitModelSimulator.getMainApplicationFrame().getY() + PluginInitModelSimulator
					.getMainApplicationFrame().getHeight()) - WINDOW_HEIGHT);
			bottomPointer = true;
		}
		setLocation(xPos, yPos);
		// The border is set only after positioning, because its pointer side depends on the branch
		// taken.
		mainPanel.setBorder(new BubbleBorder(ChartTools.NEUTRAL_COLOR, bottomPointer));
	}

	/**
	 * Updates the marker of the numerical value to the new value.
	 * 
	 * @param value
	 *            the new value of the attribute
	 */
	void updateValue(double value) {
		marker.setValue(value);
		marker.setLabel(Tools.formatIntegerIfPossible(value));
		// The midpoint of min 10 and max 30 is 20; a value below it gets a left-anchored label
		// offset by -8, and any other value gets a right-anchored label offset by +8, so the text
		// extends toward the middle of the range.
		double center = min + ((max - min) / 2.0);
		if (value < center) {
			marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
			marker.setLabelOffset(new RectangleInsets(40.0, -8.0, 0.0, 0.0));
		} else {
			marker.setLabelTextAnchor(TextAnchor.CENTER_RIGHT);
			marker.setLabelOffset(new RectangleInsets(40.0, 8.0, 0.0, 0.0));
		}
		// Repaints the chart panel so the moved marker and its new label are drawn.
		chartPanel.repaint();
	}

}
