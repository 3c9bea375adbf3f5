/*
 * Turns the labelled outputs of a finished prediction process into result views and exportable
 * tables in the wizard's results panel. handleProcessResults scans the container once and matches
 * each object's "AMResult" annotation against the ResultNames labels, keeping the last object of
 * each kind. It then calls the handlers in a fixed order: performance and runtimes, model,
 * weights, simulator, lift chart, optimal parameters, predictions, feature engineering, and the
 * production model last. Each handler builds a Swing component, usually from a renderer found
 * through RendererService, and registers it with addResultComponent under a key made of the
 * owner's key, a dot and a label. The owner's model type and process type decide which model view,
 * performance view or extra chart is built.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetIOObject;
import com.solrevex.extension.modelsimulator.operator.lift.LiftChartIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.CostSensitiveModel;
import com.solrevex.extension.modelsimulator.operator.scoring.ExplainPredictionsIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.RescaleConfidences;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.TransparentScatterPlotDotRenderer;
import com.solrevex.gui.graphs.GraphViewer;
import com.solrevex.gui.graphs.actions.ZoomInAction;
import com.solrevex.gui.graphs.actions.ZoomOutAction;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.IconSize;
import com.solrevex.h2o.gui.renderer.GeneralizedLinearModelRenderer;
import com.solrevex.h2o.model.GradientBoostedModel_v2;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.IOObjectCollection;
import com.solrevex.operator.Model;
import com.solrevex.operator.learner.meta.Binary2MultiClassModel;
import com.solrevex.operator.learner.tree.ConfigurableRandomForestModel;
import com.solrevex.operator.learner.tree.TreeModel;
import com.solrevex.operator.learner.tree.TreePredictionModel;
import com.solrevex.operator.meta.ParameterSet;
import com.solrevex.operator.meta.ParameterValue;
import com.solrevex.operator.performance.AreaUnderCurve;
import com.solrevex.operator.performance.MultiClassificationPerformance;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;
import com.solrevex.tools.belt.BeltConversionTools;
import com.solrevex.tools.math.ROCData;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.math3.util.Precision;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Keeps no per-run state of its own; everything a handler needs is passed in as parameters, so the
 * synchronized methods only keep two result runs on the same instance from interleaving.
 */
public class AnalyticsProcessResultHandlerPredict extends AnalyticsProcessResultHandler{

	private static final long serialVersionUID = -7834636161401028214L;

	/**
	 * Each constant carries the exact label text that process outputs are annotated with. The same
	 * text is reused to build result keys and titles, so changing a label changes both the lookup
	 * and the keys of the views built from it.
	 */
	public enum ResultNames{MODEL_SIMULATOR("Model Simulator"), PERFORMANCE("Performance"), MODEL("Model"), 
		PRODUCTION_MODEL("Production Model"), PREDICTIONS("Predictions"),
		FEATURE_SET_TRADEOFFS("Feature Set Tradeoffs"),FEATURE_ENGINEERING_PERFORMANCES("Feature Engineering Performances"),
		OPTIMAL_FEATURE_SET("Optimal Feature Set"), WEIGHTS("Weights"), RUNTIMES("Runtimes"), TEXT_PROCESSING("Text Processing"), 
		TRAINING_DATA("Training Data"), KNOWN_VALUES_PROCESSING("Known Values"), MISSING_PROCESSING("Missing Processing"),
		ENCODING_MODEL("Encoding Processing"), OPTIMAL_PARAMETERS("Optimal Parameters"), PARAMETER_PERFORMANCES("Parameter Performances"),
		LIFT_CHART("Lift Chart"),SINGLE_ROW_ORIGINAL("Single Row Original"),PRODUCTION_DATA("Production Data"),PRODUCTION_STATISTICS("Production Statistics");

		/**
		 * Label text for the constant; the labels are distinct as written, so getResultName can
		 * match at most one constant.
		 */
		private String annotation;

		private ResultNames(String annotation) {
			this.annotation = annotation;
		}

		/**
		 * Linear scan over all constants using case-sensitive equals; a null or unknown name finds
		 * no match and yields null, which the caller treats as an object to skip.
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
			return annotation;
		}
	}
	
	/**
	 * Package-private, so instances can only be created from inside this package.
	 */
	AnalyticsProcessResultHandlerPredict() {

	}

	/**
	 * Work runs in two phases: the loop collects at most one object per result kind, then each
	 * non-null object is passed to its handler. Handlers that need several objects, such as
	 * performance with runtimes or the simulator with weights, can only run once the whole
	 * container has been scanned.
	 */
	@Override
	public synchronized void  handleProcessResults(AnalyticsProcess owner,
			IOContainer results, WizardResultsPanel wizardResultsPanel) {

		PerformanceVector performance = null;
		ParameterSet optimalParameters = null;
		AttributeWeights globalWeightsIOOject = null;
		ModelSimulatorIOObject modelSimulatorIOObject = null;
		Model model = null;
		Model productionModel = null;
		ExplainPredictionsIOObject predictedExamplesWithViz = null;
		LiftChartIOObject liftChart = null;
		FeatureSetIOObject featureEngineeringResult = null;
		ExampleSet featureEngineeringPerformances = null;
		IOObjectCollection featureEngineeringParetoFront = null;
		ExampleSet allPerformances = null;
		ExampleSet loggedTimes = null;

		// When two objects carry the same label, the later one overwrites the earlier one, so only
		// the last of each kind is shown.
		for (int i=0; i< results.size(); i++) {
			IOObject ioObject = results.getElementAt(i);
			String annotation = ioObject.getAnnotations().getAnnotation("AMResult");
			// Objects with no label, or with a label that is not in ResultNames, map to null here
			// and are skipped just below.
			ResultNames resultName = ResultNames.getResultName(annotation);

			if (resultName == null) {
				continue;
			}
			
			switch(resultName) {
			case MODEL:
				// Apart from the lift chart and optimal parameters, the label alone decides the
				// cast, so each labelled object must really have the matching type.
				model = (Model)ioObject;
				break;
			case WEIGHTS:
				globalWeightsIOOject = (AttributeWeights)ioObject;
				break;
			case RUNTIMES:
				// Runtimes, feature engineering performances and parameter performances go through
				// this conversion rather than a cast; when it yields null, the later null checks
				// treat that result as absent.
				loggedTimes = BeltConversionTools.asExampleSetOrNull(ioObject);
				break;
			case PERFORMANCE:
				performance = (PerformanceVector)ioObject;
				break;
			case PREDICTIONS:
				predictedExamplesWithViz = (ExplainPredictionsIOObject)ioObject;
				break;
			case MODEL_SIMULATOR:
				modelSimulatorIOObject = (ModelSimulatorIOObject)ioObject;
				break;
			case PRODUCTION_MODEL:
				productionModel = (Model)ioObject;
				break;
			case OPTIMAL_FEATURE_SET:
				featureEngineeringResult = (FeatureSetIOObject)ioObject;
				break;
			case FEATURE_SET_TRADEOFFS:
				featureEngineeringParetoFront = (IOObjectCollection)ioObject;
				break;
			case FEATURE_ENGINEERING_PERFORMANCES:
				featureEngineeringPerformances = BeltConversionTools.asExampleSetOrNull(ioObject);
				break;
			case LIFT_CHART:
				// This case and the optimal parameters case check the type first, so an object
				// with the right label but the wrong type is dropped rather than cast.
				if (ioObject instanceof LiftChartIOObject) {
					liftChart = (LiftChartIOObject)ioObject;
				}
				break;
			case OPTIMAL_PARAMETERS:
				if (ioObject instanceof ParameterSet) {
					optimalParameters = (ParameterSet)ioObject;
				}
				break;
			case PARAMETER_PERFORMANCES:
				allPerformances = BeltConversionTools.asExampleSetOrNull(ioObject);
				break;
			}
		}

		// The handlers below run in this fixed order, which is also the order in which
		// addResultComponent receives their views.
		if (performance != null) {
			handlePerformanceAndRuntimes(owner, results, performance, loggedTimes, wizardResultsPanel);
		}
		
		if (model != null) {
			// Handle the processed model
			handleModel(owner, results, model, wizardResultsPanel, false);
		}		

		// Weights are shown only when the owner has prediction explanations enabled; otherwise the
		// weights object is ignored here.
		if (globalWeightsIOOject != null && owner.isExplainPredictions()) {
			// Produce a custom component to show the weights
			handleGlobalWeights(owner, globalWeightsIOOject, wizardResultsPanel);
		}

		// The simulator is always shown when present, but it receives the global weights only
		// under the same explanation setting that controls the weights view.
		if (modelSimulatorIOObject != null) {			
			if (owner.isExplainPredictions()) {
				handleModelSimulator(owner, results, modelSimulatorIOObject, globalWeightsIOOject, wizardResultsPanel);
			} else {
				handleModelSimulator(owner, results, modelSimulatorIOObject, null, wizardResultsPanel);
			}
		}
		
		if (liftChart != null) {
			handleLiftChart(owner, results, liftChart, wizardResultsPanel);
		}

		if (optimalParameters != null) {
			// Chooses logarithmic chart axes by model type. SVM and FLM get a log x axis, SVM and
			// GBT a log y axis, and the z axis is always linear; a GBT run, for example, gives
			// logX false and logY true.
			boolean logXAxis = owner.getModelType().equals(ModelType.CLASSIFICATION_SVM)
						|| owner.getModelType().equals(ModelType.REGRESSION_SVM)
						|| owner.getModelType().equals(ModelType.CLASSIFICATION_FLM);
			boolean logYAxis = owner.getModelType().equals(ModelType.CLASSIFICATION_SVM)
					|| owner.getModelType().equals(ModelType.REGRESSION_SVM)
					|| owner.getModelType().equals(ModelType.CLASSIFICATION_GBT)
					|| owner.getModelType().equals(ModelType.REGRESSION_GBT);
			boolean logZAxis = false;
			handleOptimalParameters(owner, optimalParameters, allPerformances, logXAxis, logYAxis, logZAxis, wizardResultsPanel);
		}

		// Every process with predictions gets the explanation view; regression processes
		// additionally get the true-versus-predicted scatter chart.
		if (predictedExamplesWithViz != null) {
			handlePredictedExamples(owner, results, predictedExamplesWithViz, wizardResultsPanel);

			if (ProcessType.REGRESSION.equals(owner.getProcessType())) {
				handleLabelPredictionChart(owner, predictedExamplesWithViz, wizardResultsPanel);
			}
		}

		// Only a non-empty performances table triggers this view; the optimal feature set and the
		// tradeoff collection may still be null and are passed along as they are.
		if (featureEngineeringPerformances != null && featureEngineeringPerformances.size() > 0) {
			handleFeatureEngineeringResults(owner, featureEngineeringResult, featureEngineeringParetoFront, loggedTimes, wizardResultsPanel);
		}
		
		// Handled last with the flag set to true, so its key and title use the Production Model
		// label and do not collide with the regular model view.
		if (productionModel != null) {
			handleModel(owner, results, productionModel, wizardResultsPanel, true);
		}
	}

	/**
	 * Unwraps cost and confidence wrappers, takes the first renderer's component as the default
	 * view, and then replaces it for model types that have a custom view. Types matched by none of
	 * the checks below keep the default renderer component, with the white background and 16 pixel
	 * border set here.
	 */
	private void handleModel(AnalyticsProcess owner, IOContainer results, Model resultModel, WizardResultsPanel wizardResultsPanel, boolean productionModel) {
		// Get the model using the renderer
		Model model = unwrapModel(resultModel);
		// The renderer list must not be empty, since the first entry is taken without a check.
		List<Renderer> modelRenderers = RendererService.getRenderersExcludingLegacyRenderers(model);
		Renderer modelRenderer = modelRenderers.get(0);
		
		// The renderer for the NB is not what we want, the second one gives the table we want
		if (ModelType.CLASSIFICATION_NB.equals(owner.getModelType())) {
			// Naive Bayes needs at least two renderers here, because the second one is used
			// instead of the first.
			modelRenderer = modelRenderers.get(1);
		}
		// The default component is built even when a later branch replaces it; the decision tree
		// branch reuses it directly.
		JComponent modelComponent = (JComponent) modelRenderer.getVisualizationComponent(model, results);
		modelComponent.setBackground(Color.WHITE);
		modelComponent.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

		if (ModelType.CLASSIFICATION_NB.equals(owner.getModelType())) {
			modelComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		if (ModelType.CLASSIFICATION_GLM.equals(owner.getModelType())
				|| ModelType.REGRESSION_GLM.equals(owner.getModelType())) {
			// GLM models take their coefficients from the renderer's table model, so the first
			// renderer must be a GeneralizedLinearModelRenderer for these types.
			GeneralizedLinearModelRenderer glmRenderer = (GeneralizedLinearModelRenderer)modelRenderer;
			TableModel glmTableModel = glmRenderer.getTableModel(model, results, false);
			modelComponent = createRegressionModelComponent(glmTableModel);
		}

		if (ModelType.CLASSIFICATION_LR.equals(owner.getModelType())) {
			// A multiclass logistic regression comes as one binary model per class, and each gets
			// its own coefficient table in a list-and-card view.
			if (model instanceof Binary2MultiClassModel) {
				modelComponent = getMulticlassComponent(results, (Binary2MultiClassModel)model, true);
			} else {
				GeneralizedLinearModelRenderer lrRenderer = (GeneralizedLinearModelRenderer)modelRenderer;
				TableModel lrTableModel = lrRenderer.getTableModel(model, results, false);
				modelComponent = createRegressionModelComponent(lrTableModel);
			}
		}

		// For decision trees the renderer component must be a GraphViewer, since createDTComponent
		// casts it.
		if (ModelType.CLASSIFICATION_DT.equals(owner.getModelType()) 
				|| ModelType.REGRESSION_DT.equals(owner.getModelType())) {
			// Wrap the graph viewer together with zoom buttons
			modelComponent = createDTComponent(modelComponent);
		}

		if (ModelType.CLASSIFICATION_RF.equals(owner.getModelType()) 
				|| ModelType.REGRESSION_RF.equals(owner.getModelType())) {
			// Random forest types assume the unwrapped model is a ConfigurableRandomForestModel;
			// the default component is discarded here.
			modelComponent = getRFComponent(results, (ConfigurableRandomForestModel)model);
		}


		if (ModelType.CLASSIFICATION_GBT.equals(owner.getModelType()) 
				|| ModelType.REGRESSION_GBT.equals(owner.getModelType())) {
			// Gradient boosted types assume the unwrapped model is a GradientBoostedModel_v2 and
			// show its trees in a list-and-card view.
			modelComponent = getGBTComponent(results, (GradientBoostedModel_v2) model);
		}
		
		if (ModelType.CLASSIFICATION_FLM.equals(owner.getModelType())) {
			if (model instanceof Binary2MultiClassModel) {
				modelComponent = getMulticlassComponent(results, (Binary2MultiClassModel)model, false);
			} else {
				// For Fast Large Margin
				JEditorPane resultText = new JEditorPane();
				resultText.setContentType("text/html");
				resultText
				.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				resultText.setEditable(false);
				resultText.setBackground(Colors.WHITE);

				String resultString = Tools.escapeHTML(model
						.toResultString());
				resultText.setText("<html><pre>" + resultString + "</pre></html>");
				JScrollPane sp = new ExtendedJScrollPane(resultText);
				sp.setBorder(null);
				modelComponent = sp;
			}
		}		

		// With an owner key of "A" this gives "A.Model" or "A.Production Model", and the title
		// passed next reads "A - Model" or "A - Production Model".
		String key = owner.getKey() + "." + (productionModel == true ? ResultNames.PRODUCTION_MODEL.annotation : ResultNames.MODEL.annotation);

		wizardResultsPanel.addResultComponent(modelComponent, owner.getKey() + " - " + (productionModel == true ? ResultNames.PRODUCTION_MODEL.annotation : ResultNames.MODEL.annotation), key, owner);
	}

	/**
	 * Returns a BorderLayout panel with the tree viewer in the center and a vertical column of
	 * icon-only zoom buttons on the west side. The given component must be a GraphViewer with at
	 * least two children, because the child at index 1 is removed before the cast.
	 */
	private JPanel createDTComponent(JComponent modelComponent) {
		// Replace the viewer's own controls with our zoom buttons
		modelComponent.remove(1);
		modelComponent.setBackground(Color.WHITE);
		modelComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));

		// The cast object is the same one styled above, so the white background and bottom border
		// still apply to the viewer placed in the new panel.
		GraphViewer graphViewer = (GraphViewer) modelComponent;

		// Create some buttons
		JPanel zoomButtonPanel = new JPanel();
		zoomButtonPanel.setBackground(Color.WHITE);
		zoomButtonPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 8));
		zoomButtonPanel.setLayout(new BoxLayout(zoomButtonPanel, BoxLayout.Y_AXIS));

		// Zoom in
		JButton zoomIn = new JButton(new ZoomInAction(graphViewer, IconSize.SMALL));
		zoomIn.setContentAreaFilled(false);
		zoomIn.setText("");
		zoomButtonPanel.add(zoomIn);
		// Puts a 16 pixel gap between the zoom-in and zoom-out buttons in the vertical box.
		zoomButtonPanel.add(Box.createVerticalStrut(16));

		// Zoom out
		JButton zoomOut = new JButton(new ZoomOutAction(graphViewer, IconSize.SMALL));
		zoomOut.setContentAreaFilled(false);
		zoomOut.setText("");
		zoomButtonPanel.add(zoomOut);

		JPanel newTreeViewerComponent = new JPanel(new BorderLayout());
		newTreeViewerComponent.add(graphViewer, BorderLayout.CENTER);
		newTreeViewerComponent.add(zoomButtonPanel, BorderLayout.WEST);
		return newTreeViewerComponent;
	}

	/**
	 * Builds a list of tree names on the left and a CardLayout on the right holding one zoomable
	 * viewer per tree of the forest. Every sub-model must be a TreePredictionModel whose first
	 * renderer yields a GraphViewer with at least two children.
	 */
	private JPanel getRFComponent(IOContainer results, ConfigurableRandomForestModel model) {
		List<? extends Model> rfModels = model.getModels();

		// Create a component to use for the models
		JPanel rfComponent = new JPanel();
		rfComponent.setLayout(new BorderLayout());
		rfComponent.setBackground(Color.WHITE);
		rfComponent.setBorder(BorderFactory.createEmptyBorder(6, 16, 10, 6));

		// The model-viewing panel will use a list on the left side and display the particular trees selected in a card layout on the right
		DefaultListModel<String> treeListModel = new DefaultListModel<>();
		JList<String> modelList = new JList<String>(treeListModel);
		// This is a bit hacky but basically we want the list pane for the trees to match the rest of the list panes that
		// otherwise hold the tabs
		modelList.setBackground(Color.WHITE);
		ExtendedJScrollPane modelListPane = new ExtendedJScrollPane(modelList);
		modelListPane.setBackground(Color.WHITE);
		modelListPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
				BorderFactory.createTitledBorder("Trees")));
		rfComponent.add(modelListPane, BorderLayout.WEST);
		CardLayout treeModelCardLayout = new CardLayout();

		JPanel treeModelPanel = new JPanel(treeModelCardLayout);
		rfComponent.add(treeModelPanel, BorderLayout.CENTER);

		for (int i = 0; i < rfModels.size(); i++) {
			// The padded name is both the list entry and the card name, so the selected list value
			// can be passed straight to CardLayout.show; for the first tree, i is 0 and the name
			// is " Tree 1 ".
			String treeModelName = " Tree " + (i+1) + " ";
			TreePredictionModel treeModel = (TreePredictionModel) rfModels.get(i);
			treeListModel.addElement(treeModelName);
			List<Renderer> treeRenderers = RendererService.getRenderersExcludingLegacyRenderers(treeModel);
			Renderer treeRenderer = treeRenderers.get(0);
			GraphViewer rfViewer = (GraphViewer) treeRenderer.getVisualizationComponent(treeModel, results);
			// Drops the viewer's child at index 1 in the same way as createDTComponent, so only
			// the added zoom buttons remain as controls.
			rfViewer.remove(1);
			// Create some buttons
			JPanel zoomButtonPanel = new JPanel();
			zoomButtonPanel.setBackground(Color.WHITE);
			zoomButtonPanel.setBorder(BorderFactory.createEmptyBorder(16, 8, 16, 8));
			zoomButtonPanel.setLayout(new BoxLayout(zoomButtonPanel, BoxLayout.Y_AXIS));

			// Zoom in
			JButton zoomIn = new JButton(new ZoomInAction(rfViewer, IconSize.SMALL));
			zoomIn.setContentAreaFilled(false);
			zoomIn.setText("");
			zoomButtonPanel.add(zoomIn);
			zoomButtonPanel.add(Box.createVerticalStrut(16));

			// Zoom out
			JButton zoomOut = new JButton(new ZoomOutAction(rfViewer, IconSize.SMALL));
			zoomOut.setContentAreaFilled(false);
			zoomOut.setText("");
			zoomButtonPanel.add(zoomOut);

			JPanel newTreeViewerComponent = new JPanel(new BorderLayout());
			newTreeViewerComponent.add(rfViewer, BorderLayout.CENTER);
			newTreeViewerComponent.add(zoomButtonPanel, BorderLayout.WEST);

			// Registers the panel under the same padded name that the list shows.
			treeModelPanel.add(newTreeViewerComponent, treeModelName);
		}

		// The selected value is null when the selection is cleared, and the card is then left as
		// it is. No selection is set in this method, so CardLayout shows the first added card
		// until the user picks a tree.
		modelList.addListSelectionListener(e -> {
			String selectedValue = modelList.getSelectedValue();
			if (selectedValue != null) {
				treeModelCardLayout.show(treeModelPanel, selectedValue);
			}
		});
		return rfComponent;
	}

	/**
	 * Shows one card per binary sub-model of a multiclass model, with a list of names on the left.
	 * isLinearTable picks a coefficient table built from a GeneralizedLinearModelRenderer, as used
	 * for logistic regression, or an escaped HTML text view, as used for FLM.
	 */
	private JComponent getMulticlassComponent(IOContainer results, Binary2MultiClassModel model, boolean isLinearTable) {
		List<? extends Model> multiclassModels = model.getModels();
		List<String> modelNames = model.getModelNames();

		// Create a component to use for the models
		JPanel multiclassComponent = new JPanel();
		multiclassComponent.setLayout(new BorderLayout());
		multiclassComponent.setBackground(Color.WHITE);
		multiclassComponent.setBorder(BorderFactory.createEmptyBorder(6, 16, 10, 6));

		// The model-viewing panel will use a list on the left side and display the particular model selected in a card layout on the right
		DefaultListModel<String> binaryModelListModel = new DefaultListModel<>();
		JList<String> modelList = new JList<String>(binaryModelListModel);
		// This is a bit hacky but basically we want the list pane for the models to match the rest of the list panes that
		// otherwise hold the tabs
		modelList.setBackground(Color.WHITE);
		ExtendedJScrollPane modelListPane = new ExtendedJScrollPane(modelList);
		modelListPane.setBackground(Color.WHITE);
		modelListPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
				BorderFactory.createTitledBorder("Binary Models")));
		multiclassComponent.add(modelListPane, BorderLayout.WEST);
		CardLayout binaryModelCardLayout = new CardLayout();

		JPanel binaryModelPanel = new JPanel(binaryModelCardLayout);
		multiclassComponent.add(binaryModelPanel, BorderLayout.CENTER);

		for (int i = 0; i < multiclassModels.size(); i++) {
			// Names and models are read by the same index, so getModelNames must hold at least as
			// many entries as getModels; each name is also the card key.
			String binaryModelName = modelNames.get(i);
			Model binaryModel = multiclassModels.get(i);

			binaryModelListModel.addElement(binaryModelName);

			List<Renderer> modelRenderers = RendererService.getRenderersExcludingLegacyRenderers(binaryModel);
			Renderer modelRenderer = modelRenderers.get(0);
			
			Component binaryModelComponent;
			// The table path casts the first renderer of each binary model to
			// GeneralizedLinearModelRenderer, so it only fits linear binary models.
			if (isLinearTable) {
				GeneralizedLinearModelRenderer tableRenderer = (GeneralizedLinearModelRenderer) modelRenderer;
				TableModel tableModel = tableRenderer.getTableModel(binaryModel, results, false);
				binaryModelComponent = createRegressionModelComponent(tableModel);
			}
			else {
				JEditorPane resultText = new JEditorPane();
				resultText.setContentType("text/html");
				resultText
				.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				resultText.setEditable(false);
				resultText.setBackground(Colors.WHITE);

				String resultString = Tools.escapeHTML(binaryModel.toResultString());
				resultText.setText("<html><pre>" + resultString
						+ "</pre></html>");
				JScrollPane sp = new ExtendedJScrollPane(resultText);
				sp.setBorder(null);
				binaryModelComponent = sp;
			}

			binaryModelPanel.add(binaryModelComponent, binaryModelName);
		}

		modelList.addListSelectionListener(e -> {
			String selectedValue = modelList.getSelectedValue();
			if (selectedValue != null) {
				binaryModelCardLayout.show(binaryModelPanel, selectedValue);
			}
		});

		// select the first one by default
		modelList.setSelectedIndex(0);

		return multiclassComponent;
	}

	/**
	 * Works like getRFComponent, but the list entries come from the model's own names. The loop
	 * runs over the names list and reads the models list by the same index, so there must be at
	 * least one model per name, and each must be a TreeModel.
	 */
	private JComponent getGBTComponent(IOContainer results, GradientBoostedModel_v2 model) {
		List<String> gbtModelNames = model.getModelNames();
		List<? extends Model> gbtModels = model.getModels();

		// Create a component to use for the models
		JPanel gbtComponent = new JPanel();
		gbtComponent.setLayout(new BorderLayout());
		gbtComponent.setBackground(Color.WHITE);
		gbtComponent.setBorder(BorderFactory.createEmptyBorder(6, 16, 10, 6));

		// The model-viewing panel will use a list on the left side and display the particular trees selected in a card layout on the right
		DefaultListModel<String> treeListModel = new DefaultListModel<>();
		JList<String> modelList = new JList<String>(treeListModel);
		// This is a bit hacky but basically we want the list pane for the trees to match the rest of the list panes that
		// otherwise hold the tabs
		modelList.setBackground(Color.WHITE);
		ExtendedJScrollPane modelListPane = new ExtendedJScrollPane(modelList);
		modelListPane.setBackground(Color.WHITE);
		modelListPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
				BorderFactory.createTitledBorder("Trees")));
		gbtComponent.add(modelListPane, BorderLayout.WEST);
		CardLayout treeModelCardLayout = new CardLayout();

		JPanel treeModelPanel = new JPanel(treeModelCardLayout);
		gbtComponent.add(treeModelPanel, BorderLayout.CENTER);

		for (int i = 0; i < gbtModelNames.size(); i++) {
			// Spaces pad the name on both sides, so a model name "X" becomes " X " in the list and
			// as the card key.
			String treeModelName = " " + gbtModelNames.get(i) + " ";
			TreeModel treeModel = (TreeModel) gbtModels.get(i);
			treeListModel.addElement(treeModelName);
			List<Renderer> treeRenderers = RendererService.getRenderersExcludingLegacyRenderers(treeModel);
			Renderer treeRenderer = treeRenderers.get(0);
			GraphViewer gbtViewer = (GraphViewer) treeRenderer.getVisualizationComponent(treeModel, results);
			gbtViewer.remove(1);
			// Create some buttons
			JPanel zoomButtonPanel = new JPanel();
			zoomButtonPanel.setBackground(Color.WHITE);
			zoomButtonPanel.setBorder(BorderFactory.createEmptyBorder(16, 8, 16, 8));
			zoomButtonPanel.setLayout(new BoxLayout(zoomButtonPanel, BoxLayout.Y_AXIS));

			// Zoom in
			JButton zoomIn = new JButton(new ZoomInAction(gbtViewer, IconSize.SMALL));
			zoomIn.setContentAreaFilled(false);
			zoomIn.setText("");
			zoomButtonPanel.add(zoomIn);
			zoomButtonPanel.add(Box.createVerticalStrut(16));

			// Zoom out
			JButton zoomOut = new JButton(new ZoomOutAction(gbtViewer, IconSize.SMALL));
			zoomOut.setContentAreaFilled(false);
			zoomOut.setText("");
			zoomButtonPanel.add(zoomOut);

			JPanel newTreeViewerComponent = new JPanel(new BorderLayout());
			newTreeViewerComponent.add(gbtViewer, BorderLayout.CENTER);
			newTreeViewerComponent.add(zoomButtonPanel, BorderLayout.WEST);

			treeModelPanel.add(newTreeViewerComponent, treeModelName);
		}

		// As with the forest view, no tree is selected up front, so the first added card shows
		// until the user makes a choice.
		modelList.addListSelectionListener(e -> {
			String selectedValue = modelList.getSelectedValue();
			if (selectedValue != null) {
				treeModelCardLayout.show(treeModelPanel, selectedValue);
			}
		});
		return gbtComponent;
	}


	/**
	 * Wraps a coefficient table model in a read-only looking table with 32 pixel rows and a 16
	 * pixel empty border. The two loops whiten only the direct children of the table and of the
	 * scroll pane, such as the viewport and scroll bars, and do not descend further.
	 */
	private ExtendedJScrollPane createRegressionModelComponent(TableModel regressionTableModel) {
		// Make a table listing the coefficients
		ExtendedJTable regressionModelTable = new ExtendedJTable(true, true, true);
		regressionModelTable.setModel(regressionTableModel);
		regressionModelTable.setRowHeight(32);
		regressionModelTable.setBackground(Color.WHITE);
		regressionModelTable.setRowHighlighting(true);

		ExtendedJScrollPane regressionTablePane = new ExtendedJScrollPane(regressionModelTable);
		regressionTablePane.setBackground(Color.WHITE);
		regressionTablePane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

		for (Component c: regressionModelTable.getComponents()) {
			c.setBackground(Color.WHITE);
		}
		for (Component c: regressionTablePane.getComponents()) {
			c.setBackground(Color.WHITE);
		}
		return regressionTablePane;
	}

	/**
	 * Produces two results under the same key: a weights chart built from name and weight pairs,
	 * and an exportable example set with one row per attribute. A null weights object returns
	 * early, so neither is added.
	 */
	private void handleGlobalWeights(AnalyticsProcess owner, AttributeWeights globalWeightsIOObject, WizardResultsPanel wizardResultsPanel) {

		if (globalWeightsIOObject == null) {
			return;
		}

		List<KeyAndValue> weightValues = new ArrayList<>();

		// Weights are listed in the order returned by getAttributeNames, and the export loop
		// further down uses the same order.
		for (String name : globalWeightsIOObject.getAttributeNames()) {
			double weight = globalWeightsIOObject.getWeight(name);
			weightValues.add(new KeyAndValue(name, weight, false, true));
		}

		JPanel weightsComponent = AnalyticsProcessResultHandlerWeights.getWeightsVisualizationComponent(weightValues);

		String key = owner.getKey() + "."
				+ ResultNames.WEIGHTS.annotation;
		wizardResultsPanel.addResultComponent(weightsComponent, owner.getKey() + " - " + ResultNames.WEIGHTS.annotation, key, owner);


		// Make an exportable result
		List<Attribute> attributes = new LinkedList<Attribute>();

		// Defines the export schema: a nominal "Attribute" column for the attribute names and a
		// real "Weight" column for their values.
		Attribute nameAttribute = AttributeFactory.createAttribute("Attribute", Ontology.NOMINAL);
		Attribute weightAttribute = AttributeFactory.createAttribute("Weight",  Ontology.REAL);

		attributes.add(nameAttribute);
		attributes.add(weightAttribute);

		// The builder is sized from the weights object up front, giving one row per weighted
		// attribute.
		@SuppressWarnings("deprecation")
		ExampleSetBuilder builder = ExampleSets.from(attributes).withExpectedSize(globalWeightsIOObject.size());
		for (String name : globalWeightsIOObject.getAttributeNames()) {
			double[] data = new double[2];
			// The nominal cell holds the index that the attribute's mapping returns for the name,
			// not the text itself; the text is recovered through the same mapping.
			data[0]  = nameAttribute.getMapping().mapString(name);
			data[1] = globalWeightsIOObject.getWeight(name);
			builder.addRow(data);
		}

		// Registered under the same key as the chart, so the export belongs to the weights view
		// added above.
		wizardResultsPanel.addExportableResult(key, builder.build());
	}


	/**
	 * Configures the simulator object and then renders it. The flags, class of interest and
	 * weights are all set before the renderer builds its component, so the component is created
	 * with these settings.
	 */
	private void handleModelSimulator(AnalyticsProcess owner, IOContainer results, ModelSimulatorIOObject modelSimulatorIOObject, AttributeWeights globalAttributeWeights, WizardResultsPanel wizardResultsPanel) {

		modelSimulatorIOObject.setShowTestDataResults(false);
		modelSimulatorIOObject.setShowPanelHeaders(false);
		modelSimulatorIOObject.setShowInterpretation(false);
		
		modelSimulatorIOObject.setClassOfInterest(owner.getClassOfInterest());

		// Weights are set only when given; the caller passes null when prediction explanations are
		// off, and the object then keeps whatever weights it already holds.
		if (globalAttributeWeights != null) {
			modelSimulatorIOObject.setGlobalWeights(globalAttributeWeights);
		}

		Renderer modelSimulatorRenderer = RendererService.createRenderer(modelSimulatorIOObject, "model_simulator");
		JComponent simulatorComponent = (JComponent) modelSimulatorRenderer.getVisualizationComponent(modelSimulatorIOObject, results);
		simulatorComponent.setBorder(null);

		// Uses the literal "Simulator" instead of the enum label, so with an owner key of "A" the
		// key is "A.Simulator" and the title is "A - Simulator".
		String key = owner.getKey() + "." + "Simulator";
		wizardResultsPanel.addResultComponent(simulatorComponent, owner.getKey() + " - " + "Simulator", key, owner);
	}

	/**
	 * Feeds the model comparison panel and, when an AUC criterion exists, the ROC comparison
	 * panel, and then adds a performance view. Without runtimes the times stay NaN, the model
	 * count is 1 and both feature counts are 0.
	 */
	private void handlePerformanceAndRuntimes(AnalyticsProcess owner, IOContainer results, PerformanceVector performance, ExampleSet loggedTimes, WizardResultsPanel wizardResultsPanel) {
		
		double totalTime = Double.NaN;
		double trainingTime = Double.NaN;
		double scoringTime = Double.NaN;
		int modelCount = 1;
		int numberOfFeatureSets = 0;
		int numberOfGenFeatures = 0;

		// Extract data from the exampleset
		if (loggedTimes != null) {
			Attribute totalAtt = loggedTimes.getAttributes().get("Total Time");
			Attribute trainingAtt = loggedTimes.getAttributes().get("Training Time 1000");
			Attribute scoringAtt = loggedTimes.getAttributes().get("Scoring Time 1000");
			Attribute modelCountAtt = loggedTimes.getAttributes().get("Number Models");
			Attribute fsCountAtt = loggedTimes.getAttributes().get("Number of Feature Sets");
			Attribute genCountAtt = loggedTimes.getAttributes().get("Number of Generated Features");
			// Only the first row of the runtimes table is read, so it needs at least one row
			// holding every named column.
			Example example = loggedTimes.getExample(0);
			totalTime = example.getValue(totalAtt);
			trainingTime = example.getValue(trainingAtt);
			scoringTime = example.getValue(scoringAtt);
			// The int casts truncate any fraction, and in Java a NaN cast to int gives 0.
			modelCount = (int)example.getValue(modelCountAtt);
			numberOfFeatureSets = (int)example.getValue(fsCountAtt);
			numberOfGenFeatures = (int)example.getValue(genCountAtt);
		}

		GainValue gainValue = null;

		// A classification accuracy criterion yields a gain computed with the owner's cost matrix;
		// any other case, including a missing criterion, gets a placeholder gain labelled
		// "Unknown" with NaN values.
		PerformanceCriterion accPerformanceCriterion = performance.getCriterion("accuracy");
		if (accPerformanceCriterion instanceof MultiClassificationPerformance) {
			MultiClassificationPerformance accPC = (MultiClassificationPerformance)accPerformanceCriterion;
			gainValue = PerformanceVisualizationPanel.getGainValue(accPC, owner.getCostMatrix());
		} else {
			gainValue = new GainValue("Unknown", Double.NaN, Double.NaN, 1L);
		}

		// Pass the performance and runtimes to the model comparison panel
		wizardResultsPanel.getModelComparisonPanel().addProcessResults(owner, performance, gainValue, totalTime, trainingTime, scoringTime, modelCount, numberOfFeatureSets, numberOfGenFeatures);

		// getCriterion returns null when there is no AUC criterion, and casting null is allowed,
		// so the null check below is all that decides whether ROC data is passed on.
		AreaUnderCurve aucCriterion = (AreaUnderCurve)performance.getCriterion("AUC");
		if (aucCriterion != null) {
			List<ROCData> rocData = aucCriterion.getRocData();
			wizardResultsPanel.getROCComparisonPanel().addProcessResults(owner, rocData);
		}

		
		JComponent performanceComponent;

		// Get the PerformancePanel using the renderer
		JComponent performanceComponentCandidate;
		// Regression uses the standard performance renderer, restyled in place; all other process
		// types get a PerformanceVisualizationPanel that takes the cost matrix into account.
		if (ProcessType.REGRESSION.equals(owner.getProcessType())) {
			Renderer performanceRenderer = RendererService.createRenderer(performance, "Performance");
			performanceComponentCandidate= (JComponent) performanceRenderer.getVisualizationComponent(performance, results);
			performanceComponentCandidate.setBackground(Color.WHITE);
			performanceComponentCandidate.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			// Expects the rendered component to have at least two children; the child at index 1
			// and all of its descendants are turned white, and their lists get the white criterion
			// renderer.
			setColorOfChildren((JComponent)performanceComponentCandidate.getComponent(1), Color.WHITE);
			setListCellRendererOfChildren((JComponent)performanceComponentCandidate.getComponent(1));
			performanceComponent = performanceComponentCandidate;
		} else {			
			performanceComponent = new PerformanceVisualizationPanel(performance, owner.getCostMatrix());			
		}
		
		String key = owner.getKey() + "." + ResultNames.PERFORMANCE.annotation;

		wizardResultsPanel.addResultComponent(performanceComponent, owner.getKey() + " - " + ResultNames.PERFORMANCE.annotation, key, owner);

	}

	/**
	 * Takes the first renderer for the lift chart object without a check, so at least one must
	 * exist; the border is removed so the chart sits flush in the results panel.
	 */
	private void handleLiftChart(AnalyticsProcess owner, IOContainer results, LiftChartIOObject liftChart, WizardResultsPanel wizardResultsPanel) {
		// Get the lift chart using the renderer
		Renderer liftChartRenderer = RendererService.getRenderersExcludingLegacyRenderers(liftChart).get(0);
		JComponent liftChartComponent = (JComponent) liftChartRenderer.getVisualizationComponent(liftChart, results);
		liftChartComponent.setBorder(null);

		String key = owner.getKey() + "." + ResultNames.LIFT_CHART.annotation;

		wizardResultsPanel.addResultComponent(liftChartComponent, owner.getKey() + " - " + ResultNames.LIFT_CHART.annotation, key, owner);
	}

	/**
	 * Builds a two-column layout: the optimal parameter list on the left with 20 percent of the
	 * width, the error rate chart on the right with 80 percent, and a table of all tried
	 * combinations spanning both columns below, with 70 and 30 percent of the height. Nothing is
	 * added when the performances table is null, even if optimal parameters exist.
	 */
	private synchronized void handleOptimalParameters(AnalyticsProcess owner, ParameterSet optimalParameters, ExampleSet allPerformances, boolean logXAxis, boolean logYAxis, boolean logZAxis, WizardResultsPanel wizardResultsPanel) {
		if (allPerformances != null) {
			
			// The performance attribute may also be called "Performance"; rename it to "Error Rate" then
			Attribute performanceAttCandidate = allPerformances.getAttributes().get("Error Rate");
			
			// The rename changes the passed example set itself, so the table header, the chart and
			// any later user of this set see "Error Rate".
			if (performanceAttCandidate == null) {
				performanceAttCandidate = allPerformances.getAttributes().get("Performance");
				
				if (performanceAttCandidate != null) {
					allPerformances.getAttributes().rename(performanceAttCandidate, "Error Rate");
				}
			}
			
			// A variable that is never reassigned, needed because the anonymous table model below
			// captures it and the candidate variable was reassigned above.
			Attribute performanceAttribute = performanceAttCandidate;

			JPanel optimalParametersComponent = new JPanel(new GridBagLayout());
			optimalParametersComponent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			optimalParametersComponent.setBackground(Color.WHITE);
			GridBagConstraints parametersC = new GridBagConstraints();
			parametersC.fill = GridBagConstraints.BOTH;
			parametersC.weightx = 0;
			parametersC.weighty = 1;
			parametersC.anchor = GridBagConstraints.NORTHWEST;
			parametersC.insets = new Insets(6, 6, 6, 6);

			// Print the list of optimal parameters
			JPanel optimalParametersPanel = new JPanel(new GridBagLayout());
			optimalParametersPanel.setBackground(Color.WHITE);

			GridBagConstraints optimalC = new GridBagConstraints();
			optimalC.fill = GridBagConstraints.BOTH;
			optimalC.weightx = 0;
			optimalC.weighty = 1;
			optimalC.anchor = GridBagConstraints.NORTHWEST;
			optimalC.insets = new Insets(0, 0, 0, 0);

			Iterator<ParameterValue> parameterValueIterator = optimalParameters.getParameterValues();

			while (parameterValueIterator.hasNext()) {
				ParameterValue parameterValue = parameterValueIterator.next();
				String key = parameterValue.getParameterKey();
				String valueString = parameterValue.getParameterValue();
				try {
					// Non-numeric values, such as a kernel name, throw NumberFormatException here
					// and keep their raw text; a value of "3.0" parses to 3.0, which already
					// equals its rounding to zero places.
					double value = Double.parseDouble(valueString);
					// This adjusts the number of digits after the decimal point to a sensible value
					value = getRoundedValue(value);
					valueString = Tools.formatIntegerIfPossible(value);
				} catch (NumberFormatException e) {
				}
				// Underscores become spaces and each word is capitalised, so a key "max_depth" is
				// shown as "Max Depth: ".
				String parameterKeyString = WordUtils.capitalize(key.replace('_', ' ')) + ": ";

				JLabel parameterLabel = new JLabel();

				parameterLabel.setText("<html><span color=\"" + ChartTools.NEUTRAL2_COLOR_HEX + "\" style=\"font-weight: bold; font-size:11px\">" +
						parameterKeyString + "</span><span color=\""+ChartTools.HIGHLIGHT_COLOR_HEX + "\" style=\"font-weight: bold; font-size:11px\">" + valueString + "</span></html>");

				// Each label gets no vertical weight and ends its own row through REMAINDER, so
				// labels stack one per line at their natural height.
				optimalC.weighty = 0;
				optimalC.weightx = 1;
				optimalC.gridwidth = GridBagConstraints.REMAINDER;
				optimalParametersPanel.add(parameterLabel, optimalC);
			}


			// Put a vertical glue at the end
			optimalC.weighty = 1;
			optimalC.weightx = 1;
			optimalC.gridwidth = GridBagConstraints.REMAINDER;
			optimalParametersPanel.add(Box.createVerticalGlue(), optimalC);
			ChartHeaderPanel optimalParametersChartHeaderPanel = 
					new ChartHeaderPanel("Optimal Parameters", optimalParametersPanel, 0);

			
			parametersC.weighty = 0.7;
			parametersC.weightx = 0.2;
			parametersC.gridx = 0;
			parametersC.gridy = 0;
			parametersC.gridwidth = 1;
			optimalParametersComponent.add(optimalParametersChartHeaderPanel, parametersC);			

			// The chart is built from the possibly renamed performance attribute and the axis
			// flags chosen by model type in handleProcessResults.
			OptimalParametersChart optimalParametersChart = new OptimalParametersChart(allPerformances, performanceAttribute, logXAxis, logYAxis, logZAxis);
			ChartHeaderPanel parametersChartHeaderPanel = new ChartHeaderPanel("Error Rates for Parameters", optimalParametersChart, 0);

			parametersC.weighty = 0.7;
			parametersC.weightx = 0.8;
			parametersC.gridx = 1;
			parametersC.gridy = 0;
			parametersC.gridwidth = 1;
			optimalParametersComponent.add(parametersChartHeaderPanel, parametersC);

			// An alias, not a copy: the table model below reads the example set live on each call.
			ExampleSet performancesForTable = allPerformances;

			// Attributes are copied into a list so that columns can be looked up by index; the
			// column order follows the example set's attribute order.
			List<Attribute> performanceAttributes = new ArrayList<Attribute>(performancesForTable.getAttributes().size());
			for (Attribute att : performancesForTable.getAttributes()) {
				performanceAttributes.add(att);
			}

			ExtendedJTable parametersTable = new ExtendedJTable(true, true, true);
			parametersTable.setRowHighlighting(true);
			parametersTable.setRowHeight(32);
			parametersTable.setBackground(Color.WHITE);
			parametersTable.setColoredTableCellRenderer(new ColoredTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// Formats the last column as a percentage, which assumes the performance
					// attribute is the last column and holds a Double; a value of 0.1234 is shown
					// as "12.3%".
					if (column == performanceAttributes.size() - 1) {
						label.setText(Double.toString(Precision.round((double)value * 100, 1)) + "%");
					}
					return label;
				}
			});

			// A read-only adapter over the example set: cells cannot be edited, setValueAt does
			// nothing, and listeners are not kept, because the table is never notified of changes.
			parametersTable.setModel(new TableModel() {

				@Override
				public int getRowCount() {
					return performancesForTable.size();
				}

				@Override
				public int getColumnCount() {
					return performancesForTable.getAttributes().size();
				}

				@Override
				public String getColumnName(int columnIndex) {
					return performanceAttributes.get(columnIndex).getName();
				}

				@Override
				public Class<?> getColumnClass(int columnIndex) {
					// Every column reports Double, because getValueAt returns boxed double values
					// for both the raw and the rounded cells.
					return Double.class;
				}

				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return false;
				}

				@Override
				public Object getValueAt(int rowIndex, int columnIndex) {
					Attribute attribute = performanceAttributes.get(columnIndex);

					// The performance column is returned unrounded so that the percentage renderer
					// can round it to one decimal; every other column goes through
					// getRoundedValue.
					if (attribute.getName().equals(performanceAttribute.getName())) {
						return performancesForTable.getExample(rowIndex).getValue(attribute);
					}

					return getRoundedValue(performancesForTable.getExample(rowIndex).getValue(attribute));
				}

				@Override
				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {		
				}

				@Override
				public void addTableModelListener(TableModelListener l) {		
				}

				@Override
				public void removeTableModelListener(TableModelListener l) {		
				}
			});

			ExtendedJScrollPane parametersTablePane = new ExtendedJScrollPane(parametersTable);
			parametersTablePane.setBackground(Color.WHITE);
			parametersTablePane.getViewport().setBackground(Color.WHITE);
			parametersTablePane.setBorder(null);
			// The table row spans both columns and takes the remaining 30 percent of the height.
			parametersC.weighty = 0.3;
			parametersC.weightx = 1.;
			parametersC.gridx = 0;
			parametersC.gridy = 1;
			parametersC.gridwidth = 2;
			optimalParametersComponent.add(parametersTablePane, parametersC);
			
			String key = owner.getKey() + "." + ResultNames.OPTIMAL_PARAMETERS.annotation;
			
			wizardResultsPanel.addResultComponent(optimalParametersComponent, owner.getKey() + " - " + ResultNames.OPTIMAL_PARAMETERS.annotation, key, owner);
			
			// Update the chart once the component has been added
			optimalParametersChart.updateChart();
		}
	}

	/**
	 * Tries rounding to 0 through 4 decimal places and returns the first result that Tools.isEqual
	 * treats as equal to the input. For 2.5, rounding to 0 places gives 3.0, which does not match,
	 * while 1 place gives 2.5, which is returned. If no rounding matches, the input comes back
	 * unchanged.
	 */
	static double getRoundedValue(double value) {
		for (int d=0; d<5; d++) {
			double rounded = Precision.round(value, d);
			
			if (Tools.isEqual(rounded, value)) {
				return rounded;
			}
		}
		
		return value;
	}

	
	/**
	 * Renders the predictions with the "model_explanations" renderer and registers the underlying
	 * data as an export under the same key as the view.
	 */
	private void handlePredictedExamples(AnalyticsProcess owner, IOContainer results, ExplainPredictionsIOObject predictedExamplesWithViz, WizardResultsPanel wizardResultsPanel) {
		// This is from the viz renderer
		Renderer predictedExplanationsRenderer = RendererService.createRenderer(predictedExamplesWithViz, "model_explanations");
		JComponent predictedExplanationsComponent = (JComponent) predictedExplanationsRenderer.getVisualizationComponent(predictedExamplesWithViz, results);

		String key = owner.getKey() + "." + ResultNames.PREDICTIONS.annotation;

		wizardResultsPanel.addResultComponent(predictedExplanationsComponent, owner.getKey() + " - " + ResultNames.PREDICTIONS.annotation, key, owner);
		wizardResultsPanel.addExportableResult(key, predictedExamplesWithViz.getData());
	}

	/**
	 * Draws a scatter of true values against predictions, with dots in dataset 0 and a dashed
	 * reference line in dataset 1. The chart pane is added even when the data has no label or no
	 * prediction attribute; it is then empty.
	 */
	private void handleLabelPredictionChart(AnalyticsProcess owner, ExplainPredictionsIOObject predictedExamplesWithViz, WizardResultsPanel wizardResultsPanel) {

		// No title and no initial dataset; the three false flags turn off the legend, tooltips and
		// URLs.
		JFreeChart predictionsChart = ChartFactory.createScatterPlot(
				null,
				"True Values",
				"Predictions",
				null,
				PlotOrientation.VERTICAL,
				false,
				false,
				false);


		ChartTools.setDefaultChartFonts(predictionsChart);
		predictionsChart.setBackgroundPaint(Color.WHITE);

		XYPlot plot = (XYPlot) predictionsChart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		plot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);

		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);

		// The dot color reuses the normal chart color with alpha 175 of 255, so overlapping dots
		// show up darker than single ones.
		TransparentScatterPlotDotRenderer dotRenderer = new TransparentScatterPlotDotRenderer(new Color(
				ChartTools.NORMAL_COLOR.getRed(),
				ChartTools.NORMAL_COLOR.getGreen(),
				ChartTools.NORMAL_COLOR.getBlue(), 
				175));
		plot.setRenderer(0, dotRenderer);
		
		// Lines on and shapes off, so series 0 of this renderer is drawn as a plain line between
		// its points.
		XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer(true, false);
		lineRenderer.setBasePaint(ChartTools.HIGHLIGHT_COLOR);
		// A 2 pixel stroke with 10 pixel dashes and 10 pixel gaps marks the reference line apart
		// from the data.
		lineRenderer.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, new float[] {10.0f}, 0.0f));
		plot.setRenderer(1, lineRenderer);

		ChartPanel chartPanel = ChartTools.createChartPanel(predictionsChart, Color.WHITE, true, false);

		ExtendedJScrollPane predictionsChartPane = new ExtendedJScrollPane(chartPanel);

		predictionsChartPane.setBackground(Color.WHITE);
		predictionsChartPane.getViewport().setBackground(Color.WHITE);
		predictionsChartPane.setBorder(null);

		ExampleSet predictionData = predictedExamplesWithViz.getData();

		// Don't forget to trap when there isn't a label
		Attribute labelAtt = predictionData.getAttributes().getLabel();
		Attribute predictionsAtt = predictionData.getAttributes().getPredictedLabel();
		
		if ((labelAtt != null) && (predictionsAtt != null)) {
			// Auto-sorting is off and duplicates are allowed, so rows sharing the same true and
			// predicted values each keep their own point.
			XYSeries dotSeries = new XYSeries("Data", false, true);
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;

			// Keep the number of plotted points down -- downsample if necessary
			double samplingFactor = 1.;
			// Above 5000 rows, each row is kept with probability 5000 divided by the row count;
			// 20000 rows give a factor of 0.25 and about, not exactly, 5000 points.
			if (predictionData.size() > 5000) {
				samplingFactor = 5000. / predictionData.size();
			}
			
			// A fixed seed makes the same rows get sampled every time the chart is built from the
			// same data.
			Random random = new Random(1977);
			
			for (Example example : predictionData) {				
				// The random draw comes before the NaN check, so each row uses exactly one draw
				// whether it is later kept or not.
				if (random.nextDouble() > samplingFactor) {
					continue;
				}
				
				double labelValue = example.getValue(labelAtt);
				double predictionValue = example.getValue(predictionsAtt);

				// Rows with a missing label or prediction are left out of both the points and the
				// min and max range.
				if (Double.isNaN(labelValue) || Double.isNaN(predictionValue)) {
					continue;
				}

				dotSeries.add(labelValue, predictionValue);
				min = Math.min(min, labelValue);
				min = Math.min(min, predictionValue);
				max = Math.max(max, labelValue);
				max = Math.max(max, predictionValue);
			}

			XYSeriesCollection dotDataset = new XYSeriesCollection();
			dotDataset.addSeries(dotSeries);
			plot.setDataset(0, dotDataset);

			// The dashed diagonal runs from (min, min) to (max, max). It spans the combined range
			// of true and predicted values, so every point lies inside its extent. If every row
			// was skipped, no line is drawn.
			if (dotSeries.getItemCount() > 0) {
				XYSeries lineSeries = new XYSeries("Perfect Prediction Line", false, true);
				lineSeries.add(min, min);
				lineSeries.add(max, max);
				XYSeriesCollection lineDataset = new XYSeriesCollection();
				lineDataset.addSeries(lineSeries);
				plot.setDataset(1, lineDataset);
			}
		}
		
		String key = owner.getKey() + "." + ResultNames.PREDICTIONS.annotation + " Chart";

		wizardResultsPanel.addResultComponent(predictionsChartPane, owner.getKey() + " - " + ResultNames.PREDICTIONS.annotation  + " Chart", key, owner);
	}

	/**
	 * Builds the feature set viewer from the optimal feature set and the tradeoff collection, plus
	 * counts from the runtimes table. Both counts stay at -1 when no runtimes were delivered.
	 */
	private void handleFeatureEngineeringResults(AnalyticsProcess owner,
			FeatureSetIOObject featureEngineeringResult,
			IOObjectCollection featureEngineeringParetoFront,
			ExampleSet loggedTimes, WizardResultsPanel wizardResultsPanel) {

		int featureSetCount = -1;
		int generatedFeaturesCount = -1;
		
		// Extract data from the exampleset
		if (loggedTimes != null) {
			Attribute featureSetCountAtt = loggedTimes.getAttributes().get("Number of Feature Sets");
			Attribute generatedFeaturesCountAtt = loggedTimes.getAttributes().get("Number of Generated Features");
			// As in handlePerformanceAndRuntimes, only the first runtimes row is read, and it must
			// contain both count columns.
			Example example = loggedTimes.getExample(0);
			featureSetCount = (int)example.getValue(featureSetCountAtt);
			generatedFeaturesCount = (int)example.getValue(generatedFeaturesCountAtt);
		}
		
		// Create the Feature Engineering Results visualization
		FeatureEngineeringResultsViewer featureEngineeringResultsViewer = new FeatureEngineeringResultsViewer(featureEngineeringResult, featureEngineeringParetoFront, featureSetCount, generatedFeaturesCount, false);
		
		// Uses the literal "Feature Sets" instead of an enum label, so with an owner key of "A"
		// the key is "A.Feature Sets".
		String key = owner.getKey() + "." + "Feature Sets";

		wizardResultsPanel.addResultComponent(featureEngineeringResultsViewer, owner.getKey() + " - " + "Feature Sets", key, owner);
	}

	// Makes every JList in the component tree use a white cell renderer, so that
	// the performance criteria panel shows up white
	private void setListCellRendererOfChildren(JComponent component) {
		// The root check covers the component passed in. The loop also sets direct JList children
		// before recursing into them, so such a list gets a new renderer twice, with the same
		// result.
		if (component instanceof JList) {
			((JList)component).setCellRenderer(new WhiteCriterionListCellRenderer());
		}

		for (Component c : component.getComponents()) {		
			if (c instanceof JList) {				
				((JList)c).setCellRenderer(new WhiteCriterionListCellRenderer());
			}
			
			if (c instanceof JComponent) {
				setListCellRendererOfChildren((JComponent)c);
			}
		}
	}
	
	/**
	 * Sets the color on the component and, through recursion, on every descendant; children that
	 * are not JComponents are colored but not descended into.
	 */
	private void setColorOfChildren(JComponent component, Color color) {
		component.setBackground(color);
		
		for (Component c : component.getComponents()) {
			c.setBackground(color);
			
			if (c instanceof JComponent) {
				JComponent child = (JComponent)c;
				setColorOfChildren(child, color);
			}
		}
	}
	
	/**
	 * Peels off cost-sensitive and confidence-rescaling wrappers recursively in any nesting order,
	 * so a cost-sensitive wrapper around a rescaling wrapper around a tree model returns the tree
	 * model; any other model is returned as it is.
	 */
	public static Model unwrapModel(Model model) {
		if (model instanceof CostSensitiveModel) {
			return unwrapModel(((CostSensitiveModel) model).getBaseModel());
		}

		if (model instanceof RescaleConfidences) {
			return unwrapModel(((RescaleConfidences) model).getBaseModel());
		}

		return model;
	}

	
}
