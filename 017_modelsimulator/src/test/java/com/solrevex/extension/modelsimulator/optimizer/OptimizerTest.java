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
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The search for the inputs that give the best prediction within the constraints. */
class OptimizerTest {

	private static final double[] A = { 0, 2, 4, 6, 8, 10 };
	private static final double[] B = { 1, 3, 5, 7, 9, 0 };

	/** Training data of y = a - b. */
	private static ExampleSet training() {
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

		Optimizer optimizer = new Optimizer(false, Direction.MAXIMIZE, null, Double.NaN);
		optimizer.setGenerationsLimit(40, 10);
		optimizer.setStayAboveAttributeMinGlobalConstraint(true);
		optimizer.setStayBelowAttributeMaxGlobalConstraint(true);
		optimizer.addNumericalConstantConstraint("b", 4);
		Individual best = optimizer.run(new TestData.LinearModel(training, 0, new String[] { "a", "b" }, 1, -1), statistics,
				input, null);

		Example found = best.getExampleSet().getExample(0);
		double foundA = found.getValue(best.getExampleSet().getAttributes().get("a"));
		assertEquals(4, found.getValue(best.getExampleSet().getAttributes().get("b")), "b is held constant");
		assertTrue(foundA <= 10 && foundA > 9, "a is pushed to its training maximum: " + foundA);
	}

	private static JButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			JButton found = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
					: child instanceof Container ? button((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void closingTheDialogDuringARunEndsItsWorker() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		ExampleSet training = training();
		PreparationStatistics statistics = new PreparationStatistics();
		statistics.updateStatistics(training);
		ExampleSet input = TestData.exampleSet("a", new double[] { 5 }, "b", new double[] { 5 });
		OptimizerDialog[] dialog = new OptimizerDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new OptimizerDialog(null, null, null, new TestData.LinearModel(training, 0, new String[] { "a", "b" }, 1, -1),
					statistics, "y", training, input, null);
			button(dialog[0].getContentPane(), "Next").doClick();
			button(dialog[0].getContentPane(), "Next").doClick();
			button(dialog[0].getContentPane(), "Run").doClick();
			dialog[0].dispose();
		});
		Field executor = OptimizerDialog.class.getDeclaredField("executorService");
		executor.setAccessible(true);
		assertTrue(((ExecutorService) executor.get(dialog[0])).awaitTermination(10, TimeUnit.SECONDS));
	}
}
