package com.solrevex.extension.timeseries.operator.basetransformation.peaktransformation;

import com.solrevex.extension.timeseries.operator.basetransformation.AbstractBaseTransformationOperator;
import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.AbstractPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.SeriesPeakTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parent Operator for the {@link com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.AbstractPeakTransformation} classes.
 *
 * @see com.solrevex.extension.timeseries.operator.basetransformation.peaktransformation.HighestPeakTransformationOperator
 */
public abstract class AbstractPeakTransformationOperator extends
    AbstractBaseTransformationOperator<IRealValuesSeries<Serializable>, IRealValuesSeries<Serializable>> {

    /**
     * Parameter keys shared by every peak operator. The subclass parameters are inserted between
     * use_heuristics and add_peaked_series in the parameter list.
     */
    public static final String PARAMETER_ADD_PEAKED_SERIES = "add_peaked_series";
    public static final String PARAMETER_NUMBER_OF_PEAKS = "number_of_peaks";
    public static final String PARAMETER_USE_HEURISTICS = "use_heuristics";
    public static final String PARAMETER_IGNORE_INVALID_VALUES = "ignore_invalid_values";
    public static final String PARAMETER_EXTRACTION_METHOD = "peak_types";

    /**
     * Creates an Abstract Peak Transformation Operator. Initializes the helper classes and rules.
     *
     * @param description
     *     The description of the created operator.
     *
     * @throws WrongConfiguredHelperException
     *     if the helpers where configured wrong.
     */
    public AbstractPeakTransformationOperator(OperatorDescription description) throws WrongConfiguredHelperException {
        super(description);

        // Apply rules
        getTransformer().addRule(() -> {
            // Without a connected input, the rule returns without delivering any metadata.
            if (!this.tableTimeSeriesHelper.getTableInputPort().isConnected()) {
                return;
            }
            ExampleSetMetaData metaData = new ExampleSetMetaData();
            try {
                // Retrieve input
                MetaData md = this.tableTimeSeriesHelper.getTableInputPort().getMetaData();
                // Metadata that does not describe an example set still yields an empty
                // ExampleSetMetaData on the output port.
                if (!(md instanceof ExampleSetMetaData)) {
                    this.transformedExampleSetOutputPort.deliverMD(metaData);
                    return;
                }
                ExampleSetMetaData inputMd = (ExampleSetMetaData) md;

                // Add index column if necessary
                if (getParameterAsBoolean("has_indices")) {
                    AttributeMetaData amd = inputMd
                        .getAttributeByName(getParameterAsString("indices_attribute"));
                    // A named index attribute that is absent from the input is skipped without an
                    // error.
                    if (amd != null) {
                        metaData.addAttribute(amd.clone());
                    }
                }
                boolean addPeakSeries = getParameterAsBoolean(PARAMETER_ADD_PEAKED_SERIES);
                // Add value and indicator columns
                for (AttributeMetaData amd : this.tableTimeSeriesHelper.getAttributeSubsetSelector()
                    .getMetaDataSubset(inputMd, this.tableTimeSeriesHelper.isIncludeSpecialAttributes())
                    .getAllAttributes()) {
                    if (amd != null) {
                        metaData.addAttribute(amd.clone());
                        metaData.addAttribute(new AttributeMetaData(amd.getName() + "_indicator", amd.getValueType()));
                        if (addPeakSeries) {
                            metaData.addAttribute(new AttributeMetaData(
                                amd.getName() + AbstractPeakTransformation.PEAKED_POSTFIX, amd.getValueType()));
                        }
                    }
                }

                // Set number of examples
                metaData.setNumberOfExamples(inputMd.getNumberOfExamples().copy());
            } catch (UndefinedParameterError e) {
                // If a parameter is not set yet, a warning is logged and the metadata built so far
                // is still delivered.
                if (getLogger() != null) {
                    getLogger().warning(e.getMessage());
                }
            }
            this.transformedExampleSetOutputPort.deliverMD(metaData);
        });
    }

    /**
     * Reads the shared parameters once per input series and passes them to the subclass, which may
     * derive further settings from that series.
     */
    @Override
    public SeriesPeakTransformation<Serializable> createBaseTransformation(IRealValuesSeries<Serializable> inputSeries)
        throws UserError {
        // Retrieve parameters
        boolean addPeakedSeries = getParameterAsBoolean(PARAMETER_ADD_PEAKED_SERIES);
        int numberOfPeaks = getParameterAsInt(PARAMETER_NUMBER_OF_PEAKS);
        boolean useHeuristics = getParameterAsBoolean(PARAMETER_USE_HEURISTICS);
        // getMethod maps the chosen category string back to the enum, so the offered choices must
        // be the enum's toString values.
        AbstractPeakTransformation.PeakExtractionMethod peakExtractionMethod = AbstractPeakTransformation.PeakExtractionMethod
            .getMethod(getParameterAsString(PARAMETER_EXTRACTION_METHOD));
        boolean skipInvalidValues = getParameterAsBoolean(PARAMETER_IGNORE_INVALID_VALUES);
        return createPeakTransformation(addPeakedSeries, numberOfPeaks, useHeuristics, skipInvalidValues,
            peakExtractionMethod, inputSeries);
    }

    /**
     * Creates the peak transformation with the given parameters and needed additional information to derive the heuristics from the input time series data if necessary.
     *
     * @param addPeakedSeries
     *     If set to true the peak series will be added to the output.
     * @param numberOfPeaks
     *     The amount of peaks that should be extracted from each series.
     * @param useHeuristics
     *     If the heuristics should be used.
     * @param skipInvalidValues
     *     If invalid values should be skipped.
     * @param peakExtractionMethod
     *     The method used for peak detection.
     * @param inputSeries
     *     The input series. If heuristics are used this is needed to define the parameters of the peak detection.
     *
     * @return the peak transformation instance.
     *
     * @throws UserError
     *     If the method produced a user error.
     *
     * @see com.solrevex.extension.timeseries.operator.basetransformation.peaktransformation.ZScorePeakTransformationOperator
     * @see com.solrevex.extension.timeseries.operator.basetransformation.peaktransformation.HighestPeakTransformationOperator
     */
    protected abstract SeriesPeakTransformation<Serializable> createPeakTransformation(boolean addPeakedSeries,
        int numberOfPeaks, boolean useHeuristics, boolean skipInvalidValues,
        AbstractPeakTransformation.PeakExtractionMethod peakExtractionMethod,
        IRealValuesSeries<Serializable> inputSeries) throws UserError;

    /**
     * Defines the parameter types added by the subclass which should be shown before the "add_peaked_series" parameter in the operator panel.
     *
     * @return List of ParameterTypes
     */
    protected abstract List<ParameterType> parameterTypesBeforeAddPeakedSeries();

    /**
     * Defines the parameter types added by the subclass which should be shown after the "add_peaked_series" parameter in the operator panel.
     *
     * @return List of ParameterTypes
     */
    protected abstract List<ParameterType> parameterTypesAfterAddPeakedSeries();

    @Override
    public List<ParameterType> getAdditionalParameterTypes() {
        List<ParameterType> types = new ArrayList<>();

        // A peak count of zero is accepted. The upper bound is Integer.MAX_VALUE and the default
        // is 5.
        types.add(new ParameterTypeInt(PARAMETER_NUMBER_OF_PEAKS, "Number of peaks extracted.", 0, Integer.MAX_VALUE,
            5, false));
        // The choices are the enum constants in declaration order, and the default index 3 selects
        // the fourth one. Reordering the enum changes the default.
        types.add(new ParameterTypeCategory(PARAMETER_EXTRACTION_METHOD, "Types of peaks to be detected",
            Arrays.stream(AbstractPeakTransformation.PeakExtractionMethod.values()).map(Enum::toString)
                .toArray(String[]::new),
            3, false));
        types.add(new ParameterTypeBoolean(PARAMETER_USE_HEURISTICS,
            "If selected a heuristic is used for the parameters of the peak detection algorithm.", false, false));

        // Add the parameters that should be added before the "add_peaked_series" parameter.
        types.addAll(parameterTypesBeforeAddPeakedSeries());

        types.add(new ParameterTypeBoolean(PARAMETER_ADD_PEAKED_SERIES,
            "If selected the peaked series will be added, which contains the actual values for the found peaks and "
                + "missing values for non-peak areas.", true, false));
        types.add(new ParameterTypeBoolean(PARAMETER_IGNORE_INVALID_VALUES,
            "If selected invalid values (missing, positive and negative infinity) will be skipped in the detection of"
                + " the peaks.",
            false, true));

        // Add the parameters that should be added after the "add_peaked_series" parameter.
        types.addAll(parameterTypesAfterAddPeakedSeries());

        return types;
    }

    @Override
    public String getTransformedOutputPortName() {
        return "peak transformed example set";
    }

    @Override
    protected int getOutputScalingFactor() {
        // The factor must follow add_peaked_series, because the peaked series is then emitted in
        // addition to the indicator.
        if (getParameterAsBoolean(PARAMETER_ADD_PEAKED_SERIES)) {
            return 2;
        }
        return 1;
    }

    /**
     * Index columns are optional. If has_indices is off, the metadata rule adds no index column.
     */
    @Override
    protected TableTimeSeriesHelper.IndicesHandling getIndicesHandling() {
        return TableTimeSeriesHelper.IndicesHandling.OPTIONAL_INDICES;
    }
}
