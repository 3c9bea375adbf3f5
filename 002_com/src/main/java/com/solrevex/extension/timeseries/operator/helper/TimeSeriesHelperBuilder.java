package com.solrevex.extension.timeseries.operator.helper;

import com.solrevex.belt.column.Column;
import com.solrevex.operator.Operator;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * Builds the {@link TableTimeSeriesHelper} of an operator: the name of its input port, how the
 * series columns are chosen, whether an index column is used and of which types, and the type of
 * the series values.
 */
public class TimeSeriesHelperBuilder<T extends Operator, S extends ISeries<?, ?>> {

	private final T operator;
	private String inputPortName;
	private TableTimeSeriesHelper.TimeSeriesColumnSelection columnSelection;
	private TableTimeSeriesHelper.IndicesHandling indicesHandling;
	private Column.TypeId[] allowedIndicesTypes;
	private SeriesBuilder.ValuesType valuesType;
	private boolean includeSpecialAttributes = false;

	public TimeSeriesHelperBuilder(T operator) {
		this.operator = operator;
	}

	/** The helper creates the operator's input port of this name. */
	public TimeSeriesHelperBuilder<T, S> asInputPortOperator(String inputPortName) {
		this.inputPortName = inputPortName;
		return this;
	}

	public TimeSeriesHelperBuilder<T, S> setTimeSeriesAttributeSelection(
			TableTimeSeriesHelper.TimeSeriesColumnSelection columnSelection) {
		this.columnSelection = columnSelection;
		return this;
	}

	public TimeSeriesHelperBuilder<T, S> setIndiceHandling(TableTimeSeriesHelper.IndicesHandling indicesHandling) {
		this.indicesHandling = indicesHandling;
		return this;
	}

	/** The column types an index column may have. */
	public TimeSeriesHelperBuilder<T, S> setAllowedIndicesValueTypes(Column.TypeId[] allowedIndicesTypes) {
		this.allowedIndicesTypes = allowedIndicesTypes;
		return this;
	}

	public TimeSeriesHelperBuilder<T, S> setValuesType(SeriesBuilder.ValuesType valuesType) {
		this.valuesType = valuesType;
		return this;
	}

	/** Special attributes are series too. */
	public TimeSeriesHelperBuilder<T, S> includeSpecialAttributes() {
		this.includeSpecialAttributes = true;
		return this;
	}

	public TableTimeSeriesHelper<T, S> build() throws WrongConfiguredHelperException {
		if (operator == null || inputPortName == null) {
			throw new WrongConfiguredHelperException("The helper needs an operator and the name of its input port.");
		}
		if (columnSelection == null || indicesHandling == null || valuesType == null) {
			throw new WrongConfiguredHelperException(
					"The column selection, the indices handling and the values type must be set.");
		}
		if (indicesHandling != TableTimeSeriesHelper.IndicesHandling.NO_INDICES
				&& (allowedIndicesTypes == null || allowedIndicesTypes.length == 0)) {
			throw new WrongConfiguredHelperException("Indices are used, but no index column type is allowed.");
		}
		return new TableTimeSeriesHelper<>(operator, inputPortName, indicesHandling, allowedIndicesTypes, valuesType,
				includeSpecialAttributes);
	}
}
