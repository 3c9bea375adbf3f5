/*
 * Shows a scatter chart of a random sample of the clustered examples, colored by each example's
 * cluster, with axes taken from the first two attribute differences listed for the cluster chosen
 * in a combo box. The constructor fixes the sample in selectionMap and builds one color index per
 * sampled point, in data order. updateChart rebuilds the series on every combo, slider or legend
 * change by walking the data in that same order, so the i-th chart item lines up with the i-th
 * color entry. The jitter slider only moves plotted positions; the sample and the colors stay as
 * built.
 */
package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.tools.RandomGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A view that shows a scatter plot of the two most important attributes of a currently selected
 * cluster. Also offers a legend and a jitter functionality.
 * 
 */
class ClusterModelScatterPlot extends JPanel {

	private static final long serialVersionUID = -3709588420399525748L;

	/**
	 * Maximum number to plot
	 */
	private static final int MAX_POINTS = 5000;

	/**
	 * A renderer that colors the points according to their cluster.
	 * 
	 */
	private class ClusterModelDotRenderer extends XYShapeRenderer {

		private static final long serialVersionUID = 5615506215568286043L;

		/**
		 * Every point is drawn as the same 8-pixel circle; the -4 offsets center it on the data
		 * coordinate.
		 */
		private Shape shape = new Ellipse2D.Double(-4, -4, 8, 8);
		private Color[] colors;
		/**
		 * One cluster index per sampled point, read by item index; it must have as many entries as
		 * the series has items, and each value must be below the number of clusters.
		 */
		private int[] colorMap;

		ClusterModelDotRenderer(Color[] colors) {
			// build the semi-transparent colors 
			this.colors = new Color[colors.length];
			for (int i = 0; i < colors.length; i++) {
				// Alpha 175 of 255 leaves overlapping points partly visible; new Color objects are
				// made, so the passed array is left as it is.
				this.colors[i] = new Color(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(), 175);
			}
			setDrawOutlines(true);
			// Outlines are drawn in the neutral color around each filled circle.
			setBaseOutlinePaint(ChartTools.NEUTRAL_COLOR);
		}

		void setColorMap(int[] colorMap) {
			this.colorMap = colorMap;
		}

		@Override
		public Paint getItemPaint(int series, int item) {
			// The series index is ignored because the chart holds a single series; the item index
			// picks the cluster color, which only matches while series items keep the sampling
			// order.
			return colors[colorMap[item]];
		}

		@Override
		public Shape getItemShape(int series, int item) {
			return shape;
		}

	}

	// the corresponding plot
	private JFreeChart chart = ChartFactory.createScatterPlot(null, null, null, null, PlotOrientation.VERTICAL, false,
			true, false);

	/**
	 * Expects one differences list per cluster, indexed by cluster number, and a cluster attribute
	 * whose nominal values have the form cluster_N.
	 */
	ClusterModelScatterPlot(CentroidClusterModel model, ExampleSet data,
			List<List<ClusterAttributeDifference>> attributeDifferences) {

		// select a subset of the points to not overdraw the plot
		boolean[] selectionMap = new boolean[data.size()];
		int usedNumberOfPoints = 0;
		// Sampling probability: 20,000 examples give 5000 / 20000 = 0.25, while 3,000 give 1.0 and
		// keep every example. Each example is drawn on its own, so the sample size is only
		// expected to be near MAX_POINTS rather than capped by it. An empty set gives infinity,
		// clamped to 1.0, and an empty map.
		double prob = Math.min(1.0, (double) MAX_POINTS / (double) data.size());
		RandomGenerator random = RandomGenerator.getRandomGenerator(true, 1992);
		for (int i = 0; i < selectionMap.length; i++) {
			if (random.nextDouble() <= prob) {
				selectionMap[i] = true;
				usedNumberOfPoints++;
			}
		}

		// compute cluster map (which point is in which cluster?)
		Attribute clusterAttribute = data.getAttributes().getCluster();
		int[] clusterIndices = new int[data.size()];
		int exampleIndex = 0;
		for (Example example : data) {
			// Turns a nominal value such as cluster_3 into 3; a value of any other form makes
			// parseInt throw NumberFormatException, so the view is not built.
			clusterIndices[exampleIndex++] = Integer
					.parseInt(example.getNominalValue(clusterAttribute).replace("cluster_", ""));
		}

		// Keeps the cluster indices of sampled examples only, in data order; this array becomes
		// the renderer's color map and matches the order in which updateChart adds items.
		int[] clustersForUsedPoints = new int[usedNumberOfPoints];
		int pointCounter = 0;
		for (int i = 0; i < clusterIndices.length; i++) {
			if (selectionMap[i]) {
				clustersForUsedPoints[pointCounter++] = clusterIndices[i];
			}
		}

		// add a border layout
		setLayout(new BorderLayout());

		// add main panel with spacing
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		add(mainPanel, BorderLayout.CENTER);

		// setup chart
		ChartTools.setDefaultChartFonts(chart);
		chart.setBackgroundPaint(Color.WHITE);
		// Fonts, backgrounds and light gridlines are set once here; updateChart later only swaps
		// the axis labels and the dataset.
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		plot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);

		// retrieve colors
		Color[] colors = new Color[model.getNumberOfClusters()];
		for (int i = 0; i < colors.length; i++) {
			// The same getClusterColor(i, n) call colors the combo entries, so points, legend and
			// selector share one color per cluster.
			colors[i] = ChartTools.getClusterColor(i, colors.length);
		}

		// apply colors
		ClusterModelDotRenderer renderer = new ClusterModelDotRenderer(colors);
		// Set only once: selectionMap never changes after construction, so this map serves every
		// later redraw.
		renderer.setColorMap(clustersForUsedPoints);
		plot.setRenderer(renderer);

		// add chart panel
		ChartPanel chartPanel = ChartTools.createChartPanel(chart, Color.WHITE, true, false);
		mainPanel.add(chartPanel, BorderLayout.CENTER);

		// create the cluster selector combo box
		JComboBox<String> clusterSelector = new JComboBox<>();
		for (int i = 0; i < model.getNumberOfClusters(); i++) {
			clusterSelector.addItem("Cluster " + i);
		}
		clusterSelector.setEditable(false);
		clusterSelector.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 7937331949234792538L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel rendererLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				rendererLabel.setFont(rendererLabel.getFont().deriveFont(Font.BOLD));
				// Items were added in cluster order, so a row index equals the cluster number used
				// for its color.
				rendererLabel.setForeground(ChartTools.getClusterColor(index, model.getNumberOfClusters()));
				return rendererLabel;
			}

		});

		// add jitter slider
		JSlider jitterSlider = new JSlider(0, 100, 0);
		// Both listeners redraw with the current value of both controls, so changing one keeps the
		// other's setting.
		clusterSelector.addActionListener(e -> {
			updateChart(clusterSelector.getSelectedIndex(), data, attributeDifferences, selectionMap,
					jitterSlider.getValue());
		});
		jitterSlider.addChangeListener(e -> {
			updateChart(clusterSelector.getSelectedIndex(), data, attributeDifferences, selectionMap,
					jitterSlider.getValue());
		});

		// layout menu panel with GridBagLayout for easy aligning
		JPanel controlPanel = new JPanel(new GridBagLayout());
		controlPanel.setBackground(Color.WHITE);
		GridBagConstraints controlC = new GridBagConstraints();
		controlC.fill = GridBagConstraints.BOTH;
		controlC.anchor = GridBagConstraints.NORTHWEST;
		controlC.weightx = 1;
		controlC.weighty = 0;
		// REMAINDER puts each control on its own row of the single-column panel.
		controlC.gridwidth = GridBagConstraints.REMAINDER;
		controlC.insets = new Insets(0, 0, 2, 0);

		// add label for cluster selector
		JLabel clusterSelectorLabel = new JLabel("Focus on Cluster:");
		clusterSelectorLabel.setFont(clusterSelectorLabel.getFont().deriveFont(Font.BOLD));
		JPanel clusterSelectorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clusterSelectorLabelPanel.setBackground(Color.WHITE);
		clusterSelectorLabelPanel.add(clusterSelectorLabel);
		controlPanel.add(clusterSelectorLabelPanel, controlC);

		// add cluster selection combo box
		controlPanel.add(clusterSelector, controlC);

		// add vertical strut
		controlPanel.add(Box.createVerticalStrut(20), controlC);

		// add jitter label
		JLabel jitterLabel = new JLabel("Jitter Amount:");
		jitterLabel.setFont(jitterLabel.getFont().deriveFont(Font.BOLD));
		JPanel jitterLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jitterLabelPanel.setBackground(Color.WHITE);
		jitterLabelPanel.add(jitterLabel);
		controlPanel.add(jitterLabelPanel, controlC);

		// add jitter chooser
		controlPanel.add(jitterSlider, controlC);

		// fill whitespace towards bottom (no dynamic resizing)
		controlC.weighty = 1;
		// Only this glue gets vertical weight, so extra height goes below the controls and keeps
		// them at the top.
		controlPanel.add(Box.createVerticalGlue(), controlC);

		// add control panel to main panel
		mainPanel.add(controlPanel, BorderLayout.WEST);

		// add color map for legend
		JPanel legendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		legendPanel.setBackground(Color.WHITE);
		legendPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		for (int i = 0; i < model.getNumberOfClusters(); i++) {
			StringBuilder labelBuilder = new StringBuilder();
			labelBuilder.append("<html>");
			labelBuilder.append("<span style=\"font-size: ");
			// Above ten clusters the labels use a smaller font and drop the example counts.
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
				// Counts come from the model's cluster sizes, not from the sample, so they cover
				// all examples.
				labelBuilder.append(model.getCluster(i).getNumberOfExamples());
				labelBuilder.append(")</span>");
			}
			labelBuilder.append("</html>");
			JLabel clusterLabel = new JLabel(labelBuilder.toString());
			// The listener needs a final copy of i; clicking a label changes the combo selection,
			// whose action listener redraws the chart.
			final int index = i;
			clusterLabel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseReleased(MouseEvent e) {
					super.mouseReleased(e);
					clusterSelector.setSelectedIndex(index);
				}

			});
			clusterLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 0));
			legendPanel.add(clusterLabel);
		}
		// wrap in scroll pane
		ExtendedJScrollPane legendScrollPane = new ExtendedJScrollPane(legendPanel);
		legendScrollPane.setBackground(Color.WHITE);
		legendScrollPane.setBorder(null);
		mainPanel.add(legendScrollPane, BorderLayout.NORTH);

		// initially populate the chart for the first cluster
		updateChart(0, data, attributeDifferences, selectionMap, jitterSlider.getValue());
	}

	/**
	 * Populates the chart with data again.
	 * 
	 * @param selectedCluster
	 *            the index of the cluster whose two most important attributes are plotted
	 * @param data
	 *            the ExampleSet of the data
	 * @param attributeDifferences
	 *            the differences between the entirety of the data and the cluster
	 * @param selectionMap
	 *            array of booleans that masks out those data points that should get drawn
	 * @param jitterAmount
	 *            the amount of jitter to be used ([0..100])
	 */
	private void updateChart(int selectedCluster, ExampleSet data,
			List<List<ClusterAttributeDifference>> attributeDifferences, boolean[] selectionMap, int jitterAmount) {
		
		XYSeriesCollection dataset = new XYSeriesCollection();
		// Auto-sort is off so items keep insertion order, which the renderer's color map relies
		// on; duplicates are allowed so points sharing an x value are all kept.
		XYSeries series = new XYSeries("Data", false, true);

		// add the points
		int exampleCounter = 0;
		// Differences are looked up by cluster index, and the first two entries of that list name
		// the x and y attributes.
		List<ClusterAttributeDifference> mostImportantAttributes = attributeDifferences.get(selectedCluster);
		// With fewer than two entries there is nothing to put on two axes, so the else branch
		// clears the labels and sets an empty dataset.
		if (mostImportantAttributes.size() >= 2) {
			Attribute xAtt = data.getAttributes().get(attributeDifferences.get(selectedCluster).get(0).getAttributeName());
			Attribute yAtt = data.getAttributes().get(attributeDifferences.get(selectedCluster).get(1).getAttributeName());
			
			// update plot limits
	    	double minX = Double.POSITIVE_INFINITY;
	    	double maxX = Double.NEGATIVE_INFINITY;
	    	double minY = Double.POSITIVE_INFINITY;
	    	double maxY = Double.NEGATIVE_INFINITY;
			
			// exampleCounter walks the data in the same order as the constructor did, so each
			// selectionMap entry lines up with its example.
			for (Example example : data) {
				if (selectionMap[exampleCounter++]) {
					double x = example.getValue(xAtt);
					double y = example.getValue(yAtt);
										
					// update plot limits
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
					
					series.add(x, y);
				}
			}

			// use a jittered copy of the series if jitter is requested
			if (jitterAmount > 0) {
				XYSeries jitteredSeries = new XYSeries("Data", false, true);
				// ensure equal random numbers
				Random jitterRandom = new Random(2001);
				// Ranges are measured on the unjittered values collected above.
				double oldXRange = maxX - minX;
				double oldYRange = maxY - minY;

				// apply jitter
				for (int i = 0; i < series.getItemCount(); i++) {
					// A NaN value carries through Math.min and Math.max, and an infinite value
					// gives an infinite range; either case falls back to zero, which leaves that
					// axis unjittered.
					if (Double.isInfinite(oldXRange) || Double.isNaN(oldXRange)) {
						oldXRange = 0.0d;
					}
					if (Double.isInfinite(oldYRange) || Double.isNaN(oldYRange)) {
						oldYRange = 0.0d;
					}
					// The offset's standard deviation is range times amount / 200: a range of 10
					// at slider 50 gives 10 * 0.25 = 2.5, and slider 100 gives half the range.
					double pertX = oldXRange * (jitterAmount / 200.0d) * jitterRandom.nextGaussian();
					double pertY = oldYRange * (jitterAmount / 200.0d) * jitterRandom.nextGaussian();
					jitteredSeries
						.add(series.getX(i).doubleValue() + pertX, series.getY(i).doubleValue() + pertY);
				}
				dataset.addSeries(jitteredSeries);
			} else {
				dataset.addSeries(series);
			}
			
			chart.getXYPlot().getDomainAxis().setLabel(xAtt.getName());
			chart.getXYPlot().getRangeAxis().setLabel(yAtt.getName());
			// Replacing the dataset makes the chart redraw; the renderer keeps the color map it
			// got in the constructor.
			chart.getXYPlot().setDataset(dataset);
		} else {
			chart.getXYPlot().getDomainAxis().setLabel("");
			chart.getXYPlot().getRangeAxis().setLabel("");
			// The empty collection removes the previous cluster's points from the plot.
			chart.getXYPlot().setDataset(dataset);
		}
	}

}
