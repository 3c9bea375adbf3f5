package com.solrevex.extension.modelsimulator.optimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.optimizer.Optimizer.Direction;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;

import org.junit.jupiter.api.Test;

/** The search for the inputs that give the best prediction within the constraints. */
class OptimizerTest {

	@Test
	void theOptimiserMaximisesThePredictionWithinTheConstraints() throws Exception {
		double[] a = { 0, 2, 4, 6, 8, 10 };
		double[] b = { 1, 3, 5, 7, 9, 0 };
		double[] y = new double[a.length];
		for (int i = 0; i < a.length; i++) {
			y[i] = a[i] - b[i];
		}
		ExampleSet training = TestData.exampleSet("a", a, "b", b, "label:y", y);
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
}
