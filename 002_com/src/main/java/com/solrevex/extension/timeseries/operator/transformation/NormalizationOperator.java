/*
 * Wraps the Normalization transformation as an operator over real-valued series with no parameters
 * of its own. createTransformation ignores the input series and returns a fresh Normalization from
 * the factory. Results are named with the "_normalized" postfix, and only REAL values are allowed.
 */
package com.solrevex.extension.timeseries.operator.transformation;

import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.parameter.ParameterType;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.methods.transformation.Normalization;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator for {@link com.solrevex.timeseriesanalysis.methods.transformation.Normalization}.
 *
 */
public class NormalizationOperator extends AbstractTransformationOperator<IRealValuesSeries<?>> {

	/**
	 * Construct Normalization Operator.
	 *
	 * @throws WrongConfiguredHelperException
	 * 		if wrong helper is instantiated in super
	 */
	public NormalizationOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
	}

	@Override
	public Normalization createTransformation(IRealValuesSeries<?> inputSeries) throws OperatorException {
		// Settings cannot vary per series because the factory takes no arguments.
		return Normalization.create();
	}

	@Override
	public List<ParameterType> getAdditionalParameterTypes() {
		// Empty, so only the parameters defined by the parent class are shown.
		return new ArrayList<>();
	}

	@Override
	protected String getDefaultPostfix() {
		return "_normalized";
	}

	@Override
	protected SeriesBuilder.ValuesType getAllowedValuesType() {
		return SeriesBuilder.ValuesType.REAL;
	}
}
