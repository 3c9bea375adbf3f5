/*
 * One-vs-rest target encoding for a nominal label with any number of classes. For each label class
 * listed in the statistics, train counts how often each attribute value occurs with that class. It
 * then stores that class's global rate and a smoothed rate for each value. apply reads
 * class2NewValues and globalMeans, so it gives meaningful output only after train. It adds one
 * real attribute per class, named after the attribute and the class, then removes the original
 * attribute.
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
 * This is used if a nominal class label exists. The class label may have more than two values.
 *
 */
public class TargetEncodingMappingPolynominal implements TargetEncodingMapping {

    private static final long serialVersionUID = 4833848168524546686L;
    private String attributeName;
    private int smoothing;
    /**
     * Outer key is the label class, inner map goes from attribute value to its smoothed rate for
     * that class.
     */
    private Map<String, Map<String, Double>> class2NewValues = new HashMap<>();
    /**
     * Share of examples in each class, used both for smoothing and as the fallback in apply.
     */
    private Map<String, Double> globalMeans = new HashMap<>();

    TargetEncodingMappingPolynominal(final String attributeName, final int smoothing) {
        this.attributeName = attributeName;
        this.smoothing = smoothing;
    }


    /**
     * Create the mapping data.
     */
    @Override
    public void train(final ExampleSet exampleSet,
                      final PreparationStatistics statistics) throws OperatorException {

        Attribute oldAttribute = exampleSet.getAttributes().get(attributeName);
        Attribute label = exampleSet.getAttributes().getLabel();

        if (label == null) {
            throw new UserError(null, 105);
        }

        if (!label.isNominal()) {
            throw new UserError(null, 101, "target encoding", label.getName());
        }

        if (exampleSet.size() <= 0) {
            throw new UserError(null, 117);
        }

        // Classes are taken from the statistics, not from the examples, so a class missing from
        // the statistics gets no encoding column.
        Map<String, Integer> classCounts = statistics.getNominalValueCountHandler().getValueCounts(label.getName());
        // for every positive class
        for (Map.Entry<String, Integer> classCountEntry : classCounts.entrySet()) {
            String positiveClass = classCountEntry.getKey();

            // find out occurrence count of the positive class
            Map<String, AtomicInteger> positiveCounts = new HashMap<>();

            // Full pass over the examples for each class, so training costs classes × examples
            // reads.
            for (Example example : exampleSet) {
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
            double globalMean = (double) statistics.getNominalValueCountHandler().getValueCounts(label.getName()).get(positiveClass) / (double) exampleSet.size();
            // Example: 30 of 120 examples in a class give a global mean of 0.25 for that class.
            globalMeans.put(positiveClass, globalMean);

            // calculate their new values
            Map<String, Double> newValues = new HashMap<>();
            // The map is stored before it is filled; entries put below land in the same stored
            // instance.
            class2NewValues.put(positiveClass, newValues);
            // Denominators come from the statistics, so the per-value rate is positive count ÷
            // total count of that value, e.g. 6 of 20 gives 0.3 before smoothing.
            Map<String, Integer> valueCounts = statistics.getNominalValueCountHandler().getValueCounts(attributeName);
            for (Map.Entry<String, Integer> countEntry : valueCounts.entrySet()) {
                String currentValue = countEntry.getKey();
                AtomicInteger positiveCount = positiveCounts.get(currentValue);
                if (positiveCount != null) {
                    // Example: 0.3 over 20 occurrences with smoothing 100 and class mean 0.25
                    // gives (6 + 25) / 120 ≈ 0.258.
                    newValues.put(currentValue, smoothing((double) positiveCount.get() / countEntry.getValue(), countEntry.getValue(), globalMean));
                } else {
                    // if the value is not existing in the positive case, it gets 0.0 as unsmoothed value
                    newValues.put(currentValue, smoothing(0.0, countEntry.getValue(), globalMean));
                }
            }
        }
    }

    /**
     * Same weighted average as in the two-class encoding: numberOfValues weights the per-value
     * rate and smoothing weights the class's global mean.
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
            // Special-role attributes are skipped, so no per-class columns are added for them and
            // the original stays in place.
            return;
        }

        // One new attribute per trained class; column order follows the HashMap iteration order of
        // class2NewValues.
        for (Map.Entry<String, Map<String, Double>> newValueEntry : class2NewValues.entrySet()) {
            String currentClass = newValueEntry.getKey();
            // create new attribute
            Attribute newAttribute = AttributeFactory.createAttribute(attributeName + " for " + currentClass, Ontology.REAL);
            exampleSet.getExampleTable().addAttribute(newAttribute);
            exampleSet.getAttributes().addRegular(newAttribute);

            // Every class key in class2NewValues also has a global mean, since train stores both
            // in the same loop step.
            double globalMean = globalMeans.get(currentClass);
            Map<String, Double> currentMapping = newValueEntry.getValue();

            // apply mapping
            for (Example example : exampleSet) {
                String currentValue = example.getNominalValue(oldAttribute);
                // Values unseen in training get the class's global rate.
                example.setValue(newAttribute, currentMapping.getOrDefault(currentValue, globalMean));
            }
        }

        // delete old attribute
        exampleSet.getAttributes().remove(oldAttribute);
    }
}
