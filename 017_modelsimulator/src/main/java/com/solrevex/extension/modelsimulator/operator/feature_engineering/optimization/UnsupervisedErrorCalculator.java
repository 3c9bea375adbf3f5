package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet;
import com.solrevex.operator.OperatorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The error of a feature set without a label: the information it loses of the original regular
 * attributes. A kept original loses nothing; a numerical original that is left out loses 1 minus
 * its largest squared correlation with a numerical feature of the set; another left-out original
 * loses 1. The error is the mean loss over the originals.
 */
public class UnsupervisedErrorCalculator implements ErrorCalculator {

	private final ExampleSet exampleSet;

	public UnsupervisedErrorCalculator(ExampleSet exampleSet) {
		this.exampleSet = exampleSet;
	}

	@Override
	public void calculateError(Individual individual) throws OperatorException {
		FeatureSet featureSet = individual.getFeatureSet();
		ExampleSet transformed = featureSet.apply(exampleSet);
		List<Attribute> numericalFeatures = new ArrayList<>();
		List<String> featureNames = new ArrayList<>();
		for (Attribute attribute : transformed.getAttributes()) {
			featureNames.add(attribute.getName());
			if (attribute.isNumerical()) {
				numericalFeatures.add(attribute);
			}
		}
		double loss = 0;
		int originals = 0;
		for (Attribute original : exampleSet.getAttributes()) {
			originals++;
			if (featureNames.contains(original.getName())) {
				continue;
			}
			double best = 0;
			if (original.isNumerical()) {
				for (Attribute feature : numericalFeatures) {
					double r = correlation(exampleSet, original, transformed, feature);
					if (!Double.isNaN(r)) {
						best = Math.max(best, r * r);
					}
				}
			}
			loss += 1 - best;
		}
		individual.setError(originals == 0 ? 0 : loss / originals);
	}

	private static double correlation(ExampleSet first, Attribute a, ExampleSet second, Attribute b) {
		double sumA = 0;
		double sumB = 0;
		double sumAA = 0;
		double sumBB = 0;
		double sumAB = 0;
		int n = 0;
		for (int i = 0; i < first.size(); i++) {
			Example exampleA = first.getExample(i);
			Example exampleB = second.getExample(i);
			double x = exampleA.getValue(a);
			double y = exampleB.getValue(b);
			if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
				continue;
			}
			sumA += x;
			sumB += y;
			sumAA += x * x;
			sumBB += y * y;
			sumAB += x * y;
			n++;
		}
		double divisor = Math.sqrt((n * sumAA - sumA * sumA) * (n * sumBB - sumB * sumB));
		return divisor == 0 ? Double.NaN : (n * sumAB - sumA * sumB) / divisor;
	}
}
