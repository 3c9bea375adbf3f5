/*
 * Stand-in for the absent host program: a cluster model with a centroid per cluster over the named
 * attributes. apply gives each example the cluster of its nearest centroid, as the nominal
 * attribute "cluster" with the values "cluster_0", "cluster_1", ...
 */
package com.solrevex.operator.clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.AbstractModel;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.math.similarity.DistanceMeasure;

public class CentroidClusterModel extends AbstractModel {

	private static final long serialVersionUID = 1L;

	private final String[] attributeNames;
	private final DistanceMeasure distanceMeasure;
	private final boolean addClusterAsLabel;
	private final List<Centroid> centroids = new ArrayList<>();
	private final List<Cluster> clusters = new ArrayList<>();

	/**
	 * With addClusterAsLabel, apply makes the cluster attribute the label. The stand-in treats
	 * missing values as the distance measure does, so removeUnknown has no effect.
	 */
	public CentroidClusterModel(ExampleSet exampleSet, int k, Collection<String> attributeNames, DistanceMeasure measure,
			boolean addClusterAsLabel, boolean removeUnknown) {
		super(exampleSet);
		this.attributeNames = attributeNames.toArray(new String[0]);
		this.distanceMeasure = measure == null ? new DistanceMeasure() : measure;
		this.addClusterAsLabel = addClusterAsLabel;
		for (int i = 0; i < k; i++) {
			centroids.add(new Centroid(this.attributeNames.length));
			clusters.add(new Cluster(i));
		}
	}

	public String[] getAttributeNames() {
		return attributeNames;
	}

	public DistanceMeasure getDistanceMeasure() {
		return distanceMeasure;
	}

	public int getNumberOfClusters() {
		return centroids.size();
	}

	public Centroid getCentroid(int index) {
		return centroids.get(index);
	}

	public List<Centroid> getCentroids() {
		return centroids;
	}

	public Cluster getCluster(int index) {
		return clusters.get(index);
	}

	/** Counts the example in the cluster and adds its values to the cluster's centroid. */
	public void assignExample(int clusterIndex, double[] values) {
		centroids.get(clusterIndex).assignExample(values);
		clusters.get(clusterIndex).countExample();
	}

	public void finishAssign() {
		centroids.forEach(Centroid::finishAssign);
	}

	/** The index of the centroid nearest to the values. */
	public int getBestFittingCentroid(double[] values) {
		int best = 0;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < centroids.size(); i++) {
			double distance = distanceMeasure.calculateDistance(centroids.get(i).getCentroid(), values);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}

	@Override
	public ExampleSet apply(ExampleSet testSet) throws OperatorException {
		ExampleSet result = testSet.clone();
		Attribute[] attributes = new Attribute[attributeNames.length];
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = result.getAttributes().get(attributeNames[i]);
			if (attributes[i] == null) {
				throw new UserError(null, "missing_attribute", attributeNames[i]);
			}
		}
		Attribute cluster = AttributeFactory.createAttribute(Attributes.CLUSTER_NAME, Ontology.NOMINAL);
		result.getExampleTable().addAttribute(cluster);
		result.getAttributes().setSpecialAttribute(cluster, addClusterAsLabel ? Attributes.LABEL_NAME : Attributes.CLUSTER_NAME);
		for (int i = 0; i < centroids.size(); i++) {
			cluster.getMapping().mapString("cluster_" + i);
		}
		for (Example example : result) {
			double[] values = new double[attributes.length];
			for (int i = 0; i < attributes.length; i++) {
				values[i] = example.getValue(attributes[i]);
			}
			example.setValue(cluster, getBestFittingCentroid(values));
		}
		return result;
	}

	@Override
	public String toResultString() {
		StringBuilder builder = new StringBuilder("Centroid cluster model with " + centroids.size() + " clusters");
		for (int i = 0; i < centroids.size(); i++) {
			builder.append(System.lineSeparator()).append("Cluster ").append(i).append(": ")
					.append(clusters.get(i).getNumberOfExamples()).append(" items");
		}
		return builder.toString();
	}
}
