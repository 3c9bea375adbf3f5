/*
 * Runs the model wizard's analytics processes end to end against a file-system repository that a
 * one-time set-up fills with a generated churn table. Helper methods build a process model the way
 * the wizard's steps fill it, prepare processes while collecting their errors, and put together
 * classification results by hand. The ResultsView subclass records every result component, export
 * and error the results panel receives, so the tests can assert on them. The tests first prepare
 * each template and check its parameters, then run, stop, store, reopen and remotely submit runs,
 * waiting on process threads and the Swing event queue before asserting.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.extension.html5charts.charts.adapter.impl.es.ChartDataForExampleSet;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel.TaskType;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel.WizardStep;
import com.solrevex.extension.modelsimulator.operator.lift.LiftChartIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.ExplainPredictionsIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.learner.Learner;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ExecutionLocationType;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;

import java.awt.Color;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auto Model's runs behind its licence gate: the process templates prepared with the wizard's
 * settings, runs through the results view, stopping, storing and reopening the results. The
 * plug-in's own operators refuse to load (integrity check), so templates that hold them stop
 * there with an error; the host's operators run.
 */
public class AutoModelTest {

	/**
	 * Name of the file-system repository the set-up registers; the data location and the stored
	 * results' locations are built from it.
	 */
	public static final String REPOSITORY = "automodel";
	/**
	 * Absolute location of the churn table stored at set-up; every prepared template's Retrieve
	 * Data operator is expected to read it.
	 */
	public static final String DATA = "//" + REPOSITORY + "/data/churn";

	@BeforeAll
	public static void setUp() throws Exception {
		// The user directory is pointed into a temporary folder whose name starts with automodel,
		// so finding that name there means the repository and data already exist in this JVM and
		// they are not registered again.
		if (System.getProperty(FileSystemService.PROPERTY_USER_DIR, "").contains("automodel")) {
			return;
		}
		// the chart data of example sets, as the (refused) init of the charts plug-in 009 registers it
		ChartDataAdapterFactory.INSTANCE.registerAdapter(ExampleSet.class, ChartDataForExampleSet::new);
		// One fresh temporary folder holds both the user directory and the repository, so the runs
		// stay apart from any real user settings.
		Path folder = Files.createTempDirectory("automodel");
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, folder.resolve("user").toString());
		Files.createDirectories(folder.resolve("repository"));
		RepositoryManager.getInstance(null).addRepository(new FilesystemRepositoryAdapter(REPOSITORY,
				folder.resolve("repository").toString(), true, null));
		// The stored table has 150 rows, the same count processModel builds in memory, so the row
		// counts asserted later (150 predictions, 8 outliers at 5 %) hold for both.
		RepositoryManager.getInstance(null).store(churn(150), new RepositoryLocation(DATA), null);
	}

	/** Customers (age, income, plan, amount) and whether they left (churn), the older ones more often. */
	public static ExampleSet churn(int rows) {
		// Every value is computed from the row index alone, so each call gives the same table. For
		// i = 20: age 20 + 20 = 40, income 1000 + (740 % 500) = 1240 because % binds before +,
		// amount 124 + 40 = 164, plan premium, churn no.
		double[] age = new double[rows];
		double[] income = new double[rows];
		double[] amount = new double[rows];
		String[] plan = new String[rows];
		String[] churn = new String[rows];
		for (int i = 0; i < rows; i++) {
			age[i] = 20 + i % 50;
			income[i] = 1000 + 37 * i % 500;
			amount[i] = income[i] / 10 + age[i];
			// Every third row is basic, so 50 of 150 rows.
			plan[i] = i % 3 == 0 ? "basic" : "premium";
			// With 150 rows the ages run through 20..69 three times. 57 rows are older than 50, 22
			// have an index divisible by 7, and 9 are both, which gives 70 yes and 80 no, the
			// split the error-rate assertion relies on.
			churn[i] = age[i] > 50 || i % 7 == 0 ? "yes" : "no";
		}
		return TestData.exampleSet("age", age, "income", income, "amount", amount, "plan", plan, "churn", churn);
	}

	/** The process model as the wizard's steps fill it: data, task and target, all inputs, the model types. */
	public static ModelWizardProcessModel processModel(TaskType task, String label, ModelType... types) {
		// The model is filled through setters without the wizard's panels. Its example set is a
		// fresh copy from churn, and the label is set on that copy to match the chosen target.
		ModelWizardProcessModel processModel = new ModelWizardProcessModel();
		ExampleSet data = churn(150);
		processModel.setRepositoryLocation(DATA);
		processModel.setDataName("churn");
		processModel.setTaskType(task);
		// Segmentation and outlier tasks pass a null label: they have no target, so neither a
		// label nor a cost matrix is set.
		if (label != null) {
			Attribute labelAttribute = data.getAttributes().get(label);
			data.getAttributes().setLabel(labelAttribute);
			processModel.setLabelName(label);
			// Only a nominal target such as churn gets a cost matrix built from its values; a
			// numerical target such as amount leaves it unset.
			if (labelAttribute.isNominal()) {
				// the target step's initial costs
				processModel.setCostMatrix(new CostMatrix(labelAttribute.getMapping().getValues()));
			}
		}
		processModel.setExampleSet(data);
		// Insertion order keeps the attributes in table order. Every attribute starts selected,
		// and a test switches single entries off afterwards, as the income deselection does.
		Map<String, Boolean> selection = new LinkedHashMap<>();
		for (Attribute attribute : data.getAttributes()) {
			selection.put(attribute.getName(), true);
		}
		processModel.setAttributeSelection(selection);
		processModel.setSelectedTextAttributes(new ArrayList<>());
		processModel.setSelectedDateAttributes(new ArrayList<>());
		processModel.setAutoIdentifiedTextAttributes(new ArrayList<>());
		processModel.setModelTypes(List.of(types));
		// Every model type gets the same parameters, wrapped in a HashMap because Map.of is
		// immutable. With auto set to false, fixed values such as max_depth 5, no_trees 3 and
		// percentage 5 are used, and the tests read them back from the templates.
		Map<ModelType, Map<String, String>> parameters = new HashMap<>();
		for (ModelType type : ModelType.values()) {
			parameters.put(type, new HashMap<>(Map.of("auto", "false", "max_depth", "5", "no_trees", "3", "learning_rate", "0.1",
					"regularization", "true", "p_values", "false", "segments", "3", "max segments", "4", "percentage", "5")));
		}
		processModel.setModelParameters(parameters);
		return processModel;
	}

	/** The errors the process reports while it is prepared. */
	public static List<Throwable> prepare(AnalyticsProcess process) {
		// The listener keeps this list after the method returns, so errors from later runs of the
		// same process are appended to it too.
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
		// prepareRun reports problems through the listener, which is why the listener is
		// registered before it.
		process.prepareRun();
		return errors;
	}

	static String parameter(AnalyticsProcess process, String operator, String key) throws Exception {
		// Looks the operator up by its name in the prepared process and returns the raw parameter
		// text, so the tests compare against strings such as "2" or "5".
		return process.getProcess().getOperator(operator).getParameter(key);
	}

	/** The results view, recording the results, exports and errors it is given. */
	static class ResultsView extends WizardResultsPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by result ID, which the tests build as the model type, a dot and the result's
		 * name.
		 */
		final Map<String, JComponent> results = new ConcurrentHashMap<>();
		final Map<String, ExampleSet> exports = new ConcurrentHashMap<>();
		/**
		 * Keyed by the failing process's key. Concurrent maps are used because both the process
		 * threads and the event thread reach these overrides.
		 */
		final Map<String, Throwable> errors = new ConcurrentHashMap<>();

		ResultsView() {
			super(new ModelWizardPanel(), new MultiStepProgressBar(new String[] { "Model Types", "Results" }, Color.BLUE));
		}

		@Override
		synchronized void addResultComponent(JComponent resultComponent, String title, String resultID, AnalyticsProcess process) {
			// Each override records its argument and then hands it to the panel unchanged, so the
			// panel still behaves as it does in the application.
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
			// Starts the run without waiting; awaitEnd then blocks until the panel no longer
			// reports it as running.
			startAutoModelRun(processModel, 1);
			awaitEnd();
		}

		void awaitEnd() throws Exception {
			// Polls at most 600 times at 50 ms, about 30 seconds. The assertion then fails a run
			// that is still going instead of letting the test hang.
			for (int i = 0; i < 600 && isCurrentlyRunning(); i++) {
				Thread.sleep(50);
			}
			assertFalse(isCurrentlyRunning());
			// The first empty task waits for the events queued by the ending processes, and the
			// second for any events those queued in turn, so the result views exist before the
			// maps are checked.
			SwingUtilities.invokeAndWait(() -> {});
			SwingUtilities.invokeAndWait(() -> {});
		}
	}

	@Test
	void everyTemplateIsPreparedWithTheWizardsSettings() throws Exception {
		// One model per task. The classification model marks yes as positive and deselects income,
		// and the tree template's parameters are checked against this below.
		ModelWizardProcessModel classification = processModel(TaskType.PREDICT, "churn", ModelType.CLASSIFICATION_DT);
		classification.setPositiveClassDefined(true);
		classification.setPositiveClass("yes");
		classification.setNegativeClass("no");
		classification.getAttributeSelection().put("income", false);
		ModelWizardProcessModel regression = processModel(TaskType.PREDICT, "amount", ModelType.REGRESSION_RF);
		ModelWizardProcessModel clustering = processModel(TaskType.SEGMENT, null, ModelType.CLUSTERING_K_MEANS);
		ModelWizardProcessModel outliers = processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_DISTANCE);
		Map<AnalyticsProcess, ModelWizardProcessModel> processes = new LinkedHashMap<>();
		// Model types are grouped by name prefix; a type with any other prefix gets no process
		// here.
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
		// These processes have no model type. All of them share the classification model and its
		// label.
		for (ProcessType type : List.of(ProcessType.DATA, ProcessType.CORRELATIONS, ProcessType.WEIGHTS_NUMERICAL,
				ProcessType.WEIGHTS_NOMINAL, ProcessType.TEXTS)) {
			processes.put(new AnalyticsProcess(type.name(), classification, type, null), classification);
		}
		// The text process is prepared once more with the label-less clustering model, to cover
		// the case without a target.
		processes.put(new AnalyticsProcess("texts without label", clustering, ProcessType.TEXTS, null), clustering);
		for (AnalyticsProcess process : processes.keySet()) {
			// Preparing must report no errors; the process's toString is used as the failure
			// message.
			assertEquals(List.of(), prepare(process), process.toString());
			// Only classification and regression processes are expected to carry two scoring
			// processes. For every other type both sides are 0, so nothing is checked for them.
			assertEquals(process.getProcessType() == ProcessType.CLASSIFICATION || process.getProcessType() == ProcessType.REGRESSION ? 2 : 0,
					process.getProcessType() == ProcessType.CLASSIFICATION || process.getProcessType() == ProcessType.REGRESSION
							? process.getScoringProcesses().size() : 0, process.toString());
			assertEquals(DATA, parameter(process, "Retrieve Data", "repository_entry"), process.toString());
		}
		AnalyticsProcess tree = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.CLASSIFICATION_DT).findFirst().get();
		assertEquals("2", parameter(tree, "Define Target?", "select_which"));
		assertEquals("churn", parameter(tree, "Define Target", "attribute_name"));
		assertEquals("2", parameter(tree, "Remove Columns?", "select_which"));
		// The deselected income column ends up as a quoted regular expression, so any special
		// characters in an attribute name match literally.
		assertEquals("\\Qincome\\E", parameter(tree, "Remove Columns", "regular_expression"));
		assertEquals("yes", parameter(tree, "Define Positive Class", "positive_value"));
		assertEquals("yes", parameter(tree, "Create Lift Chart", "target class"));
		assertEquals("2", parameter(tree, "Optimize?", "select_which"));
		assertEquals("5", parameter(tree, "Model", "maximal_depth"));
		// Both the evaluated model and the production model get the max_depth of 5 from the
		// wizard's parameters.
		assertEquals("5", parameter(tree, "Production Model", "maximal_depth"));
		AnalyticsProcess forest = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.REGRESSION_RF).findFirst().get();
		assertEquals("3", parameter(forest, "Model FE", "number_of_trees"));
		// its grid logs the relative error, a fraction the Optimal Parameters view shows as the error rate in per cent
		Operator optimization = forest.getProcess().getOperator("Optimize Parameters");
		// Only the optimisation subprocess is executed. It is fed the regression example set
		// through its first input port instead of running the whole template.
		optimization.getInputPorts().getPortByName("input 1").receive(regression.getExampleSet());
		optimization.execute();
		ExampleSet log = (ExampleSet) optimization.getOutputPorts().getPortByName("log").getRawData();
		double relativeError = ((com.solrevex.operator.performance.PerformanceVector) optimization.getOutputPorts().getPortByName("performance")
				.getRawData()).getCriterion("relative_error_lenient").getAverage();
		// The first log row's Performance value must equal the average of the
		// relative_error_lenient criterion to within 1e-9.
		assertEquals(relativeError, log.getExample(0).getValue(log.getAttributes().get("Performance")), 1e-9);
		AnalyticsProcess kMeans = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.CLUSTERING_K_MEANS).findFirst().get();
		assertEquals("3", parameter(kMeans, "Clustering", "k"));
		AnalyticsProcess distance = processes.keySet().stream().filter(p -> p.getModelType() == ModelType.OUTLIERS_DISTANCE).findFirst().get();
		// 5 % of 150 rows
		assertEquals("8", parameter(distance, "Outlier Detection", "number_of_outliers"));
	}

	@Test
	void aRunShowsItsResultsWhereTheOperatorsCanRun() throws Exception {
		// Naive Bayes with correlations and weights switched on, so the run holds processes that
		// need the plug-in's operators and processes that need only the host's.
		ModelWizardProcessModel processModel = processModel(TaskType.PREDICT, "churn", ModelType.CLASSIFICATION_NB);
		processModel.setCalculateCorrelations(true);
		processModel.setCalculateWeights(true);
		ResultsView view = new ResultsView();
		view.run(processModel);
		// the data and the model need the plug-in's own operators, which refuse to load here
		assertTrue(view.errors.get(WizardResultsPanel.DATA).getMessage().contains("model_simulator.statistics"), view.errors.toString());
		// Errors are looked up by process key: the data process under DATA and each model under
		// its model type's string. The assertions match on substrings of the messages.
		assertTrue(view.errors.get(ModelType.CLASSIFICATION_NB.toString()).getMessage().contains("not available"));
		// every leaf of the failed model shows the error, the production model too
		assertTrue(view.isProcessFinished(ModelType.CLASSIFICATION_NB + "." + WizardResultsPanel.PRODUCTION_MODEL));
		// the weights and the correlations run on the host's operators
		ExampleSet weights = view.exports.get(WizardResultsPanel.WEIGHTS);
		// The churn rule depends on age, and the test expects age in the first row of the exported
		// weights.
		assertEquals("age", weights.getExample(0).getValueAsString(weights.getAttributes().get("Attribute")));
		assertNotNull(view.results.get(WizardResultsPanel.CORRELATIONS));

		// A second run on the same view, with two outlier models.
		ModelWizardProcessModel outliers = processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_DISTANCE, ModelType.OUTLIERS_LOF);
		view.run(outliers);
		ExampleSet flagged = view.exports.get(ModelType.OUTLIERS_DISTANCE + ".Outlier Data");
		Attribute outlier = flagged.getAttributes().getSpecial("outlier");
		// Counts the rows whose special outlier attribute reads true. The count must equal the 8
		// that the distance template takes as number_of_outliers.
		int flags = 0;
		for (com.solrevex.example.Example example : flagged) {
			flags += "true".equals(example.getValueAsString(outlier)) ? 1 : 0;
		}
		assertEquals(8, flags);
		// The LOF model only has to produce its outlier export; its flags are not counted.
		assertTrue(view.exports.containsKey(ModelType.OUTLIERS_LOF + ".Outlier Data"));
	}

	/** The object annotated as the result of the name. */
	static <T extends IOObject> T result(String name, T object) {
		// Sets the result-name annotation that ResultsStorer defines on the object itself and
		// returns that same object, so the call can be used inline when building a container.
		object.getAnnotations().setAnnotation(ResultsStorer.AM_RESULT_ANNOTATION, name);
		return object;
	}

	/**
	 * The results of a prepared classification process: its model and production model learned by
	 * its learner, the performance its Performance operator measures, and the predictions, the
	 * simulator and the lift chart as the plug-in's operators (which refuse to load) make them.
	 */
	public static IOContainer classificationResults(AnalyticsProcess process, ExampleSet data) throws Exception {
		// The template's Model operator is cast to Learner and asked to learn directly, without
		// running the process.
		Learner learner = (Learner) process.getProcess().getOperator("Model");
		Model model = learner.learn(data);
		ExampleSet predicted = model.apply(data);
		Operator performance = process.getProcess().getOperator("Performance");
		// The Performance operator gets the predictions through its labelled data port and is
		// executed alone to produce its performance vector.
		performance.getInputPorts().getPortByName("labelled data").receive(predicted);
		performance.execute();
		PreparationStatistics statistics = new PreparationStatistics(true);
		statistics.updateStatistics(data);
		// the grid optimisation of the learner's parameters, as its Optimize? branch runs it
		Operator optimization = process.getProcess().getOperator("Optimize Parameters");
		optimization.getInputPorts().getPortByName("input 1").receive(data);
		optimization.execute();
		// The order of the container matters: element 1 is the Parameter Performances log, which
		// the results-view test reads by index.
		return new IOContainer(result("Optimal Parameters", optimization.getOutputPorts().getPortByName("parameter set").getRawData()),
				result("Parameter Performances", optimization.getOutputPorts().getPortByName("log").getRawData()),
				result("Model", model), result("Production Model", learner.learn(data)),
				result("Performance", performance.getOutputPorts().getPortByName("performance").getRawData()),
				result("Predictions", new ExplainPredictionsIOObject(predicted, null)),
				result("Model Simulator", new ModelSimulatorIOObject(model, statistics, null)),
				result("Lift Chart", liftChart(predicted, "yes")));
	}

	/** The lift chart as the Create Lift Chart operator makes it (its constructor is the operator's alone). */
	static LiftChartIOObject liftChart(ExampleSet predicted, String targetClass) throws Exception {
		// The constructor that takes the predictions and the target class can't be reached from
		// here, so it is fetched by reflection and opened with setAccessible before use.
		java.lang.reflect.Constructor<LiftChartIOObject> constructor = LiftChartIOObject.class.getDeclaredConstructor(ExampleSet.class,
				String.class);
		constructor.setAccessible(true);
		return constructor.newInstance(predicted, targetClass);
	}

	@Test
	void aModelsResultsAreShownInTheResultsView() throws Exception {
		// Three classifiers with yes as the positive class. Their results reach the view through
		// the result handler instead of through a real run.
		ModelWizardProcessModel processModel = processModel(TaskType.PREDICT, "churn", ModelType.CLASSIFICATION_DT,
				ModelType.CLASSIFICATION_RF, ModelType.CLASSIFICATION_GBT);
		processModel.setPositiveClassDefined(true);
		processModel.setPositiveClass("yes");
		processModel.setNegativeClass("no");
		ResultsView view = new ResultsView();
		// The view is given the process model before any results are handed to it.
		view.loadAutoModelResults(processModel);
		for (ModelType type : processModel.getModelTypes()) {
			AnalyticsProcess process = new AnalyticsProcess(type.toString(), processModel, ProcessType.CLASSIFICATION, type);
			assertEquals(List.of(), prepare(process));
			IOContainer results = classificationResults(process, processModel.getExampleSet());
			// Handling results builds Swing components, so it runs on the event thread and the
			// test waits for it before reading the maps.
			SwingUtilities.invokeAndWait(() -> process.getResultHandler().handleProcessResults(process, results, view));
			for (String name : List.of("Model", "Production Model", "Performance", "Simulator", "Lift Chart", "Predictions",
					"Optimal Parameters")) {
				assertNotNull(view.results.get(type + "." + name), type + "." + name);
			}
			// One prediction per input row, 150 in all.
			assertEquals(150, view.exports.get(type + ".Predictions").size());
			// the Optimal Parameters view shows the grid's error rates: the "no" of the plain learner misses the 70 "yes"
			ExampleSet parameterPerformances = (ExampleSet) results.getElementAt(1);
			// 70 / 150 is about 0.4667, compared to within 1e-9 against the first grid row's Error
			// Rate.
			assertEquals(70 / 150.0, parameterPerformances.getExample(0).getValue(parameterPerformances.getAttributes().get("Error Rate")), 1e-9);
			assertNotNull(view.exports.get(type + ".Predictions").getAttributes().getPredictedLabel());
		}
		// Once all three models' results are handled, the comparison panel is expected to report
		// CLASSIFICATION_GBT as existing and successful.
		assertTrue(view.getModelComparisonPanel().isModelExistingAndSuccessful(ModelType.CLASSIFICATION_GBT));
	}

	@Test
	void aStoppedRunStartsNoFurtherProcess() throws Exception {
		// nextStepInProgress is overridden so that stop is pressed from inside the panel's own
		// progress step, before it can start the next process.
		ResultsView view = new ResultsView() {

			private static final long serialVersionUID = 1L;

			/** Stop is pressed once the first process has ended. */
			@Override
			synchronized void nextStepInProgress() {
				super.nextStepInProgress();
				stopProcesses();
			}
		};
		view.run(processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_DISTANCE, ModelType.OUTLIERS_LOF));
		// Only the data process, which fails on the plug-in's operators, reported an error, and no
		// outlier model produced an export. So nothing ran after the first process.
		assertEquals(Set.of(WizardResultsPanel.DATA), view.errors.keySet());
		assertEquals(Map.of(), view.exports);
	}

	@Test
	void storedResultsAreReopenedFromTheRecentList() throws Exception {
		ModelWizardProcessModel processModel = processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_DISTANCE);
		AnalyticsProcess distance = new AnalyticsProcess(ModelType.OUTLIERS_DISTANCE.toString(), processModel, ProcessType.OUTLIERS,
				ModelType.OUTLIERS_DISTANCE);
		assertEquals(List.of(), prepare(distance));
		ResultsStorer storer = new ResultsStorer();
		// The prepared process is run directly, and its results are handed to the storer together
		// with the process.
		storer.addResults(distance, distance.getProcess().run());
		RepositoryLocation location = new RepositoryLocation("//" + REPOSITORY + "/results/outliers");
		// The checks below find a process entry at location/key/process for the distance process.
		storer.store(processModel, location);

		// the stored process reads the copy of the data beside it
		ProcessEntry stored = (ProcessEntry) new RepositoryLocation(location.getAbsoluteLocation() + "/" + distance.getKey() + "/process")
				.locateEntry();
		com.solrevex.Process process = new com.solrevex.Process(stored.retrieveXML(), null);
		// The stored copy reads the data through the relative path ../churn instead of the
		// original repository entry.
		assertEquals("../churn", process.getOperator("Retrieve Data").getParameter("repository_entry"));
		assertEquals("8", process.getOperator("Outlier Detection").getParameter("number_of_outliers"));

		// The test expects the stored location to come first in the reloaded recent results list.
		ResultPersistence.loadRecentResultsList();
		RepositoryLocation recent = ResultPersistence.getRecentResultsLocations().get(0);
		assertEquals(location.getAbsoluteLocation(), recent.getAbsoluteLocation());
		ModelWizardPanel wizard = new ModelWizardPanel();
		// The results are opened on the event thread. The loop then polls up to 200 times at 50
		// ms, about 10 seconds, pumping the event queue each time until the wizard reaches the
		// results step.
		SwingUtilities.invokeAndWait(() -> wizard.openResults(recent));
		for (int i = 0; i < 200 && wizard.getCurrentStep() != WizardStep.STEP6_RESULTS; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {});
		}
		assertEquals(WizardStep.STEP6_RESULTS, wizard.getCurrentStep());

		ResultsView view = new ResultsView();
		// A separate view reloads the results from the repository: first the process model, then
		// the results themselves.
		AutoModelResults reopened = ResultPersistence.loadAutoModelResults(recent);
		view.loadAutoModelResults(reopened.getProcessModel());
		view.loadResults(reopened, recent, null);
		// The exports are filled after loadResults returns, so the test polls for up to about 10
		// seconds until the first one appears.
		for (int i = 0; i < 200 && view.exports.isEmpty(); i++) {
			Thread.sleep(50);
		}
		// All 150 rows of the stored outlier data come back under the process key followed by the
		// result name.
		assertEquals(150, view.exports.get(distance.getKey() + ".Outlier Data").size());
	}

	@Test
	void aRemoteRunSubmitsItsProcessesToTheServersQueue(@TempDir Path data) throws Exception {
		// Port 0 lets the server choose a free port, which getPort reads back. The server offers a
		// default queue and a fast queue.
		TeamServer server = TeamServer.start(Map.of("port", "0", "data", data.toString(), "user", "alice:secret:users", "queues",
				"DEFAULT,fast"));
		try {
			// The remote repository is registered under the name Server, which the process model's
			// location settings refer to.
			DefaultRemoteRepository repository = new DefaultRemoteRepository(new URL("http://127.0.0.1:" + server.getPort() + "/"),
					"Server", "alice", "secret".toCharArray(), false);
			RepositoryManager.getInstance(null).addRepository(repository);
			repository.createFolder("runs");
			ModelWizardProcessModel processModel = processModel(TaskType.OUTLIERS, null, ModelType.OUTLIERS_LOF);
			// With server execution and the fast queue, the run is expected to schedule its
			// processes as jobs on the server's queue.
			processModel.setExecutionLocationType(ExecutionLocationType.SERVER);
			processModel.setRemoteRepository("Server");
			processModel.setServerStorageLocation("//Server/runs");
			processModel.setRemoteQueueName("fast");
			// Released once the panel has finished submitting, so the test waits for the
			// submission only, not for the jobs to run.
			CountDownLatch submitted = new CountDownLatch(1);
			ResultsView view = new ResultsView() {

				private static final long serialVersionUID = 1L;

				@Override
				void finishSubmissionOfRemoteProcesses() {
					super.finishSubmissionOfRemoteProcesses();
					submitted.countDown();
				}
			};
			// The run is started on the event thread, and the latch is then awaited for up to 30
			// seconds.
			SwingUtilities.invokeAndWait(() -> view.startAutoModelRun(processModel, 1));
			assertTrue(submitted.await(30, TimeUnit.SECONDS));
			assertTrue(view.isRemoteExecution());
			// Maps each scheduled job's location to its queue. toMap throws on two jobs at the
			// same location, so each process must have been submitted only once.
			Map<String, String> queues = server.getSchedules().getJobs().stream()
					.collect(Collectors.toMap(job -> job.location, job -> job.queue));
			// Both the data process and the LOF process are expected in the fast queue, each in a
			// folder named after its key.
			assertEquals(Map.of("/runs/Data/process", "fast", "/runs/" + ModelType.OUTLIERS_LOF + "/process", "fast"), queues);
			// the data beside the processes, which read it relative to their folders, and the run's results entry
			assertNotNull(new RepositoryLocation("//Server/runs/churn").locateData());
			// The run folder must be accepted as a valid results location.
			assertTrue(ResultPersistence.checkIfResultLocationIsValid(new RepositoryLocation("//Server/runs")));
			com.solrevex.Process lof = new com.solrevex.Process(((ProcessEntry) new RepositoryLocation("//Server/runs/"
					+ ModelType.OUTLIERS_LOF + "/process").locateData()).retrieveXML(), null);
			assertEquals("../churn", lof.getOperator("Retrieve Data").getParameter("repository_entry"));
		} finally {
			// The server is stopped whether or not the assertions above pass.
			server.stop();
		}
	}
}
