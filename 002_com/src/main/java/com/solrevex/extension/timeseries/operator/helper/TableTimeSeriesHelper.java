package com.solrevex.extension.timeseries.operator.helper;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.example.Attribute;
import com.solrevex.extension.timeseries.operator.tools.TimeSeriesAttributeSubsetSelector;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.tools.belt.BeltConversionTools;
import com.solrevex.tools.belt.BeltTools;
import com.solrevex.tools.container.Triple;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shadow.apache.commons.math3.util.Pair;

/**
 * Connects a time series operator to its table input: it owns the input port, the selection of the
 * series columns and the index parameters, reads the selected columns (and the index column) of the
 * input table as one series and writes result series back into a table. Built by
 * {@link TimeSeriesHelperBuilder}.
 *
 * @param <T>
 *            the type of the operator
 * @param <S>
 *            the type of the series read from the input
 */
public class TableTimeSeriesHelper<T extends Operator, S extends ISeries<?, ?>> {

	/** Whether the series has an index column of the table or the default index 0, 1, ... */
	public enum IndicesHandling {
		NO_INDICES, OPTIONAL_INDICES, MANDATORY_INDICES
	}

	/** How the series columns are chosen. */
	public enum TimeSeriesColumnSelection {
		SELECTOR
	}

	public static final String PARAMETER_HAS_INDICES = "has_indices";
	public static final String PARAMETER_INDICES_ATTRIBUTE = "indices_attribute";

	private final T operator;
	private final InputPort tableInputPort;
	private final TimeSeriesAttributeSubsetSelector attributeSubsetSelector;
	private final IndicesHandling indicesHandling;
	private final Column.TypeId[] allowedIndicesTypes;
	private final SeriesBuilder.ValuesType valuesType;
	private final boolean includeSpecialAttributes;
	private boolean emptyInputCheck = false;

	private IOTable inputIoTable;
	private List<Pair<String, Column>> timeSeriesColumnPairs = new ArrayList<>();
	private Triple<String, Column, ColumnRole> indicesColumnInfo;
	private boolean callProgressStep = false;

	TableTimeSeriesHelper(T operator, String inputPortName, IndicesHandling indicesHandling,
			Column.TypeId[] allowedIndicesTypes, SeriesBuilder.ValuesType valuesType, boolean includeSpecialAttributes) {
		this.operator = operator;
		this.tableInputPort = operator.getInputPorts().createPort(inputPortName);
		this.attributeSubsetSelector = new TimeSeriesAttributeSubsetSelector(operator, tableInputPort,
				valuesType != SeriesBuilder.ValuesType.REAL);
		this.indicesHandling = indicesHandling;
		this.allowedIndicesTypes = allowedIndicesTypes;
		this.valuesType = valuesType;
		this.includeSpecialAttributes = includeSpecialAttributes;
	}

	/** An empty input table becomes an error when it is read. */
	public void addEmptyInputCheck() {
		emptyInputCheck = true;
	}

	public InputPort getTableInputPort() {
		return tableInputPort;
	}

	public TimeSeriesAttributeSubsetSelector getAttributeSubsetSelector() {
		return attributeSubsetSelector;
	}

	public boolean isIncludeSpecialAttributes() {
		return includeSpecialAttributes;
	}

	/** Forgets the data read before, so that the operator can run again. */
	public void resetHelper() {
		inputIoTable = null;
		timeSeriesColumnPairs = new ArrayList<>();
		indicesColumnInfo = null;
		callProgressStep = false;
	}

	/** Lets the reading and writing of each series take one step of the operator's progress. */
	public void enableCallProgressStep() {
		callProgressStep = true;
	}

	/**
	 * Reads the table at the port and finds its index column (if indices are used) and its selected
	 * series columns; the index column is never a series.
	 */
	public void readInputData(InputPort inputPort) throws UserError {
		inputIoTable = inputPort.getData(IOTable.class);
		Table table = inputIoTable.getTable();
		if (emptyInputCheck && table.height() == 0) {
			throw new UserError(operator, "time_series_extension.empty_example_set", inputPort.getName());
		}
		indicesColumnInfo = null;
		if (useIndices()) {
			String name = operator.getParameterAsString(PARAMETER_INDICES_ATTRIBUTE);
			if (name == null || !table.contains(name)) {
				throw new UserError(operator, 160, name);
			}
			Column column = table.column(name);
			if (!Arrays.asList(allowedIndicesTypes).contains(column.type().id())) {
				throw new UserError(operator, "time_series_extension.wrong_indices_attribute_type", name, column.type(),
						Arrays.toString(allowedIndicesTypes));
			}
			indicesColumnInfo = new Triple<>(name, column, table.getFirstMetaData(name, ColumnRole.class));
		}
		timeSeriesColumnPairs = new ArrayList<>();
		for (Attribute attribute : attributeSubsetSelector.getAttributeSubset(
				BeltConversionTools.asExampleSetOrNull(inputIoTable), includeSpecialAttributes, true)) {
			if (indicesColumnInfo == null || !attribute.getName().equals(indicesColumnInfo.getFirst())) {
				timeSeriesColumnPairs.add(new Pair<>(attribute.getName(), table.column(attribute.getName())));
			}
		}
		if (timeSeriesColumnPairs.isEmpty()) {
			throw new UserError(operator, 111);
		}
	}

	public IOTable getInputIoTable() {
		return inputIoTable;
	}

	/** The names and columns of the selected series, in the order of the table. */
	public List<Pair<String, Column>> getTimeSeriesColumnPairs() {
		return timeSeriesColumnPairs;
	}

	/** The name, column and role of the index column, or null if the series has the default index. */
	public Triple<String, Column, ColumnRole> getIndicesColumnInfo() {
		return indicesColumnInfo;
	}

	/** The progress steps taken by reading and by writing the series: one per series. */
	public int progressCallsInGetAddConvertMethods() {
		return timeSeriesColumnPairs.size();
	}

	/** The selected columns as one series, over the index column if indices are used. */
	@SuppressWarnings("unchecked")
	public S getInputISeriesFromPort() throws OperatorException {
		try {
			SeriesBuilder<S> builder = SeriesBuilders.builder();
			if (indicesColumnInfo != null) {
				Column column = indicesColumnInfo.getSecond();
				if (column.type().id() == Column.TypeId.DATE_TIME) {
					builder.timeIndex((List<Instant>) readValues(column, SeriesBuilder.ValuesType.TIME));
				} else {
					builder.realIndex((List<Double>) readValues(column, SeriesBuilder.ValuesType.REAL));
				}
			}
			for (Pair<String, Column> pair : timeSeriesColumnPairs) {
				builder.addValues(readValues(pair.getSecond(), valuesType), valuesType, pair.getFirst());
				step();
			}
			return builder.build();
		} catch (RuntimeException e) {
			throw handleException(e, String.join(",", getSeriesNames()));
		}
	}

	/**
	 * The error to throw for an exception of a computation on the named series: an operator
	 * exception as it is, any other as a user error that gives its message.
	 */
	public OperatorException handleException(Exception exception, String seriesNames) {
		if (exception instanceof OperatorException) {
			return (OperatorException) exception;
		}
		return new UserError(operator, exception, "time_series_extension.series_computation_failed", seriesNames,
				exception.getMessage());
	}

	/** A table of the series' values, led by the index column if the input has one. */
	public IOTable convertISeriesToTable(ISeries<?, ?> series) throws OperatorException {
		TableBuilder builder = Builders.newTableBuilder(series.getLength());
		if (indicesColumnInfo != null) {
			String name = indicesColumnInfo.getFirst();
			builder.add(name, toColumn(series.getIndexValues()));
			if (indicesColumnInfo.getThird() != null) {
				builder.addMetaData(name, indicesColumnInfo.getThird());
			}
		}
		for (SeriesValues<?> seriesValues : series.getSeriesValuesList()) {
			builder.add(seriesValues.getName(), toColumn(seriesValues.getValues()));
			step();
		}
		return new IOTable(builder.build(BeltTools.getContext(operator)));
	}

	/** Adds the helper's parameters (index and series selection) to the operator's. */
	public List<ParameterType> getParameterTypes(List<ParameterType> types) {
		if (indicesHandling == IndicesHandling.OPTIONAL_INDICES) {
			types.add(new ParameterTypeBoolean(PARAMETER_HAS_INDICES,
					"If selected, an attribute holds the indices of the series.", false, false));
		}
		if (indicesHandling != IndicesHandling.NO_INDICES) {
			ParameterType type = new ParameterTypeAttribute(PARAMETER_INDICES_ATTRIBUTE,
					"The attribute that holds the indices of the series.", tableInputPort, false);
			if (indicesHandling == IndicesHandling.OPTIONAL_INDICES) {
				type.registerDependencyCondition(new BooleanParameterCondition(operator, PARAMETER_HAS_INDICES, true, true));
			}
			types.add(type);
		}
		types.addAll(attributeSubsetSelector.getParameterTypes());
		return types;
	}

	/** A user error if one of the numerical columns holds an infinite value. */
	public static void checkForInfiniteValues(List<Pair<String, Column>> columns, Operator operator) throws UserError {
		checkValues(columns, operator, Double::isInfinite, "time_series_extension.series_contains_infinite_values");
	}

	/** A user error if one of the numerical columns holds a missing value. */
	public static void checkForMissingValues(List<Pair<String, Column>> columns, Operator operator) throws UserError {
		checkValues(columns, operator, Double::isNaN, "time_series_extension.series_contains_missing_values");
	}

	private static void checkValues(List<Pair<String, Column>> columns, Operator operator,
			java.util.function.DoublePredicate invalid, String errorKey) throws UserError {
		for (Pair<String, Column> pair : columns) {
			Column column = pair.getSecond();
			if (column.type().hasCapability(Column.Capability.NUMERIC_READABLE)) {
				NumericReader reader = Readers.numericReader(column);
				for (int i = 0; i < column.size(); i++) {
					if (invalid.test(reader.read())) {
						throw new UserError(operator, errorKey, pair.getFirst());
					}
				}
			}
		}
	}

	private boolean useIndices() {
		return indicesHandling == IndicesHandling.MANDATORY_INDICES
				|| indicesHandling == IndicesHandling.OPTIONAL_INDICES && operator.getParameterAsBoolean(PARAMETER_HAS_INDICES);
	}

	private List<String> getSeriesNames() {
		List<String> names = new ArrayList<>();
		timeSeriesColumnPairs.forEach(pair -> names.add(pair.getFirst()));
		return names;
	}

	private void step() throws OperatorException {
		if (callProgressStep) {
			operator.getProgress().step();
		}
	}

	/** The values of the column as real numbers (NaN for missing), instants or texts. */
	private static List<? extends Serializable> readValues(Column column, SeriesBuilder.ValuesType type) {
		if (type == SeriesBuilder.ValuesType.REAL) {
			List<Double> values = new ArrayList<>();
			NumericReader reader = Readers.numericReader(column);
			for (int i = 0; i < column.size(); i++) {
				values.add(reader.read());
			}
			return values;
		}
		Class<? extends Serializable> elementType = type == SeriesBuilder.ValuesType.TIME ? Instant.class : String.class;
		List<Serializable> values = new ArrayList<>();
		ObjectReader<? extends Serializable> reader = Readers.objectReader(column, elementType);
		for (int i = 0; i < column.size(); i++) {
			values.add(reader.read());
		}
		return values;
	}

	/** A real, date-time or nominal column of the values, by the type of the first value that is not missing. */
	private static Column toColumn(List<?> values) {
		Object first = values.stream().filter(value -> value != null).findFirst().orElse(null);
		if (first instanceof Instant || first instanceof ZonedDateTime) {
			ObjectBuffer<Instant> buffer = Buffers.dateTimeBuffer(values.size());
			for (int i = 0; i < values.size(); i++) {
				Object value = values.get(i);
				buffer.set(i, value instanceof ZonedDateTime ? ((ZonedDateTime) value).toInstant() : (Instant) value);
			}
			return buffer.toColumn();
		}
		if (first instanceof String) {
			ObjectBuffer<String> buffer = Buffers.nominalBuffer(values.size());
			for (int i = 0; i < values.size(); i++) {
				buffer.set(i, (String) values.get(i));
			}
			return buffer.toColumn();
		}
		NumericBuffer buffer = Buffers.realBuffer(values.size());
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			buffer.set(i, value == null ? Double.NaN : ((Number) value).doubleValue());
		}
		return buffer.toColumn();
	}
}
