/*
 * Checks that a local explanation of a linear model's prediction puts its weight on the attribute
 * the model uses and almost none on an attribute it ignores. The training label follows y = 3 - 2x
 * for x from 0 to 10. The model has intercept 3 and weight -2 on x only, so it fits the data
 * exactly and ignores the shuffled noise column.
 */
package com.solrevex.extension.modelsimulator.explanation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The local explanation of a plain model's prediction. */
class ExplainPredictionsTest {

	@Test
	void theAttributeTheModelUsesExplainsItsPrediction() throws Exception {
		double[] x = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		double[] noise = { 5, 1, 9, 2, 6, 3, 8, 4, 7, 0, 10 };
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			y[i] = 3 - 2 * x[i];
		}
		ExampleSet training = TestData.exampleSet("x", x, "noise", noise, "label:y", y);
		PreparationStatistics statistics = new PreparationStatistics();
		// The statistics are computed from the training data before the explanation is built,
		// because ExplainPredictions takes them in its constructor.
		statistics.updateStatistics(training);
		ExplainPredictions explanation = new ExplainPredictions(new TestData.LinearModel(training, 3, new String[] { "x" }, -2),
				statistics);
		explanation.setSampleSize(300);

		// Explains the example at index 4, where x = 4 and the model predicts 3 - 2 * 4 = -5.
		List<KeyAndValue> weights = explanation.getLocalAttributeWeightsForSingleExample(training, 4, null);

		Map<String, Double> byName = new HashMap<>();
		weights.forEach(weight -> byName.put(weight.getKey(), weight.getValue()));
		assertEquals(-1, byName.get("x"), 1e-6, "the prediction falls as x rises");
		assertTrue(Math.abs(byName.get("noise")) < 0.2, "noise does not explain it: " + byName.get("noise"));
	}
}
