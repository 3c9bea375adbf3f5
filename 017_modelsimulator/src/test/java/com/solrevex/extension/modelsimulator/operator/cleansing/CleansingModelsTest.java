/*
 * Checks three cleansing models fitted on one small training set and applied to rows they have not
 * seen. Unknown-value removal feeds missing-value filling, and target encoding of a nominal column
 * is checked on its own. Every expected value is worked out by hand from the training columns.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The models of unknown and missing values and of target encoding, trained and applied to new data. */
class CleansingModelsTest {

	/**
	 * Blue is the most frequent colour (3 of 6), the finite x values average (1 + 2 + 3 + 6 + 6) /
	 * 5 = 3.6, and "yes" labels 2 of the 6 rows.
	 */
	private static ExampleSet training() {
		return TestData.exampleSet(
				"color", new String[] { "red", "red", "blue", "blue", "blue", "green" },
				"x", new double[] { 1, 2, Double.NaN, 3, 6, 6 },
				"label:label", new String[] { "yes", "no", "yes", "no", "no", "no" });
	}

	/**
	 * "pink" never occurs in training and the null is a missing colour; x holds two missing values
	 * and two values outside the training range.
	 */
	private static ExampleSet newData() {
		return TestData.exampleSet(
				"color", new String[] { "pink", null, "blue", "red" },
				"x", new double[] { Double.NaN, 7, Double.NaN, 0 },
				"label:label", new String[] { "yes", "no", "no", "yes" });
	}

	@Test
	void unseenValuesBecomeMissingAndMissingValuesAreFilled() throws Exception {
		// Both "pink" and the null come back as missing, which the column helper shows as NaN.
		ExampleSet unknownsRemoved = new KnownValuesModel(training()).apply(newData());
		assertArrayEquals(new Object[] { Double.NaN, Double.NaN, "blue", "red" }, TestData.column(unknownsRemoved, "color"));

		// Filling runs on the first model's output, so the former unseen value is filled as well
		// as the original missing one.
		ExampleSet filled = new MissingValuesPreprocessingModel(training()).apply(unknownsRemoved);
		assertArrayEquals(new Object[] { "blue", "blue", "blue", "red" }, TestData.column(filled, "color"), "the mode of the training data");
		// Only the missing x values change; 7 and 0 stay although they lie outside the training
		// range.
		assertArrayEquals(new Object[] { 3.6, 7.0, 3.6, 0.0 }, TestData.column(filled, "x"), "the average of the training data");
	}

	@Test
	void nominalValuesAreEncodedByTheirSmoothedRateOfThePositiveClass() throws Exception {
		ExampleSet training = training();
		PreparationStatistics statistics = new PreparationStatistics();
		statistics.updateStatistics(training);
		// The expected values below weight the global rate by 2, the same number passed last here.
		TargetEncodingModel model = new TargetEncodingModel(training, statistics, false, null, true, List.of(), 2);

		ExampleSet encoded = model.apply(newData());

		// "yes" is the rarer class: 2 of 6 rows. Smoothed rate (n * rate + 2 * 1/3) / (n + 2).
		double mean = 1.0 / 3;
		// Red occurs twice with one "yes": (2 * 0.5 + 2 / 3) / 4 = 5/12.
		double red = (2 * 0.5 + 2 * mean) / 4;
		// Blue's own rate, 1 of 3, equals the global rate, so smoothing leaves it at 1/3.
		double blue = (3 * mean + 2 * mean) / 5;
		Object[] values = TestData.column(encoded, "color");
		assertEquals(mean, (double) values[0], 1e-12, "an unseen value gets the global rate");
		assertEquals(blue, (double) values[2], 1e-12);
		assertEquals(red, (double) values[3], 1e-12);
		// After encoding, the label column still has the label role.
		assertEquals("label", encoded.getAttributes().getLabel().getName());
	}
}
