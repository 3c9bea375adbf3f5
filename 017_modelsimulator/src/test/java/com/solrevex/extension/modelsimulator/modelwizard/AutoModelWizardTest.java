/*
 * Drives the Auto Model wizard without a user. setUp stores three data sets in the test
 * repository, chooseTarget loads one of them into the task step and picks a target, and next runs
 * a step's private Next handler on the event thread while it finds, records and closes any message
 * dialog the handler shows. The tests check the refusal of unsuitable targets, the step sequence
 * and the model types offered, the input-quality table, the ROC comparison after clearing, and
 * reopening stored results to open their process and deploy the model. Every test needs a display;
 * without one, setUp skips the whole class.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel.WizardStep;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel.TaskType;
import com.solrevex.extension.modelsimulator.modelwizard.modelselection.ModelSelectionStep;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.extension.modelsimulator.modelwizard.results.AutoModelTest;
import com.solrevex.extension.modelsimulator.modelwizard.results.ROCComparisonPanel;
import com.solrevex.extension.modelsimulator.modelwizard.results.ResultsStorer;
import com.solrevex.extension.modelsimulator.modelwizard.results.WizardResultsPanel;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.operator.IOContainer;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.Ontology;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Auto Model wizard's steps. The free licence of the stand-in's licence server shows the
 * licence restriction in place of the wizard, and its Next does nothing; the test starts behind
 * that gate, calling each step's Next handler as Next would (it needs a display for the dialogs).
 */
class AutoModelWizardTest {

	/**
	 * The test data sets are written to these locations in setUp and read by the tests.
	 */
	private static final String INPUTS = "//" + AutoModelTest.REPOSITORY + "/data/inputs";
	private static final String FEW = "//" + AutoModelTest.REPOSITORY + "/data/few";
	private static final String CONSTANT = "//" + AutoModelTest.REPOSITORY + "/data/constant";

	@BeforeAll
	static void setUp() throws Exception {
		// A failed assumption in a BeforeAll method skips every test of the class instead of
		// failing it.
		assumeFalse(GraphicsEnvironment.isHeadless() || System.getenv("DISPLAY") == null, "the wizard's dialogs need a display");
		// Runs before the stores below, which write into AutoModelTest.REPOSITORY.
		AutoModelTest.setUp();
		// the churn data with an identifier and a constant column
		ExampleSet inputs = AutoModelTest.churn(150);
		Attribute id = AttributeFactory.createAttribute("id", Ontology.NOMINAL);
		Attribute constant = AttributeFactory.createAttribute("constant", Ontology.REAL);
		// Each new column is added to the example table, which holds the data, and to the
		// attributes, which make it visible in the example set. The id values are all distinct and
		// the constant is 1 in every row, so the input step later marks both red.
		inputs.getExampleTable().addAttribute(id);
		inputs.getExampleTable().addAttribute(constant);
		inputs.getAttributes().addRegular(id);
		inputs.getAttributes().addRegular(constant);
		for (int row = 0; row < inputs.size(); row++) {
			inputs.getExample(row).setValue(id, id.getMapping().mapString("customer " + row));
			inputs.getExample(row).setValue(constant, 1);
		}
		RepositoryManager.getInstance(null).store(inputs, new RepositoryLocation(INPUTS), null);
		// This set has 90 rows, fewer than the 100 non-missing values the task step asks for.
		RepositoryManager.getInstance(null).store(AutoModelTest.churn(90), new RepositoryLocation(FEW), null);
		ExampleSet constantTarget = AutoModelTest.churn(150);
		Attribute churn = constantTarget.getAttributes().get("churn");
		// Every churn value becomes "no", so the target has only one value and is refused.
		for (int row = 0; row < constantTarget.size(); row++) {
			constantTarget.getExample(row).setValue(churn, churn.getMapping().mapString("no"));
		}
		RepositoryManager.getInstance(null).store(constantTarget, new RepositoryLocation(CONSTANT), null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object object, String name) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones. The cast is unchecked, so a wrong type fails only where the caller uses the value.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	/** Waits for the event thread and the wizard's background work to settle. */
	private static void await(java.util.function.BooleanSupplier condition) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds. The empty invokeAndWait returns only
		// after the event-thread tasks queued before it have run, so updates posted by background
		// work are applied before the next check. On timeout, the assertion fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {});
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Loads the data into the task step and chooses the target, as the first two steps do. */
	private static DefineTaskStep chooseTarget(ModelWizardPanel wizard, String location, String target) throws Exception {
		RepositoryLocation data = new RepositoryLocation(location);
		SwingUtilities.invokeAndWait(() -> wizard.setRepositoryLocation(data));
		DefineTaskStep taskStep = field(wizard, "defineTaskStep");
		// The data name is the last path segment: ".../data/few" gives "few". The wait lasts until
		// the task step reports it, since loading finishes later.
		String name = location.substring(location.lastIndexOf('/') + 1);
		await(() -> name.equals(taskStep.getDataName()));
		SwingUtilities.invokeAndWait(() -> taskStep.handleLabelSelection(target));
		return taskStep;
	}

	/**
	 * Runs the Next handler of the wizard's current step on the event thread; the message of the
	 * dialog it shows (which is closed), or null if it shows none.
	 */
	private static String next(ModelWizardPanel wizard, String handler) throws Exception {
		// Each Next handler is looked up by name with a HelpViewPanel parameter and is given the
		// wizard's own help panel.
		Method method = ModelWizardPanel.class.getDeclaredMethod(handler, HelpViewPanel.class);
		method.setAccessible(true);
		Object help = field(wizard, "helpViewPanel");
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<String> message = new AtomicReference<>();
		// invokeLater, not invokeAndWait: a modal dialog shown by the handler holds the event
		// thread inside the handler, so this thread has to stay free to find and close it.
		SwingUtilities.invokeLater(() -> {
			try {
				method.invoke(wizard, help);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			} finally {
				done.set(true);
			}
		});
		// Every showing dialog holding a JOptionPane has its message recorded and is disposed on
		// the event thread, which lets the modal call return and the handler finish. When several
		// dialogs appear, or one is seen again before its dispose runs, the last message seen is
		// returned.
		for (int i = 0; i < 200 && !done.get(); i++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? optionPane(window) : null;
				if (pane != null) {
					message.set(pane.getMessage().toString());
					SwingUtilities.invokeLater(window::dispose);
				}
			}
			Thread.sleep(50);
		}
		// done is set in a finally block, so it becomes true even when the handler throws. That
		// exception is raised on the event thread, not in the test.
		assertTrue(done.get());
		return message.get();
	}

	private static JOptionPane optionPane(Container container) {
		// A depth-first search that returns the first JOptionPane among the nested components, or
		// null.
		for (Component component : container.getComponents()) {
			if (component instanceof JOptionPane) {
				return (JOptionPane) component;
			}
			JOptionPane inner = component instanceof Container ? optionPane((Container) component) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	void aTargetOfTooFewOrOneValueIsRefused() throws Exception {
		ModelWizardPanel wizard = new ModelWizardPanel();
		chooseTarget(wizard, FEW, "churn");
		// The same wizard is reused for the second data set, and after both refusals it must still
		// be on the task step.
		assertTrue(next(wizard, "handleNextTaskSelection").contains("at least 100 non-missing values"));
		chooseTarget(wizard, CONSTANT, "churn");
		assertTrue(next(wizard, "handleNextTaskSelection").contains("at least two different values"));
		assertEquals(WizardStep.STEP2_TASK, wizard.getCurrentStep());
	}

	@Test
	void theWizardStepsToTheModelTypes() throws Exception {
		ModelWizardPanel wizard = new ModelWizardPanel();
		chooseTarget(wizard, INPUTS, "churn");
		// null means no dialog appeared, so the handler accepted the step.
		assertNull(next(wizard, "handleNextTaskSelection"));
		assertEquals(WizardStep.STEP3_PREP_TARGET, wizard.getCurrentStep());
		assertNull(next(wizard, "handleNextPrepareTarget"));
		// the input quality: the identifier and the constant column are red and deselected
		SelectInputsStep inputsStep = field(wizard, "selectInputsStep");
		// The input quality is computed after the step appears, so the test waits until id is
		// deselected before comparing the whole selection.
		await(() -> Boolean.FALSE.equals(inputsStep.getAttributeSelection().get("id")));
		assertEquals(Map.of("age", true, "income", true, "amount", true, "plan", true, "id", false, "constant", false),
				inputsStep.getAttributeSelection());
		assertNull(next(wizard, "handleNextSelectInputs"));
		assertEquals(WizardStep.STEP5_MODEL, wizard.getCurrentStep());
		ModelWizardProcessModel processModel = field(wizard, "processModel");
		ModelSelectionStep modelStep = field(wizard, "modelSelectionStep");
		SwingUtilities.invokeAndWait(() -> modelStep.updateModelTypes(processModel));
		// The churn target is nominal, so the offered types are the classification ones, in this
		// order.
		assertEquals(List.of(ModelType.CLASSIFICATION_NB, ModelType.CLASSIFICATION_GLM, ModelType.CLASSIFICATION_LR, ModelType.CLASSIFICATION_FLM,
				ModelType.CLASSIFICATION_DL, ModelType.CLASSIFICATION_DT, ModelType.CLASSIFICATION_RF, ModelType.CLASSIFICATION_GBT,
				ModelType.CLASSIFICATION_SVM), processModel.getModelTypes());

		// the model types offered (and chosen) for regression, clustering and outliers
		Map<TaskType, List<ModelType>> offered = Map.of(TaskType.PREDICT, List.of(ModelType.REGRESSION_GLM, ModelType.REGRESSION_DL,
				ModelType.REGRESSION_DT, ModelType.REGRESSION_RF, ModelType.REGRESSION_GBT, ModelType.REGRESSION_SVM), TaskType.SEGMENT,
				List.of(ModelType.CLUSTERING_K_MEANS, ModelType.CLUSTERING_X_MEANS), TaskType.OUTLIERS,
				List.of(ModelType.OUTLIERS_DISTANCE, ModelType.OUTLIERS_LOF));
		// Each other task gets a fresh process model and a new selection step. PREDICT takes the
		// numerical "amount" target and so expects regression types; SEGMENT and OUTLIERS have no
		// target. Map.of has no fixed iteration order, but each task is checked on its own, with
		// the task's name as the failure message.
		for (TaskType task : offered.keySet()) {
			ModelWizardProcessModel other = AutoModelTest.processModel(task, task == TaskType.PREDICT ? "amount" : null);
			ModelSelectionStep step = new ModelSelectionStep(wizard);
			SwingUtilities.invokeAndWait(() -> {
				step.updateProcessModel(other);
				step.updateModelTypes(other);
			});
			assertEquals(offered.get(task), other.getModelTypes(), task.toString());
		}
	}

	@Test
	void anIdentifierOfASampledLargeSetIsRed() {
		// 300,000 rows: the input quality samples about half of them
		Attribute id = AttributeFactory.createAttribute("id", Ontology.INTEGER);
		ExampleSetBuilder builder = ExampleSets.from(List.of(id));
		for (int row = 0; row < 300000; row++) {
			builder.addRow(new double[] { row });
		}
		AttributeSelectionTableModel model = new AttributeSelectionTableModel();
		model.addAttribute(id, builder.build(), null, null);
		assertEquals(AttributeSelectionTableModel.Status.RED, model.getValueAt(0, 1));
	}

	@Test
	void aClassWithoutValuesLeavesTheCorrelationOfTheOthers() {
		Attribute x = AttributeFactory.createAttribute("x", Ontology.REAL);
		Attribute y = AttributeFactory.createAttribute("y", Ontology.NOMINAL);
		ExampleSetBuilder builder = ExampleSets.from(List.of(x, y));
		double[] values = { 1, 2, 3, Double.NaN };
		String[] classes = { "a", "a", "b", "c" };
		for (int row = 0; row < values.length; row++) {
			builder.addRow(new double[] { values[row], y.getMapping().mapString(classes[row]) });
		}
		AttributeSelectionTableModel model = new AttributeSelectionTableModel();
		model.addAttribute(x, builder.build(), y, new ModelWizardProcessModel());
		assertEquals(0.75, model.getLabelCorrelation(0), 1e-12, "class c occurs only where x is missing");
	}

	@Test
	void aClearedROCComparisonShowsTheCurvesOfTheNextRun() throws Exception {
		// The panel's no-argument constructor is not accessible, so it is opened through
		// reflection.
		Constructor<ROCComparisonPanel> constructor = ROCComparisonPanel.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		ROCComparisonPanel comparison = constructor.newInstance();
		JFrame frame = new JFrame();
		try {
			// The frame is shown so that layout gives the panel's child a real width. The same
			// check runs again after clear, on the component that replaced it.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(comparison);
				frame.setSize(400, 300);
				frame.setVisible(true);
			});
			await(() -> comparison.getComponent(0).getWidth() > 0);
			SwingUtilities.invokeAndWait(comparison::clear);
			// the new plotter, which the next run's curves are added to, is laid out in the shown panel
			await(() -> comparison.getComponent(0).getWidth() > 0);
		} finally {
			// The frame is disposed on the event thread even when a check fails.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void aReopenedModelIsOpenedAsProcessAndHandedToTheDeployment() throws Exception {
		ModelWizardProcessModel processModel = AutoModelTest.processModel(TaskType.PREDICT, "churn", ModelType.CLASSIFICATION_DT);
		AnalyticsProcess tree = new AnalyticsProcess(ModelType.CLASSIFICATION_DT.toString(), processModel, ProcessType.CLASSIFICATION,
				ModelType.CLASSIFICATION_DT);
		// prepare must return an empty list for the tree process before its results are stored.
		assertEquals(List.of(), AutoModelTest.prepare(tree));
		ResultsStorer storer = new ResultsStorer();
		storer.addResults(tree, AutoModelTest.classificationResults(tree, processModel.getExampleSet()));
		RepositoryLocation location = new RepositoryLocation("//" + AutoModelTest.REPOSITORY + "/results/tree");
		storer.store(processModel, location, true);

		ModelWizardPanel wizard = new ModelWizardPanel();
		// Opening the results finishes later, so the test waits for the results step before
		// selecting the tree through the private selectModel.
		SwingUtilities.invokeAndWait(() -> wizard.openResults(location));
		await(() -> wizard.getCurrentStep() == WizardStep.STEP6_RESULTS);
		WizardResultsPanel results = field(wizard, "wizardResultsPanel");
		Method selectModel = WizardResultsPanel.class.getDeclaredMethod("selectModel", ModelType.class);
		selectModel.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				selectModel.invoke(results, ModelType.CLASSIFICATION_DT);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});

		// Open Process: the stored training process in the main window
		MainFrame mainFrame = new MainFrame();
		// openSelectedProcess opens the process in the main frame registered here, which the
		// assertions then read: the Model operator's maximal_depth and a location of the results
		// folder, the process key and "/process".
		SolreVexGUI.setMainFrame(mainFrame);
		SwingUtilities.invokeAndWait(results::openSelectedProcess);
		assertEquals("5", mainFrame.getProcess().getOperator("Model").getParameter("maximal_depth"));
		assertEquals(location.getAbsoluteLocation() + "/" + tree.getKey() + "/process",
				mainFrame.getProcess().getRepositoryLocation().getAbsoluteLocation());

		// Deploy: the deployment action (016 registers it) gets the selected model with its stored results
		AtomicReference<DeploymentComponents> deployed = new AtomicReference<>();
		// The action records the components and calls deploymentFinished so that the wizard
		// completes the deployment; the test then waits because the action runs later.
		wizard.setDeploymentAction((components, finished) -> {
			deployed.set(components);
			finished.deploymentFinished();
		});
		SwingUtilities.invokeAndWait(wizard::deployCurrentModel);
		await(() -> deployed.get() != null);
		assertEquals(tree.getKey(), deployed.get().getAnalyticsProcess().getKey());
		assertEquals("churn", deployed.get().getProcessModel().getLabelName());
		IOContainer components = deployed.get().getAllResults();
		// A Model must be among the components handed over, and the count of 8 matches the list in
		// the comment below.
		assertNotNull(components.get(com.solrevex.operator.Model.class));
		// model, production model, performance, predictions, simulator, lift chart, optimal parameters and their log
		assertEquals(8, components.size());
	}
}
