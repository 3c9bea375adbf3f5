/*
 * Supplies the numeric-index variant of the equalize operator. It declares double-valued start,
 * stop and step-size parameters, each shown only for the equalize methods that use it, and turns
 * their settings into Double values for the base class. Start and stop return null when they are
 * to be taken from the original data. In that case the bounds come from the indices column or from
 * its metadata value range. Builder creation, the NaN conversion of missing values and the check
 * that stop lies after start are the other hooks the base operator calls.
 */
package com.solrevex.extension.timeseries.operator.basetransformation.equalize;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.Column.TypeId;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.EqualStringCondition;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.AbstractEqualizeTimeSeries.EqualizeMethod;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.EqualizeTimeSeriesBuilder;
import com.solrevex.tools.container.Triple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Operator for equalizing numerical indices.
 *
 */
public class EqualizeNumericalIndicesOperator extends AbstractEqualizeTimeSeriesOperator<Double, Double, Serializable> {

	/**
	 * Parameter keys for the custom start and stop values. They are read only when the matching
	 * retrieve parameter is not set to take the value from the original data.
	 */
	public static final String PARAMETER_CUSTOM_START_VALUE = "custom_start_value";

	public static final String PARAMETER_CUSTOM_STOP_VALUE = "custom_stop_value";

	public static final String PARAMETER_STEP_SIZE_NUMERICAL = "step_size_(numerical)";


	public EqualizeNumericalIndicesOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
	}

	@Override
	protected EqualizeTimeSeriesBuilder<Double, Double, Serializable, ? extends Serializable> createBuilder() {
		return EqualizeTimeSeriesBuilder.realIndices();
	}

	@Override
	protected List<ParameterType> getStartValueParameters() {
		// The range spans every finite double, negatives included, with a default of 0. The
		// parameter is tied to start_value being custom and to the three methods that take a
		// start.
		ParameterType type = new ParameterTypeDouble(PARAMETER_CUSTOM_START_VALUE,
				"New start value (numerical) for the equalized time series", -Double.MAX_VALUE, Double.MAX_VALUE, 0.0, false);
		type.registerDependencyCondition(new EqualStringCondition(this, "start_value", false,
				ParamRetrieveMethod.CUSTOM.toString()));
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(),
				EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		return Collections.singletonList(type);
	}

	@Override
	protected List<ParameterType> getStopValueParameters() {
		ParameterType type = new ParameterTypeDouble(PARAMETER_CUSTOM_STOP_VALUE,
				"New stop value (numerical) for the equalized time series", -Double.MAX_VALUE, Double.MAX_VALUE, 100.0, false);
		type.registerDependencyCondition(new EqualStringCondition(this, "stop_value", false,
				ParamRetrieveMethod.CUSTOM.toString()));
		// Unlike the start value, the stop value is not offered for the fixed number, start and
		// step size method.
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		return Collections.singletonList(type);
	}

	@Override
	protected List<ParameterType> getMoreAdditionalParameters() {
		return new ArrayList<>();
	}

	@Override
	protected List<ParameterType> getStepSizeParameters() {
		// The lower bound Double.MIN_VALUE is the smallest positive double, so zero and negative
		// step sizes fall outside the allowed range. The default is 1.0.
		ParameterType type = new ParameterTypeDouble(PARAMETER_STEP_SIZE_NUMERICAL,
				"New step size (numerical) for the equalized time series", Double.MIN_VALUE, Double.MAX_VALUE, 1.0, false);
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(), EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		return Collections.singletonList(type);
	}

	@Override
	protected Double getStartValue() throws UndefinedParameterError {
		// Null tells the base operator to take the start from the data. Any other retrieve method
		// reads the custom parameter instead.
		ParamRetrieveMethod method = ParamRetrieveMethod.getMethod(getParameterAsString("start_value"));
		if (method == ParamRetrieveMethod.FROM_ORIGINAL_DATA) {
			return null;
		} else {
			return getParameterAsDouble(PARAMETER_CUSTOM_START_VALUE);
		}
	}

	@Override
	protected Double getStopValue() throws UndefinedParameterError {
		ParamRetrieveMethod method = ParamRetrieveMethod.getMethod(getParameterAsString("stop_value"));
		if (method == ParamRetrieveMethod.FROM_ORIGINAL_DATA) {
			return null;
		} else {
			return getParameterAsDouble(PARAMETER_CUSTOM_STOP_VALUE);
		}
	}

	@Override
	protected Serializable getStepSize() throws UndefinedParameterError {
		return getParameterAsDouble(PARAMETER_STEP_SIZE_NUMERICAL);
	}

	@Override
	protected Double getJValueFromAttribute(Triple<String, Column, ColumnRole> indicesColumnInfo,
			AttributeMetaData indicesAMD, boolean lower) {
		// Column data takes precedence. Metadata is used only when it is numerical, its set
		// relation is known and a value range is present. If neither source applies, the result is
		// null.
		if (indicesColumnInfo != null) {
			Column column = indicesColumnInfo.getSecond();
			final NumericReader reader = Readers.numericReader(column);
			if (!lower) {
				reader.setPosition(column.size() - 2);
			}
			return reader.read();
		} else if (indicesAMD != null && indicesAMD.isNumerical() && indicesAMD.getValueSetRelation() != SetRelation.UNKNOWN
				&& indicesAMD.getValueRange() != null) {
			if (lower) {
				return indicesAMD.getValueRange().getLower();
			} else {
				return indicesAMD.getValueRange().getUpper();
			}
		}
		return null;
	}

	@Override
	protected double convertValueToDouble(Double value) {
		// A missing bound maps to NaN, so callers working with primitive doubles get no null.
		if (value == null) {
			return Double.NaN;
		}
		return value;
	}

	@Override
	protected boolean checkStartStopValue(Double startValue, Double stopValue) {
		// If either bound is missing the check passes, because that value is not known yet.
		// Otherwise stop must be strictly greater, so start 5.0 with stop 5.0 fails.
		if (startValue != null && stopValue != null) {
			return stopValue > startValue;
		}
		return true;
	}

	@Override
	protected TypeId[] getAllowedTypesForIndicesAtt() {
		// Both integer and real index columns are accepted, and both are read as doubles through
		// the numeric reader.
		return new TypeId[] { TypeId.INTEGER_53_BIT, TypeId.REAL };
	}

	@Override
	protected String getComparisonDescrKey() {
		// Message keys used to describe the values when the start/stop check fails.
		return "constant.timer_series_extension.equalize.start_stop_value_error.comparison_value_desc";
	}

	@Override
	protected String getValueDescrKey() {
		return "constant.timer_series_extension.equalize.start_stop_value_error.value_descr";
	}

}
