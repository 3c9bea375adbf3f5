/*
 * Runs a six-step Swing wizard inside a dockable panel, using a card layout that shows one step
 * panel at a time and a multi-step progress bar that tracks the position. Next, Back, Run, Stop
 * and Restart move `currentStep` between cards. One shared `ModelWizardProcessModel` collects the
 * choices: each forward handler copies values from its step panel into it, and each Back case
 * clears the fields that the matching forward step filled. `checkButtons` works out button
 * visibility and enablement from `currentStep` and each step's validity, unless
 * `disableAllActions` has set `ignoreEnableChecks` while a loading view is up. License events swap
 * the whole card area for a restriction panel, and saved results are loaded by a background worker
 * and then shown in the results card.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.SolreVexMode;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.modelselection.ModelSelectionStep;
import com.solrevex.extension.modelsimulator.modelwizard.results.AutoModelResults;
import com.solrevex.extension.modelsimulator.modelwizard.results.ResultLoadingListener;
import com.solrevex.extension.modelsimulator.modelwizard.results.ResultPersistence;
import com.solrevex.extension.modelsimulator.modelwizard.results.WizardResultsPanel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.UnclosableDockKey;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.extension.modelsimulator.ui.recent.RecentDataListPanel;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.license.LicenseEvent;
import com.solrevex.license.LicenseManagerListener;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ModelWizardPanel extends JPanel implements Dockable {

	/**
	 * The constant order sets the segment order of the progress bar, because `initGUI` maps
	 * `values()` in declaration order. The `toString` text does three jobs: it is the progress bar
	 * segment name, the `CardLayout` card name, and the key given to `getIndexForName`. Changing a
	 * label therefore changes all three together.
	 */
	public static enum WizardStep {
		STEP1_DATA("Load Data"),
		STEP2_TASK("Select Task"),
		STEP3_PREP_TARGET("Prepare Target"),
		STEP4_SELECT_INPUTS("Select Inputs"),
		STEP5_MODEL("Model Types"),
		STEP6_RESULTS("Results");

		private String name;

		WizardStep(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final long serialVersionUID = -3047888717824093255L;

	/**
	 * Identifier passed to the `UnclosableDockKey` below; `initGUI` places that key in the main
	 * frame's root dock group.
	 */
	public static final String DOCK_KEY_AUTO_MODELER = "model_wizard";

	private static final Icon ERROR_ICON = SwingTools.createIcon("24/error.png");
	

	private static final String STOP_BUTTON_LABEL = "Stop";
	private static final String BACK_BUTTON_LABEL = "Back";
	private static final String NEXT_BUTTON_LABEL = "Next";
	private static final String OPEN_PROCESS_BUTTON_LABEL = "Open Process";
	private static final String EXPORT_DATA_BUTTON_LABEL = "Export";
	private static final String RUN_BUTTON_LABEL = "Run";
	private static final String RESTART_BUTTON_LABEL = "Restart";
	private static final String DEPLOY_BUTTON_LABEL = "Deploy";

	private final DockKey dockKey = new UnclosableDockKey(DOCK_KEY_AUTO_MODELER);

	/**
	 * Every switch in Back, Next and `checkButtons` branches on this value. It starts at
	 * `STEP1_DATA`, and `reset` sets it back there.
	 */
	private WizardStep currentStep = WizardStep.STEP1_DATA;

	// progress bar
	private MultiStepProgressBar progressBar;

	// general wizard view
	private static final String GENERAL_LOADING_VIEW = "general loading view";
	/**
	 * Extra card that is not a `WizardStep`. `showGeneralWorkingView` and `deployCurrentModel`
	 * show it without changing `currentStep`.
	 */
	private GeneralLoadingPanel generalLoadingStep;
	private DataChooserStep dataChooserStep;
	private DefineTaskStep defineTaskStep;
	private PrepareTargetStep prepareTargetStep;
	private SelectInputsStep selectInputsStep;
	private ModelSelectionStep modelSelectionStep;
	private WizardResultsPanel wizardResultsPanel;

	// action buttons
	private WebButton restartButton;
	private WebButton prevButton;
	private WebButton nextButton;
	private WebButton stopButton;
	private WebButton runButton;
	private WebButton openProcessButton;
	private WebButton exportDataButton;
	private WebButton deployModelButton;
	/**
	 * Stays null until `setDeploymentAction` is called. While it is null, `checkButtons` never
	 * shows the deploy button and `deployCurrentModel` only logs a warning.
	 */
	private DeploymentAction deploymentAction;

	// manage visibility of buttons like stop, next, ... buttons
	private boolean ignoreEnableChecks = false;

	// layout etc
	private JPanel topLevelPanel;
	private Box helpBox;
	private JPanel helpButtonPanel;
	private CardLayout cardLayout;
	private JPanel mainPanel;
	/**
	 * `buildView` puts this panel in the center of `topLevelPanel` in place of `mainPanel` when
	 * the license check fails.
	 */
	private JPanel restrictionPanel;
	private HelpViewPanel helpViewPanel;
	/**
	 * `deployCurrentModel` hides this whole panel while deployment is prepared, and
	 * `enableAllDeployActions` shows it again.
	 */
	private JPanel buttonPanel;
	// process model being build up throughout wizard
	private ModelWizardProcessModel processModel;

	/**
	 * Toggles the help view. While help is visible, the help box and button strip take the help
	 * panel's background; while it is hidden, they turn white. The revalidate is needed so the
	 * EAST region re-lays out for the changed width.
	 */
	private class ToggleHelpAction extends IconAction {
		private static final long serialVersionUID = 750017370029227682L;

		ToggleHelpAction() {
			super(null, "information_icon_24.png", "information_highlight_icon_24.png",
					"information_disabled_icon_24.png", "information_white_icon_24.png");
			putValue(SHORT_DESCRIPTION, "Shows or hides the help view.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			helpViewPanel.setVisible(!helpViewPanel.isVisible());
			if (helpViewPanel.isVisible()) {
				helpBox.setBackground(helpViewPanel.getBackground());
				helpButtonPanel.setBackground(helpViewPanel.getBackground());
			} else {
				helpBox.setBackground(Color.WHITE);
				helpButtonPanel.setBackground(Color.WHITE);
			}
			helpBox.revalidate();
			helpBox.repaint();
		}
	}

	/**
	 * Button action that simply delegates to `deployCurrentModel`.
	 */
	private class DeployAction extends IconAction {
		private static final long serialVersionUID = 750017370029227682L;

		DeployAction() {
			super("Deploy", "gear_16_normal.png", "gear_16_highlight.png", "gear_16_disabled.png", "gear_16_white.png");
			putValue(SHORT_DESCRIPTION, "Deploys the selected model.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			deployCurrentModel();
		}

	}

	/**
	 * Steps back one card and clears the process model fields that the forward handler of the step
	 * being left behind had filled. A later Next then writes them again from the step panels.
	 */
	private class PrevAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super(BACK_BUTTON_LABEL, "back_icon_16.png", "back_highlight_icon_16.png", "back_disabled_icon_16.png",
					"back_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Returns to the previous step in Auto Model.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			switch (currentStep) {
				// There is nothing before step 1, so only the bar and help are refreshed;
				// `checkButtons` also keeps Back disabled at this step.
				case STEP1_DATA:
					progressBar.setCurrentStep(WizardStep.STEP1_DATA.toString());
					helpViewPanel.setStep("select_data.html");
					break;
				// Clears the data and task fields written by `handleNextTaskSelection` and resets
				// the task selection panel. The repository location is not touched here.
				case STEP2_TASK:
					processModel.setTaskType(null);
					processModel.setLabelName(null);
					processModel.setExampleSet(null);
					processModel.setDataName(null);
					processModel.setMissingLabels(false);
					currentStep = WizardStep.STEP1_DATA;
					progressBar.setCurrentStep(WizardStep.STEP1_DATA.toString());
					helpViewPanel.setStep("select_data.html");
					cardLayout.show(mainPanel, WizardStep.STEP1_DATA.toString());
					defineTaskStep.resetTaskSelection();
					UsageStatistics.logAutoModelAction(UsageStatistics.AM_DEFINE_TASK_BACK);
					break;
				// Undoes `handleNextPrepareTarget`. Discretization goes back to `BINNING` with
				// zero classes, and the mapping, positive/negative class and cost matrix go back
				// to null.
				case STEP3_PREP_TARGET:
					processModel.setDiscretizeLabel(false);
					processModel.setNumberOfDiscretizedClasses(0);
					processModel.setDiscretizationType(ModelWizardProcessModel.DiscretizationType.BINNING);
					processModel.setMapLabel(false);
					processModel.setClassMapping(null);
					processModel.setPositiveClassDefined(false);
					processModel.setPositiveClass(null);
					processModel.setNegativeClass(null);
					processModel.setCostMatrix(null);

					currentStep = WizardStep.STEP2_TASK;
					progressBar.setCurrentStep(WizardStep.STEP2_TASK.toString());
					helpViewPanel.setStep("select_task.html");
					cardLayout.show(mainPanel, WizardStep.STEP2_TASK.toString());
					UsageStatistics.logAutoModelAction(UsageStatistics.AM_PREPARE_TARGET_BACK);
					break;
				// Clears the same target fields as the step 3 case, because going back via step 3
				// makes the user enter them again.
				case STEP4_SELECT_INPUTS:
					processModel.setDiscretizeLabel(false);
					processModel.setNumberOfDiscretizedClasses(0);
					processModel.setDiscretizationType(ModelWizardProcessModel.DiscretizationType.BINNING);
					processModel.setMapLabel(false);
					processModel.setClassMapping(null);
					processModel.setPositiveClassDefined(false);
					processModel.setPositiveClass(null);
					processModel.setNegativeClass(null);
					processModel.setCostMatrix(null);

					// Mirrors the forward branch in `handleNextTaskSelection`. Only `PREDICT`
					// tasks went through step 3, so every other task type jumps straight back to
					// step 2. This calls `equals` on the task type, so it depends on that type
					// having been set before step 4 was reached.
					if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
						currentStep = WizardStep.STEP3_PREP_TARGET;
						progressBar.setCurrentStep(WizardStep.STEP3_PREP_TARGET.toString());
						ExampleSet exampleSet = processModel.getExampleSet();
						String labelName = processModel.getLabelName();
						// The label is looked up by name in the current example set; a numerical
						// label selects the regression help page, and any other label selects the
						// classification page.
						Attribute label = exampleSet.getAttributes().get(labelName);
						if (label.isNumerical()) {
							helpViewPanel.setStep("prep_target_regression.html");
						} else {
							helpViewPanel.setStep("prep_target_classification.html");
						}
						cardLayout.show(mainPanel, WizardStep.STEP3_PREP_TARGET.toString());
						UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_BACK);
					} else {
						currentStep = WizardStep.STEP2_TASK;
						progressBar.setCurrentStep(WizardStep.STEP2_TASK.toString());
						helpViewPanel.setStep("select_task.html");
						cardLayout.show(mainPanel, WizardStep.STEP2_TASK.toString());
						UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_BACK);
					}
					break;
				// Clears what `handleNextSelectInputs` stored for the attribute selection and the
				// auto-identified text attributes.
				case STEP5_MODEL:
					processModel.setAttributeSelection(null);
					processModel.setAutoIdentifiedTextAttributes(null);
					currentStep = WizardStep.STEP4_SELECT_INPUTS;
					progressBar.setCurrentStep(WizardStep.STEP4_SELECT_INPUTS.toString());
					helpViewPanel.setStep("select_inputs.html");
					cardLayout.show(mainPanel, WizardStep.STEP4_SELECT_INPUTS.toString());
					UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_MODELS_BACK);
					break;
				// Puts the model-step settings back to fixed values before returning to step 5.
				// For example, removal of nominal columns with too many values is switched on with
				// a maximum of 50, feature engineering gets 60 extra minutes, and execution is set
				// to `LOCAL` with no remote repository, storage location or queue.
				case STEP6_RESULTS:
					processModel.setRemoveNominalWithTooManyValues(true);
					processModel.setMaximumNumberOfValues(50);
					processModel.setExtractDateInformation(false);
					processModel.setNumberOfExtractedTextFeatures(0);
					processModel.setAddSentimentColumn(false);
					processModel.setAddLanguageColumn(false);
					processModel.setSelectedTextAttributes(null);
					processModel.setFeatureSelection(false);
					processModel.setFeatureGeneration(false);
					processModel.setAdditionalMinutesForFeatureEngineering(60);
					processModel.setModelTypes(null);
					processModel.setModelParameters(null);
					processModel.setExecutionLocationType(ModelWizardProcessModel.ExecutionLocationType.LOCAL);
					processModel.setRemoteRepository(null);
					processModel.setServerStorageLocation(null);
					processModel.setRemoteQueueName(null);
					currentStep = WizardStep.STEP5_MODEL;
					progressBar.setCurrentStep(WizardStep.STEP5_MODEL.toString());
					updateModelingHelp(helpViewPanel);
					cardLayout.show(mainPanel, WizardStep.STEP5_MODEL.toString());
					UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULTS_BACK);
					break;
			}
			// Runs after every case so the button set matches the step that was just entered.
			checkButtons();
		}
	}

	/**
	 * Stops the results panel's processes; the following `checkButtons` then reads
	 * `isCurrentlyRunning` to decide whether Stop or Back is shown.
	 */
	private class StopAction extends IconAction {
		private static final long serialVersionUID = 2991111965285545174L;

		StopAction() {
			super(STOP_BUTTON_LABEL, "stop_icon_16.png", "stop_highlight_icon_16.png", "stop_disabled_icon_16.png",
					"stop_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Terminates the current run of Auto Model.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			wizardResultsPanel.stopProcesses();
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULTS_STOP);
			checkButtons();
		}

	}

	private class NextAction extends IconAction {

		private static final long serialVersionUID = -460338975286359521L;

		NextAction() {
			super(NEXT_BUTTON_LABEL, "next_icon_16.png", "next_highlight_icon_16.png", "next_disabled_icon_16.png",
					"next_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Confirms the current selection and moves on to the next step in Auto Model.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A license precedence below 30 blocks the action entirely. The same threshold is
			// checked in `buildView` and in `checkButtons` for step 1.
			if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
				return;
			}
			// Steps 5 and 6 have no Next handling: `checkButtons` hides Next there, and Run takes
			// its place in step 5.
			switch (currentStep) {
				case STEP1_DATA:
					Entry entry = dataChooserStep.getEntry();
					// A null entry becomes a null location, which `handleNextDataSelection`
					// dereferences. This path therefore relies on Next being enabled only while
					// `dataChooserStep.isDataValid()` is true.
					handleNextDataSelection(helpViewPanel, entry != null ? entry.getLocation() : null);
					break;
				case STEP2_TASK:
					handleNextTaskSelection(helpViewPanel);
					break;
				case STEP3_PREP_TARGET:
					handleNextPrepareTarget(helpViewPanel);
					break;
				case STEP4_SELECT_INPUTS:
					handleNextSelectInputs(helpViewPanel);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts the modelling run from step 5 through `showAutoModelResults`.
	 */
	private class RunAction extends IconAction {
		private static final long serialVersionUID = 5710191576699992506L;

		RunAction() {
			super(RUN_BUTTON_LABEL, "play_icon_16.png", "play_highlight_icon_16.png", "play_disabled_icon_16.png",
					"play_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Start the automatic creation and optimization of the desired models.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			showAutoModelResults(helpViewPanel);
		}

	}

	/**
	 * Opens the process for the model selected in the results panel, via `openSelectedProcess`.
	 */
	private class OpenProcessAction extends IconAction {
		private static final long serialVersionUID = 2693932047338470484L;

		OpenProcessAction() {
			super(OPEN_PROCESS_BUTTON_LABEL, "merge_icon_16.png", "merge_highlight_icon_16.png",
					"merge_disabled_icon_16.png", "merge_white_icon_16.png");
			putValue(SHORT_DESCRIPTION,
					"Opens the SolreVex process associated with the selected model: #noblackboxes.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			openSelectedProcess();
		}

	}

	/**
	 * Exports the data shown in the results panel, via `exportData`.
	 */
	private class ExportDataAction extends IconAction {
		private static final long serialVersionUID = 1706909739188642725L;

		ExportDataAction() {
			super(EXPORT_DATA_BUTTON_LABEL, "export_16_normal.png", "export_16_highlight.png", "export_16_disabled.png",
					"export_16_white.png");
			putValue(SHORT_DESCRIPTION, "Exports the shown data or open it up in Turbo Prep.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			exportData();
		}

	}

	/**
	 * Starts over by calling `reset`.
	 */
	private class RestartAction extends IconAction {
		private static final long serialVersionUID = 1507469961924790052L;

		RestartAction() {
			super(RESTART_BUTTON_LABEL, "restart_icon_16.png", "restart_highlight_icon_16.png",
					"restart_disabled_icon_16.png", "restart_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Start over with a new Auto Model run.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			reset();
		}

	}

	/**
	 * All widgets, cards, listeners and the initial license-dependent view are built in `initGUI`.
	 */
	public ModelWizardPanel() {
		initGUI();
	}

	private void initGUI() {
		// The help panel and the process model are created before the step panels, and each step
		// panel receives this wizard when constructed.
		helpViewPanel = new HelpViewPanel();
		processModel = new ModelWizardProcessModel();


		// The segment names come from `WizardStep` in declaration order. Later index lookups by
		// name therefore match the enum order: `STEP1_DATA` is 0 and `STEP6_RESULTS` is 5.
		progressBar = new MultiStepProgressBar(Stream.of(WizardStep.values())
                .map(WizardStep::toString)
                .toArray(String[]::new), ChartTools.HIGHLIGHT_COLOR);
        progressBar.setBackground(Color.WHITE);
		generalLoadingStep = new GeneralLoadingPanel();
		dataChooserStep = new DataChooserStep(this);
		defineTaskStep = new DefineTaskStep(this);
		prepareTargetStep = new PrepareTargetStep(this);
		selectInputsStep = new SelectInputsStep(this);
		modelSelectionStep = new ModelSelectionStep(this);
		// The results panel gets the progress bar so that it can drive the results segment during
		// a run.
		wizardResultsPanel = new WizardResultsPanel(this, progressBar);
		restartButton = new WebButton(new RestartAction());
		prevButton = new WebButton(new PrevAction());
		nextButton = new WebButton(new NextAction());
		nextButton.setHighlighted(true);
		stopButton = new WebButton(new StopAction());
		// Stop, Run, Open Process, Export and Deploy start hidden. `checkButtons` reveals them per
		// step.
		stopButton.setVisible(false);
		runButton = new WebButton(new RunAction());
		runButton.setHighlighted(true);
		runButton.setVisible(false);
		openProcessButton = new WebButton(new OpenProcessAction());
		openProcessButton.setShowBorder(true);
		openProcessButton.setVisible(false);
		exportDataButton = new WebButton(new ExportDataAction());
		exportDataButton.setShowBorder(true);
		exportDataButton.setVisible(false);
		deployModelButton = new WebButton(new DeployAction());
		deployModelButton.setHighlighted(true);
		deployModelButton.setVisible(false);

		// create layout and add all subcomponents
		cardLayout = new CardLayout();
		mainPanel = new JPanel(cardLayout);
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		restrictionPanel = new JPanel(new BorderLayout());

		dockKey.setDockGroup(MainFrame.DOCK_GROUP_ROOT);

		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		topLevelPanel = new JPanel(new BorderLayout());
		topLevelPanel.setBackground(Color.WHITE);
		add(topLevelPanel, BorderLayout.CENTER);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 32, 10));
		// This only sets flags on buttons that already exist; they are added to `buttonPanel` at
		// the end of `initGUI`.
		checkButtons();

		JPanel progressBarHeaderPanel = new JPanel(new BorderLayout());
		progressBarHeaderPanel.setBackground(Color.WHITE);
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBackground(Color.WHITE);
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));
		progressBarPanel.add(progressBar);
		progressBarHeaderPanel.add(progressBarPanel, BorderLayout.NORTH);
		topLevelPanel.add(progressBarHeaderPanel, BorderLayout.NORTH);
		// `0` is the index of `STEP1_DATA`. Elsewhere the step is set by name or by
		// `getIndexForName`.
		progressBar.setCurrentStep(0);

		defineTaskStep.setBackground(getBackground());
		restrictionPanel.add(new LicenseRestrictionStep());
		
		// `CardLayout` initially shows the first card added, which is the loading view. The
		// explicit `show` of step 1 below is what makes the wizard open on data selection.
		mainPanel.add(generalLoadingStep, GENERAL_LOADING_VIEW);
		mainPanel.add(dataChooserStep, WizardStep.STEP1_DATA.toString());
		mainPanel.add(defineTaskStep, WizardStep.STEP2_TASK.toString());
		mainPanel.add(prepareTargetStep, WizardStep.STEP3_PREP_TARGET.toString());
		mainPanel.add(selectInputsStep, WizardStep.STEP4_SELECT_INPUTS.toString());
		mainPanel.add(modelSelectionStep, WizardStep.STEP5_MODEL.toString());
		mainPanel.add(wizardResultsPanel, WizardStep.STEP6_RESULTS.toString());
		cardLayout.show(mainPanel, WizardStep.STEP1_DATA.toString());

		//react to upcoming license changes and show the restriction panel if required
		ProductConstraintManager.INSTANCE.registerLicenseManagerListener(new LicenseManagerListener() {
			@Override
			public <S, C> void handleLicenseEvent(final LicenseEvent<S, C> event) {
				// Only a changed active license or an expired license triggers a rebuild; all
				// other license events are ignored.
				if (event.getType() == LicenseEvent.LicenseEventType.ACTIVE_LICENSE_CHANGED
						|| event.getType() == LicenseEvent.LicenseEventType.LICENSE_EXPIRED) {
					buildView();
				}
			}
		});
		
		// `buildView` defers its work, so it runs after `initGUI` has finished. It then adds
		// `mainPanel` or `restrictionPanel`; neither is attached to `topLevelPanel` before that.
		// Removing a component that is not yet a child of the container has no effect.
		buildView();
		
		// help view
		helpBox = new Box(BoxLayout.Y_AXIS);
		helpBox.setBackground(Color.WHITE);
		helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		helpButtonPanel.setBackground(Color.WHITE);
		WebButton helpToggleButton = new WebButton(new ToggleHelpAction());
		helpButtonPanel.add(helpToggleButton);
		helpBox.add(helpButtonPanel);
		helpBox.add(Box.createVerticalGlue());
		helpBox.add(helpViewPanel);
		add(helpBox, BorderLayout.EAST);
		helpViewPanel.setVisible(false);
		helpViewPanel.setStep("select_data.html");

		buttonPanel.add(restartButton);
		buttonPanel.add(prevButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(runButton);
		buttonPanel.add(openProcessButton);
		// The struts separate Open Process, Export and Deploy into visual groups.
		buttonPanel.add(Box.createHorizontalStrut(13));
		buttonPanel.add(exportDataButton);
		buttonPanel.add(Box.createHorizontalStrut(13));
		buttonPanel.add(deployModelButton);
		progressBarHeaderPanel.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	
	/**
	 * Enables deployment: `checkButtons` shows the deploy button for `PREDICT` results only once
	 * an action is registered here.
	 */
	public void setDeploymentAction(DeploymentAction deploymentAction) {
		this.deploymentAction = deploymentAction;
	}

	/**
	 * Lets step panels advance programmatically. `doClick` runs `NextAction` only when
	 * `checkButtons` has enabled Next, so the same validity and license rules apply as for a user
	 * click.
	 */
	void changeToNextStep() {
		if (nextButton.isEnabled()) {
			nextButton.doClick();
		}
	}

	/**
	 * Records the location as recently used and refreshes the chooser's list. It then switches to
	 * the task card and starts loading the example set in `defineTaskStep`, passing the progress
	 * bar and the step 2 index. Finally it stores the absolute location in the process model.
	 */
	private void handleNextDataSelection(HelpViewPanel helpViewPanel, RepositoryLocation repositoryLocation) {
		// update recent files list
		RecentDataListPanel.addToRecentDataSets(repositoryLocation);
		dataChooserStep.getRecentDataListPanel().updateRecentFileList();

		// prepare for next step
		currentStep = WizardStep.STEP2_TASK;
		helpViewPanel.setStep("select_task.html");
		cardLayout.show(mainPanel, WizardStep.STEP2_TASK.toString());
		UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_DATA_NEXT);
		defineTaskStep.loadExampleSet(repositoryLocation.getAbsoluteLocation(), progressBar,
				progressBar.getIndexForName(WizardStep.STEP2_TASK.toString()));
		processModel.setRepositoryLocation(repositoryLocation.getAbsoluteLocation());

		// Next on step 2 stays disabled until `defineTaskStep.isTaskValid()` returns true.
		checkButtons();
	}

	/**
	 * Validates the chosen target before committing the task. It needs at least 100 non-missing
	 * target values, at least two distinct values, and no infinite values for a numerical target.
	 * Each failure shows a dialog and leaves the wizard on step 2. When there is no label, all
	 * checks are skipped.
	 */
	private void handleNextTaskSelection(HelpViewPanel helpViewPanel) {
		boolean dataSetOk = true;
		ExampleSet testSet = defineTaskStep.getExampleSet();
		String testLabelName = defineTaskStep.getLabelName();
		if (testLabelName != null) {
			Attribute testLabel = testSet.getAttributes().get(testLabelName);
			// The "unknown" statistic is the count of missing target values, truncated to `int`.
			int missingLabels = (int) testSet.getStatistics(testLabel, "unknown");
			// Example: with 150 rows and 60 unknowns, 150 - 60 = 90, which is below 100, so the
			// dialog reports 90. Unlike the later checks this one does not return, so the final
			// usage log still runs while the commit block is skipped.
			if (testSet.size() - missingLabels < 100) {
				JOptionPane.showMessageDialog(null,
						"You need at least 100 non-missing values for your target column (your data: "
								+ (testSet.size() - missingLabels) + ").",
						"Too many unknown target values", JOptionPane.INFORMATION_MESSAGE, ERROR_ICON);
				dataSetOk = false;
			}

			// `dataSetOk` is reused as the "found a second value" flag. Missing values (NaN) are
			// skipped and the rest are compared by string form. Example: `a`, missing, `a`, `b`
			// sets the flag at `b`. All-equal or all-missing values leave it false.
			if (dataSetOk) {
				// check if the data set contains at least two values in the target attribute
				dataSetOk = false;
				String firstValue = null;
				for (Example testExample : testSet) {
					double testValue = testExample.getValue(testLabel);
					if (Double.isNaN(testValue)) {
						continue;
					}
					String testValueString = testExample.getValueAsString(testLabel);
					if (firstValue == null) {
						firstValue = testValueString;
					} else {
						if (!firstValue.equals(testValueString)) {
							dataSetOk = true;
							break;
						}
					}
				}
				if (!dataSetOk) {
					JOptionPane.showMessageDialog(null, "You need at least two different values for your target column.",
							"Constant values", JOptionPane.INFORMATION_MESSAGE, ERROR_ICON);
					return;
				}
			}
			if (dataSetOk) {
				// Only numerical targets are scanned for infinity; the loop stops at the first
				// infinite value.
				if (testLabel.isNumerical()) {
					// check if the target attribute contains samples with infinite values
					for (Example testExample : testSet) {
						double testValue = testExample.getValue(testLabel);
						if (Double.isInfinite(testValue)) {
							dataSetOk = false;
							break;
						}
					}
				}
				if (!dataSetOk) {
					JOptionPane.showMessageDialog(null, "Your target column must not contain infinite values.",
							"Infinite values", JOptionPane.INFORMATION_MESSAGE, ERROR_ICON);
					return;
				}
			}
		}

		// Copies the task, label, data and name into the shared model before any branch below
		// reads them back from it.
		if (dataSetOk) {
			
			processModel.setTaskType(defineTaskStep.getTargetType());
			processModel.setLabelName(defineTaskStep.getLabelName());
			processModel.setExampleSet(defineTaskStep.getExampleSet());
			processModel.setDataName(defineTaskStep.getDataName());
			// The missing-label flag is written only for `PREDICT` with a label, as true when the
			// unknown count is above zero. For other tasks it keeps its earlier value.
			if (defineTaskStep.getTargetType().equals(TaskPanel.TaskType.PREDICT) && defineTaskStep.getLabelName() != null) {
				boolean hasMissingLabels = defineTaskStep.getExampleSet().getStatistics(
						defineTaskStep.getExampleSet().getAttributes().get(defineTaskStep.getLabelName()),
						"unknown") > 0;
				processModel.setMissingLabels(hasMissingLabels);
			}
			// processModel must be updated before as prep target step always uses label
			if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
				currentStep = WizardStep.STEP3_PREP_TARGET;
				progressBar.setCurrentStep(WizardStep.STEP3_PREP_TARGET.toString());
				ExampleSet exampleSet = processModel.getExampleSet();
				String labelName = processModel.getLabelName();
				Attribute label = exampleSet.getAttributes().get(labelName);
				if (label.isNumerical()) {
					helpViewPanel.setStep("prep_target_regression.html");
				} else {
					helpViewPanel.setStep("prep_target_classification.html");
				}

				// processmodel update must be done as prep target step always needs/uses it
				prepareTargetStep.updateProcessModel(processModel);
				cardLayout.show(mainPanel, WizardStep.STEP3_PREP_TARGET.toString());
			} else {
				currentStep = WizardStep.STEP4_SELECT_INPUTS;
				helpViewPanel.setStep("select_inputs.html");
				// processmodel update must be done as select columns step always needs/uses it
				selectInputsStep.updateProcessModel(processModel, progressBar,
						progressBar.getIndexForName(WizardStep.STEP4_SELECT_INPUTS.toString()));
				cardLayout.show(mainPanel, WizardStep.STEP4_SELECT_INPUTS.toString());
			}

			checkButtons();
		}
		UsageStatistics.logAutoModelAction(UsageStatistics.AM_DEFINE_TASK_NEXT);
	}

	/**
	 * Copies every target-preparation setting into the process model. The positive and negative
	 * class are copied only when a positive class is defined; otherwise they keep their previous
	 * values, which are null after a Back from step 3 or 4.
	 */
	private void handleNextPrepareTarget(HelpViewPanel helpViewPanel) {
		processModel.setDiscretizeLabel(prepareTargetStep.isDiscretizeLabel());
		processModel.setNumberOfDiscretizedClasses(prepareTargetStep.getNumberOfDiscretizedClasses());
		processModel.setDiscretizationType(prepareTargetStep.getDiscretizationType());
		processModel.setMapLabel(prepareTargetStep.isMapLabel());
		processModel.setClassMapping(prepareTargetStep.getClassMapping());
		processModel.setCostMatrix(prepareTargetStep.getCostMatrix());
		processModel.setPositiveClassDefined(prepareTargetStep.isDefiningPositiveClass());
		if (processModel.isPositiveClassDefined()) {
			processModel.setPositiveClass(prepareTargetStep.getPositiveClass());
			processModel.setNegativeClass(prepareTargetStep.getNegativeClass());
		}

		currentStep = WizardStep.STEP4_SELECT_INPUTS;
		helpViewPanel.setStep("select_inputs.html");
		cardLayout.show(mainPanel, WizardStep.STEP4_SELECT_INPUTS.toString());
		// The selection step is refreshed from the updated model together with the step 4 progress
		// index before the user can pick inputs.
		selectInputsStep.updateProcessModel(processModel, progressBar,
				progressBar.getIndexForName(WizardStep.STEP4_SELECT_INPUTS.toString()));
		UsageStatistics.logAutoModelAction(UsageStatistics.AM_PREPARE_TARGET_NEXT);
		checkButtons();
	}

	/**
	 * Stores the input choices, then moves to step 5 and gives `modelSelectionStep` the model so
	 * it can offer choices that fit the task. The selected text attributes are stored as the
	 * auto-identified ones.
	 */
	private void handleNextSelectInputs(HelpViewPanel helpViewPanel) {
		processModel.setAttributeSelection(selectInputsStep.getAttributeSelection());
		processModel.setSelectedDateAttributes(selectInputsStep.getSelectedDateAttributes());
		processModel.setAutoIdentifiedTextAttributes(selectInputsStep.getSelectedTextAttributes());
		currentStep = WizardStep.STEP5_MODEL;
		progressBar.setCurrentStep(WizardStep.STEP5_MODEL.toString());
		updateModelingHelp(helpViewPanel);
		modelSelectionStep.updateProcessModel(processModel);
		cardLayout.show(mainPanel, WizardStep.STEP5_MODEL.toString());
		UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_NEXT);
		checkButtons();
	}

	/**
	 * `updateModelTypes` must run first so that the model choices are in the process model before
	 * `startAutoModelRun` reads it. Afterwards the help page is chosen and the results card is
	 * shown.
	 */
	private void showAutoModelResults(HelpViewPanel helpViewPanel) {
		modelSelectionStep.updateModelTypes(processModel);
		wizardResultsPanel.startAutoModelRun(processModel,
				progressBar.getIndexForName(WizardStep.STEP6_RESULTS.toString()));

		currentStep = WizardStep.STEP6_RESULTS;
		if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
			ExampleSet exampleSet = processModel.getExampleSet();
			String labelName = processModel.getLabelName();
			Attribute label = exampleSet.getAttributes().get(labelName);
			// A nominal label, or a numerical one that is being discretized, counts as
			// classification; only an undiscretized numerical label gets the regression page. A
			// task type not listed here leaves the previous help page in place.
			if (label.isNominal() || processModel.isDiscretizeLabel()) {
				helpViewPanel.setStep("results_classification.html");
			} else {
				helpViewPanel.setStep("results_regression.html");
			}
		} else if (processModel.getTaskType().equals(TaskPanel.TaskType.SEGMENT)) {
			helpViewPanel.setStep("results_clustering.html");
		} else if (processModel.getTaskType().equals(TaskPanel.TaskType.OUTLIERS)) {
			helpViewPanel.setStep("results_outliers.html");
		}
		cardLayout.show(mainPanel, WizardStep.STEP6_RESULTS.toString());
		UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_MODELS_RUN);
		// Logs every run parameter from the process model under the run-parameter usage key.
		if (processModel != null) {
			processModel.logAllUsageStats(UsageStatistics.AM_RUN_PARAMETER);
		}
		checkButtons();
	}

	/**
	 * The results panel returns the opened model's name, or null. Usage is logged only when a name
	 * comes back.
	 */
	private void openSelectedProcess() {
		String modelName = wizardResultsPanel.openSelectedProcess();
		if (modelName != null) {
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULTS_OPEN_PROCESS, modelName);
		}
	}

	/**
	 * Same pattern as opening: the export is logged only when the results panel returns a data
	 * name.
	 */
	private void exportData() {
		String dataName = wizardResultsPanel.exportData();
		if (dataName != null) {
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULTS_EXPORT, dataName);
		}
	}

	/**
	 * Uses the same classification/regression/clustering/outlier rule as the results help, but
	 * picks the model-types pages. Example: a numerical label with discretization switched on gets
	 * the classification page.
	 */
	private void updateModelingHelp(HelpViewPanel helpViewPanel) {
		// update help for current step
		if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
			ExampleSet exampleSet = processModel.getExampleSet();
			String labelName = processModel.getLabelName();
			Attribute label = exampleSet.getAttributes().get(labelName);
			if (label.isNominal() || processModel.isDiscretizeLabel()) {
				helpViewPanel.setStep("model_types_classification.html");
			} else {
				helpViewPanel.setStep("model_types_regression.html");
			}
		} else if (processModel.getTaskType().equals(TaskPanel.TaskType.SEGMENT)) {
			helpViewPanel.setStep("model_types_clustering.html");
		} else if (processModel.getTaskType().equals(TaskPanel.TaskType.OUTLIERS)) {
			helpViewPanel.setStep("model_types_outliers.html");
		}
	}

	/**
	 * Replaces the process model with a fresh one, so every earlier choice is dropped. Of the step
	 * panels, only the task selection is reset here. `ignoreEnableChecks` is cleared first so that
	 * the closing `checkButtons` is not skipped.
	 */
	void reset() {
		ignoreEnableChecks = false;
		processModel = new ModelWizardProcessModel();
		currentStep = WizardStep.STEP1_DATA;
		helpViewPanel.setStep("select_data.html");
		progressBar.setCurrentStep(WizardStep.STEP1_DATA.toString());
		defineTaskStep.resetTaskSelection();
		cardLayout.show(mainPanel, WizardStep.STEP1_DATA.toString());
		checkButtons();
	}

	/**
	 * Runs deferred through `SwingTools.invokeLater`, so license listener callbacks can call it
	 * from any thread. A precedence below 30 shows the restriction panel; otherwise the wizard
	 * cards are shown.
	 */
	private void buildView() {
		SwingTools.invokeLater(() -> {
			if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
				if (mainPanel != null) {
					topLevelPanel.remove(mainPanel);
					topLevelPanel.add(restrictionPanel, BorderLayout.CENTER);
				}
			} else {
				if (restrictionPanel != null) {
					topLevelPanel.remove(restrictionPanel);
					topLevelPanel.add(mainPanel, BorderLayout.CENTER);
				}
			}
			topLevelPanel.revalidate();
			topLevelPanel.repaint();
		});
	}
	/**
	 * Entry point for opening the wizard on given data: it resets and then jumps straight to step
	 * 2. A null location only resets.
	 */
	public void setRepositoryLocation(RepositoryLocation repositoryLocation) {
		reset();
		if (repositoryLocation != null) {
			handleNextDataSelection(helpViewPanel, repositoryLocation);
		}
	}

	/**
	 * Shows the indeterminate loading card and disables every button. `ignoreEnableChecks` keeps
	 * them disabled until `showResultsViewAfterStoring`, `switchToResultViewAfterLoading` or
	 * `reset` clears it.
	 */
	public void showGeneralWorkingView(String title) {
		generalLoadingStep.setIndeterminate(true);
		generalLoadingStep.setTitle(title);
		cardLayout.show(mainPanel, GENERAL_LOADING_VIEW);
		disableAllActions();
	}

	/**
	 * Returns to the results card after a save and restores normal button handling; `currentStep`
	 * is left as it was.
	 */
	public void showResultsViewAfterStoring() {
		cardLayout.show(mainPanel, WizardStep.STEP6_RESULTS.toString());
		ignoreEnableChecks = false;
		checkButtons();
	}

	public WizardStep getCurrentStep() {
		return currentStep;
	}

	/**
	 * Loads stored results from a repository location. The bar moves to step 5 and starts an
	 * indeterminate sub-progress on step 6, and the loading card is shown. A background worker
	 * then refreshes the folder, validates the location and loads the results; `done` either hands
	 * them to the results panel or falls back to data selection.
	 */
	public void openResults(RepositoryLocation location) {
		progressBar.setCurrentStep(progressBar.getIndexForName(WizardStep.STEP5_MODEL.toString()));
		progressBar.startIndeterminateSubprocess(progressBar.getIndexForName(WizardStep.STEP6_RESULTS.toString()));
		showGeneralWorkingView("Loading...");
		MultiSwingWorker<Void, Void> modelApplicationWorker = new MultiSwingWorker<Void, Void>() {
			private AutoModelResults autoModelResults = null;
			@Override
			protected Void doInBackground(){
				// A failed folder refresh is only logged, and loading still goes ahead.
				try {
					Folder folder = location.locateFolder();
					if (folder != null) {
						folder.refresh();
					}
				} catch (Exception e) {
					LogService.getRoot().log(Level.WARNING,
							"Cannot refresh auto model results folder: " + e.getMessage(), e);
				}				
				
				autoModelResults = null;
				// Loading is attempted only for a location that `ResultPersistence` accepts. A
				// load exception is logged and leaves the results null, which `done` treats as
				// failure.
				boolean checkResult = ResultPersistence.checkIfResultLocationIsValid(location);
				if (checkResult) {					
					try {
						autoModelResults = ResultPersistence.loadAutoModelResults(location);
					} catch (MalformedRepositoryLocationException | RepositoryException e) {
						LogService.getRoot().log(Level.WARNING,
								"Cannot load previous Auto Model results: " + e.getMessage(), e);
					}
				}					
				return null;
			}
			
			@Override
			public void done() {				
				// On success the loaded process model replaces the current one, and the help page
				// follows the same rule as a fresh run. `currentStep` is not changed here;
				// `switchToResultViewAfterLoading` sets it to step 6.
				if (autoModelResults != null) {
					// update ui and storage path
					UsageStatistics.logAutoModelAction(UsageStatistics.AM_LOAD_PREVIOUS_RESULT);
					
					processModel = autoModelResults.getProcessModel();					
					// update help for open action
					if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
						ExampleSet exampleSet = processModel.getExampleSet();
						String labelName = processModel.getLabelName();
						Attribute label = exampleSet.getAttributes().get(labelName);
						if (label.isNominal() || processModel.isDiscretizeLabel()) {
							helpViewPanel.setStep("results_classification.html");
						} else {
							helpViewPanel.setStep("results_regression.html");
						}
					} else if (processModel.getTaskType().equals(TaskPanel.TaskType.SEGMENT)) {
						helpViewPanel.setStep("results_clustering.html");
					} else if (processModel.getTaskType().equals(TaskPanel.TaskType.OUTLIERS)) {
						helpViewPanel.setStep("results_outliers.html");
					}					
					// pass loaded models and process to results panel for dockables etc
					wizardResultsPanel.loadAutoModelResults(processModel);

					// add callback for info about loading to display a progress dialog											
					ResultLoadingListener loadingListener = new ResultLoadingListener() {

						@Override
						public void startLoading(int numberOfSteps) {
							// no need to wait for the end of this call to improve performance -> thus
							// SwingUtilities.invokeLater
							SwingUtilities.invokeLater(() -> generalLoadingStep.setDeterminate(numberOfSteps));
						}

						@Override
						public void startStep(int step, String nameOfResult) {
							SwingUtilities.invokeLater(() -> {
								generalLoadingStep.setTitle("Loading " + nameOfResult + "...");
							});
						}

						@Override
						public void finishedStep(int step, String nameOfResult) {
							SwingUtilities.invokeLater(() -> {
								generalLoadingStep.setDeterminateStep(step);
								generalLoadingStep.setTitle("Finished " + nameOfResult);
							});
						}

						@Override
						public void finishedLoading() {
							SwingUtilities.invokeLater(() -> {
								generalLoadingStep.setDeterminateFinished();
								generalLoadingStep.setTitle("Loading finished...");
							});
						}

					};

					wizardResultsPanel.loadResults(autoModelResults, location, loadingListener);
					// The location is added to the recent results only when loading succeeded.
					ResultPersistence.addToRecentResults(location);
				} else {
					// inform user about failed loading										
					dataChooserStep.handleProblematicResultFolder(location);
					
					// go back to data selection
					reset();
				}
			}
		};
		modelApplicationWorker.execute();
	}

	public void switchToResultViewAfterLoading() {
		cardLayout.show(mainPanel, WizardStep.STEP6_RESULTS.toString());
		currentStep = WizardStep.STEP6_RESULTS;
		progressBar.setCurrentStep(progressBar.getIndexForName(WizardStep.STEP6_RESULTS.toString()));
		ignoreEnableChecks = false;
		checkButtons();
	}

	/**
	 * Hides the button panel and shows the loading card, then fetches the selected model's
	 * deployment components off the event thread. In `done` it hands them to the registered
	 * action. The callback passed along restores the results card and the buttons.
	 */
	public void deployCurrentModel() {
		if (deploymentAction != null) {
			// show waiting panel
			generalLoadingStep.setIndeterminate(true);
			generalLoadingStep.setTitle("Prepare Deployment...");
			buttonPanel.setVisible(false);
			cardLayout.show(mainPanel, GENERAL_LOADING_VIEW);
			MultiSwingWorker<Void, Void> deployWorker = new MultiSwingWorker<Void, Void>() {
				private DeploymentComponents deploymentComponents;

				@Override
				protected Void doInBackground() {
					deploymentComponents = wizardResultsPanel.getSelectedDeploymentComponents();				
					return null;
				}

				@Override
				public void done() {
					deploymentAction.deployModel(deploymentComponents, () -> enableAllDeployActions());
				}
			};
			deployWorker.execute();
		} else {
			LogService.getRoot().log(Level.WARNING,
					"Model should be deployed, but no deploy action has been registered yet.");
		}
	}

	/**
	 * Setting `ignoreEnableChecks` makes every later `checkButtons` call return at once, so the
	 * buttons stay disabled.
	 */
	private void disableAllActions() {
		openProcessButton.setEnabled(false);
		exportDataButton.setEnabled(false);
		deployModelButton.setEnabled(false);
		nextButton.setEnabled(false);
		prevButton.setEnabled(false);
		runButton.setEnabled(false);
		stopButton.setEnabled(false);
		restartButton.setEnabled(false);
		// make sure that the checkButtons method does not change anything
		ignoreEnableChecks = true;
	}

	/**
	 * Only restores the view. Button enablement is left as `checkButtons` last set it.
	 */
	private void enableAllDeployActions() {
		cardLayout.show(mainPanel, WizardStep.STEP6_RESULTS.toString());
		buttonPanel.setVisible(true);
	}

	/**
	 * First puts every button into a baseline: Back visible and enabled, Restart enabled, Next
	 * visible but disabled, and the rest hidden and disabled. Each step then turns on only what it
	 * allows. The method does nothing while `ignoreEnableChecks` is set.
	 */
	public void checkButtons() {
		if (ignoreEnableChecks) {
			// do not check (for now) as we are not in an "idle" state
			return;
		}
		prevButton.setVisible(true);
		prevButton.setEnabled(true);
		stopButton.setVisible(false);
		restartButton.setEnabled(true);
		nextButton.setVisible(true);
		runButton.setVisible(false);
		openProcessButton.setVisible(false);
		exportDataButton.setVisible(false);
		exportDataButton.setEnabled(false);
		deployModelButton.setVisible(false);
		deployModelButton.setEnabled(false);
		nextButton.setEnabled(false);
		switch (currentStep) {
			case STEP1_DATA:
				// Step 1 has no Back or Restart. Next also needs a license precedence of at least
				// 30 and valid data.
				prevButton.setEnabled(false);
				restartButton.setEnabled(false);
				nextButton.setEnabled(ProductConstraintManager.INSTANCE.getActiveLicense()
						.getPrecedence() >= 30 && dataChooserStep.isDataValid());
				break;
			case STEP2_TASK:
				nextButton.setEnabled(defineTaskStep.isTaskValid());
				break;
			case STEP3_PREP_TARGET:
				nextButton.setEnabled(prepareTargetStep.isTargetValid());
				break;
			case STEP4_SELECT_INPUTS:
				nextButton.setEnabled(selectInputsStep.isSelectionValid());
				break;
			case STEP5_MODEL:
				// In step 5, Run replaces Next. It is enabled only with at least one model
				// selected and an execution setup that `modelSelectionStep` accepts.
				nextButton.setVisible(false);
				runButton.setVisible(true);
				runButton.setEnabled(modelSelectionStep.isOneModelSelected() && modelSelectionStep.isExecutionProperlySetup());
				openProcessButton.setVisible(false);
				exportDataButton.setVisible(false);
				deployModelButton.setVisible(false);
				break;
			case STEP6_RESULTS:
				nextButton.setVisible(false);
				runButton.setVisible(false);
				// Open Process is shown only in `FULL` mode and only for local runs. Export and
				// Deploy are also hidden for remote execution.
				if( SolreVexMode.FULL.equals(SolreVexMode.getCurrentMode()) ) {
					openProcessButton.setVisible(!wizardResultsPanel.isRemoteExecution());
				}
				exportDataButton.setVisible(!wizardResultsPanel.isRemoteExecution());				
				// Deploy needs a registered action and a `PREDICT` task. It is enabled only for a
				// selected deployable model that was successfully created.
				if (deploymentAction != null && TaskPanel.TaskType.PREDICT.equals(processModel.getTaskType())) {
					// only deploy if method is provided from outside and we have a classification
					// or regression task
					deployModelButton.setVisible(!wizardResultsPanel.isRemoteExecution());
				}
				openProcessButton.setEnabled(wizardResultsPanel.isOpenableProcessSelected());
				exportDataButton.setEnabled(wizardResultsPanel.isExportableResultSelected());
				deployModelButton.setEnabled(
						wizardResultsPanel.isDeployableModelSelected() && wizardResultsPanel.isCurrentModelSuccessfullyCreated());
				// While a run is active, Back is hidden, Stop is shown for local runs, and Restart
				// is disabled. Once idle, Back reappears only for local runs whose results the
				// panel does not report as loaded.
				if (wizardResultsPanel.isCurrentlyRunning()) {
					prevButton.setVisible(false);
					stopButton.setVisible(!wizardResultsPanel.isRemoteExecution());
					restartButton.setEnabled(false);
				} else {
					prevButton.setVisible(!wizardResultsPanel.isRemoteExecution() && !wizardResultsPanel.isResultsLoaded());
					stopButton.setVisible(false);
					restartButton.setEnabled(true);
				}
				break;
		}
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
