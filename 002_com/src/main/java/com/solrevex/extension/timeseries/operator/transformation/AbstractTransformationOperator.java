package com.solrevex.extension.timeseries.operator.transformation;

import com.solrevex.extension.timeseries.operator.basetransformation.AbstractBaseTransformationOperator;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * Base of the operators that transform each selected series into a series of the same kind, such
 * as its integral. The transformed series are named after the original ones with the postfix of
 * the operator.
 *
 * @param <S>
 *            the type of the series
 */
public abstract class AbstractTransformationOperator<S extends ISeries<?, ?>> extends AbstractBaseTransformationOperator<S, S> {

	public AbstractTransformationOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
	}

	@Override
	public SeriesBaseTransformation<S, S> createBaseTransformation(S inputSeries) throws UserError {
		SeriesBaseTransformation<S, S> transformation;
		try {
			transformation = createTransformation(inputSeries);
		} catch (UserError e) {
			throw e;
		} catch (OperatorException e) {
			throw new UserError(this, e, "time_series_extension.series_computation_failed",
					String.join(",", inputSeries.getSeriesNames()), e.getMessage());
		}
		return series -> {
			S result = transformation.compute(series);
			result.getSeriesValuesList().forEach(values -> values.setName(values.getName() + getDefaultPostfix()));
			return result;
		};
	}

	/** The transformation of the series, configured by the operator's parameters. */
	public abstract SeriesBaseTransformation<S, S> createTransformation(S inputSeries) throws OperatorException;

	/** The postfix appended to the names of the transformed series. */
	protected abstract String getDefaultPostfix();

	/** The type of values the series must have. */
	protected abstract SeriesBuilder.ValuesType getAllowedValuesType();

	@Override
	protected SeriesBuilder.ValuesType getValuesType() {
		return getAllowedValuesType();
	}

	@Override
	public String getTransformedOutputPortName() {
		return "example set";
	}

	@Override
	protected int getOutputScalingFactor() {
		return 1;
	}
}
