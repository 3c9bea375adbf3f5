package com.solrevex.extension.mdm.logging;

import com.solrevex.example.AttributeWeights;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Container for drift statistics.
 *
 *
 */
public class DriftStatistics {


	private List<String> attributeNames;
	private Map<String, Map<String, Integer>> nominalCounts;
	private Map<String, Map<String, Integer>> initialNominalCounts;
	private Map<String, NumericalDistribution> numericalDistributions;
	private Map<String, NumericalDistribution> initialNumericalDistributions;
	private AttributeWeights weights;

	/**
	 * Constructor with all parameters.
	 *
	 *
	 * @param nominalCounts
	 *            the nominal counts
	 * @param initialNominalCounts
	 *            the initial nominal counts
	 * @param numericalDistributions
	 *            the numerical distribution
	 * @param initialNumericalDistributions
	 *            the initial numerical distribution
	 * @param weights
	 *            the weights for the case to consider
	 */
	DriftStatistics(Map<String, Map<String, Integer>> nominalCounts,
			Map<String, Map<String, Integer>> initialNominalCounts,
			Map<String, NumericalDistribution> numericalDistributions,
			Map<String, NumericalDistribution> initialNumericalDistributions, AttributeWeights weights) {
		// The maps are stored by reference, and getters return these same objects.
		this.nominalCounts = nominalCounts;
		this.initialNominalCounts = initialNominalCounts;
		this.numericalDistributions = numericalDistributions;
		this.initialNumericalDistributions = initialNumericalDistributions;
		this.weights = weights;
		// Names come only from the initial maps, nominal first and then numerical. Both initial
		// maps must be non-null, or a NullPointerException is thrown.
		attributeNames = new java.util.LinkedList<>();
		attributeNames.addAll(initialNominalCounts.keySet());
		attributeNames.addAll(initialNumericalDistributions.keySet());
	}

	/**
	 * @return the attributeNames
	 */
	public List<String> getAttributeNames() {
		// The list is mutable and shared, so changes by a caller alter this object's list.
		return attributeNames;
	}

	/**
	 * @return the nominalCounts
	 */
	public Map<String, Map<String, Integer>> getNominalCounts() {
		return nominalCounts;
	}

	/**
	 * @return the initialNominalCounts
	 */
	public Map<String, Map<String, Integer>> getInitialNominalCounts() {
		return initialNominalCounts;
	}


	/**
	 * @return the numericalDistributions
	 */
	public Map<String, NumericalDistribution> getNumericalDistributions() {
		return numericalDistributions;
	}

	/**
	 * @return the initialNumericalDistributions
	 */
	public Map<String, NumericalDistribution> getInitialNumericalDistributions() {
		return initialNumericalDistributions;
	}

	/**
	 * @return the weights
	 */
	public AttributeWeights getWeights() {
		return weights;
	}


}
