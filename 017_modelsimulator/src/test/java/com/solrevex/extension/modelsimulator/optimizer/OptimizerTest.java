/*
 * Tests the optimiser directly and through its dialog, against a linear model of y = a - b fitted
 * to six rows. The direct test holds b constant and lets the search push a up within the training
 * ranges. The dialog tests open the dialog on the event thread, page through with Next, optionally
 * change constraints and press Run. They then check that disposing the dialog stops its worker, or
 * that impossible constraints end with a message.
 */
package com.solrevex.extension.modelsimulator.optimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.optimizer.Optimizer.Direction;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The search for the inputs that give the best prediction within the constraints. */
class OptimizerTest {

	/**
	 * a ranges over [0, 10] and b over [0, 9]; these ranges bound the search when the min and max
	 * constraints are on.
	 */
	private static final double[] A = { 0, 2, 4, 6, 8, 10 };
	private static final double[] B = { 1, 3, 5, 7, 9, 0 };

	/** Training data of y = a - b. */
	private static ExampleSet training() {
		// y runs -1, -1, -1, -1, -1, 10.
		double[] y = new double[A.length];
		for (int i = 0; i < A.length; i++) {
			y[i] = A[i] - B[i];
		}
		return TestData.exampleSet("a", A, "b", B, "label:y", y);
	}

	@Test
	void theOptimiserMaximisesThePredictionWithinTheConstraints() throws Exception {
		ExampleSet training = training();
		PreparationStatistics statistics = new PreparationStatistics();
		statistics.updateStatistics(training);
		ExampleSet input = TestData.exampleSet("a", new double[] { 5 }, "b", new double[] { 5 });

		// Direction.MAXIMIZE makes the search look for the largest prediction.
		Optimizer optimizer = new Optimizer(false, Direction.MAXIMIZE, null, Double.NaN);
		optimizer.setGenerationsLimit(40, 10);
		// Keeps each input within its training minimum and maximum from the statistics.
		optimizer.setStayAboveAttributeMinGlobalConstraint(true);
		optimizer.setStayBelowAttributeMaxGlobalConstraint(true);
		// With b fixed at 4, y = a - 4 grows with a, so the best input is a = 10, giving 6.
		optimizer.addNumericalConstantConstraint("b", 4);
		Individual best = optimizer.run(new TestData.LinearModel(training, 0, new String[] { "a", "b" }, 1, -1), statistics,
				input, null);

		Example found = best.getExampleSet().getExample(0);
		double foundA = found.getValue(best.getExampleSet().getAttributes().get("a"));
		assertEquals(4, found.getValue(best.getExampleSet().getAttributes().get("b")), "b is held constant");
		// The search only approaches the bound, so any a in (9, 10] is accepted.
		assertTrue(foundA <= 10 && foundA > 9, "a is pushed to its training maximum: " + foundA);
	}

	/**
	 * Walks nested containers depth first, in component order, so the indexes callers use follow
	 * the layout.
	 */
	private static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	private static void click(OptimizerDialog dialog, String text) {
		// Clicks the first button whose text matches exactly; a missing button fails with a
		// NoSuchElementException.
		all(dialog.getContentPane(), JButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get().doClick();
	}

	/** Opens the dialog for a model of y = a - b and runs it, with the constraints set as the user sets them. */
	private static OptimizerDialog run(Consumer<OptimizerDialogConstraintsPanel> constraints) throws Exception {
		ExampleSet training = training();
		PreparationStatistics statistics = new PreparationStatistics();
		statistics.updateStatistics(training);
		ExampleSet input = TestData.exampleSet("a", new double[] { 5 }, "b", new double[] { 5 });
		// A one-element array lets the lambda hand the dialog back out.
		OptimizerDialog[] dialog = new OptimizerDialog[1];
		// All steps run in one event-thread task; Run starts the optimisation, and this returns
		// without waiting for it.
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new OptimizerDialog(null, null, null, new TestData.LinearModel(training, 0, new String[] { "a", "b" }, 1, -1),
					statistics, "y", training, input, null);
			click(dialog[0], "Next");
			// The first constraints panel is the one shown after the first Next.
			constraints.accept(all(dialog[0].getContentPane(), OptimizerDialogConstraintsPanel.class).get(0));
			click(dialog[0], "Next");
			click(dialog[0], "Run");
		});
		return dialog[0];
	}

	@Test
	void closingTheDialogDuringARunEndsItsWorker() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		OptimizerDialog dialog = run(constraints -> {});
		SwingUtilities.invokeAndWait(dialog::dispose);
		// Reads the private worker pool by reflection; after disposal the pool must finish within
		// 10 seconds.
		Field executor = OptimizerDialog.class.getDeclaredField("executorService");
		executor.setAccessible(true);
		assertTrue(((ExecutorService) executor.get(dialog)).awaitTermination(10, TimeUnit.SECONDS));
	}

	@Test
	void constraintsThatNoInputMeetsEndTheRunWithoutResults() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		// stay above 1000, where a and b reach 10 at most
		OptimizerDialog dialog = run(constraints -> {
			// Picks the fourth check box and the first text field of the constraints panel by
			// position. Posting the action event commits the typed value as Enter would.
			all(constraints, JCheckBox.class).get(3).setSelected(true);
			JTextField minimum = all(constraints, JTextField.class).get(0);
			minimum.setText("1000");
			minimum.postActionEvent();
		});
		String message = null;
		// Polls up to 200 times at 50 ms, about 10 seconds, for a showing window that holds a
		// message pane. That window is disposed later on the event thread.
		for (int i = 0; i < 200 && message == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = window.isShowing() ? all(window, JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					message = String.valueOf(panes.get(0).getMessage());
					SwingUtilities.invokeLater(window::dispose);
				}
			}
		}
		// The dialog is disposed before the assertion, so it closes even when the message is
		// wrong.
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertEquals("Optimization did not deliver any results. The constraints are most likely too harsh.", message);
	}
}
