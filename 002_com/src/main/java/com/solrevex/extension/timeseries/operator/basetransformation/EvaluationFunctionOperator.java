/*
 * Turns each selected real-valued time series column into the values of one dependency function,
 * computed for lags up to maximum_lag. The values are delivered as a new table, while the original
 * table passes through. The function comes from the "function" category parameter, whose values
 * are the DependencyFunction names. At design time, a transformer rule predicts the output meta
 * data and a port precondition flags a lag that is too large. At run time,
 * createBaseTransformation repeats the lag check and builds the matching base transformation.
 */
package com.solrevex.extension.timeseries.operator.basetransformation;

import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetPrecondition;
import com.solrevex.operator.ports.metadata.MDInteger;
import com.solrevex.operator.ports.metadata.MDNumber;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.timeseriesanalysis.basetransformation.EvaluationFunctionBaseTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IDefaultIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.AutoCorrelationFunction;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.AutoCovarianceFunction;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.EvaluationFunction;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.PartialAutoCorrelationFunction;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Here the {@link EvaluationFunction}s are used to transform a time series and add the result as attributes to a new example set.
 *
 * The given parameters are used to create the {@link SeriesBaseTransformation} of the selected function.
 *
 */

public class EvaluationFunctionOperator
        extends AbstractBaseTransformationOperator<IRealValuesSeries<?>, IDefaultIndexRealValuesSeries> {

    /**
     * Parameter key. Its value must equal one DependencyFunction name, which is resolved by
     * getDependencyFunction.
     */
    public static final String PARAMETER_DEPENDENCY_FUNCTION = "function";
    public static final String PARAMETER_MAXLAG = "maximum_lag";

    /**
     * Enum to chose the {@link EvaluationFunction}.
     */
    public enum DependencyFunction {
        /**
         * Each constant's function is built with argument 1. In this class it is only queried for
         * its name and postfix. The computed transformation is built from maximum_lag in
         * createBaseTransformation.
         */
        AUTO_CORRELATION(new AutoCorrelationFunction(1)),
        PARTIAL_AUTO_CORRELATION(new PartialAutoCorrelationFunction(1)),
        AUTO_COVARIANCE(new AutoCovarianceFunction(1));

        private final EvaluationFunction evaluationFunction;

        DependencyFunction(EvaluationFunction evaluationFunction) {
            this.evaluationFunction = evaluationFunction;
        }

        @Override
        public String toString() {
            // The name serves both as the category option shown to the user and as the key that
            // getDependencyFunction matches on.
            return evaluationFunction.getName();
        }

        /**
         * @return the post fix of function
         */
        public String getPostFix() {
            return evaluationFunction.getPostFix();
        }

        /**
         * Returns the {@link DependencyFunction} whose function name equals the provided text.
         *
         * @param text the exact function name
         * @return the matching {@link DependencyFunction}
         * @throws IllegalArgumentException if no function matches the text
         */
        public DependencyFunction getDependencyFunction(String text) {
            // Scans the constants in declaration order and compares names with exact,
            // case-sensitive equals. If two names were equal, the first constant would win. A null
            // text throws a NullPointerException here.
            for (DependencyFunction dependencyFunction : DependencyFunction.values()) {
                if (text.equals(dependencyFunction.toString()))
                    return dependencyFunction;
            }

            // The message lists every valid name, using the toString of each constant.
            throw new IllegalArgumentException("Provided text ("+text+") does not match with a Function. Possible values are: "+ Arrays.toString(DependencyFunction.values()));
        }
    }

    /**
     * @see AbstractBaseTransformationOperator#AbstractBaseTransformationOperator(OperatorDescription)
     *
     * In adition, there is a predefined {@link #getTransformer()} specified. The transformed {@link ExampleSetMetaData} has
     * attributes for every input attribute and the names are postfixed with the {@link DependencyFunction#getPostFix()}.
     * The number of values (= number of maximum lag) is set to the value of {@link #getParameterAsInt(String)} for {@link #PARAMETER_MAXLAG}.
     *
     * @param description The Operator description
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    public EvaluationFunctionOperator(OperatorDescription description) throws WrongConfiguredHelperException {
        super(description);

        // Predicts the transformed output's meta data without running the operator.
        getTransformer().addRule(() -> {
            // With the port unconnected, no meta data is delivered to the transformed output at
            // all.
            if (!tableTimeSeriesHelper.getTableInputPort().isConnected()) {
                return;
            }

            ExampleSetMetaData metaData = new ExampleSetMetaData();
            MetaData md = tableTimeSeriesHelper.getTableInputPort().getMetaData();

            // If the input is not table meta data, an empty table meta data is still delivered.
            if (!(md instanceof ExampleSetMetaData)) {
                transformedExampleSetOutputPort.deliverMD(metaData);
                return;
            }

            try {
                // The lookup is an instance method, so any constant can serve as receiver. The
                // constant used has no effect on the result.
                DependencyFunction dependencyFunction = DependencyFunction.AUTO_CORRELATION.getDependencyFunction(getParameterAsString(PARAMETER_DEPENDENCY_FUNCTION));

                ExampleSetMetaData inputMd = (ExampleSetMetaData) md;
                for (AttributeMetaData amd : tableTimeSeriesHelper.getAttributeSubsetSelector()
                        .getMetaDataSubset(inputMd, tableTimeSeriesHelper.isIncludeSpecialAttributes()).getAllAttributes()) {
                    // Each selected input attribute yields one real attribute named with the
                    // function's postfix appended.
                    metaData.addAttribute(new AttributeMetaData(amd.getName() + dependencyFunction.getPostFix(), Ontology.REAL));
                }
                // One row per lag, so maximum_lag 12 predicts 12 examples.
                metaData.setNumberOfExamples(getParameterAsInt(PARAMETER_MAXLAG));
            } catch (UndefinedParameterError e) {
                if (getLogger() != null) {
                    getLogger().warning(e.getMessage());
                }
            }
            transformedExampleSetOutputPort.deliverMD(metaData);
        });

        tableTimeSeriesHelper.getTableInputPort().addPrecondition(new ExampleSetPrecondition(tableTimeSeriesHelper.getTableInputPort()) {
            @Override
            public void makeAdditionalChecks(ExampleSetMetaData emd) throws UndefinedParameterError {
                int maxLag = getParameterAsInt(PARAMETER_MAXLAG);
                MDInteger numberOfExamples = emd.getNumberOfExamples();
                // The check applies only when the row count is known exactly or as an upper bound.
                // Other relations skip it.
                if (numberOfExamples.getRelation() == MDNumber.Relation.EQUAL || numberOfExamples.getRelation() == MDNumber.Relation.AT_MOST) {
                    int lengthOfTimeSeries = emd.getNumberOfExamples().getNumber();
                    // For example, maximum_lag 12 on 10 examples is flagged. Equal values are flagged too.
                    if (maxLag >= lengthOfTimeSeries) {
                        // This records a setup error on the port instead of throwing, so the
                        // process can still be edited.
                        createError(ProcessSetupError.Severity.ERROR,
                                "time_series_extension.parameters.parameter_too_large",
                                new Object[]{PARAMETER_MAXLAG, maxLag, "larger than or equal to time series length", lengthOfTimeSeries});
                    }
                }
            }
        });
    }

    @Override
    public SeriesBaseTransformation<IRealValuesSeries<?>, IDefaultIndexRealValuesSeries> createBaseTransformation(IRealValuesSeries<?> inputSeries) throws UserError {
        DependencyFunction dependencyFunction = DependencyFunction.AUTO_CORRELATION.getDependencyFunction(getParameterAsString(PARAMETER_DEPENDENCY_FUNCTION));
        int maxLag = getParameterAsInt(PARAMETER_MAXLAG);

        // Same limit at run time: a lag equal to the series length is rejected.
        if (maxLag >= inputSeries.getLength()) {
            // A series of length 10 with maximum_lag 10 or 12 fails here before any computation.
            throw new UserError(this, "time_series_extension.parameter.timeseries_length_larger_than_parameter", new Object[]{"Parameter " + PARAMETER_MAXLAG, "larger than or equal to", maxLag, inputSeries.getLength()});
        }

        if (dependencyFunction == DependencyFunction.AUTO_COVARIANCE) {
            return EvaluationFunctionBaseTransformation.createAutoCovariance(maxLag);
        } else if (dependencyFunction == DependencyFunction.PARTIAL_AUTO_CORRELATION) {
            // Only partial autocorrelation first rejects infinite and missing values in the
            // selected columns.
            TableTimeSeriesHelper.checkForInfiniteValues(tableTimeSeriesHelper.getTimeSeriesColumnPairs(), this);
            TableTimeSeriesHelper.checkForMissingValues(tableTimeSeriesHelper.getTimeSeriesColumnPairs(), this);
            return EvaluationFunctionBaseTransformation.createPartialAutoCorrelation(maxLag);
        }
        // This is reached for AUTO_CORRELATION, the only constant not handled above.
        return EvaluationFunctionBaseTransformation.createAutoCorrelation(maxLag);
    }

    @Override
    protected List<ParameterType> getAdditionalParameterTypes() {
        List<ParameterType> types = new ArrayList<>();
        // The options come from the constant names in declaration order, so default index 0
        // selects AUTO_CORRELATION.
        types.add(new ParameterTypeCategory(
                PARAMETER_DEPENDENCY_FUNCTION,
                "With this parameter the used dependency function can be selected.",
                Arrays.stream(DependencyFunction.values()).map(Enum::toString).toArray(String[]::new),
                0, false));

        // The lag is limited to the range 1 to Integer.MAX_VALUE, with 12 as the default. The
        // upper limit against the series length is checked separately.
        ParameterType type = new ParameterTypeInt(
                PARAMETER_MAXLAG,
                "This parameter defines the maximum steps of lag that are used.",
                1, Integer.MAX_VALUE, 12, false);
        types.add(type);
        return types;
    }

    @Override
    public String getTransformedOutputPortName() {
        // The parent's field initializer calls this to create the port, before this class's
        // constructor runs, so it must not depend on instance state.
        return "evaluated function";
    }

    @Override
    protected int getOutputScalingFactor() {
        // With factor 1, the progress total is calls times (2 + 1). For example, 4 calls give a
        // total of 12.
        return 1;
    }
}
