package com.solrevex.extension.timeseries.operator.basetransformation;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.extension.timeseries.operator.TableTimeSeriesOperator;
import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.TimeSeriesHelperBuilder;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.ExampleSetPassThroughRule;
import com.solrevex.operator.ports.metadata.GenerateNewExampleSetMDRule;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.parameter.ParameterType;
import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import shadow.apache.commons.math3.util.Pair;

/**
 * This operator represents the wrapper to use {@link SeriesBaseTransformation}s on the ISeries.
 *
 *
 */
public abstract class AbstractBaseTransformationOperator<S extends ISeries<?, ?>, R extends ISeries<?, ?>> extends TableTimeSeriesOperator<S> {

    /**
     * Field initializers run after super(description) returns, so the helper already exists.
     * getTransformedOutputPortName is called before subclass fields are set, so it must not depend
     * on them.
     */
    protected OutputPort transformedExampleSetOutputPort = getOutputPorts().createPort(getTransformedOutputPortName());
    protected OutputPort exampleSetOutputPort = getOutputPorts().createPassThroughPort("original");

    public static final String INPUT_PORT_NAME = "example set";

    /**
     * @see TableTimeSeriesOperator#TableTimeSeriesOperator(OperatorDescription)
     *
     * In contrast to the super class the ports are already added to the operator.
     *
     * @param description The Operator description
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    public AbstractBaseTransformationOperator(OperatorDescription description) throws WrongConfiguredHelperException {
        super(description);

        // The ports are created by the field initializers above, so these rules can only be added
        // after super(description).
        getTransformer().addRule(new GenerateNewExampleSetMDRule(transformedExampleSetOutputPort));
        tableTimeSeriesHelper.addEmptyInputCheck();
        // The original table leaves unchanged on the "original" port. Its meta data equals the
        // helper's input port meta data.
        getTransformer().addRule(new ExampleSetPassThroughRule(tableTimeSeriesHelper.getTableInputPort(), exampleSetOutputPort, SetRelation.EQUAL));
    }

    @Override
    protected TableTimeSeriesHelper<Operator, S> initTableTimeSeriesOperator() throws WrongConfiguredHelperException {
        // INPUT_PORT_NAME and the overridable getters below are used here during construction.
        // Overrides must return values that need no subclass state.
        TimeSeriesHelperBuilder<Operator, S> builder = new TimeSeriesHelperBuilder<>(this);

        builder = builder.asInputPortOperator(INPUT_PORT_NAME)
                .setTimeSeriesAttributeSelection(getTimeSeriesAttributeSelection())
                .setIndiceHandling(getIndicesHandling())
                .setAllowedIndicesValueTypes(getAllowedTypesForIndicesAtt())
                .setValuesType(getValuesType());
        if (includeSpecialAttributes())
            builder = builder.includeSpecialAttributes();

        return builder.build();
    }

    @Override
    public void doWork() throws OperatorException {
        // reset helper, if called multiple times within macro
        tableTimeSeriesHelper.resetHelper();

        // load the data from the helper
        tableTimeSeriesHelper.readInputData(tableTimeSeriesHelper.getTableInputPort());

        // perform checks
        performChecks(tableTimeSeriesHelper.getInputIoTable(), tableTimeSeriesHelper.getTimeSeriesColumnPairs(), this);

        // calculate progress
        int progressCallsInGetMethod = tableTimeSeriesHelper.progressCallsInGetAddConvertMethods();
        // Lets a user stop the process between progress steps.
        getProgress().setCheckForStop(true);
        getProgress().setTotal(getNumberOfProgressCalls(progressCallsInGetMethod));

        // enable call progress bar
        tableTimeSeriesHelper.enableCallProgressStep();

        // get the current series
        S inputSeries = tableTimeSeriesHelper.getInputISeriesFromPort();

        // calculate the result of base transformation for the given series
        R transformedSeries;
        try {
            // Any failure, checked or not, is turned into the helper's error, labelled with the
            // series names joined by commas, e.g. "a,b".
            transformedSeries = performBaseTransformation(inputSeries);
        } catch (Exception e) {
            throw tableTimeSeriesHelper.handleException(e, StringUtils.join(inputSeries.getSeriesNames(), ","));
        }

        // Counts the transformation call itself. Fetching and writing account for the rest of the
        // total.
        getProgress().step(progressCallsInGetMethod);

        // write columns on table
        exampleSetOutputPort.deliver(tableTimeSeriesHelper.getInputIoTable());
        transformedExampleSetOutputPort.deliver(tableTimeSeriesHelper.convertISeriesToTable(transformedSeries));

        getProgress().complete();
    }

    /**
     * Hook for subclasses to reject input before the transformation. The default accepts
     * everything.
     */
    public void performChecks(IOTable inputIoTable, List<Pair<String, Column>> timeSeriesColumnInfos, Operator operator) throws UserError {
        // does nothing by default
    }

    public R performBaseTransformation(S inputSeries) throws UserError {
        // A new transformation is created for every call, so the current parameters are read each
        // time.
        SeriesBaseTransformation<S, R> baseTransformation = createBaseTransformation(inputSeries);
        return baseTransformation.compute(inputSeries);
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        // The helper's parameters come first, then those of the subclass.
        List<ParameterType> types = tableTimeSeriesHelper.getParameterTypes(super.getParameterTypes());
        types.addAll(getAdditionalParameterTypes());
        return types;
    }

    /**
     * @return The parameters needed to configure {@link #performBaseTransformation(ISeries)}.
     */
    protected abstract List<ParameterType> getAdditionalParameterTypes();

    /**
     * This is the main method for the evaluation of this extension. It should contain everything that need to be computed in the {@link #performBaseTransformation(ISeries)}.
     *
     * @param inputSeries the series that should be transformed
     * @return the base transformation applied to the series
     * @throws UserError If the operator is not configured correcty.
     */
    public abstract SeriesBaseTransformation<S, R> createBaseTransformation(S inputSeries) throws UserError;

    /**
     * @return the name of the output port of the transformed series
     */
    public abstract String getTransformedOutputPortName();

    protected int getNumberOfProgressCalls(int numberCallsInGetAndAdd) throws UserError {
        // For example, 3 calls with scaling factor 1 give 3 × (2 + 1) = 9 steps in total.
        return numberCallsInGetAndAdd  // fetching a transformation input
                * (2 + getOutputScalingFactor()); // calling the transformation + write columns to example set
    }

    /**
     * The scaling factor of the output used for the progress calculation.
     *
     * @return the scaling factor
     */
    protected abstract int getOutputScalingFactor();

    /**
     * @return the expected ValuesType. By default {@link SeriesBuilder.ValuesType#REAL}
     */
    protected SeriesBuilder.ValuesType getValuesType() {
        return SeriesBuilder.ValuesType.REAL;
    }

    /**
     * @return the indices handling needed for the used model. By default {@link TableTimeSeriesHelper.IndicesHandling#NO_INDICES}
     */
    protected TableTimeSeriesHelper.IndicesHandling getIndicesHandling() {
        return TableTimeSeriesHelper.IndicesHandling.NO_INDICES;
    }

    /**
     * @see TimeSeriesHelperBuilder#setAllowedIndicesValueTypes(Column.TypeId[])
     *
     * @return expected {@link com.solrevex.belt.column.ColumnType}s for indices
     */
    protected Column.TypeId[] getAllowedTypesForIndicesAtt() {
        // Default index column types: 53-bit integers, reals and date-times.
        return new Column.TypeId[]{Column.TypeId.INTEGER_53_BIT, Column.TypeId.REAL, Column.TypeId.DATE_TIME};
    }

    /**
     * @return the handling of special attributes. By default {@link TableTimeSeriesHelper.TimeSeriesColumnSelection#SELECTOR}
     */
    protected TableTimeSeriesHelper.TimeSeriesColumnSelection getTimeSeriesAttributeSelection() {
        return TableTimeSeriesHelper.TimeSeriesColumnSelection.SELECTOR;
    }

    /**
     * @return Should the specical attributes be included  in the selection? By default false
     */
    protected boolean includeSpecialAttributes() {
        return false;
    }
}
