/*
 * Builds a scrollable Swing table with one row per cluster and one column per attribute, each cell
 * showing and coloured by that cluster's difference for the attribute. The constructor first walks
 * every cluster's difference list once to gather the attribute names in first-seen order and the
 * range of all differences, and that range sizes the colour scale. The table model then reads
 * cells straight from the differences list, and the renderer colours them from the shared scale.
 */
package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.PosNegHeatmapScale;
import com.solrevex.operator.clustering.CentroidClusterModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table of the clusters (rows) and attributes (columns) whose cells show how far each centroid
 * lies above (positive colour) or below (negative colour) the attribute's mean, as the relative
 * differences of the cluster model visualisation.
 */
class ClusterModelHeatMap extends JPanel {

	private static final long serialVersionUID = 1L;

	ClusterModelHeatMap(CentroidClusterModel model, List<List<ClusterAttributeDifference>> differences) {
		super(new BorderLayout());
		setBackground(Color.WHITE);
		List<String> attributes = new ArrayList<>();
		// Both bounds start at 0, so the scale's range always includes zero even when every
		// difference has the same sign: differences 0.5 and 1.2 give the range 0 to 1.2, not 0.5
		// to 1.2.
		double min = 0;
		double max = 0;
		for (List<ClusterAttributeDifference> cluster : differences) {
			for (ClusterAttributeDifference difference : cluster) {
				// The list keeps first-seen order, which fixes the column order; an attribute
				// missing from the first cluster but present in a later one is appended at the
				// end.
				if (!attributes.contains(difference.getAttributeName())) {
					attributes.add(difference.getAttributeName());
				}
				min = Math.min(min, difference.getDifference());
				max = Math.max(max, difference.getDifference());
			}
		}
		PosNegHeatmapScale scale = new PosNegHeatmapScale(min, max);
		JTable table = new JTable(new AbstractTableModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				// Rows come from the model, so differences must hold a list for every cluster
				// index, since getValueAt calls differences.get(row).
				return model.getNumberOfClusters();
			}

			@Override
			public int getColumnCount() {
				// One extra leading column holds the cluster label, so data column c reads
				// attributes.get(c - 1).
				return attributes.size() + 1;
			}

			@Override
			public String getColumnName(int column) {
				return column == 0 ? "Cluster" : attributes.get(column - 1);
			}

			@Override
			public Object getValueAt(int row, int column) {
				if (column == 0) {
					return "Cluster " + row;
				}
				// Linear search by name in this cluster's list; a cluster without that attribute
				// yields null, which the renderer shows as a plain white cell.
				for (ClusterAttributeDifference difference : differences.get(row)) {
					if (difference.getAttributeName().equals(attributes.get(column - 1))) {
						return difference.getDifference();
					}
				}
				return null;
			}
		});
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
				// Only numeric cells are coloured; a paint that is not a plain Color falls back to
				// white, and the value is shown with two decimals.
				if (value instanceof Double) {
					Paint paint = scale.getPaint((Double) value);
					label.setBackground(paint instanceof Color ? (Color) paint : Color.WHITE);
					label.setForeground(Color.BLACK);
					label.setText(String.format("%.2f", (Double) value));
				} else {
					label.setBackground(Color.WHITE);
					// Cells in the label column get the cluster's chart colour as their text
					// colour, which ties each row to its colour in the charts.
					label.setForeground(column == 0 ? ChartTools.getClusterColor(row, model.getNumberOfClusters()) : Color.BLACK);
				}
				return label;
			}
		});
		table.setRowHeight(28);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
