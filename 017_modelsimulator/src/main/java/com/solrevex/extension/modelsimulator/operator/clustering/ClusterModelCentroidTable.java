package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.preprocessing.normalization.AbstractNormalizationModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Creates a graphical representation of cluster model centroids. The first column contains the cluster identifier, the
 * remaining columns are the attributes of the original dataset.
 *
 */
public class ClusterModelCentroidTable extends JPanel {

	private static final long serialVersionUID = 5276636320108764990L;

	/**
	 * Private class used to render the table. The first column shows the cluster name in bold using the cluster color,
	 * the remaining columns are rendered in plain black.
	 * 
	 *
	 */
	private class CentroidTableRenderer extends ColoredTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);

			// Column 0 uses the same color function and cluster count as the chart, so each row
			// matches its chart line.
			if (column == 0) {
				label.setFont(label.getFont().deriveFont(Font.BOLD, 13f));
				label.setForeground(ChartTools.getClusterColor(row, table.getModel().getRowCount()));
			} else {
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				label.setForeground(Color.BLACK);
			}

			label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			return label;

		}

	}

	/**
	 * Read-only view over a CentroidModelWrapper. Each value is fetched from the wrapper on
	 * request and nothing is cached here.
	 */
	private class CentroidTableModel implements TableModel {

		private CentroidModelWrapper centroidModelWrapper;

		/**
		 * Creates the table model including the adjusted (un-normalized) values, if a normalization model was supplied
		 * 
		 * @param centroidModelWrapper
		 */
		private CentroidTableModel(CentroidModelWrapper centroidModelWrapper) {
			this.centroidModelWrapper = centroidModelWrapper;
		}

		@Override
		public int getRowCount() {
			// number of clusters rows
			return centroidModelWrapper.getModel().getNumberOfClusters();
		}

		/**
		 * The count comes from the example set while the names come from the model, so both must
		 * list the same attributes.
		 */
		@Override
		public int getColumnCount() {
			// the label cell and attribute names per column
			return centroidModelWrapper.getClusteredData().getAttributes().size() + 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex == 0) {
				return "Cluster";
			} else {
				// Shifted by one because column 0 is the label column.
				return centroidModelWrapper.getAttributeNames()[columnIndex - 1];
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Every column is declared String, so all cells use the String renderer class
			// regardless of content.
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return centroidModelWrapper.getValueAt(rowIndex, columnIndex);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// immutable table model
		}

		@Override
		public void addTableModelListener(TableModelListener l) {
			// immutable table model
		}

		@Override
		public void removeTableModelListener(TableModelListener l) {
			// immutable table model
		}

	}

	/**
	 * Creates a table of cluster centroids. Includes a row for each cluster and a column per attribute and the cluster
	 * name as well. The centroid values are un-normalized if a normalization model is supplied.
	 * 
	 * @param model
	 * @param clusteredData
	 * @param normalizationModel
	 */
	ClusterModelCentroidTable(CentroidClusterModel model, ExampleSet clusteredData,
			AbstractNormalizationModel normalizationModel) {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		add(mainPanel, BorderLayout.CENTER);

		// The wrapper reverses the normalization once at construction; the table model only reads
		// from it.
		ExtendedJTable centroidTable = new ExtendedJTable(new CentroidTableModel(
				new CentroidModelWrapper(model, clusteredData, normalizationModel)), true, true, true, true, false);
		centroidTable.setBackground(Color.WHITE);
		centroidTable.setRowHeight(32);
		centroidTable.setColoredTableCellRenderer(new CentroidTableRenderer());
		centroidTable.setRowHighlighting(true);

		ExtendedJScrollPane tablePane = new ExtendedJScrollPane(centroidTable);
		tablePane.setBackground(Color.WHITE);
		tablePane.setBorder(null);

		// Also whitens the child components of the table and the scroll pane, such as the
		// viewport.
		for (Component c : centroidTable.getComponents()) {
			c.setBackground(Color.WHITE);
		}

		for (Component c : tablePane.getComponents()) {
			c.setBackground(Color.WHITE);
		}

		mainPanel.add(tablePane, BorderLayout.CENTER);
	}

}
