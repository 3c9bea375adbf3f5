/*
 * Exercises feature sets in three ways. A chosen set of original and generated features is built
 * on training data and replayed on new rows. A population's Pareto front of complexity against
 * error is checked, and a seeded unsupervised search is run. The individuals for the front come
 * from the helper at the end, each with a fixed error and a prefix of five columns.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet.Feature;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet.Function;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering.LearningType;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Individual;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Population;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.UnsupervisedErrorCalculator;
import com.solrevex.operator.UserError;
import com.solrevex.tools.RandomGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Feature sets built on training data, applied to new data, and searched for. */
class FeatureSetTest {

	@Test
	void aFeatureSetAppliesItsFeaturesToNewData() throws Exception {
		ExampleSet training = TestData.exampleSet("a", new double[] { 1, 2, 3 }, "b", new double[] { 2, 4, 6 },
				"c", new String[] { "u", "v", "u" }, "label:y", new double[] { 0, 1, 0 });
		// Starts from every column of the training data; the next set keeps only the listed
		// features, so a and b drop out as columns.
		FeatureSet original = new FeatureSet(training);
		List<Feature> features = new ArrayList<>();
		features.add(Feature.original("c"));
		features.add(Feature.generated(Function.MULT, Feature.original("a"), Feature.original("b")));
		FeatureSet featureSet = new FeatureSet(original, features);
		// Stores the training statistics the applied set falls back on: the products 2, 8 and 18
		// average 28/3.
		featureSet.storeStatistics(training);

		// Row one gives 5 * 3 = 15. Row two's missing a makes the product missing, so it takes
		// 28/3. The unseen "w" passes through as it is.
		ExampleSet applied = featureSet.apply(TestData.exampleSet("a", new double[] { 5, Double.NaN }, "b", new double[] { 3, 1 },
				"c", new String[] { "v", "w" }, "label:y", new double[] { 1, 1 }));

		List<String> regular = new ArrayList<>();
		applied.getAttributes().forEach(attribute -> regular.add(attribute.getName()));
		// Iterating the attributes covers regular columns only, so the label y is checked
		// separately.
		assertEquals(List.of("c", "(a * b)"), regular);
		assertArrayEquals(new Object[] { 15.0, 28.0 / 3 }, TestData.column(applied, "(a * b)"),
				"a missing result takes the training average");
		assertArrayEquals(new Object[] { "v", "w" }, TestData.column(applied, "c"));
		assertEquals("y", applied.getAttributes().getLabel().getName());
		// New data lacking b and c cannot feed the features and is rejected with a UserError.
		assertThrows(UserError.class, () -> featureSet.apply(TestData.exampleSet("a", new double[] { 1 })));
	}

	@Test
	void theParetoFrontKeepsTheUndominatedIndividuals() {
		// There are five single-row columns, so the helper's complexity is the number of features,
		// from 1 to 5.
		ExampleSet data = TestData.exampleSet("a", new double[] { 1 }, "b", new double[] { 1 }, "c", new double[] { 1 },
				"d", new double[] { 1 }, "e", new double[] { 1 });
		FeatureSet all = new FeatureSet(data);
		Population population = new Population();
		Individual one = individual(all, 1, 0.5);
		Individual two = individual(all, 2, 0.3);
		Individual three = individual(all, 3, 0.3);
		Individual worse = individual(all, 2, 0.6);
		Individual five = individual(all, 5, 0.2);
		// The individuals are added out of order, with a second (1, 0.5) individual equal in both
		// measures to one.
		List.of(five, worse, three, two, one, individual(all, 1, 0.5)).forEach(population::add);

		// two dominates worse (same complexity, lower error), and three has two's error at higher
		// complexity. The front comes back in ascending complexity, with the duplicate of one left
		// out.
		assertEquals(List.of(one, two, five), population.getParetoFront(true));
		// With false, three, which ties two on error, is kept, while worse still is not.
		assertEquals(List.of(one, two, three, five), population.getParetoFront(false),
				"the vertical part (same error, more complex) stays");
	}

	@Test
	void theUnsupervisedSearchDropsARedundantColumn() throws Exception {
		// b is exactly 2 * a, while c has no such tie to either.
		ExampleSet data = TestData.exampleSet("a", new double[] { 1, 2, 3, 4, 5, 6 }, "b", new double[] { 2, 4, 6, 8, 10, 12 },
				"c", new double[] { 3, 1, 4, 1, 5, 9 });
		AutomaticFeatureEngineering search = new AutomaticFeatureEngineering(LearningType.UNSUPERVISED,
				new UnsupervisedErrorCalculator(data), Set.of(), 1, null, new RandomGenerator(7));
		search.setMaximumGenerations(15);

		Individual best = search.selectBest(search.optimize(data), 1);

		// The search ends at zero error with two features, c and one other.
		assertEquals(0, best.getError(), 1e-12, "b is a multiple of a: one of them explains the other");
		Set<String> names = best.getFeatureSet().getFeatures().stream().map(Feature::toString).collect(Collectors.toSet());
		assertEquals(2, names.size());
		assertTrue(names.contains("c"));
	}

	/**
	 * Takes the first complexity features of all, so complexity must lie between 1 and the feature
	 * count. The error is set directly instead of computed.
	 */
	private static Individual individual(FeatureSet all, int complexity, double error) {
		Individual individual = new Individual(new FeatureSet(all, all.getFeatures().subList(0, complexity)));
		individual.setError(error);
		return individual;
	}
}
