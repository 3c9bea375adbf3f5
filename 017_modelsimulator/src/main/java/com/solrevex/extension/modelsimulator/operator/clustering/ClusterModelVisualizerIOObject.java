/*
 * Bundles a cluster model, its clustered data and an optional normalization model, and derives
 * per-cluster attribute differences for the scatter plot as soon as it is constructed. The
 * constructor first obtains a model whose centroids follow the data's attribute order and are
 * mapped back to the original scale when a normalization model is given. It then compares each
 * centroid value with the mean, minimum and maximum of that attribute over all the data. The
 * rebuilt model is cached after its first computation.
 */
package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.ResultObjectAdapter;
import com.solrevex.operator.clustering.Centroid;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.preprocessing.normalization.AbstractNormalizationModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * IO object used to store all data for the advanced {@link ClusterModelScatterPlot}.
 */
public class ClusterModelVisualizerIOObject extends ResultObjectAdapter {

	private static final long serialVersionUID = 4800038548729067375L;

	private CentroidClusterModel model;
	private ExampleSet clusteredData;
	private AbstractNormalizationModel normalizationModel;
	private CentroidClusterModel denormalizedModel;
	private List<List<ClusterAttributeDifference>> clusterAttributeDifferences;

	public ClusterModelVisualizerIOObject(CentroidClusterModel model, ExampleSet clusteredData, AbstractNormalizationModel normalizationModel) {
		this.model = model;
		this.clusteredData = clusteredData;
		this.normalizationModel = normalizationModel;
		clusterAttributeDifferences = getAllClusterDifferences(getDenormalizedModel(), this.clusteredData);
	}

	public CentroidClusterModel getModel() {
		return model;
	}

	/**
	 * Synchronized lazy initialisation, so the model is built at most once; the original model is
	 * reused when there is no normalization and its attribute order already matches the data.
	 */
	synchronized CentroidClusterModel getDenormalizedModel() {
		if (denormalizedModel == null) {
			if (normalizationModel != null || !hasDataAttributeOrder()) {
				Attributes attributes = clusteredData.getAttributes();
				ArrayList<String> attributeNames = new ArrayList<>(attributes.size());
				for (Attribute attribute : attributes) {
					attributeNames.add(attribute.getName());
				}
				CentroidClusterModel tempModel = new CentroidClusterModel(clusteredData, model.getNumberOfClusters(), attributeNames, model.getDistanceMeasure(), true, true);
				String[] modelAttributeNames = model.getAttributeNames();
				int clusterNum = 0;
				for (Centroid centroid : model.getCentroids()) {
					double[] newCentroidValues = new double[modelAttributeNames.length];
					int attributeNum = 0;
					for (Attribute attribute : attributes) {
						// Each data attribute is looked up by name in the model's attribute list,
						// so the new centroid values follow data order whatever order the model
						// uses.
						int centroidIndex = Arrays.asList(modelAttributeNames).indexOf(attribute.getName());
						double centroidValue = centroid.getCentroid()[centroidIndex];
						// Offset and range undo a linear normalization: if it maps 0 to -5 and 1
						// to -4.5, offset is -5 and range 0.5, so a centroid value of 1 becomes (1
						// + 5) / 0.5 = 12.
						double offset = normalizationModel != null ? normalizationModel.computeValue(attribute, 0.) : 0.;
						double range = normalizationModel != null ? normalizationModel.computeValue(attribute, 1.) - offset : 1.;
						newCentroidValues[attributeNum++] = (centroidValue - offset) / range;
					}
					// Each cluster receives exactly one vector, its converted centroid, before
					// finishAssign completes the temporary model.
					tempModel.assignExample(clusterNum, newCentroidValues);
					clusterNum++;
				}
				tempModel.finishAssign();

				denormalizedModel = tempModel;
			} else {
				denormalizedModel = model;
			}
		}
		return denormalizedModel;
	}

	private boolean hasDataAttributeOrder() {
		List<String> names = new ArrayList<>();
		for (Attribute attribute : clusteredData.getAttributes()) {
			names.add(attribute.getName());
		}
		// Order-sensitive: the same names in a different order count as a mismatch and force a
		// rebuild.
		return names.equals(Arrays.asList(model.getAttributeNames()));
	}

	public ExampleSet getClusteredData() {
		return clusteredData;
	}

	public AbstractNormalizationModel getNormalizationModel() {
		return normalizationModel;
	}

	public List<List<ClusterAttributeDifference>> getClusterAttributeDifferences() {
		return clusterAttributeDifferences;
	}

	/**
	 * Computes differences for all cluster and all attributes.
	 *
	 * @param denormalizedModel the cluster model with denormalized centroids
	 * @param data              clustered data to compute average, min and max values
	 * @return differences list for every cluster
	 */
	private List<List<ClusterAttributeDifference>> getAllClusterDifferences(CentroidClusterModel denormalizedModel, ExampleSet data) {
		// Statistics are recalculated first so the average, minimum and maximum read below reflect
		// the current data.
		data.recalculateAllAttributeStatistics();
		List<List<ClusterAttributeDifference>> result = new ArrayList<>(model.getNumberOfClusters());
		for (int i = 0; i < model.getNumberOfClusters(); i++) {
			result.add(getSingleClusterDifferences(denormalizedModel.getCentroid(i), data));
		}
		return result;
	}

	/**
	 * Computes differences for single cluster and all attributes.
	 *
	 * @param centroid denormalized centroid
	 * @param data     clustered data used to compute average, min and max values
	 * @return differences list for the cluster
	 */
	private List<ClusterAttributeDifference> getSingleClusterDifferences(Centroid centroid, ExampleSet data) {
		List<ClusterAttributeDifference> result = new ArrayList<>(data.getAttributes().size());
		// Centroid values are indexed by the data's attribute iteration order, which holds because
		// the denormalized model was built from these attributes or already shared their order.
		double[] centroidValues = centroid.getCentroid();
		int i = 0;
		for (Attribute attribute : data.getAttributes()) {
			double mean = data.getStatistics(attribute, "average");
			double min = data.getStatistics(attribute, "minimum");
			double max = data.getStatistics(attribute, "maximum");
			ClusterAttributeDifference difference = new ClusterAttributeDifference(attribute.getName(), mean, min, max, centroidValues[i++]);
			// Differences that are NaN are dropped, so a cluster's list can be shorter than the
			// attribute count.
			if (!Double.isNaN(difference.getDifference())) {
				result.add(difference);
			}
		}
		Collections.sort(result);
		return result;
	}

	@Override
	public String toString() {
		return "Cluster model visualization.\n\nCluster model:\n" + model.toResultString();
	}
}
