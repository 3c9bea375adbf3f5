/*
 * Checks that the visualiser turns centroids found on normalised columns back into data units, in
 * the data's column order. It also checks that each cluster's columns are ranked by their relative
 * difference from the scaled averages. One test uses a normalisation model and one uses none.
 */
package com.solrevex.extension.modelsimulator.operator.clustering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.preprocessing.normalization.AbstractNormalizationModel;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The centroids of a cluster model on normalised data, shown in the data's units, and their differences. */
class ClusterModelVisualizerIOObjectTest {

	@Test
	void centroidsAreDenormalisedAndComparedWithTheAverage() {
		// a averages 4 over [0, 10]; b averages 20 over [10, 30].
		ExampleSet data = TestData.exampleSet("a", new double[] { 0, 2, 4, 10 }, "b", new double[] { 10, 20, 20, 30 });
		// the clustering ran on a / 10 and (b - 10) / 20
		AbstractNormalizationModel normalization = new AbstractNormalizationModel(data) {
			private static final long serialVersionUID = 1L;

			// Only this mapping is given, so the visualiser must invert it to get the centroids
			// back in data units.
			@Override
			public double computeValue(Attribute attribute, double value) {
				return "a".equals(attribute.getName()) ? value / 10 : (value - 10) / 20;
			}
		};
		// The model lists its columns as b then a, the reverse of the data, so every centroid
		// array passed below is in b, a order.
		CentroidClusterModel model = new CentroidClusterModel(data, 2, List.of("b", "a"), null, false, false);
		// Each cluster gets one point, and the expected centroids equal that point: b 0.25 * 20 +
		// 10 = 15, a 0.1 * 10 = 1.
		model.assignExample(0, new double[] { 0.25, 0.1 });
		// b 0.75 * 20 + 10 = 25, a 0.7 * 10 = 7.
		model.assignExample(1, new double[] { 0.75, 0.7 });
		model.finishAssign();

		ClusterModelVisualizerIOObject visualization = new ClusterModelVisualizerIOObject(model, data, normalization);

		// The denormalised centroid comes back ordered a, b as in the data.
		assertArrayEquals(new double[] { 1, 15 }, visualization.getDenormalizedModel().getCentroid(0).getCentroid(), 1e-12);
		assertArrayEquals(new double[] { 7, 25 }, visualization.getDenormalizedModel().getCentroid(1).getCentroid(), 1e-12);
		// averages a 4 and b 20 in ranges [0, 10] and [10, 30]: (scaled centroid - scaled average) / scaled average
		List<ClusterAttributeDifference> first = visualization.getClusterAttributeDifferences().get(0);
		assertEquals("a", first.get(0).getAttributeName(), "the largest difference first");
		assertEquals(-0.75, first.get(0).getDifference(), 1e-12);
		assertEquals(-0.5, first.get(1).getDifference(), 1e-12);
		// Cluster 1 gives a (0.7 - 0.4) / 0.4 = 0.75, ahead of b's 0.5.
		assertEquals(0.75, visualization.getClusterAttributeDifferences().get(1).get(0).getDifference(), 1e-12);
	}

	@Test
	void withoutNormalisationTheCentroidsFollowTheDataOrder() {
		ExampleSet data = TestData.exampleSet("a", new double[] { 0, 2, 4, 10 }, "b", new double[] { 10, 20, 20, 30 });
		CentroidClusterModel model = new CentroidClusterModel(data, 1, List.of("b", "a"), null, false, false);
		model.assignExample(0, new double[] { 15, 1 });
		model.finishAssign();

		// With no normalisation the centroid is only reordered, from b, a to a, b.
		ClusterModelVisualizerIOObject visualization = new ClusterModelVisualizerIOObject(model, data, null);

		assertArrayEquals(new double[] { 1, 15 }, visualization.getDenormalizedModel().getCentroid(0).getCentroid(), 1e-12);
	}
}
