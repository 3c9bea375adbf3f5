package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StringTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.clustering.Cluster;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A view for the overview of the cluster model. Displays a colored list of the clusters together with
 * percentage of covered data, and of those attributes that are most different from the global
 * population, as well as a summary of the percentage differences.
 * 
 */
class ClusterModelOverview extends JPanel {

	/**
	 * Overview panel: one block per cluster with name, size bar and the leading attribute
	 * differences, stacked in a scroll pane.
	 */
	private static final long serialVersionUID = 7314844221673796194L;

	/**
	 * A component to display the filled size bar
	 * 
	 */
	private class SizeBarComponent extends JLabel {

		private static final long serialVersionUID = 8339063184407011996L;

		private int clusterIndex;
		private int numberOfClusters;
		private int size;
		private double percentage;

		/**
		 * maxSize is the total example count, so percentage is the fraction of data in this
		 * cluster, e.g. 250 of 1000 gives 0.25.
		 */
		SizeBarComponent(int clusterIndex, int numberOfClusters, int size, int maxSize) {
			this.clusterIndex = clusterIndex;
			this.numberOfClusters = numberOfClusters;
			this.size = size;
			this.percentage = size / (double) maxSize;

			StringBuilder toolTip = new StringBuilder();
			toolTip.append("<html>");
			toolTip.append("<b>Size: </b>" + Tools.formatIntegerIfPossible(size, 0, true));
			toolTip.append("<br><b>Total Size of Data: </b>" + Tools.formatIntegerIfPossible(maxSize, 0, true));
			toolTip.append("<br>This cluster covers " + Tools.formatPercent(percentage) + " of the data.");
			toolTip.append("</html>");

			setToolTipText(toolTip.toString());

		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(ChartTools.RENDERING_HINTS);

			int w = getWidth();
			int h = getHeight();

			// background is white
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, w, h);

			// draw background bar
			g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
			// An arc width and height equal to h give the bar fully rounded semicircular ends.
			g2.fillRoundRect(0, 0, w, h, h, h);

			// draw filled percentage
			Color clusterColor = ChartTools.getClusterColor(clusterIndex, numberOfClusters);
			g2.setPaint(clusterColor);
			// The fill is at least 16 px so tiny clusters still show a rounded stub, e.g. 2% of
			// 400 px is 8 px, raised to 16.
			int fillWidth = Math.max(16, (int) Math.round(percentage * w));
			g2.fillRoundRect(0, 0, fillWidth, h, h, h);

			// write absolute size
			Font font = getFont().deriveFont(Font.BOLD, 14);
			g2.setFont(font);
			g2.setColor(Color.WHITE);

			FontMetrics metrics = g2.getFontMetrics(font);
			// Centers the text vertically, e.g. h=24, text height 17, ascent 13 puts the baseline
			// at 3.5 + 13 = 16.5.
			g2.drawString(Tools.formatIntegerIfPossible(size, 0, true), 10.0F,
					((h - metrics.getHeight()) / 2.0F) + metrics.getAscent());
		}
	}

	/**
	 * Creates a view for the cluster model overview
	 * 
	 * @param model
	 *            the cluster model
	 * @param denormalizedModel 
	 * 				  a denormalized version of the cluster model
	 * @param data
	 *            the clustered data
	 * @param clusterAttributeDifferences
	 *            the differences between cluster and global population attributes
	 */
	ClusterModelOverview(CentroidClusterModel model, CentroidClusterModel denormalizedModel, ExampleSet data,
			List<List<ClusterAttributeDifference>> clusterAttributeDifferences) {

		// set main layout
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// init main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		add(mainPanel, BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

		// collect general information
		int numberOfClusters = model.getNumberOfClusters();

		// add info header
		JLabel headerLabel = new JLabel();
		StringBuilder headerText = new StringBuilder();
		headerText.append("<html>");
		headerText.append("<span color=\"" + ChartTools.NEUTRAL2_COLOR_HEX + "\" style=\"font-size:11px\">");
		headerText.append("Number of Clusters: " + numberOfClusters);
		headerText.append("</span><br />");
		headerText.append("</html>");
		headerLabel.setText(headerText.toString());
		headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainPanel.add(headerLabel, BorderLayout.NORTH);

		// init cluster panel
		JPanel clusterPanel = new JPanel(new GridBagLayout());
		clusterPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		clusterPanel.setBackground(Color.WHITE);
		GridBagConstraints clusterC = new GridBagConstraints();
		clusterC.fill = GridBagConstraints.BOTH;
		clusterC.anchor = GridBagConstraints.NORTHWEST;
		clusterC.insets = new Insets(0, 0, 6, 10);

		// we want to add all clusters
		NumberFormat integerFormat = NumberFormat.getIntegerInstance();
		integerFormat.setGroupingUsed(true);
		// All percentages are relative to the full example count of the data.
		int maxSize = data.size();
		// Each cluster adds three grid rows: name, strut, bar and glue; then the difference text;
		// then a spacer.
		for (int i = 0; i < numberOfClusters; i++) {
			Cluster cluster = model.getCluster(i);
			int clusterSize = cluster.getNumberOfExamples();
			double percentage = clusterSize / (double) maxSize;

			// add cluster name
			JLabel clusterNameLabel = new JLabel("Cluster " + i);
			Color clusterColor = ChartTools.getClusterColor(i, numberOfClusters);
			clusterNameLabel.setForeground(clusterColor);
			clusterNameLabel.setFont(clusterNameLabel.getFont().deriveFont(Font.BOLD, 16));

			StringBuilder toolTip = new StringBuilder();
			toolTip.append("<html>");
			toolTip.append("<b>Size: </b>" + Tools.formatIntegerIfPossible(clusterSize, 0, true));
			toolTip.append("<br><b>Total Size of Data: </b>" + Tools.formatIntegerIfPossible(maxSize, 0, true));
			toolTip.append("<br>This cluster covers " + Tools.formatPercent(percentage) + " of the data.");
			toolTip.append("</html>");

			clusterNameLabel.setToolTipText(toolTip.toString());
			clusterC.weightx = 0;
			clusterC.weighty = 0;
			// gridwidth must return to 1 because the previous iteration left it at REMAINDER;
			// otherwise every name would take a whole row.
			clusterC.gridwidth = 1;
			clusterPanel.add(clusterNameLabel, clusterC);

			// add spacing strut
			clusterC.weightx = 0;
			clusterC.weighty = 0;
			clusterPanel.add(Box.createHorizontalStrut(25), clusterC);

			// add fill bar
			SizeBarComponent sizeBarComponent = new SizeBarComponent(i, numberOfClusters, clusterSize, maxSize);
			// Bar and glue both have weight .5, so the bar gets about half the spare width.
			clusterC.weightx = .5;
			clusterC.weighty = 0;
			clusterPanel.add(sizeBarComponent, clusterC);

			// add glue
			clusterC.weightx = .5;
			clusterC.weighty = 0;
			// REMAINDER ends the row after the glue, so the differences start a new row.
			clusterC.gridwidth = GridBagConstraints.REMAINDER;
			clusterPanel.add(Box.createHorizontalGlue(), clusterC);

			// add difference information for cluster
			String differencesString = getMainDifferencesHTML(clusterAttributeDifferences.get(i));
			JLabel differenceLabel = new JLabel(differencesString);
			JPanel differenceFlowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			differenceFlowPanel.setBackground(Color.WHITE);
			differenceFlowPanel.add(differenceLabel);
			clusterC.weightx = 1;
			clusterC.weighty = 0;
			clusterC.gridwidth = GridBagConstraints.REMAINDER;
			clusterPanel.add(differenceFlowPanel, clusterC);

			// add vertical strut
			clusterC.weighty = 0;
			clusterC.weightx = 1;
			clusterC.gridwidth = GridBagConstraints.REMAINDER;
			clusterPanel.add(Box.createVerticalStrut(16), clusterC);
		}

		// add vertical glue that moves all clusters to top and prevents any changes to the overall
		// layout when resizing
		clusterC.weighty = 1;
		clusterC.weightx = 1;
		clusterC.gridwidth = GridBagConstraints.REMAINDER;
		clusterPanel.add(Box.createVerticalGlue(), clusterC);

		ExtendedJScrollPane clusterPane = new ExtendedJScrollPane(clusterPanel);
		clusterPane.setBackground(Color.WHITE);
		clusterPane.setBorder(null);
		mainPanel.add(clusterPane, BorderLayout.CENTER);
	}

	/**
	 * Creates a HTML string for a passed list of cluster attribute differences
	 * 
	 * @param differences
	 *            the list of differences
	 * @return a HTML formatted string
	 */
	private String getMainDifferencesHTML(List<ClusterAttributeDifference> differences) {
		StringBuilder builder = new StringBuilder();
		builder.append("<html><p>");
		int diffCounter = 0;
		boolean first = true;
		for (ClusterAttributeDifference difference : differences) {
			// Stops after three entries; the comma is only written between entries.
			if (diffCounter >= 3) {
				break;
			} else {
				if (!first) {
					builder.append(", ");
				} else {
					first = false;
				}
			}
			builder.append("<b>");
			builder.append(StringTools.fontFix(difference.getAttributeName()));
			builder.append("</b>");
			builder.append(" is on average ");
			double diffValue = difference.getDifference();
			String colorString;
			String directionString;
			// The sign picks color and word, and the text shows the absolute value: -0.15 reads as
			// 15% "smaller". Zero counts as "larger".
			if (diffValue < 0) {
				colorString = ChartTools.toHex(ChartTools.NEGATIVE_COLOR);
				directionString = "smaller";
			} else {
				colorString = ChartTools.toHex(ChartTools.POSITIVE_COLOR);
				directionString = "larger";
			}
			
			builder.append("<span style=\"color: ");
			builder.append(colorString);
			builder.append("\"><b>");
			builder.append(Tools.formatPercent(Math.abs(diffValue)));
			builder.append("</b></span> ");
			builder.append(directionString);
			diffCounter++;
		}
		builder.append("</p></html>");
		return builder.toString();
	}
}
