/*
 * Turns the output container of a clustering run into result tabs on the wizard results panel.
 * handleProcessResults first scans every output for an "AMResult" annotation and sorts the
 * matching objects into local slots by ResultNames; without a cluster visualizer object it adds
 * nothing at all. Otherwise it adds summary and heat map views, a zoomable cluster tree if a tree
 * model came back, and centroid chart, centroid table and scatter plot views. It then adds a table
 * of the clustered data that is also registered for export, and a feature-set viewer when the
 * owning process ran feature engineering. Each tab is keyed as the owner's key, a dot and the tab
 * name.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.operator.clustering.ClusterModelVisualizerIOObject;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetIOObject;
import com.solrevex.gui.graphs.GraphViewer;
import com.solrevex.gui.graphs.actions.ZoomInAction;
import com.solrevex.gui.graphs.actions.ZoomOutAction;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.IconSize;
import com.solrevex.gui.viewer.DataViewerTable;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.IOObjectCollection;
import com.solrevex.operator.Model;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Handles the results of an AnalyticsProcess that runs a clustering model.
 *
 */
public class AnalyticsProcessResultHandlerClusters extends AnalyticsProcessResultHandler {

	private static final long serialVersionUID = 8266172983249630409L;

	/**
	 * Enum for the results of a process.
	 *
	 */
	public enum ResultNames {
		CLUSTER_MODEL_VISUALIZER("Cluster Model Visualizer"),
		CLUSTERED_DATA("Clustered Data"),
		EXPLAINING_TREE("Explaining Tree"),
		FEATURE_SET_TRADEOFFS("Feature Set Tradeoffs"),
		FEATURE_ENGINEERING_PERFORMANCES("Feature Engineering Performances"),
		OPTIMAL_FEATURE_SET("Optimal Feature Set");
		
		private String annotation;
		
		private ResultNames(String annotation) {
			this.annotation = annotation;
		}
		
		/**
		 * A linear scan that compares annotation text exactly, for example "Clustered Data" gives
		 * CLUSTERED_DATA while "clustered data" gives null; because equals is called on the
		 * constant's text, a null name also gives null.
		 */
		private static ResultNames getResultName(String name) {
			for (ResultNames resultNames : ResultNames.values()) {
				if (resultNames.annotation.equals(name)) {
					return resultNames;
				}
			}
			return null;
		}
		
		public String getResultAnnotation() {
			return this.annotation;
		}
	}

	AnalyticsProcessResultHandlerClusters() {
	}

	@Override
	public void handleProcessResults(AnalyticsProcess owner, IOContainer results, WizardResultsPanel wizardResultsPanel) {
		// extracting results
		ClusterModelVisualizerIOObject clusterViz = null;
		Model dtClusterTreeModel = null;
		FeatureSetIOObject featureEngineeringResult = null;
		ExampleSet featureEngineeringPerformances = null;
		@SuppressWarnings("rawtypes")
		IOObjectCollection featureEngineeringParetoFront = null;
		ExampleSet clusteredData = null;

		for (int i = 0; i < results.size(); i++) {
			IOObject ioObject = results.getElementAt(i);
			// Objects whose annotation matches no constant are skipped, and when two objects carry
			// the same annotation the later one wins because each case overwrites its slot.
			String annotation = ioObject.getAnnotations().getAnnotation("AMResult");
			ResultNames resultName = ResultNames.getResultName(annotation);
			if (resultName != null) {
				switch (resultName) {
				case FEATURE_ENGINEERING_PERFORMANCES:
					// A null here leaves the performances absent, which later keeps the
					// feature-set tab from being added.
					featureEngineeringPerformances = BeltConversionTools.asExampleSetOrNull(ioObject);
					break;
				case FEATURE_SET_TRADEOFFS:
					// The casts follow the annotation alone, so an object whose type differs from
					// what its annotation names throws ClassCastException.
					featureEngineeringParetoFront = (IOObjectCollection) ioObject;
					break;
				case OPTIMAL_FEATURE_SET:
					featureEngineeringResult = (FeatureSetIOObject) ioObject;
					break;
				case CLUSTERED_DATA:
					clusteredData = BeltConversionTools.asExampleSetOrNull(ioObject);
					break;
				case EXPLAINING_TREE:
					dtClusterTreeModel = (Model) ioObject;
					break;
				case CLUSTER_MODEL_VISUALIZER:
					clusterViz = (ClusterModelVisualizerIOObject) ioObject;
					break;
				default:
					break;
				}
			}
		}

		// Without the visualizer none of the tabs are built, even if a tree or clustered data was
		// delivered.
		if (clusterViz == null) {
			return;
		}
		// Every visualizer view is made by asking RendererService for a renderer by name and
		// passing it the whole results container.
		Renderer clusterOverviewRenderer = RendererService.createRenderer(clusterViz, "cluster_overview");
		JComponent clusterOverviewComponent = (JComponent) clusterOverviewRenderer.getVisualizationComponent(clusterViz,
				results);
		// For an owner key "K", this gives the key "K.Summary" and the title "K - Summary"; the
		// other tabs follow the same pattern.
		String overviewKey = owner.getKey() + "." + "Summary";
		wizardResultsPanel.addResultComponent(clusterOverviewComponent,
				owner.getKey() + " - " + "Summary", overviewKey, owner);

		Renderer clusterHeatMapRenderer = RendererService.createRenderer(clusterViz, "cluster_heat_map");
		JComponent clusterHeatMapComponent = (JComponent) clusterHeatMapRenderer.getVisualizationComponent(clusterViz,
				results);
		String heatMapKey = owner.getKey() + "." + "Heat Map";
		wizardResultsPanel.addResultComponent(clusterHeatMapComponent,
				owner.getKey() + " - " + "Heat Map", heatMapKey, owner);

		if (dtClusterTreeModel != null) {
			List<Renderer> dtClusterTreeRenderers = RendererService
					.getRenderersExcludingLegacyRenderers(dtClusterTreeModel);
			// Only the first renderer from the non-legacy list is used, so the list must hold at
			// least one.
			Renderer dtClusterTreeRenderer = dtClusterTreeRenderers.get(0);
			JComponent dtClusterTreeComponent = (JComponent) dtClusterTreeRenderer
					.getVisualizationComponent(dtClusterTreeModel, results);
			// The child at index 1 is removed before the component is cast to GraphViewer and
			// placed in a new panel, so the rendered component must have at least two children.
			dtClusterTreeComponent.remove(1);
			dtClusterTreeComponent.setBackground(Color.WHITE);
			dtClusterTreeComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
			GraphViewer graphViewer = (GraphViewer) dtClusterTreeComponent;

			// The zoom buttons are shown as icons only, with their text cleared and no fill,
			// stacked vertically with a 16 pixel gap and placed west of the graph.
			JPanel zoomButtonPanel = new JPanel();
			zoomButtonPanel.setBackground(Color.WHITE);
			zoomButtonPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 8));
			zoomButtonPanel.setLayout(new BoxLayout(zoomButtonPanel, BoxLayout.Y_AXIS));

			JButton zoomIn = new JButton(new ZoomInAction(graphViewer, IconSize.SMALL));
			zoomIn.setContentAreaFilled(false);
			zoomIn.setText("");
			zoomButtonPanel.add(zoomIn);
			zoomButtonPanel.add(Box.createVerticalStrut(16));
			JButton zoomOut = new JButton(new ZoomOutAction(graphViewer, IconSize.SMALL));
			zoomOut.setContentAreaFilled(false);
			zoomOut.setText("");
			zoomButtonPanel.add(zoomOut);

			JPanel newTreeViewerComponent = new JPanel(new BorderLayout());
			newTreeViewerComponent.add(graphViewer, BorderLayout.CENTER);
			newTreeViewerComponent.add(zoomButtonPanel, BorderLayout.WEST);

			String treeKey = owner.getKey() + "." + "Cluster Tree";
			wizardResultsPanel.addResultComponent(newTreeViewerComponent,
					owner.getKey() + " - " + "Cluster Tree", treeKey, owner);
		}

		Renderer clusterCentroidChartRenderer = RendererService.createRenderer(clusterViz, "cluster_centroid_chart");
		JComponent clusterCentroidChartComponent = (JComponent) clusterCentroidChartRenderer
				.getVisualizationComponent(clusterViz, results);
		String centroidChartKey = owner.getKey() + "." + "Centroid Chart";
		wizardResultsPanel.addResultComponent(clusterCentroidChartComponent,
				owner.getKey() + " - " + "Centroid Chart", centroidChartKey, owner);

		Renderer clusterCentroidTableRenderer = RendererService.createRenderer(clusterViz, "cluster_centroid_table");
		JComponent clusterCentroidTableComponent = (JComponent) clusterCentroidTableRenderer
				.getVisualizationComponent(clusterViz, results);
		String centroidTableKey = owner.getKey() + "." + "Centroid Table";
		wizardResultsPanel.addResultComponent(clusterCentroidTableComponent,
				owner.getKey() + " - " + "Centroid Table", centroidTableKey, owner);

		Renderer clusterScatterRenderer = RendererService.createRenderer(clusterViz, "cluster_scatter_plot");
		JComponent clusterScatterComponent = (JComponent) clusterScatterRenderer.getVisualizationComponent(clusterViz,
				results);
		String scatterKey = owner.getKey() + "." + "Scatter Plot";
		wizardResultsPanel.addResultComponent(clusterScatterComponent,
				owner.getKey() + " - " + "Scatter Plot", scatterKey, owner);

		if (clusteredData != null) {
			// White is set on the table, its direct children, the scroll pane and the pane's
			// children so the whole tab has a white background.
			DataViewerTable dataComponent = new DataViewerTable();
			dataComponent.setBackground(Color.WHITE);
			dataComponent.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			for (Component c : dataComponent.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			dataComponent.setExampleSet(clusteredData);
			ExtendedJScrollPane dataPane = new ExtendedJScrollPane(dataComponent);
			dataPane.setBackground(Color.WHITE);
			for (Component c : dataPane.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			dataPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
			String clusteredDataKey = owner.getKey() + "." + "Clustered Data";
			wizardResultsPanel.addResultComponent(dataPane,
					owner.getKey() + " - " + "Clustered Data", clusteredDataKey, owner);
			// The clustered data is registered for export under the same key as its tab.
			wizardResultsPanel.addExportableResult(clusteredDataKey, clusteredData);
		}

		// Both conditions are needed, but the optimal feature set and the Pareto collection are
		// passed on even when either one is null.
		if (owner.isFeatureEngineering() && featureEngineeringPerformances != null) {
			handleFeatureEngineeringResults(owner, featureEngineeringResult, featureEngineeringParetoFront,
					wizardResultsPanel);
		}
	}

	/**
	 * Adds a single "Feature Sets" tab, keyed and titled like the other tabs of this owner.
	 */
	private void handleFeatureEngineeringResults(AnalyticsProcess owner,
												 FeatureSetIOObject featureEngineeringResult,
												 IOObjectCollection featureEngineeringParetoFront,
												 WizardResultsPanel wizardResultsPanel) {
		FeatureEngineeringResultsViewer featureEngineeringResultsViewer = new FeatureEngineeringResultsViewer(
				featureEngineeringResult, featureEngineeringParetoFront, -1, -1, true);
		String key = owner.getKey() + "." + "Feature Sets";
		wizardResultsPanel.addResultComponent(featureEngineeringResultsViewer, owner.getKey() + " - " + "Feature Sets",
				key, owner);
	}

}
