package com.solrevex.extension.timeseries.operator.basetransformation.peaktransformation;

import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.AbstractPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.HighestPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.SeriesPeakTransformation;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import shadow.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Operator that extracts the highest peaks for each series.
 * @see com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.HighestPeakTransformation
 */
public class HighestPeakTransformationOperator extends AbstractPeakTransformationOperator {


    public static final String PARAMETER_SLOPPY_VALUES = "sloppy_values";
    public static final String PARAMETER_MINIMUM_CHANGE = "minimum_change";

    /**
     * Creates the operator out of its description.
     *
     * @param description
     *     The description of the created operator.
     *
     * @throws WrongConfiguredHelperException
     *     If the initializers for helper classes where registered wrong.
     */
    public HighestPeakTransformationOperator(OperatorDescription description) throws WrongConfiguredHelperException {
        super(description);
    }

    /**
     * With heuristics, sloppy values and minimum change are derived from the input series.
     * Otherwise both come from the parameters, whose bounds keep minimum change strictly positive.
     */
    @Override
    protected SeriesPeakTransformation<Serializable> createPeakTransformation(boolean addPeakedSeries,
                                                                              int numberOfPeaks, boolean useHeuristics,
                                                                              boolean skipInvalidValues, AbstractPeakTransformation.PeakExtractionMethod peakExtractionMethod,
                                                                              IRealValuesSeries<Serializable> inputSeries) throws UserError {
        // Retrieve parameters which are specific to the operator.
        double minimumChange = 0d;
        int sloppyValues;

        // If heuristics should be used calculate the parameters, otherwise read them from the operator parameters.
        if (useHeuristics) {
            // One length n is used for all series in the input.
            int n = inputSeries.getLength();

            // Sloppiness should be depended on average peak width.
            sloppyValues = (int) Math.round(Math.sqrt(n / 2d));

            // Prominence should depend on maximum change between peak and adjacent peak + 1.
            for (SeriesValues<Double> seriesValues : inputSeries.getSeriesValuesList()) {
                DescriptiveStatistics stat = new DescriptiveStatistics(
                        seriesValues.getValues().stream().mapToDouble(d -> d).toArray());
                double mean = stat.getMean();
                double std = stat.getStandardDeviation();
                double diffPercentilMean;
                // The tail spread is the 90th percentile above the mean for maxima, the mean above
                // the 10th percentile for minima, and half the 10 to 90 percentile range
                // otherwise.
                if (peakExtractionMethod == AbstractPeakTransformation.PeakExtractionMethod.ONLY_MAXIMA) {
                    diffPercentilMean = stat.getPercentile(90) - mean;
                } else if (peakExtractionMethod == AbstractPeakTransformation.PeakExtractionMethod.ONLY_MINIMA) {
                    diffPercentilMean = mean - stat.getPercentile(10);
                } else {
                    diffPercentilMean = (stat.getPercentile(90) - stat.getPercentile(10)) / 2d;
                }

                // An average split in the middle of percentile should have a change of at least this after the peak itself and n / 10 neighbor.
                // Example: n = 100, std = 2 and spread 4 give 4 / (2 * 0.1 * 100) = 0.2, the
                // manual default. A constant series (std 0) adds 0. Each series adds at most 0.5.
                minimumChange += Math.min(0.5, Math.abs(std) > 0 ? diffPercentilMean / (std * 0.1 * n) : 0);
            }
            // After averaging, the result is at most 0.5.
            minimumChange /= inputSeries.getNumberOfSeries();
            // Minimum change of 0 does not make any sense.
            minimumChange = Math.max(minimumChange, Double.MIN_VALUE);
        } else {
            // Manual values, used only while use_heuristics is false.
            sloppyValues = getParameterAsInt(PARAMETER_SLOPPY_VALUES);
            minimumChange = getParameterAsDouble(PARAMETER_MINIMUM_CHANGE);
        }

        // Return the constructed peak transformation.
        return new HighestPeakTransformation<>(addPeakedSeries, numberOfPeaks, skipInvalidValues, peakExtractionMethod,
                sloppyValues, minimumChange);
    }

    @Override
    protected List<ParameterType> parameterTypesBeforeAddPeakedSeries() {
        List<ParameterType> types = new ArrayList<>();

        ParameterType type = new ParameterTypeInt(PARAMETER_SLOPPY_VALUES,
                "Defines the sloppyness of the algorithm, i.e. how many wrong values are possible until a peak area ends.",
                0, Integer.MAX_VALUE, 1, false);
        // Shown only while use_heuristics is false, because the heuristic replaces this value.
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_USE_HEURISTICS, false, false));
        types.add(type);

        // The lower bound Double.MIN_VALUE keeps manual input strictly positive, which matches the
        // floor applied to the heuristic value.
        type = new ParameterTypeDouble(PARAMETER_MINIMUM_CHANGE,
                "Defines the minimum change (decrease for a maximum, increase for minimum) between last value and next value"
                        + " to count the next value as a peak value.",
                Double.MIN_VALUE, Double.MAX_VALUE, 0.2, false);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_USE_HEURISTICS, false, false));
        types.add(type);

        return types;
    }

    @Override
    protected List<ParameterType> parameterTypesAfterAddPeakedSeries() {
        return new ArrayList<>();
    }
}
