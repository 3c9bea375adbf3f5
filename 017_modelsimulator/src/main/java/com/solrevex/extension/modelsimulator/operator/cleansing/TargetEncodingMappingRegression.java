/*
 * Encodes a nominal attribute as the smoothed mean of a numeric label per value. train sums the
 * label per attribute value in one pass over the examples and divides each sum by that value's
 * count from the statistics. It then pulls the result toward the label average taken from the
 * numerical statistics. apply reads newValues and globalMean, so it gives meaningful output only
 * after train. It writes a real attribute under the original name, in place of the nominal one.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.tools.Ontology;

import java.util.HashMap;
import java.util.Map;

/**
 * This is used if a numeric class label exists.
 *
 */
public class TargetEncodingMappingRegression implements TargetEncodingMapping {


    private static final long serialVersionUID = 4833848168524546686L;

    private String attributeName;
    /**
     * Weight of the global label average in smoothing(); 0 leaves the per-value means unsmoothed.
     */
    private int smoothing;
    /**
     * Smoothed label mean per nominal value string.
     */
    private Map<String, Double> newValues = new HashMap<>();
    /**
     * Label average from the statistics, also used as the fallback for values without an encoding.
     */
    private double globalMean;

    TargetEncodingMappingRegression(final String attributeName, final int smoothing) {
        this.attributeName = attributeName;
        this.smoothing = smoothing;
    }

    /**
     * Create the mapping data.
     *
     * @param exampleSet The example set.
     * @param statistics The example set's statistics.
     */
    @Override
    public void train(final ExampleSet exampleSet,
                      final PreparationStatistics statistics) throws OperatorException {

        Attribute oldAttribute = exampleSet.getAttributes().get(attributeName);
        Attribute label = exampleSet.getAttributes().getLabel();

        if (label == null) {
            throw new UserError(null, 105);
        }

        // Only a numeric label can be averaged, so a nominal label is rejected here.
        if (!label.isNumerical()) {
            throw new UserError(null, 102, "target encoding", label.getName());
        }

        if (exampleSet.size() <= 0) {
            throw new UserError(null, 117);
        }

        // Label sum per attribute value, built from the examples.
        Map<String, Double> sums = new HashMap<>();

        for (Example example : exampleSet) {
            String currentValue = example.getNominalValue(oldAttribute);
            double currentLabel = example.getValue(label);

            Double currentSum = sums.get(currentValue);
            if (currentSum == null) {
                sums.put(currentValue, currentLabel);
            } else {
                sums.put(currentValue, currentLabel + currentSum);
            }
        }

        // get the global mean
        globalMean = statistics.getNumericalStatisticsHandler().getStatistics(label.getName()).get(NumericalStatisticsHandler.Type.AVG);

        // Counts come from the statistics while the sums come from the examples, so both must
        // describe the same data for the means to be right.
        Map<String, Integer> valueCounts = statistics.getNominalValueCountHandler().getValueCounts(attributeName);
        for (Map.Entry<String, Integer> countEntry : valueCounts.entrySet()) {
            String currentValue = countEntry.getKey();
            Double currentSum = sums.get(countEntry.getKey());
            if (currentSum != null) {
                // Example: a value seen 4 times with label sum 20 has mean 5; with global mean 10
                // and smoothing 100 this gives (20 + 1000) / 104 ≈ 9.81.
                newValues.put(currentValue, smoothing(currentSum / (double) countEntry.getValue(), countEntry.getValue(), globalMean));
            } else {
                // if the value is not existing, it gets 0.0 as unsmoothed value
                newValues.put(currentValue, smoothing(0.0, countEntry.getValue(), globalMean));

            }
        }
    }

    /**
     * Weighted average of the per-value mean and the global mean, with weights numberOfValues and
     * smoothing.
     */
    private double smoothing(final double unsmoothedValue, final int numberOfValues, final double globalMean) {
        return (numberOfValues * unsmoothedValue + smoothing * globalMean) / ((double) numberOfValues + (double) smoothing);
    }

    /**
     * Apply the mapping data to the example set.
     *
     * @param exampleSet The example set.
     */
    @Override
    public void apply(final ExampleSet exampleSet) {

        Attribute oldAttribute = exampleSet.getAttributes().get(attributeName);
        // Do not alter meta data attributes
        if (exampleSet.getAttributes().getRole(oldAttribute).isSpecial()) {
            // Special-role attributes are not re-encoded.
            return;
        }

        // create new attribute
        Attribute newAttribute = AttributeFactory.createAttribute("TEMP " + attributeName, Ontology.REAL);
        exampleSet.getExampleTable().addAttribute(newAttribute);
        exampleSet.getAttributes().addRegular(newAttribute);

        // apply mapping
        for (Example example : exampleSet) {
            String currentValue = example.getNominalValue(oldAttribute);
            // Values with no trained encoding get the global label average.
            example.setValue(newAttribute, newValues.getOrDefault(currentValue, globalMean));
        }

        // delete old attribute and set the right name to the new one
        exampleSet.getAttributes().remove(oldAttribute);
        // Applied after the original is removed, so the new column takes over the original name.
        newAttribute.setName(attributeName);
    }
}
