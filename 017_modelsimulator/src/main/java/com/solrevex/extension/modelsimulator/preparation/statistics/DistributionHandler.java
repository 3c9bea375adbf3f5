package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The value distributions of attributes: a histogram of ten equal bins for numerical and date
 * attributes (see {@link ChartTools#createHistogramDataset}), and the count of each value, most
 * frequent first, for nominal ones. Missing values are left out; an attribute without values gets
 * no histogram.
 */
public class DistributionHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, HistogramDataset> numericalDistributions = new HashMap<>();
	private Map<String, CategoryDataset> nominalDistributions = new HashMap<>();

	DistributionHandler() {
	}

	/**
	 * The datasets are replaced, never changed, by addDistribution, so the copy may share them.
	 */
	DistributionHandler(DistributionHandler origin) {
		numericalDistributions.putAll(origin.numericalDistributions);
		nominalDistributions.putAll(origin.nominalDistributions);
	}

	public HistogramDataset getNumericalDistribution(Attribute attribute) {
		return getNumericalDistribution(attribute.getName());
	}

	/**
	 * Returns null for an attribute that was never added, has no values or is nominal.
	 */
	public HistogramDataset getNumericalDistribution(String attributeName) {
		return numericalDistributions.get(attributeName);
	}

	/**
	 * Returns null for an attribute that was never added or is not nominal.
	 */
	public CategoryDataset getNominalDistribution(String attributeName) {
		return nominalDistributions.get(attributeName);
	}

	/**
	 * @param nominalCounts
	 *            the counts of a nominal attribute's values in the order first seen, as
	 *            {@link NominalValueCountHandler} keeps them
	 */
	void addDistribution(ExampleSet exampleSet, Attribute attribute, Map<String, Integer> nominalCounts) {
		if (exampleSet == null || attribute == null) {
			return;
		}
		String name = attribute.getName();
		numericalDistributions.remove(name);
		nominalDistributions.remove(name);
		if (attribute.isNominal()) {
			List<Map.Entry<String, Integer>> entries = new ArrayList<>(nominalCounts.entrySet());
			entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (Map.Entry<String, Integer> entry : entries) {
				dataset.addValue(entry.getValue(), name, entry.getKey());
			}
			nominalDistributions.put(name, dataset);
		} else if (attribute.isNumerical() || attribute.isDateTime()) {
			HistogramDataset dataset = ChartTools.createHistogramDataset(exampleSet, attribute);
			if (dataset.getSeriesCount() > 0) {
				numericalDistributions.put(name, dataset);
			}
		}
	}

	void clear() {
		numericalDistributions.clear();
		nominalDistributions.clear();
	}
}
