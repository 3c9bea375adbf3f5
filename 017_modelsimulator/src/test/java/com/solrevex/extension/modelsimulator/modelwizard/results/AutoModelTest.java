package com.solrevex.extension.modelsimulator.modelwizard.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel.TaskType;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.operator.IOContainer;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Auto Model's runs behind its licence gate: the process templates prepared with the wizard's
 * settings, runs through the results view, stopping, storing and reopening the results. The
 * plug-in's own operators refuse to load (integrity check), so templates that hold them stop
 * there with an error; the host's operators run.
 */
class AutoModelTest {

	static final String REPOSITORY = "automodel";
	static final String DATA = "//" + REPOSITORY + "/data/churn";

	@BeforeAll
	static void setUp() throws Exception {
		if (System.getProperty(FileSystemService.PROPERTY_USER_DIR, "").contains("automodel")) {
			return;
		}
		Path folder = Files.createTempDirectory("automodel");
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, folder.resolve("user").toString());
		Files.createDirectories(folder.resolve("repository"));
		RepositoryManager.getInstance(null).addRepository(new FilesystemRepositoryAdapter(REPOSITORY,
				folder.resolve("repository").toString(), true, null));
		RepositoryManager.getInstance(null).store(churn(150), new RepositoryLocation(DATA), null);
	}

	/** Customers (age, income, plan, amount) and whether they left (churn), the older ones more often. */
	static ExampleSet churn(int rows) {
		double[] age = new double[rows];
		double[] income = new double[rows];
		double[] amount = new double[rows];
		String[] plan = new String[rows];
		String[] churn = new String[rows];
		for (int i = 0; i < rows; i++) {
			age[i] = 20 + i % 50;
			income[i] = 1000 + 37 * i % 500;
			amount[i] = income[i] / 10 + age[i];
			plan[i] = i % 3 == 0 ? "basic" : "premium";
			churn[i] = age[i] > 50 || i % 7 == 0 ? "yes" : "no";
		}
		return TestData.exampleSet("age", age, "income", income, "amount", amount, "plan", plan, "churn", churn);
	}

	/** The process model as the wizard's steps fill it: data, task and target, all inputs, the model types. */
	static ModelWizardProcessModel processModel(TaskType task, String label, ModelType... types) {
		ModelWizardProcessModel processModel = new ModelWizardProcessModel();
		ExampleSet data = churn(150);
		processModel.setRepositoryLocation(DATA);
		processModel.setDataName("churn");
		processModel.setTaskType(task);
		if (label != null) {
			data.getAttributes().setLabel(data.getAttributes().get(label));
			processModel.setLabelName(label);
		}
		processModel.setExampleSet(data);
		Map<String, Boolean> selection = new LinkedHashMap<>();
		for (Attribute attribute : data.getAttributes()) {
			selection.put(attribute.getName(), true);
		}
		processModel.setAttributeSelection(selection);
		processModel.setSelectedTextAttributes(new ArrayList<>());
		processModel.setModelTypes(List.of(types));
		Map<ModelType, Map<String, String>> parameters = new HashMap<>();
		for (ModelType type : ModelType.values()) {
			parameters.put(type, new HashMap<>(Map.of("auto", "false", "max_depth", "5", "no_trees", "3", "learning_rate", "0.1",
					"regularization", "true", "p_values", "false", "segments", "3", "max segments", "4", "percentage", "5")));
		}
		processModel.setModelParameters(parameters);
		return processModel;
	}

	/** The errors the process reports while it is prepared. */
	static List<Throwable> prepare(AnalyticsProcess process) {
		List<Throwable> errors = new ArrayList<>();
		process.addAnalyticsProcessListener(new AnalyticsProcessListener() {

			@Override
			public void processStarted(AnalyticsProcess owner) {}

			@Override
			public void processEnded(AnalyticsProcess owner, IOContainer results) {}

			@Override
			public void processError(AnalyticsProcess owner, Throwable error) {
				errors.add(error);
			}
		});
		process.prepareRun();
		return errors;
	}

	static String parameter(AnalyticsProcess process, String operator, String key) throws Exception {
		return process.getProcess().getOperator(operator).getParameter(key);
	}

	/** The results view, recording the results, exports and errors it is given. */
	static class ResultsView extends WizardResultsPanel {

		private static final long serialVersionUID = 1L;

		final Map<String, JComponent> results = new ConcurrentHashMap<>();
		final Map<String, ExampleSet> exports = new ConcurrentHashMap<>();
		final Map<String, Throwable> errors = new ConcurrentHashMap<>();

		ResultsView() {
			super(new ModelWizardPanel(), new MultiStepProgressBar(new String[] { "Model Types", "Results" }, Color.BLUE));
		}

		@Override
		synchronized void addResultComponent(JComponent resultComponent, String title, String resultID, AnalyticsProcess process) {
			results.put(resultID, resultComponent);
			super.addResultComponent(resultComponent, title, resultID, process);
		}

		@Override
		synchronized void addExportableResult(String resultID, ExampleSet exampleSet) {
			exports.put(resultID, exampleSet);
			super.addExportableResult(resultID, exampleSet);
		}

		@Override
		synchronized void handleProcessError(AnalyticsProcess owner, Throwable e) {
			errors.put(owner.getKey(), e);
			super.handleProcessError(owner, e);
		}

		/** Runs the process model's processes and waits until they and their results' views are done. */
		void run(ModelWizardProcessModel processModel) throws Exception {
			startAutoModelRun(processModel, 1);
			awaitEnd();
		}

		void awaitEnd() throws Exception {
			for (int i = 0; i < 600 && isCurrentlyRunning(); i++) {
				Thread.sleep(50);
			}
			assertFalse(isCurrentlyRunning());
			SwingUtilities.invokeAndWait(() -> {});
			SwingUtilities.invokeAndWait(() -> {});
		}
	}

	@Test
	void everyTemplateIsPreparedWithTheWizardsSettings() throws Exception {
		ModelWizardProcessModel classification = processModel(TaskType.PREDICT, "churn", ModelType.CLASSIFICATION_DT);
		classification.setPositiveClassDefined(true);
		classification.setPositiveClass("yes");
		classification.setNegativeClass("no");
		classification.getAttributeSelection().put("income", false);
		ModelWizardProcessModel regression = processModel(TaskType.PREDICT, "amount", ModelType.REGRESSION_RF);
		ModelWizardProcessModel clustering = processModel(TaskType.SEGMENT, null, ModelType.CLUSTERING_K_MEANS);
		ModelWizardProcessModel outliers = processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_DISTANCE);
		Map<AnalyticsProcess, ModelWizardProcessModel> processes = new LinkedHashMap<>();
		for (ModelType type : ModelType.values()) {
			String name = type.name();
			if (name.startsWith("CLASSIFICATION_")) {
				processes.put(new AnalyticsProcess(type.toString(), classification, ProcessType.CLASSIFICATION, type), classification);
			} else if (name.startsWith("REGRESSION_")) {
				processes.put(new AnalyticsProcess(type.toString(), regression, ProcessType.REGRESSION, type), regression);
			} else if (name.startsWith("CLUSTERING_")) {
				processes.put(new AnalyticsProcess(type.toString(), clustering, ProcessType.CLUSTERING, type), clustering);
			} else if (name.startsWith("OUTLIERS_")) {
				processes.put(new AnalyticsProcess(type.toString(), outliers, ProcessType.OUTLIERS, type), outliers);
			}
		}
		for (ProcessType type : List.of(ProcessType.DATA, ProcessType.CORRELATIONS, ProcessType.WEIGHTS_NUMERICAL,
				ProcessType.WEIGHTS_NOMINAL, ProcessType.TEXTS)) {
			processes.put(new AnalyticsProcess(type.name(), classification, type, null), classification);
		}
		processes.put(new AnalyticsProcess("texts without label", clustering, ProcessType.TEXTS, null), clustering);
		for (AnalyticsProcess process : processes.keySet()) {
			assertEquals(List.of(), prepare(process), process.toString());
			assertEquals(process.getProcessType() == ProcessType.CLASSIFICATION || process.getProcessType() == ProcessType.REGRESSION ? 2 : 0,
					process.getProcessType() == ProcessType.CLASSIFICATION || process.getProcessType() == ProcessType.REGRESSION
							? process.getScoringProcesses().size() : 0, process.toString());
			assertEquals(DATA, parameter(process, "Retrieve Data", "repository_entry"), process.toString());
		}
		AnalyticsProcess tree = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.CLASSIFICATION_DT).findFirst().get();
		assertEquals("2", parameter(tree, "Define Target?", "select_which"));
		assertEquals("churn", parameter(tree, "Define Target", "attribute_name"));
		assertEquals("2", parameter(tree, "Remove Columns?", "select_which"));
		assertEquals("\\Qincome\\E", parameter(tree, "Remove Columns", "regular_expression"));
		assertEquals("yes", parameter(tree, "Define Positive Class", "positive_value"));
		assertEquals("yes", parameter(tree, "Create Lift Chart", "target class"));
		assertEquals("2", parameter(tree, "Optimize?", "select_which"));
		assertEquals("5", parameter(tree, "Model", "maximal_depth"));
		assertEquals("5", parameter(tree, "Production Model", "maximal_depth"));
		AnalyticsProcess forest = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.REGRESSION_RF).findFirst().get();
		assertEquals("3", parameter(forest, "Model FE", "number_of_trees"));
		AnalyticsProcess kMeans = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.CLUSTERING_K_MEANS).findFirst().get();
		assertEquals("3", parameter(kMeans, "Clustering", "k"));
		AnalyticsProcess distance = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.OUTLIERS_DISTANCE).findFirst().get();
		// 5 % of 150 rows
		assertEquals("8", parameter(distance, "Outlier Detection", "number_of_outliers"));
	}

	@Test
	void aRunShowsItsResultsWhereTheOperatorsCanRun() throws Exception {
		ModelWizardProcessModel processModel = processModel(TaskType.PREDICT, "churn", ModelType.CLASSIFICATION_NB);
		processModel.setCalculateCorrelations(true);
		processModel.setCalculateWeights(true);
		ResultsView view = new ResultsView();
		view.run(processModel);
		// the data and the model need the plug-in's own operators, which refuse to load here
		assertTrue(view.errors.get(WizardResultsPanel.DATA).getMessage().contains("model_simulator.statistics"), view.errors.toString());
		assertTrue(view.errors.get(ModelType.CLASSIFICATION_NB.toString()).getMessage().contains("not available"));
		// the weights and the correlations run on the host's operators
		ExampleSet weights = view.exports.get(WizardResultsPanel.WEIGHTS);
		assertEquals("age", weights.getExample(0).getValueAsString(weights.getAttributes().get("Attribute")));
		assertNotNull(view.results.get(WizardResultsPanel.CORRELATIONS));

		ModelWizardProcessModel outliers = processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_DISTANCE, ModelType.OUTLIERS_LOF);
		view.run(outliers);
		ExampleSet flagged = view.exports.get(ModelType.OUTLIERS_DISTANCE + ".Outlier Data");
		Attribute outlier = flagged.getAttributes().getSpecial("outlier");
		int flags = 0;
		for (com.solrevex.example.Example example : flagged) {
			flags += "true".equals(example.getValueAsString(outlier)) ? 1 : 0;
		}
		assertEquals(8, flags);
		assertTrue(view.exports.containsKey(ModelType.OUTLIERS_LOF + ".Outlier Data"));
	}
}
