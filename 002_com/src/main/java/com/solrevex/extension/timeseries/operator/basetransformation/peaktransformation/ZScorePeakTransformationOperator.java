/*
 * Builds a z-score peak transformation for the shared peak operator base. A metadata precondition
 * on the table input port rejects a manual lag that is not smaller than the number of examples. On
 * execution, createPeakTransformation receives the shared settings already read by the base class
 * and takes lag, threshold, influence and robust measures either from the operator parameters or
 * from heuristics computed on the input series. The parameter hooks place those four settings
 * before add_peaked_series, each shown only while heuristics are off.
 */
package com.solrevex.extension.timeseries.operator.basetransformation.peaktransformation;

import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetPrecondition;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.AbstractPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.SeriesPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.ZScoreTransformation;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import shadow.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Operator that extracts peaks for each series based on Z-Scores.
 * @see com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.ZScoreTransformation
 */
public class ZScorePeakTransformationOperator extends AbstractPeakTransformationOperator {


    /**
     * Keys read in createPeakTransformation when heuristics are off; the lag key is also read by
     * the input precondition.
     */
    public static final String PARAMETER_LAG = "lag";
    public static final String PARAMETER_THRESHOLD = "threshold";
    public static final String PARAMETER_INFLUENCE = "influence";
    public static final String PARAMETER_ROBUST_MEASURES = "robust_measures";


    /**
     * Creates the operator out of its description.
     *
     * @param description The description of the created operator.
     * @throws WrongConfiguredHelperException If the initializers for helper classes where registered wrong.
     */
    public ZScorePeakTransformationOperator(OperatorDescription description) throws WrongConfiguredHelperException {

        super(description);
        // Registered after super so that the inherited helper and its input port are already in
        // place; the check runs on metadata, before any data is processed.
        tableTimeSeriesHelper.getTableInputPort().addPrecondition(
                new ExampleSetPrecondition(tableTimeSeriesHelper.getTableInputPort()) {

                    @Override
                    public void makeAdditionalChecks(ExampleSetMetaData emd) {
                        try {
                            int lag = ZScorePeakTransformationOperator.this.getParameterAsInt(PARAMETER_LAG);
                            // Only a manual lag is checked here, because a heuristic lag is
                            // derived later from the series length. Example: with 20 examples, lag
                            // 20 raises the error and lag 19 passes.
                            if (!ZScorePeakTransformationOperator.this.getParameterAsBoolean(PARAMETER_USE_HEURISTICS)
                                    && lag >= (int) emd.getNumberOfExamples().getNumber()) {
                                createError(ProcessSetupError.Severity.ERROR,
                                        "time_series_extension.parameters.parameter_larger_series", new Object[]{PARAMETER_LAG});
                            }
                        } catch (UndefinedParameterError e) {
                            // An unset parameter is only logged, so metadata checking continues
                            // without raising an error.
                            if (ZScorePeakTransformationOperator.this.getLogger() != null) {
                                ZScorePeakTransformationOperator.this.getLogger().warning(e.getMessage());
                            }
                        }
                    }
                });
    }

        @Override
    protected SeriesPeakTransformation<Serializable> createPeakTransformation(boolean addPeakedSeries,
                                                                              int numberOfPeaks, boolean useHeuristics,
                                                                              boolean skipInvalidValues, AbstractPeakTransformation.PeakExtractionMethod peakExtractionMethod,
                                                                              IRealValuesSeries<Serializable> inputSeries) throws UserError {
        // Retrieve parameters which are specific to the operator.
        int lag;
        // On the heuristic path influence stays 0 and robustMeasures stays false, while threshold
        // starts at 0 and collects a per-series sum.
        double threshold = 0d;
        double influence = 0d;
        boolean robustMeasures = false;

        // If heuristics should be used calculate the parameters, otherwise read them from the operator parameters.
        if (useHeuristics) {
            // Lag equals the square root of the number of observations.
            int n = inputSeries.getLength();
            // Example: n = 100 gives lag 10, and n = 50 gives sqrt 7.07, rounded to 7.
            lag = (int) Math.round(Math.sqrt(n));
            // Threshold depends on percentiles.
            for (SeriesValues<Double> seriesValues : inputSeries.getSeriesValuesList()) {
                DescriptiveStatistics stat = new DescriptiveStatistics(
                        seriesValues.getValues().stream().mapToDouble(d -> d).toArray());
                double mean = stat.getMean();
                double std = stat.getStandardDeviation();
                double diffPercentilMean;
                // The spread is the 90th percentile minus the mean for maxima, the mean minus the
                // 10th percentile for minima, and half the range between the 10th and 90th
                // percentiles otherwise.
                if (peakExtractionMethod == AbstractPeakTransformation.PeakExtractionMethod.ONLY_MAXIMA) {
                    diffPercentilMean = stat.getPercentile(90) - mean;
                } else if (peakExtractionMethod == AbstractPeakTransformation.PeakExtractionMethod.ONLY_MINIMA) {
                    diffPercentilMean = mean - stat.getPercentile(10);
                } else {
                    diffPercentilMean = (stat.getPercentile(90) - stat.getPercentile(10)) / 2d;
                }
                // Each series adds its spread divided by twice its standard deviation, and a
                // constant series adds 0. Example: std 2 and spread 6 add 1.5.
                threshold += Math.abs(std) > 0 ? diffPercentilMean / (2 * std) : 0;
            }
            // The sum is averaged over the series and then raised to at least 1. Example: two
            // series adding 1.5 and 0 average 0.75, so the threshold becomes 1.
            threshold /= inputSeries.getNumberOfSeries();
            threshold = Math.max(1, threshold);
        } else {
            lag = getParameterAsInt(PARAMETER_LAG);
            threshold = getParameterAsDouble(PARAMETER_THRESHOLD);
            influence = getParameterAsDouble(PARAMETER_INFLUENCE);
            robustMeasures = getParameterAsBoolean(PARAMETER_ROBUST_MEASURES);
        }
        // Applies to both paths. On the heuristic path, round(sqrt(n)) is below n for every n of 2
        // or more, so only series of length 0 or 1 are rejected here.
        if (lag >= inputSeries.getLength()) {
            throw new UserError(this, "time_series_extension.parameter.timeseries_length_larger_than_parameter",
                    "Parameter lag", "larger than or equal to", lag, inputSeries.getLength());
        }

        // Return the constructed peak transformation.
        return ZScoreTransformation.createZScore(addPeakedSeries, numberOfPeaks, skipInvalidValues, peakExtractionMethod,
                lag, threshold, influence, robustMeasures);
    }

    @Override
    protected List<ParameterType> parameterTypesBeforeAddPeakedSeries() {
        List<ParameterType> types = new ArrayList<>();

        // Lag ranges from 1 upward with a default of 10, and the precondition also compares it
        // against the example count.
        ParameterType type = new ParameterTypeInt(PARAMETER_LAG,
                "This parameter defines amount of lag that is used when calculating the Z-Scores values.",
                1, Integer.MAX_VALUE, 10, false);
        // Each of these conditions hides its parameter while use_heuristics is selected, because
        // the heuristic path ignores the value.
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_USE_HEURISTICS, false, false));
        types.add(type);

        // Threshold accepts any non-negative value with a default of 2, whereas the heuristic path
        // never yields a threshold below 1.
        type = new ParameterTypeDouble(PARAMETER_THRESHOLD,
                "This parameter defines the threshold of the Z-Score for declaring a point a peak.",
                0, Double.MAX_VALUE, 2, false);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_USE_HEURISTICS, false, false));
        types.add(type);

        // Influence is bounded to the range 0 to 1 with a default of 0, which matches the value
        // the heuristic path always uses.
        type = new ParameterTypeDouble(PARAMETER_INFLUENCE,
                "This parameter defines amount influence previous peaks have on the scoring.",
                0, 1, 0, false);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_USE_HEURISTICS, false, false));
        types.add(type);

        // Defaults to false, which is also the value used on the heuristic path.
        type = new ParameterTypeBoolean(PARAMETER_ROBUST_MEASURES,
                "This parameter defines if robust measurements should be used for calculating the Z-Scores.", false);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_USE_HEURISTICS, false, false));
        types.add(type);

        return types;
    }

    @Override
    protected List<ParameterType> parameterTypesAfterAddPeakedSeries() {
        // The list is empty, so ignore_invalid_values remains the last parameter the base class
        // adds.
        return new ArrayList<>();
    }
}
