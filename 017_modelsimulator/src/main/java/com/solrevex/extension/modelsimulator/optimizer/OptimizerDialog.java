/*
 * Runs a modal four-step wizard that collects optimization targets, constraints and limits, then
 * runs the search and lets the user take its best result. Back and Next share the currentStep
 * field, and each click moves one card in the CardLayout and one step in the progress bar.
 * Clicking Next on the third step builds an Optimizer from the three panels and registers the
 * dialog as its listener. It then swaps the navigation buttons for a progress bar and a
 * Stop/Finish button and starts the run on a single worker thread. Each generation is plotted on
 * the chart panel, and optimizationFinished stores the best individual so that Finish can copy its
 * values into the simulator inputs.
 */
package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.simulator.ModelSimulatorInputs;
import com.solrevex.extension.modelsimulator.simulator.ModelSimulatorOutput;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.OptimizationListener;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Dialog for managing the optimization process.
 *
 */
public class OptimizerDialog extends JDialog implements OptimizationListener {

	private static final long serialVersionUID = 2578313504672640147L;

	// Icons
	private static final Icon PREV_ICON = SwingTools.createIcon("24/navigate_left.png");
	private static final Icon NEXT_ICON = SwingTools.createIcon("24/navigate_right.png");
	private static final Icon RUN_ICON = SwingTools.createIcon("24/media_play.png");
	private static final Icon STOP_ICON = SwingTools.createIcon("24/media_stop.png");
	private static final Icon FINISH_ICON = SwingTools.createIcon("24/signal_flag_checkered.png");

	// Current Step
	private static final String[] STEP_NAMES = { "Define Targets", "Define Constraints", "Optimization Parameters",
			"Running Optimization" };
	/**
	 * These indexes match positions in STEP_NAMES, so one index picks both the card name and the
	 * progress-bar step.
	 */
	private static final int STEP1_TARGETS = 0;
	private static final int STEP2_CONSTRAINTS = 1;
	private static final int STEP3_LIMITS = 2;
	private static final int STEP4_RUN = 3;
	/**
	 * Only the Back and Next listeners change this; once it becomes STEP4_RUN no case handles it,
	 * and both buttons are removed from the panel at that point.
	 */
	private int currentStep = STEP1_TARGETS;

	/**
	 * Keeps the optimization off the event thread; dispose shuts it down.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private JButton finishStopButton;
	/**
	 * Set only by optimizationFinished, and only to a result with finite fitness; when it is null,
	 * Finish just closes the dialog.
	 */
	private Individual bestIndividual;
	/**
	 * Set true by the worker just before the run and false in optimizationFinished; it decides
	 * whether finishStopButton stops the run or finishes the dialog.
	 */
	private boolean optimizationRunning = false;
	/**
	 * Placed in the button panel only once the run starts; it turns determinate and full when the
	 * run finishes.
	 */
	private JProgressBar indeterminateProgressBar;

	// Panels of the steps
	private OptimizerDialogTargetsPanel targetsPanel;
	private OptimizerDialogConstraintsPanel constraintsPanel;
	private OptimizerDialogLimitsPanel limitsPanel;
	private OptimizerDialogChartPanel chartPanel;

	// Usage statistics timer of the running optimization
	private Object optimizeTimerStatsID;

	// Optimizer
	private Optimizer optimizer;

	public OptimizerDialog(JFrame owner, ModelSimulatorInputs modelSimulatorInputs,
			ModelSimulatorOutput modelSimulatorOutput, Model model, PreparationStatistics statistics, String labelName,
			ExampleSet testData, ExampleSet predictionSet, String classOfInterest) {
		// The final true makes the dialog modal to its owner frame.
		super(owner, "Find Optimal Input Settings", true);

		initGUI(owner, modelSimulatorInputs, modelSimulatorOutput, model, statistics, labelName, testData, predictionSet,
				classOfInterest);
	}

	/**
	 * Creates the GUI elements of the dialog.
	 */
	private void initGUI(JFrame owner, ModelSimulatorInputs modelSimulatorInputs,
			ModelSimulatorOutput modelSimulatorOutput, Model model, PreparationStatistics statistics, String labelName,
			ExampleSet testData, ExampleSet predictionSet, String classOfInterest) {
		// Set Icon
		SwingTools.setDialogIcon(this);

		// Dispose the dialog on close
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Main panel
		setLayout(new BorderLayout());

		// Finish / Stop Button
		finishStopButton = new JButton("Stop", STOP_ICON);

		// Progress bar
		indeterminateProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);

		// Add Progress Bar
		MultiStepProgressBar progressBar = new MultiStepProgressBar(STEP_NAMES, ChartTools.HIGHLIGHT_COLOR);
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.add(progressBar);
		add(progressBarPanel, BorderLayout.NORTH);

		// Create panels for every setting category
		targetsPanel = new OptimizerDialogTargetsPanel(statistics, labelName, classOfInterest);
		constraintsPanel = new OptimizerDialogConstraintsPanel(this, statistics);
		limitsPanel = new OptimizerDialogLimitsPanel();
		chartPanel = new OptimizerDialogChartPanel();

		// Add everything to main card panel
		final CardLayout cardLayout = new CardLayout();
		// Cards are registered under their STEP_NAMES entries so that cardLayout.show can select
		// them by step index.
		final JPanel mainPanel = new JPanel(cardLayout);
		mainPanel.add(targetsPanel, STEP_NAMES[STEP1_TARGETS]);
		mainPanel.add(constraintsPanel, STEP_NAMES[STEP2_CONSTRAINTS]);
		mainPanel.add(limitsPanel, STEP_NAMES[STEP3_LIMITS]);
		mainPanel.add(chartPanel, STEP_NAMES[STEP4_RUN]);
		add(mainPanel, BorderLayout.CENTER);

		// Button panel
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton prevButton = new JButton("Back");
		prevButton.setIcon(PREV_ICON);
		// Back starts disabled because the first step has nothing before it.
		prevButton.setEnabled(false);
		final JButton nextButton = new JButton("Next");
		nextButton.setIcon(NEXT_ICON);
		nextButton.setEnabled(true);

		// Listeners to move back and forth
		prevButton.addActionListener(e -> {
			// The STEP1_TARGETS case only resets the buttons and leaves the step unchanged; the
			// run step falls to default.
			switch (currentStep) {
			case STEP1_TARGETS:
				prevButton.setEnabled(false);
				nextButton.setEnabled(true);
				nextButton.setText("Next");
				nextButton.setIcon(NEXT_ICON);
				progressBar.setCurrentStep(STEP1_TARGETS);
				break;

			// Moving back from constraints to targets disables Back again, because the first step
			// is the floor.
			case STEP2_CONSTRAINTS:
				currentStep = STEP1_TARGETS;
				cardLayout.show(mainPanel, STEP_NAMES[STEP1_TARGETS]);
				prevButton.setEnabled(false);
				nextButton.setEnabled(true);
				nextButton.setText("Next");
				nextButton.setIcon(NEXT_ICON);
				progressBar.setCurrentStep(STEP1_TARGETS);
				UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_BACK);
				break;

			// Stepping back from limits restores the plain Next label, because only the limits
			// step shows Run.
			case STEP3_LIMITS:
				currentStep = STEP2_CONSTRAINTS;
				cardLayout.show(mainPanel, STEP_NAMES[STEP2_CONSTRAINTS]);
				prevButton.setEnabled(true);
				nextButton.setEnabled(true);
				nextButton.setText("Next");
				nextButton.setIcon(NEXT_ICON);
				progressBar.setCurrentStep(STEP2_CONSTRAINTS);
				UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_OPTIMIZATION_PARAMETERS_BACK);
				break;

			default:
				break;
			}
		});

		// Next listener
		nextButton.addActionListener(e -> {
			// Move to next panel
			switch (currentStep) {
			// From targets, Back is enabled and Next keeps its plain label.
			case STEP1_TARGETS:
				currentStep = STEP2_CONSTRAINTS;
				cardLayout.show(mainPanel, STEP_NAMES[STEP2_CONSTRAINTS]);
				prevButton.setEnabled(true);
				nextButton.setEnabled(true);
				nextButton.setText("Next");
				nextButton.setIcon(NEXT_ICON);
				progressBar.setCurrentStep(STEP2_CONSTRAINTS);
				UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_TARGETS_NEXT);
				break;

			// On the limits step, Next is relabelled Run because the next click starts the
			// optimization.
			case STEP2_CONSTRAINTS:
				currentStep = STEP3_LIMITS;
				cardLayout.show(mainPanel, STEP_NAMES[STEP3_LIMITS]);
				prevButton.setEnabled(true);
				nextButton.setEnabled(true);
				nextButton.setText("Run");
				nextButton.setIcon(RUN_ICON);
				progressBar.setCurrentStep(STEP3_LIMITS);
				UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_NEXT);
				break;

			case STEP3_LIMITS:
				// The task counts as classification when the label's value type, taken from the
				// known-attribute map and cast to int, is nominal.
				final boolean classification = Ontology.ATTRIBUTE_VALUE_TYPE
						.isA((int) statistics.getKnownAttributes().get(labelName), Ontology.NOMINAL);
				final String className = classification ? targetsPanel.getClassToOptimizeFor() : null;
				final Optimizer.Direction direction;
				direction = targetsPanel.getOptimizationDirection();
				optimizer = new Optimizer(classification, direction, className,
						classification ? targetsPanel.getValueToReach() / 100.0 : targetsPanel.getValueToReach());
				optimizer.addOptimizationListener(this);

				// Limits
				optimizer.setNoLimit();
				// A time limit takes precedence over a generation limit; if neither is selected,
				// the earlier setNoLimit stays in force.
				if (limitsPanel.isTimeLimit()) {
					optimizer.setTimeLimit(limitsPanel.getTimeLimit());
				} else if (limitsPanel.isGenerationLimit()) {
					optimizer.setGenerationsLimit(limitsPanel.getGenerations(), limitsPanel.getPopulationSize());
				}

				// global average constraints
				if (constraintsPanel.isConstrainedAroundAverage()) {
					optimizer.setStandardDeviationGlobalConstraint(
							constraintsPanel.getNumberOfStandardDeviationsAroundAverage());
				} else {
					// The value -1 switches off the standard-deviation constraint around the
					// average.
					optimizer.setStandardDeviationGlobalConstraint(-1);
				}

				// global numeric min / max vals
				if (constraintsPanel.isMinimumValue()) {
					optimizer.setMinimumValueGlobalConstraint(constraintsPanel.getMinValue());
				} else {
					// NaN marks the bound as unset; the same applies to the maximum below.
					optimizer.setMinimumValueGlobalConstraint(Double.NaN);
				}
				if (constraintsPanel.isMaximumValue()) {
					optimizer.setMaximumValueGlobalConstraint(constraintsPanel.getMaxValue());
				} else {
					optimizer.setMaximumValueGlobalConstraint(Double.NaN);
				}

				// global attribute min / max
				optimizer.setStayAboveAttributeMinGlobalConstraint(constraintsPanel.isGlobalMinimum());
				// These two flags are passed straight through, whether they are true or false.
				optimizer.setStayBelowAttributeMaxGlobalConstraint(constraintsPanel.isGlobalMaximum());

				// hard-coded constant numeric values
				for (String key : constraintsPanel.getNumericalConstantConstraints().keySet()) {
					// Each fixed value is read from the constraints panel map by its key and
					// handed to the optimizer.
					double constantValue = constraintsPanel.getNumericalConstantConstraints().get(key);
					optimizer.addNumericalConstantConstraint(key, constantValue);
				}

				// hard-coded constant nominal values
				for (String key : constraintsPanel.getNominalConstantConstraints().keySet()) {
					String constantValue = constraintsPanel.getNominalConstantConstraints().get(key);
					optimizer.addNominalConstantConstraint(key, constantValue);
				}

				// Exchange Next with Finish
				buttonPanel.remove(prevButton);
				buttonPanel.remove(nextButton);
				indeterminateProgressBar.setIndeterminate(true);
				buttonPanel.add(indeterminateProgressBar);
				// The listener is added here and not in initGUI because it needs the optimizer
				// built above; this case runs only once per dialog.
				finishStopButton.addActionListener(e1 -> {
					if (optimizationRunning) {
						// This only requests a stop; the dialog reaches its Finish state through
						// optimizationFinished.
						optimizer.shouldStop();
					} else {

						if (bestIndividual != null) {
							indeterminateProgressBar.setIndeterminate(true);
							indeterminateProgressBar.setString("Copy optimal values...");
							// Copies the best individual's example set into the simulator inputs
							// and passes the dialog along, whose copyingDone method then disposes
							// it.
							modelSimulatorInputs.setPredictionData(bestIndividual.getExampleSet(), testData, model,
									modelSimulatorOutput, OptimizerDialog.this);
						} else {
							dispose();
						}
					}
				});
				buttonPanel.add(finishStopButton);
				// Entering STEP4_RUN makes both navigation listeners fall to their default cases
				// from now on.
				currentStep = STEP4_RUN;
				cardLayout.show(mainPanel, STEP_NAMES[STEP4_RUN]);
				progressBar.setCurrentStep(STEP4_RUN);
				UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_OPTIMIZATION_PARAMETERS_RUN);

				// And finally run
				executorService.execute(() -> {
					try {
						optimizeTimerStatsID = UsageStatistics.startOptimizerTimer();
						optimizationRunning = true;
						optimizer.run(model, statistics, predictionSet, null);
					} catch (OperatorException opex) {
						// If the run fails, the finish event is still fired, so the dialog
						// switches to its Finish state and reports that there are no results.
						optimizer.fireOptimizationFinished();
					}
				});
				break;

			default:
				break;
			}
		});

		// And add all to button panel
		buttonPanel.add(prevButton);
		buttonPanel.add(nextButton);
		add(buttonPanel, BorderLayout.SOUTH);

		// Finish
		pack();
		// The fixed 800x600 size replaces the packed preferred size.
		setSize(new Dimension(800, 600));
		setLocationRelativeTo(owner);
	}

	/**
	 * Plots the optimizer's current best individual for each reported generation.
	 */
	@Override
	public void nextGeneration(int generation) {
		// Add information to the chart
		chartPanel.nextGeneration(optimizer.getCurrentBestIndividual(), generation);
	}

	/**
	 * Nothing needs preparing at start, because the chart grows one point per generation.
	 */
	@Override
	public void optimizationStarted(int maxGenerations) {

	}

	/**
	 * Switches the progress bar to a full determinate state, turns Stop into Finish and keeps the
	 * best result only if it is usable.
	 */
	@Override
	public void optimizationFinished() {
		Individual best = optimizer.getCurrentBestIndividual();

		// Set progress bar to 100% to indicate that the process is finished
		indeterminateProgressBar.setIndeterminate(false);
		indeterminateProgressBar.setValue(indeterminateProgressBar.getMaximum());
		indeterminateProgressBar.setString("Optimization done!");
		indeterminateProgressBar.setStringPainted(true);

		// Stop button now shows a finish flag
		finishStopButton.setIcon(FINISH_ICON);
		finishStopButton.setText("Finish");

		// Flag that the process is not running anymore
		optimizationRunning = false;

		// Show message if no results found, also when no generation was completed (null best)
		if (best != null && !Double.isInfinite(best.getFitness())) {
			// A best individual with infinite fitness, or no best at all, counts as no result and
			// triggers the warning below.
			bestIndividual = best;
		} else {
			bestIndividual = null;
			JOptionPane.showMessageDialog(this,
					"Optimization did not deliver any results. The constraints are most likely too harsh.",
					"No Results", JOptionPane.WARNING_MESSAGE);
		}

		// Log how long the optimization took
		if (optimizeTimerStatsID != null) {
			// The ID is cleared after stopping so that a second finish event cannot stop the timer
			// again.
			UsageStatistics.stopOptimizerTimer(optimizeTimerStatsID);
			optimizeTimerStatsID = null;
		}

	}

	/**
	 * Called if the copying of the input values to the test table is done.
	 */
	public void copyingDone() {
		// Closing through dispose also stops the optimizer and shuts down the executor.
		dispose();
	}

	/**
	 * Closing the dialog, also during a run, stops the optimization and ends the worker thread.
	 */
	@Override
	public void dispose() {
		// The optimizer is null until the run step is reached, so closing during setup only shuts
		// down the executor.
		if (optimizer != null) {
			optimizer.shouldStop();
		}
		// shutdown rejects new tasks but lets a running task end on its own once the stop request
		// takes effect.
		executorService.shutdown();
		super.dispose();
	}

}
