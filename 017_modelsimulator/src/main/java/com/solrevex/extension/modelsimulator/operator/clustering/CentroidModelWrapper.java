package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.preprocessing.normalization.AbstractNormalizationModel;
import com.solrevex.tools.Tools;

import java.util.Arrays;

/**
 * A centroid cluster model wrapper that also applies back normalization to its data. If no normalization model is
 * supplied, the centroid data values will not be modified.
 *
 */
public class CentroidModelWrapper {

	/**
	 * Private class containing the parameters of a linear transformation, i.e. a shift (offset) and a factor (scale).
	 * 
	 *
	 */
	private static class LinearTransformation {
		private double scale;
		private double offset;

		LinearTransformation(double scale, double offset) {
			this.scale = scale;
			this.offset = offset;
		}
	}

	private CentroidClusterModel model;
	private ExampleSet clusteredData;
	private String[] attributeNames;
	private LinearTransformation[] attributeTransformations = null;

	/**
	 * Wraps a centroid cluster model for use in tables. The normalization model, if any, is used to rescale the
	 * centroid values back to their original scale.
	 * 
	 * @param model
	 *            the centroid cluster model
	 * @param clusteredData
	 *            the clustered data
	 * @param normalizationModel
	 *            the normalization model, if any
	 */
	public CentroidModelWrapper(CentroidClusterModel model, ExampleSet clusteredData,
			AbstractNormalizationModel normalizationModel) {
		this.model = model;
		this.clusteredData = clusteredData;
		this.attributeNames = model.getAttributeNames();

		if (normalizationModel != null) {
			this.attributeTransformations = new LinearTransformation[clusteredData.getAttributes().size()];
			for (Attribute attribute : clusteredData.getAttributes()) {
				int centroidIndex = Arrays.asList(attributeNames).indexOf(attribute.getName());
				// The normalization is treated as linear, f(x) = offset + scale * x, read off at x
				// = 0 and x = 1. A z-transform with mean 10 and deviation 2 gives offset -5 and
				// scale 0.5.
				double offset = normalizationModel.computeValue(attribute, 0.0d);
				double scale = normalizationModel.computeValue(attribute, 1.0d) - offset;
				// Stored at the attribute's position in the model's centroid array, not its
				// example set position. Every clustered attribute name must occur in the model's
				// names.
				attributeTransformations[centroidIndex] = new LinearTransformation(scale, offset);
			}
		}
	}

	public CentroidClusterModel getModel() {
		return model;
	}

	public ExampleSet getClusteredData() {
		return clusteredData;
	}

	public String[] getAttributeNames() {
		return attributeNames;
	}

	/**
	 * Column 0 holds the cluster label and column c shows centroid entry c - 1, mapped back by (v
	 * - offset) / scale. For example, 1 becomes (1 + 5) / 0.5 = 12.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return "Cluster " + rowIndex;
		} else {
			double value = model.getCentroid(rowIndex).getCentroid()[columnIndex - 1];
			if (attributeTransformations != null) {
				value = (value - attributeTransformations[columnIndex - 1].offset)
						/ attributeTransformations[columnIndex - 1].scale;
			}
			return Tools.formatIntegerIfPossible(value);
		}
	}

}
