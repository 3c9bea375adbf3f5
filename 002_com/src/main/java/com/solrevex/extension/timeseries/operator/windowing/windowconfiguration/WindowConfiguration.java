package com.solrevex.extension.timeseries.operator.windowing.windowconfiguration;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.util.ColumnMetaData;
import com.solrevex.extension.timeseries.operator.helper.WindowingHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongTupelParameterException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.window.Window;
import com.solrevex.timeseriesanalysis.window.factory.WindowFactory;
import com.solrevex.tools.container.Triple;

import java.util.List;

import shadow.apache.commons.math3.util.Pair;

/**
 * The configuration of the windows of a windowing operator: its parameters, the windows it creates
 * on a series, the columns and attributes it creates for them, and the checks of the data and meta
 * data against the window sizes.
 */
public interface WindowConfiguration {

	/** Reads the window sizes from the operator's parameters. */
	void update(boolean createLabels, boolean noOverlapping, boolean addHorizonOffsetParameter,
			WindowFactory.WindowStartEndPointDefinition windowDefinition)
			throws UndefinedParameterError, NoOverlappingNeedsSameUnitException, WrongTupelParameterException;

	List<ParameterType> getTrainingWindowParameter(List<ParameterType> types, BooleanParameterCondition expertSettingsCond,
			String unitMethodKey, WindowingHelper.UnitMethod unitMethod, String windowDefinitionKey);

	List<ParameterType> getTrainingWindowParameterAfterNoOverlapp(List<ParameterType> types,
			BooleanParameterCondition expertSettingsCond, String noOverlappingKey, String unitMethodKey,
			WindowingHelper.UnitMethod unitMethod);

	List<ParameterType> getHorizonWindowParameterTypes(List<ParameterType> types, BooleanParameterCondition expertSettingsCond,
			boolean mandatoryHorizon, boolean addHorizonOffsetParameter, String createLabelsParameterKey, String unitMethodKey,
			WindowingHelper.UnitMethod unitMethod);

	List<ParameterType> adaptParameterList(List<ParameterType> types, BooleanParameterCondition expertSettingsCond,
			String unitMethodKey, WindowingHelper.UnitMethod unitMethod);

	UserError handleWrongParameterValueException(IllegalArgumentException exception, String timeSeriesNames,
			ISeries<?, ?> inputISeries, boolean createLabels, boolean mandatoryHorizon);

	List<AttributeMetaData> createTrainingWindowAttributesMetaData(List<AttributeMetaData> selectedTimeSeriesAttributesMetaData,
			ExampleSetMetaData emd) throws UndefinedParameterError;

	List<AttributeMetaData> createHorizonAttributesMetaData(List<AttributeMetaData> horizonAttributesList, String horizonRole,
			ExampleSetMetaData emd) throws UndefinedParameterError;

	List<Pair<String, Column.TypeId>> createTrainingWindowColumns(List<String> columnNames, List<Column.TypeId> columnTypes,
			ISeries<?, ?> inputSeries) throws UserError;

	List<Triple<String, Column.TypeId, ColumnMetaData>> createHorizonColumns(List<String> horizonColumnNames,
			List<Column.TypeId> horizonColumnTypes, ISeries<?, ?> inputSeries) throws UserError;

	/** Whether the windows need an index column. */
	boolean mandatoryIndices();

	void checkTable(Table table) throws UserError;

	void checkMetaData(ExampleSetMetaData emd, Port<?, ?> port);

	List<? extends Window<?>> createWindows(ISeries<?, ?> series);

	/** The last window, which ends on the last value of the series. */
	Window<?> createFinalWindow(ISeries<?, ?> inputISeries);

	int getNumberOfTrainingWindows(Table table);

	int getNumberOfTrainingWindows(ISeries<?, ?> inputISeries);

	/** The number of windows, or -1 if the meta data does not tell. */
	int getNumberOfTrainingWindows(ExampleSetMetaData emd);

	int getExpectedNumberOfTrainingExamples(ExampleSetMetaData emd) throws UndefinedParameterError;

	int getExpectedNumberOfHorizonExamples(ExampleSetMetaData emd) throws UndefinedParameterError;
}
