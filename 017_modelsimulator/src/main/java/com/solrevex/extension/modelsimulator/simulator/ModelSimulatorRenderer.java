/*
 * Builds the interactive simulator view for a model-simulator result object. A license precedence
 * check comes first. The method then gathers the model, training and prediction statistics,
 * in-memory test data and attribute weights, and picks an output panel by the type of the training
 * label. An input panel is wired to that output panel, and both share the same model, statistics,
 * test data and one-row prediction example set, which the optimizer dialog also receives. The
 * returned split pane shows the inputs on the left and the outputs on the right, while the report
 * form is just the object's text.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.optimizer.OptimizerDialog;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.Model;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.report.Reportable;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The ModelSimulatorRenderer for {@link ModelSimulatorIOObject}.
 */
public class ModelSimulatorRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "model_simulator";
	private static final Icon OPTIMIZE_ICON = SwingTools.createIcon("24/gauge.png");
	/**
	 * Above this many known attributes the Optimize button is disabled with a tooltip; because the
	 * check is strictly greater than, exactly 10000 attributes still enable it.
	 */
	private static final int MAX_ATTRIBUTES_FOR_OPTIMIZER = 10000;

	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {

		// Licenses with precedence below 30 get the restriction view instead of the simulator, and
		// nothing else in this method runs.
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}

		// get model from IOObject
		ModelSimulatorIOObject modelSimulatorIOObject = (ModelSimulatorIOObject) renderable;
		Model model = modelSimulatorIOObject.getModel();
		PreparationStatistics statistics = modelSimulatorIOObject.getTrainingStatistics();
		PreparationStatistics predictionStatistics = modelSimulatorIOObject.getPredictionStatistics();
		// Without separate prediction statistics, the training statistics serve both as training
		// and as prediction statistics for the output panels.
		if (predictionStatistics == null) {
			predictionStatistics = statistics;
		}

		// materialize test data
		ExampleSet testDataTemp = modelSimulatorIOObject.getTestData();
		if (testDataTemp != null) {
			// Test data is materialized in memory and its attribute statistics are recalculated
			// before any panel reads it; null test data is passed on as null to every consumer.
			testDataTemp = MaterializeDataInMemory.materializeExampleSet(testDataTemp);
			testDataTemp.recalculateAllAttributeStatistics();
		}
		// A final reference is required because the optimizer listener and the confidence thread
		// below both capture it.
		final ExampleSet testData = testDataTemp;
		final ExampleSet predictionData = createPredictionData(statistics);

		// get global weights
		AttributeWeights weights = modelSimulatorIOObject.getGlobalWeights();
		// Without global weights, each known attribute is weighted by the absolute value of its
		// correlation, so a correlation of -0.6 gives a weight of 0.6.
		if (weights == null) {
			weights = new AttributeWeights();
			for (String attName : statistics.getKnownAttributes().keySet()) {
				double correlation = statistics.getQualityMeasurementsHandler().getCorrelation(attName);
				weights.setWeight(attName, Math.abs(correlation));
			}
		}

		// determine output component
		Attribute label = model.getTrainingHeader().getAttributes().getLabel();
		final ModelSimulatorOutput modelSimulatorOutputPanel;
		// A missing label and a label that is neither nominal nor numerical both end in the same
		// error panel.
		if (label == null) {
			modelSimulatorOutputPanel = new ModelSimulatorOutputError("The training data needs either a nominal or numerical label.");
		} else if (label.isNominal()) {
			modelSimulatorOutputPanel = new ModelSimulatorOutputClassification(model, statistics, predictionStatistics, label.getName(),
					testData, modelSimulatorIOObject.showTestDataResults(), modelSimulatorIOObject.showPanelHeaders(),
					modelSimulatorIOObject.showInterpretation());
		} else if (label.isNumerical()) {
			modelSimulatorOutputPanel = new ModelSimulatorOutputRegression(model, statistics, predictionStatistics, testData,
					modelSimulatorIOObject.showTestDataResults(), modelSimulatorIOObject.showPanelHeaders(),
					modelSimulatorIOObject.showInterpretation());
		} else {
			modelSimulatorOutputPanel = new ModelSimulatorOutputError("The training data needs either a nominal or numerical label.");
		}

		// create input panel
		ModelSimulatorInputs modelSimulatorInputs = new ModelSimulatorInputs(model, statistics, testData, predictionData, weights,
				modelSimulatorOutputPanel);

		// create main input panel
		final JPanel mainInputPanel = new JPanel(new BorderLayout());
		mainInputPanel.setBackground(Color.WHITE);

		// set header
		if (modelSimulatorIOObject.showPanelHeaders()) {
			final String neutralColorHex = ChartTools.toHex(ChartTools.NEUTRAL_COLOR);
			final JLabel inputHeader = new JLabel("<html><h1><font color='" + neutralColorHex + "'>" + "Input for Model</font></h1></html>");
			inputHeader.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			mainInputPanel.add(inputHeader, BorderLayout.NORTH);
		}

		// add main input panel
		final JPanel inputPanel = new JPanel(new GridBagLayout());
		inputPanel.setBackground(Color.WHITE);
		final GridBagConstraints inputC = new GridBagConstraints();
		inputC.fill = GridBagConstraints.BOTH;
		inputC.anchor = GridBagConstraints.FIRST_LINE_START;
		inputC.insets = new Insets(0, 0, 0, 0);
		mainInputPanel.add(inputPanel, BorderLayout.CENTER);

		final JScrollPane inputScrollPane = new ExtendedJScrollPane(modelSimulatorInputs);
		// Without headers the scroll pane also loses its border.
		if (!modelSimulatorIOObject.showPanelHeaders()) {
			inputScrollPane.setBorder(null);
		}
		inputScrollPane.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		inputScrollPane.setAlignmentY(JPanel.TOP_ALIGNMENT);
		// The scroll pane takes all spare space in the grid, both horizontally and vertically.
		inputC.weightx = 1;
		inputC.weighty = 1;
		inputC.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(inputScrollPane, inputC);

		// add optimize button
		final JButton optimizeButton = new JButton("Optimize", OPTIMIZE_ICON);
		optimizeButton.setFont(ChartTools.CHART_FONT_BOLD);
		if (statistics.getKnownAttributes().size() > MAX_ATTRIBUTES_FOR_OPTIMIZER) {
			optimizeButton.setEnabled(false);
			optimizeButton
					.setToolTipText("Automated optimization is only supported for less than " + MAX_ATTRIBUTES_FOR_OPTIMIZER + " input attributes.");
		} else if (label == null) {
			// No label means no optimizer; unlike the size case, no tooltip explains why the
			// button is disabled.
			optimizeButton.setEnabled(false);
		} else {
			// Each click builds a new optimizer dialog that shares the input and output panels,
			// model, statistics, label name, test data and prediction row, logs the start, and
			// only then shows the dialog.
			optimizeButton.addActionListener(e -> {
				OptimizerDialog optimizerDialog = new OptimizerDialog(PluginInitModelSimulator.getMainApplicationFrame(), modelSimulatorInputs,
						modelSimulatorOutputPanel, model, statistics, label.getName(), testData, predictionData,
						modelSimulatorIOObject.getClassOfInterest());
				UsageStatistics.logSimulatorAction(UsageStatistics.SIMULATOR_OPTIMIZER_STARTED);
				optimizerDialog.setVisible(true);
			});
		}
		// Local action behind the help link: it opens an 800 by 600 help dialog from the
		// extension's help resources, centered on the main frame.
		class OptimizeHelpAction extends AbstractAction {
			private static final long serialVersionUID = -3106616751832209341L;

			OptimizeHelpAction() {
				super("What is <a href=\"\">this</a>?");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				final SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						"com/solrevex/extension/modelsimulator/resources/wizard_help/", "simulator_optimize_help.html");
				helpDialog.setSize(800, 600);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}
		}

		final LinkLocalButton optimizeHelpLabel = new LinkLocalButton(new OptimizeHelpAction());

		final JPanel flowButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		flowButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 8, 4));
		flowButtonPanel.setBackground(Color.WHITE);
		flowButtonPanel.add(optimizeButton);
		flowButtonPanel.add(optimizeHelpLabel);
		// Weighty 0 keeps the button row at its preferred height below the scroll pane, which
		// absorbs all extra vertical space.
		inputC.weightx = 1;
		inputC.weighty = 0;
		inputC.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(flowButtonPanel, inputC);

		// For classification, test data confidences are computed on a new thread, and the first
		// input update runs after them on that same thread; other panel types update at once on
		// the calling thread.
		if (modelSimulatorOutputPanel instanceof ModelSimulatorOutputClassification) {
			new Thread(() -> {
				((ModelSimulatorOutputClassification) modelSimulatorOutputPanel).calculateTestDataConfidences(model, testData);
				modelSimulatorOutputPanel.updateInputSettings(predictionData, testData, model, true);
			}).start();
		} else {
			modelSimulatorOutputPanel.updateInputSettings(predictionData, testData, model, true);
		}

		// put it all together
		JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainInputPanel, (JComponent) modelSimulatorOutputPanel);
		mainPanel.setBackground(Color.WHITE);
		// A resize weight of 0.1 gives the left input side a tenth of any extra width when the
		// split pane grows.
		mainPanel.setResizeWeight(0.1);

		return mainPanel;
	}

	/**
	 * Creates a single-row example set holding the average (numerical), mode (nominal) or minimum
	 * (date) of each regular attribute according to the given statistics.
	 * 
	 * @param statistics
	 *            the statistics of the model
	 * @return the single-row example set
	 */
	public static ExampleSet createPredictionData(PreparationStatistics statistics) {
		List<Attribute> allAttributes = new LinkedList<>();
		Map<String, Integer> trainingAtts = statistics.getKnownAttributes();
		Map<String, String> trainingRoles = statistics.getKnownRoles();
		List<Double> values = new LinkedList<>();
		for (String attName : trainingAtts.keySet()) {
			// Any attribute with a recorded role is skipped, so only attributes without a role
			// enter the row.
			if (trainingRoles.get(attName) != null) {
				continue;
			}
			int valueType = trainingAtts.get(attName);
			// Numerical is tested first, then nominal, then date-time; attributes of any other
			// type are left out of both lists.
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
				Attribute newAtt = AttributeFactory.createAttribute(attName, valueType);
				allAttributes.add(newAtt);
				values.add(statistics.getNumericalStatisticsHandler().getStatistics(attName).get(NumericalStatisticsHandler.Type.AVG));
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
				Attribute newAtt = AttributeFactory.createAttribute(attName, valueType);
				allAttributes.add(newAtt);
				// The row stores the index that the new attribute's mapping returns for the mode
				// string, not the string itself.
				values.add(Double.valueOf(newAtt.getMapping().mapString(statistics.getNominalValueCountHandler().getMode(attName))));
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
				Attribute newAtt = AttributeFactory.createAttribute(attName, valueType);
				allAttributes.add(newAtt);
				values.add(statistics.getNumericalStatisticsHandler().getStatistics(attName).get(NumericalStatisticsHandler.Type.MIN));
			}
		}
		// Each branch adds to allAttributes and values together, so the sizes match and each value
		// lands in its attribute's column; one numeric and one nominal attribute give a
		// two-element row.
		double[] dataRow = new double[allAttributes.size()];
		int index = 0;
		for (double v : values) {
			dataRow[index++] = v;
		}
		ExampleSetBuilder builder = ExampleSets.from(allAttributes);
		// The built example set always holds exactly this one row.
		builder.addRow(dataRow);
		return builder.build();
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		// The report form is the object's toString text; the desired width and height are not
		// used.
		return new DefaultReadable(renderable.toString());
	}

}
