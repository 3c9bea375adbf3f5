/*
 * Replaces a nominal attribute with one real attribute that holds, for each value, the smoothed
 * share of examples whose label is the positive class. train counts positive-class examples per
 * value in one pass over the data. It takes the global positive rate from the label's value counts
 * in the statistics and pulls each value's rate toward that rate with smoothing(). apply reads
 * newValues and globalMean, so it gives meaningful output only after train. It adds a temporary
 * real attribute, fills it per example, drops the original and gives the new attribute the
 * original name.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.tools.Ontology;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is used if a nominal class label exists. The class label must have only two values.
 *
 */
public class TargetEncodingMappingBinominal implements TargetEncodingMapping {

    private static final long serialVersionUID = 4833848168524546686L;
    private String attributeName;
    /**
     * Weight of the global mean in smoothing(), acting like that many extra examples at the global
     * rate; 0 leaves per-value rates unsmoothed.
     */
    private int smoothing;
    /**
     * Encoded value per nominal value string, filled by train for every value the statistics list
     * for the attribute.
     */
    private Map<String, Double> newValues = new HashMap<>();
    /**
     * Positive-class rate over the whole set, also used by apply for values that have no entry in
     * newValues.
     */
    private double globalMean;

    TargetEncodingMappingBinominal(final String attributeName, final int smoothing) {
        this.attributeName = attributeName;
        this.smoothing = smoothing;
    }

    /**
     * Create the mapping data.
     */
    @Override
    public void train(final ExampleSet exampleSet,
                      final PreparationStatistics statistics) throws OperatorException {

        // Looked up by name only; the examples are read through this attribute in the counting
        // loop below.
        Attribute oldAttribute = exampleSet.getAttributes().get(attributeName);
        Attribute label = exampleSet.getAttributes().getLabel();

        Map<String, AtomicInteger> positiveCounts = new HashMap<>();

        if (label == null) {
            throw new UserError(null, 105);
        }

        if (!label.isNominal()) {
            throw new UserError(null, 101, "target encoding", label.getName());
        }

        // Rejecting an empty set here keeps the global-mean division by exampleSet.size() from
        // dividing by zero.
        if (exampleSet.size() <= 0) {
            throw new UserError(null, 117);
        }

        // find the positive class
        String positiveClass;
        // A binominal label declares its positive value in its mapping; for any other nominal
        // label the least frequent value in the statistics is taken as positive.
        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(label.getValueType(), Ontology.BINOMINAL)) {
            positiveClass = label.getMapping().getPositiveString();
        } else {
            positiveClass = statistics.getNominalValueCountHandler().getLeast(label.getName());
        }

        // find out occurrence count of the positive class
        for (Example example : exampleSet) {
            // Only examples of the positive class are counted, so a value never seen with that
            // class has no entry in positiveCounts.
            String currentValue = example.getNominalValue(oldAttribute);
            String currentClass = example.getNominalValue(label);

            if (positiveClass.equals(currentClass)) {
                AtomicInteger currentCount = positiveCounts.get(currentValue);
                if (currentCount == null) {
                    positiveCounts.put(currentValue, new AtomicInteger(1));
                } else {
                    currentCount.incrementAndGet();
                }
            }
        }

        // get the global mean
        globalMean = (double) statistics.getNominalValueCountHandler().getValueCounts(label.getName()).get(positiveClass) / (double) exampleSet.size();

        // calculate their new values
        Map<String, Integer> valueCounts = statistics.getNominalValueCountHandler().getValueCounts(attributeName);
        // Iterates the value counts from the statistics rather than the examples, so each counted
        // value gets an encoding; the statistics count is the denominator of the per-value rate.
        for (Map.Entry<String, Integer> countEntry : valueCounts.entrySet()) {
            String currentValue = countEntry.getKey();
            AtomicInteger positiveCount = positiveCounts.get(currentValue);
            if (positiveCount != null) {
                // Example: a value seen 10 times, 3 of them positive, with smoothing 100 and
                // global mean 0.2 gives (10*0.3 + 100*0.2) / 110 = 23/110 ≈ 0.209.
                newValues.put(currentValue, smoothing((double) positiveCount.get() / countEntry.getValue(), countEntry.getValue(), globalMean));
            } else {
                // if the value is not existing in the positive case, it gets 0.0 as unsmoothed value
                newValues.put(currentValue, smoothing(0.0, countEntry.getValue(), globalMean));
            }
        }
    }

    /**
     * Weighted average of the per-value rate (weight numberOfValues) and the global mean (weight
     * smoothing); rare values end up near the global mean and frequent ones near their own rate.
     */
    private double smoothing(final double unsmoothedValue, final int numberOfValues, final double globalMean) {
        return (numberOfValues * unsmoothedValue + smoothing * globalMean) / ((double) numberOfValues + (double) smoothing);
    }

    /**
     * Apply the mapping data to the example set.
     */
    @Override
    public void apply(final ExampleSet exampleSet) {

        Attribute oldAttribute = exampleSet.getAttributes().get(attributeName);
        // Do not alter meta data attributes
        if (exampleSet.getAttributes().getRole(oldAttribute).isSpecial()) {
            return;
        }

        // create new attribute
        Attribute newAttribute = AttributeFactory.createAttribute("TEMP " + attributeName, Ontology.REAL);
        // The attribute is registered in the underlying table and then in the attribute set so
        // that values can be written for each example.
        exampleSet.getExampleTable().addAttribute(newAttribute);
        exampleSet.getAttributes().addRegular(newAttribute);

        // apply mapping
        for (Example example : exampleSet) {
            String currentValue = example.getNominalValue(oldAttribute);
            // Values with no trained encoding fall back to the global positive rate.
            example.setValue(newAttribute, newValues.getOrDefault(currentValue, globalMean));
        }

        // delete old attribute and set the right name to the new one
        exampleSet.getAttributes().remove(oldAttribute);
        // Renaming happens only after the original is removed, so the two attributes never share a
        // name in the set.
        newAttribute.setName(attributeName);

    }
}
