package com.solrevex.extension.modelsimulator.explanation;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.RandomGenerator;
import com.solrevex.tools.Tools;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Explains one prediction by perturbing that example, scoring the perturbed rows with the model,
 * and correlating each attribute with the prediction or with the class confidence.
 */
public class ExplainPredictions {

	private static final int DEFAULT_SAMPLE_SIZE = 2500;
	private static final int MIN_NUMBER_OF_INT_FOR_GAUSSIAN = 6;
	private static final double RANGE_FACTOR = 10.0;

	private Model model;
	private PreparationStatistics statistics;
	private int sampleSize = DEFAULT_SAMPLE_SIZE;

	public ExplainPredictions(Model model, PreparationStatistics statistics){
		this.model = model;
		this.statistics = statistics;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/**
	 * Explains the example at index 0.
	 */
	public List<KeyAndValue> getLocalAttributeWeightsForSingleExample(ExampleSet predictionData, String classToExplain) throws OperatorException {
		return getLocalAttributeWeightsForSingleExample(predictionData, 0, classToExplain);
	}

	/**
	 * Sample and score data. Then calculate correlations using the prediction and the confidence for the class to explain.
	 * Note that all weights are on the range [-1, 1]
	 * @param predictionData
	 * @param exampleIndex
	 * @param classToExplain
	 * @return the set of attribute weights
	 * @throws OperatorException
	 */
	public List<KeyAndValue> getLocalAttributeWeightsForSingleExample(ExampleSet predictionData, int exampleIndex, String classToExplain) throws OperatorException {
			// get the random data and score it
			ExampleSet randomData = getRandomData(predictionData, exampleIndex);
			// Applying the model adds the predicted label and the confidence attributes that
			// getCorrelation reads.
			randomData = model.apply(randomData);

			AttributeWeights weights = new AttributeWeights(randomData);
			// get the correlations, one by one
			for (Attribute attribute : randomData.getAttributes()) {
				// randomData holds clones, so the original attribute is looked up by name; its
				// value in the explained example becomes the reference for binarising nominal
				// attributes.
				Attribute predictionAttribute = predictionData.getAttributes().get(attribute.getName());
				double correlation = getCorrelation(randomData, attribute, predictionData.getExample(exampleIndex).getValueAsString(predictionAttribute),
						randomData.getAttributes().getPredictedLabel(), randomData.getAttributes().getConfidence(classToExplain));
				weights.setWeight(attribute.getName(), correlation);
			}

			List<KeyAndValue> resultWeights = new LinkedList<>();
			for (String name: weights.getAttributeNames()) {
				double weight = weights.getWeight(name);
				resultWeights.add(new KeyAndValue(name, weight, false, true));
			}

		return resultWeights; 
	}

	/**
	 * perturbe the example based on the statistics for the original example set.
	 * @param predictionSet
	 * @param exampleIndex
	 * @return the built random example set
	 */
	private ExampleSet getRandomData(ExampleSet predictionSet, int exampleIndex){
		Example predictionExample = predictionSet.getExample(exampleIndex);

		// for the parts where we generate the ExampleSet from scratch in this method
		List<Attribute> newAttributes = new LinkedList<>();
		// Only regular attributes are copied. The sampling loop below walks the same iterator, so
		// its order must match newAttributes, because row[index] is positional.
		Iterator<AttributeRole> roles = predictionSet.getAttributes().regularAttributes();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			if (!role.isSpecial()) {
				newAttributes.add(role.getAttribute().clone());
			}
		}
		ExampleSetBuilder builder = ExampleSets.from(newAttributes);

		// A fixed seed gives the same samples, and so the same weights, on every call for the same
		// input.
		RandomGenerator rand = new RandomGenerator(1992);
		for (int i = 0; i < sampleSize; i++) {
			double[] row = new double[newAttributes.size()];
			int index = 0;
			roles = predictionSet.getAttributes().regularAttributes();
			while (roles.hasNext()) {
				Attribute attribute = roles.next().getAttribute();
				double oldValue = predictionExample.getValue(attribute);

				if (attribute.isNominal()) {
					int totalCounts = statistics.getNominalValueCountHandler().getNonMissingSize(attribute.getName());
					if (totalCounts > 0) {
						Map<String, Integer> counts = statistics.getNominalValueCountHandler().getValueCounts(attribute.getName());
						// Draws a value with probability proportional to its count. With counts
						// {a:3, b:1} and a total of 4, r = 0..2 gives a and r = 3 gives b. This
						// relies on the counts summing to getNonMissingSize.
						int r = rand.nextIntInRange(0, totalCounts);
						int c = 0;
						for (Map.Entry<String, Integer> nominalValueCount: counts.entrySet()) {
							c += nominalValueCount.getValue();
							if (c > r) {
								row[index] = attribute.getMapping().mapString(nominalValueCount.getKey());
								break;
							}
						}
					} else {
						// With no non-missing statistics the original value is kept, even if it is
						// missing.
						row[index] = oldValue;
					}
				} else if (attribute.isNumerical()) {
					// this value is missing, we take the average instead
					if (Double.isNaN(oldValue)) {
						// A missing numerical value is replaced by the average so that the
						// perturbation has a centre.
						oldValue = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.AVG);
					}

					// Integer attributes keep integral values: they are sampled uniformly on small
					// ranges and otherwise rounded.
					if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
						double min = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.MIN);
						double max = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.MAX);

						// if there's no usable range, just keep the original value
						if (Double.isNaN(min) || Double.isNaN(max) || Double.isInfinite(min) || Double.isInfinite(max)) {
							row[index] = oldValue;
						} else if (max <= min) {
							row[index] = oldValue;
						} else if ((max - min) < MIN_NUMBER_OF_INT_FOR_GAUSSIAN) {
							// pick a number between using the uniform distribution
							row[index] = rand.nextIntInRange((int) min, ((int) max + 1));
						} else {
							// pick a number using a gaussian distribution
							double range = Math.abs(max - min) / RANGE_FACTOR; // to avoid picking an value that is vastly different
							double gaussian = rand.nextGaussian();
							row[index] = Math.round(oldValue + (gaussian * range));
						}

					} else {
						// distribution is a gaussian
						double min = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.MIN);
						double max = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.MAX);

						if (Double.isNaN(min) || Double.isNaN(max) || Double.isInfinite(min) || Double.isInfinite(max)) {
							// if there's no data at all, just keep the original value
							row[index] = oldValue;
						} else {
							// Same spread as the integer case but without rounding; the sample is
							// not clamped either.
							double range = Math.abs(max - min) / RANGE_FACTOR; // to avoid picking an value that is vastly different
							double gaussian = rand.nextGaussian();
							row[index] = oldValue + (gaussian * range);
						}
					}
				} else {
					// Attributes that are neither nominal nor numerical are not perturbed.
					row[index] = oldValue;
				}

				index++;
			}
			builder.addRow(row);
		}
		return builder.build();
	}

	/**
	 * Calculate the correlation between an attribute of a random data ExampleSet and the prediction
	 * @param randomData
	 * @param attribute
	 * @param attributeValueFromOriginal the value of the attribute in the example to be explained
	 * @param predictedLabel
	 * @param confidenceForClassToExplain
	 * @return the Pearson correlation, or 0 if there is no predicted label
	 */
	private double getCorrelation(ExampleSet randomData, Attribute attribute, String attributeValueFromOriginal, Attribute predictedLabel, Attribute confidenceForClassToExplain){
		// Without a predicted label, every attribute gets weight 0.
		if (predictedLabel == null) {
			return 0;
		}

		// create arrays for pearson correlation
		double[] x1 = new double[randomData.size()];
		double[] x2 = new double[randomData.size()];
		int index = 0;
		boolean differentValues = false;
		for (Example e : randomData) {
			if (attribute.isNominal()) {
				// if it's nominal, this data point is binarised
				String attributeValue = e.getValueAsString(attribute);
				if(attributeValue.equals(attributeValueFromOriginal)){
					x1[index] = 1;
				} else {
					x1[index] = 0;
				}
			} else {
				x1[index] = e.getValue(attribute);
			}

			if(predictedLabel.isNominal()){
				// if nominal - use confidence i.e. get the value in the column w.r.t. the class to explain
				double confidenceValue = e.getValue(confidenceForClassToExplain);
				x2[index] = confidenceValue;
				// differentValues turns true once any two consecutive scores differ.
				if (!differentValues) {
					if (index >= 1 && !Tools.isEqual(x2[index-1], x2[index])) {
						differentValues = true;
					}
				}
			} else {
				x2[index] = e.getValue(predictedLabel);
				if (!differentValues) {
					if (index >= 1 && !Tools.isEqual(x2[index-1], x2[index])) {
						differentValues = true;
					}
				}
			}
			index++;
		}

		if (!differentValues && x2.length > 0) {
			// constant predictions: add an epsilon so the variance is not zero
			x2[0] = x2[0] + 0.00000001;
		}

		// Pearson correlation ( + 0.00000001 to avoid divide by 0)
		int counter = 0;
		double sum1 = 0;
		double sum2 = 0;
		for (int i = 0; i < x1.length; i++) {
			sum1 += x1[i];
			sum2 += x2[i];
			counter ++;
		} 
		// An empty sample (sampleSize 0) returns 0 instead of dividing by zero.
		if (counter == 0) {
			return 0;
		}
		double mean1 = sum1 / (double) counter;
		double mean2 = sum2 / (double) counter;

		double sum = 0;
		double sumS1 = 0;
		double sumS2 = 0;
		for (int i = 0; i < x1.length; i ++) {
			sum += ((x1[i] - mean1) * (x2[i] - mean2));
			sumS1 += ((x1[i] - mean1) * (x1[i] - mean1));
			sumS2 += ((x2[i] - mean2) * (x2[i] - mean2));
		}

		// A constant attribute gives sum = 0, so the result becomes 0 instead of NaN.
		if (Tools.isEqual(sumS1, 0.0)) {
			sumS1 = 0.00000001;
		}
		if (Tools.isEqual(sumS2, 0.0)) {
			sumS2 = 0.00000001;
		}

		// The Pearson coefficient lies in [-1, 1].
		return sum / Math.sqrt(sumS1 * sumS2);
	}

}
