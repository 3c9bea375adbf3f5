package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.preprocessing.normalization.AbstractNormalizationModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Creates a graphical representation of cluster model centroids. The graphical representation consists of a line chart
 * of all cluster centroids and a legend of the clusters.
 *
 */
class ClusterModelCentroidChart extends JPanel {

	private static final long serialVersionUID = 5140881427581249711L;

	/**
	 * Private class containing the parameters of a linear transformation, i.e. a shift (offset) and a factor (scale).
	 * 
	 *
	 */
	private static class LinearTransformation {
		private double scale;
		private double offset;

		LinearTransformation(double scale, double offset) {
			this.scale = scale;
			this.offset = offset;
		}
	}

	/**
	 * Class to override XY line renderer and draw each line in the color of its cluster and make the points
	 * invisible
	 * 
	 *
	 */
	public class ClusterLineRenderer extends XYLineAndShapeRenderer {

		private static final long serialVersionUID = -6747069613627042207L;

		private Stroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		private Color[] colors;

		ClusterLineRenderer(Color[] colors) {
			this.colors = colors;
		}

		/**
		 * The series index equals the cluster index because series are added in cluster order, so
		 * colors[series] is that cluster's color.
		 */
		public Paint getItemPaint(int series, int item) {
			return colors[series];
		}

		public Stroke getItemStroke(int series, int item) {
			return stroke;
		}

		/**
		 * Only the lines are drawn; the centroid points get no markers.
		 */
		public boolean getItemShapeVisible(int series, int item) {
			return false;
		}

	}

	/**
	 * Creates a line chart displaying cluster centroids as lines.
	 * 
	 * @param model
	 * @param clusteredData
	 * @param normalizationModel
	 */
	ClusterModelCentroidChart(CentroidClusterModel model, ExampleSet clusteredData,
			AbstractNormalizationModel normalizationModel) {
		setLayout(new BorderLayout());

		// main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		add(mainPanel, BorderLayout.CENTER);

		// labeled dataset
		XYSeriesCollection dataset = new XYSeriesCollection();
		String[] attributeNames = model.getAttributeNames();

		// Each name is placed at its attribute's centroid position, so tick x on the SymbolAxis
		// labels centroid entry x.
		String[] domainAxisMap = new String[clusteredData.getAttributes().size()];
		for (Attribute attribute : clusteredData.getAttributes()) {
			int centroidIndex = Arrays.asList(attributeNames).indexOf(attribute.getName());
			domainAxisMap[centroidIndex] = attribute.getName();
		}
		Color[] colors = new Color[model.getNumberOfClusters()];

		// collect the transformations to revert the normalization of the centroid values
		LinearTransformation[] attributeTransformations = null;
		// Same linear reversal as in CentroidModelWrapper: offset f(0), scale f(1) - f(0), indexed
		// by centroid position.
		if (normalizationModel != null) {
			attributeTransformations = new LinearTransformation[clusteredData.getAttributes().size()];
			for (Attribute attribute : clusteredData.getAttributes()) {
				int centroidIndex = Arrays.asList(attributeNames).indexOf(attribute.getName());
				double offset = normalizationModel.computeValue(attribute, 0.0d);
				double scale = normalizationModel.computeValue(attribute, 1.0d) - offset;
				attributeTransformations[centroidIndex] = new LinearTransformation(scale, offset);
			}
		}

		// The range is tracked over all clusters together, not per cluster.
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;

		for (int i = 0; i < model.getNumberOfClusters(); ++i) {
			// Auto-sort is off so points stay in attribute order. The x values 0..n-1 are
			// distinct, so duplicates never occur.
			XYSeries series = new XYSeries("Cluster " + i, false, false);

			double[] centroid = model.getCentroid(i).getCentroid();
			for (int attCounter = 0; attCounter < centroid.length; ++attCounter) {
				double value = centroid[attCounter];
				if (attributeTransformations != null) {
					value = (value - attributeTransformations[attCounter].offset)
							/ attributeTransformations[attCounter].scale;
				}
				series.add(attCounter, value);

				// track the value range to check whether the lines cross zero
				min = Math.min(min, value);
				max = Math.max(max, value);
			}

			// Uses the same color function and cluster count as the table renderer, so a cluster
			// has one color in both chart and table.
			colors[i] = ChartTools.getClusterColor(i, model.getNumberOfClusters());
			dataset.addSeries(series);
		}

		// create chart
		JFreeChart chart = ChartFactory.createXYLineChart(null, null, null, dataset, PlotOrientation.VERTICAL, false,
				true, false);
		ChartTools.setDefaultChartFonts(chart);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);

		// apply the chart fonts to the range axis
		ValueAxis valueAxis = plot.getRangeAxis();
		valueAxis.setLabelFont(ChartTools.CHART_FONT);
		valueAxis.setTickLabelFont(ChartTools.CHART_FONT);

		// if the range values of this chart cross zero, draw a line at zero and increase the range value for both sides
		// by 5 percent
		if (min < 0.0d && max > 0.0d) {
			// Symmetric range about zero with 5 percent headroom: min -2 and max 4 give -4.2 to
			// 4.2. Values entirely on one side of zero keep the automatic axis range.
			double minMaxMax = Math.max(Math.abs(min), Math.abs(max)) * 1.05;
			valueAxis.setRange(-minMaxMax, minMaxMax);
			plot.setRangeZeroBaselineVisible(true);
			plot.setRangeZeroBaselinePaint(ChartTools.NEUTRAL_COLOR);
		}

		chart.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);

		// configure the domain axis with the attribute names
		SymbolAxis axis = new SymbolAxis(null, domainAxisMap);
		axis.setTickLabelFont(ChartTools.CHART_FONT);
		axis.setLabelFont(ChartTools.CHART_FONT);
		axis.setTickLabelsVisible(true);
		axis.setVerticalTickLabels(true);
		chart.getXYPlot().setDomainAxis(axis);

		// render clusters with unique colors
		ClusterLineRenderer renderer = new ClusterLineRenderer(colors);
		plot.setRenderer(renderer);

		ChartPanel chartPanel = ChartTools.createChartPanel(chart, Color.WHITE, true, false);
		mainPanel.add(chartPanel, BorderLayout.CENTER);

		JPanel legendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		legendPanel.setBackground(Color.WHITE);
		legendPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));

		for (int i = 0; i < model.getNumberOfClusters(); ++i) {
			StringBuilder labelBuilder = new StringBuilder();
			labelBuilder.append("<html><span style=\"font-size: ");
			// With more than 10 clusters the label font shrinks and the example count is left out.
			if (model.getNumberOfClusters() <= 10) {
				labelBuilder.append("13px;");
			} else {
				labelBuilder.append("10px;");
			}
			labelBuilder.append(" font-weight: bold; font-family: sans; color: ");
			labelBuilder.append(ChartTools.toHex(colors[i]));
			labelBuilder.append("\">");
			labelBuilder.append("Cluster ");
			labelBuilder.append(i);
			labelBuilder.append("</span>");

			if (model.getNumberOfClusters() <= 10) {
				labelBuilder.append(" <span style=\"font-size: 8px; font-family: sans; color: ");
				labelBuilder.append(ChartTools.toHex(ChartTools.NEUTRAL_COLOR));
				labelBuilder.append("\">");
				labelBuilder.append("(");
				labelBuilder.append(model.getCluster(i).getNumberOfExamples());
				labelBuilder.append(")</span>");
			}
			labelBuilder.append("</html>");
			JLabel clusterLabel = new JLabel(labelBuilder.toString());
			clusterLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 0));
			legendPanel.add(clusterLabel);
		}

		ExtendedJScrollPane legendScrollPane = new ExtendedJScrollPane(legendPanel);
		legendScrollPane.setBackground(Color.WHITE);
		legendScrollPane.setBorder(null);

		// The legend sits in a scroll pane above the chart, so a long legend scrolls instead of
		// growing.
		mainPanel.add(legendScrollPane, BorderLayout.NORTH);
	}
}
