/*
 * Wraps the Integrate transformation as an operator over real-valued series.
 * getAdditionalParameterTypes declares a skip flag and a method category, and createTransformation
 * reads those same keys back to build an Integrate instance, so the keys and the category strings
 * must match between the two methods. The remaining overrides fix the output name postfix, allow
 * only REAL values and mark indices as optional.
 */
package com.solrevex.extension.timeseries.operator.transformation;

import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.methods.transformation.Integrate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extensions of {@link AbstractTransformationOperator} for {@link Integrate}.
 *
 */
public class IntegrationOperator extends AbstractTransformationOperator<IRealValuesSeries<?>> {

	/**
	 * The parameter name for "Flag which decides if NaN values are skipped for summation."
	 */
	public static final String PARAMETER_INVALID_VALUES = "skip_invalid_values";

	/**
	 * The parameter name for "The method which is used in the calculation of the integration."
	 */
	public static final String PARAMETER_INTEGRATION_METHOD = "integration_method";

	/**
	 * Default constructor.
	 *
	 * @throws WrongConfiguredHelperException
	 * 		if wrong helper is instantiated in super
	 */
	public IntegrationOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
	}

	@Override
	public Integrate createTransformation(IRealValuesSeries<?> inputSeries) throws OperatorException {
		// Defaults to true, as declared in getAdditionalParameterTypes.
		boolean skipInvalidValues = getParameterAsBoolean(PARAMETER_INVALID_VALUES);
		// The category parameter stores one of the enum's toString values, so getMethod must
		// accept exactly those strings to map the choice back to a constant.
		Integrate.IntegrationMethod integrationMethod = Integrate.IntegrationMethod
				.getMethod(getParameterAsString(PARAMETER_INTEGRATION_METHOD));
		// inputSeries is not consulted, so every series gets an Integrate built only from the two
		// parameter values.
		return Integrate.createIntegration(skipInvalidValues, integrationMethod);
	}

	@Override
	public List<ParameterType> getAdditionalParameterTypes() {
		List<ParameterType> types = new ArrayList<>();

		types.add(new ParameterTypeBoolean(PARAMETER_INVALID_VALUES, "This parameter defines if missings are "
																	 + "skipped for summation.", true));

		// Options are the enum constants in declaration order, and default index 0 selects the
		// first constant; reordering the enum changes the default method.
		types.add(new ParameterTypeCategory(PARAMETER_INTEGRATION_METHOD, "With this parameter the used integration"
																		  + " method can be selected.", Arrays.stream(Integrate.IntegrationMethod.values())
				.map(Enum::toString).toArray(String[]::new), 0, false));

		return types;
	}

	@Override
	protected String getDefaultPostfix() {
		// Appended to the names of result attributes unless the user supplies another postfix.
		return "_integrated";
	}

	@Override
	protected SeriesBuilder.ValuesType getAllowedValuesType() {
		return SeriesBuilder.ValuesType.REAL;
	}

	@Override
	protected TableTimeSeriesHelper.IndicesHandling getIndicesHandling() {
		// Lets the operator run with or without an index attribute.
		return TableTimeSeriesHelper.IndicesHandling.OPTIONAL_INDICES;
	}
}
