/*
 * Stand-in for the absent host program: a kernel model such as a support vector machine, reduced to
 * its support vectors over a linear kernel. Each support vector has its attribute values, its
 * label (+1 or -1) and its alpha; the function value is sum(alpha * label * <x, xi>) + bias.
 */
package com.solrevex.operator.learner.functions.kernel;

import com.solrevex.operator.ResultObjectAdapter;

public class KernelModel extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final String[] attributeNames;
	private final double[][] supportVectors;
	private final double[] labels;
	private final double[] alphas;
	private final double bias;

	public KernelModel(String[] attributeNames, double[][] supportVectors, double[] labels, double[] alphas, double bias) {
		this.attributeNames = attributeNames.clone();
		this.supportVectors = supportVectors.clone();
		this.labels = labels.clone();
		this.alphas = alphas.clone();
		this.bias = bias;
	}

	public String[] getAttributeConstructions() {
		return attributeNames.clone();
	}

	public int getNumberOfSupportVectors() {
		return supportVectors.length;
	}

	/** The label of the support vector: +1 or -1. */
	public double getLabel(int index) {
		return labels[index];
	}

	public double getAlpha(int index) {
		return alphas[index];
	}

	/** The model's function value at the attribute values. */
	public double getFunctionValue(double[] values) {
		double sum = bias;
		for (int i = 0; i < supportVectors.length; i++) {
			double product = 0;
			for (int a = 0; a < values.length; a++) {
				product += values[a] * supportVectors[i][a];
			}
			sum += alphas[i] * labels[i] * product;
		}
		return sum;
	}

	public double[] getSupportVector(int index) {
		return supportVectors[index].clone();
	}

	/** The weight of each attribute in the linear function: sum(alpha * label * xi). */
	public double[] getWeights() {
		double[] weights = new double[attributeNames.length];
		for (int i = 0; i < supportVectors.length; i++) {
			for (int a = 0; a < weights.length; a++) {
				weights[a] += alphas[i] * labels[i] * supportVectors[i][a];
			}
		}
		return weights;
	}
}
