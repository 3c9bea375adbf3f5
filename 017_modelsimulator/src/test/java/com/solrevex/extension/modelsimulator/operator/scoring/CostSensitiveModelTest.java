/*
 * Checks that the cost matrix survives a round trip through its parameter text. A cost-sensitive
 * model then picks, for each row, the class of least expected cost from the base model's
 * confidences. The last check is the error raised when the base model cannot give class
 * confidences.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.operator.UserError;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The cost matrix as parameter text, and the class of least expected cost. */
class CostSensitiveModelTest {

	/**
	 * The order of this list fixes the row and column order in the parameter text.
	 */
	private static final List<String> CLASSES = List.of("no", "yes");

	@Test
	void aCostMatrixIsReadBackFromItsParameterText() {
		CostMatrix matrix = new CostMatrix(CLASSES);
		matrix.setCost("yes", "no", -10);
		matrix.setCost("yes", "yes", 5);
		// Setting any entry marks the matrix as no longer at its initial costs.
		assertFalse(matrix.isInitialCosts());

		CostMatrix read = CostMatrix.fromParameterString(CLASSES, matrix.getParameterString());
		// Rows are split by ";" and written as doubles. The untouched off-diagonal entry shows the
		// initial -1, and getCost takes the row class first.
		assertEquals("[0.0 -1.0;-10.0 5.0]", matrix.getParameterString());
		assertEquals(-10, read.getCost("yes", "no"));
		assertEquals(-1, read.getCost("no", "yes"));
		assertEquals(5, read.getCost("yes", "yes"));
		// A single row for two classes is rejected, and so is text without the brackets.
		assertThrows(IllegalArgumentException.class, () -> CostMatrix.fromParameterString(CLASSES, "[0 -1]"));
		assertThrows(IllegalArgumentException.class, () -> CostMatrix.fromParameterString(CLASSES, "0 -1;-1 0"));
	}

	@Test
	void theClassOfLeastExpectedCostIsPredicted() throws Exception {
		ExampleSet data = TestData.exampleSet("x", new double[] { 0.2, 0.6, 0.95 }, "label:label", new String[] { "no", "yes", "yes" });
		// The expected confidences below show that this model gives confidence(yes) equal to x.
		TestData.LinearModel model = new TestData.LinearModel(data, 0, new String[] { "x" }, 1);
		// predicting "yes" for a "no" costs 10, predicting "no" for a "yes" costs 1
		CostMatrix costs = CostMatrix.fromParameterString(CLASSES, "[0 -1;-10 0]");

		// The model is built on the same data it scores.
		ExampleSet scored = new CostSensitiveModel(data, List.of(model, model), costs).apply(data);

		// p(yes) = 0.6: "no" costs 0.6 on average, "yes" 4; only at p(yes) > 10/11 is "yes" cheaper
		assertArrayEquals(new Object[] { "no", "no", "yes" }, TestData.column(scored, "prediction(label)"));
		// Confidences pass through unchanged; only the predicted class moves. At x = 0.95, "no"
		// costs 0.95 * 1 and "yes" 0.05 * 10 = 0.5, so "yes" wins.
		assertArrayEquals(new Object[] { 0.2, 0.6, 0.95 }, TestData.column(scored, "confidence(yes)"));
		// At row 1, p(yes) = 0.6: the base model alone says yes, where the costs give no.
		ExampleSet alone = model.apply(data);
		assertEquals("yes", alone.getExample(1).getValueAsString(alone.getAttributes().getPredictedLabel()), "the base model alone predicts yes");

		// A base model trained on a numerical label gives no class confidences, so applying the
		// cost-sensitive model fails with this message.
		ExampleSet numerical = TestData.exampleSet("x", new double[] { 0.2 }, "label:label", new double[] { 1 });
		UserError error = assertThrows(UserError.class, () -> new CostSensitiveModel(data,
				List.of(new TestData.LinearModel(numerical, 0, new String[] { "x" }, 1)), costs).apply(data));
		assertEquals("The model is not a prediction model that gives the predictions and confidences needed.", error.getMessage());
	}
}
