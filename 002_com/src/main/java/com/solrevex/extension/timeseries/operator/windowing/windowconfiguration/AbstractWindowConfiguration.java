package com.solrevex.extension.timeseries.operator.windowing.windowconfiguration;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.LegacyRole;
import com.solrevex.belt.util.ColumnMetaData;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.timeseries.operator.helper.WindowingHelper;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDInteger;
import com.solrevex.operator.ports.metadata.MetaDataInfo;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.tools.container.Triple;

import java.util.ArrayList;
import java.util.List;

import shadow.apache.commons.math3.util.Pair;

/**
 * This abstract class helps to create the parameters of the sliding window operators and is
 * also needed for the creation of the correct metadata of the operator output.
 */
public abstract class AbstractWindowConfiguration implements WindowConfiguration {

    /**
     * The operator the configuration id created for.
     */
    protected Operator operator;


    /**
     * The constructor for an {@link AbstractWindowConfiguration} given the corresponding
     * operator.
     *
     * @param operator
     *         The operator the parameters are created for.
     */
    public AbstractWindowConfiguration(Operator operator) {
        this.operator = operator;
    }


    /**
     * This method creates the MetaData of all training window attributes created when applying the
     * sliding window operator. At most 50 attributes are created per selected attribute.
     *
     * @param selectedTimeSeriesAttributesMetaData
     *         The metadata of the selected time series attributes.
     * @param emd
     *         The {@link ExampleSetMetaData}
     * @return A List of the created AttributeMetaData is returned.
     * @throws UndefinedParameterError
     *         Thrown if a parameter cannot be retrieved.
     */
    @Override
    public List<AttributeMetaData> createTrainingWindowAttributesMetaData(List<AttributeMetaData> selectedTimeSeriesAttributesMetaData, ExampleSetMetaData emd) throws UndefinedParameterError {
        List<AttributeMetaData> amdList = new ArrayList<>();
        // The metadata is capped at 50 derived attributes per selected attribute. The real columns
        // from createTrainingWindowColumns have no such cap. For example, 120 expected examples
        // give 50 metadata attributes named "x - 49" to "x - 0". A result of zero or less gives
        // none.
        int numberOfAtt = Math.min(getExpectedNumberOfTrainingExamples(emd), 50);
        for (AttributeMetaData trainingAMD : selectedTimeSeriesAttributesMetaData) {
            String name = trainingAMD.getName();
            for (int i = 0; i < numberOfAtt; i++) {
                // Each derived attribute gets its own clone, so renaming and changing its role do
                // not alter the selected input metadata or the other derived attributes.
                AttributeMetaData amd = reduceNumberOfMissingsByUnknown(trainingAMD.clone());
                amd.setName(createName(name, numberOfAtt, i, false));
                amdList.add(amd);
            }
        }
        return amdList;
    }

    /**
     * This method creates a list of column names and Ids for the time series examples, which are
     * the result of applying the sliding window operator.
     *
     * @param columnNames
     *         The list of original column names of the selected time series columns.
     * @param columnTypes
     *         The types of the original columns.
     * @param inputSeries
     *         The input series the windows were created for.
     * @return A list of pairs representing the new column names and their corresponding Ids is
     * returned.
     * @throws UserError
     *         Thrown if windows cannot be created due to user errors.
     */
    @Override
    public List<Pair<String, Column.TypeId>> createTrainingWindowColumns(List<String> columnNames, List<Column.TypeId> columnTypes, ISeries<?, ?> inputSeries) throws UserError {
        // The column count comes from the actual series, not from the 50-limited metadata
        // estimate, so more columns than the metadata showed can be created.
        int numberOfColumns = getMaximumNumberOfColumns(inputSeries, false);
        List<Pair<String, Column.TypeId>> columnList = new ArrayList<>();
        for (int columnCounter = 0; columnCounter < columnNames.size(); columnCounter++) {
            String name = columnNames.get(columnCounter);
            Column.TypeId type = columnTypes.get(columnCounter);
            for (int i = 0; i < numberOfColumns; i++) {
                columnList.add(new Pair<>(createName(name, numberOfColumns, i, false), type));
            }
        }
        return columnList;
    }

    /**
     * This method creates the MetaData of the horizon attributes that were created when applying
     * the sliding window operator.
     *
     * @param horizonAttributesList
     *         The list of MetaData of all selected horizon attributes.
     * @param horizonRole
     *         The name of the role the metadata of the horizon MetaData in the horizons have.
     * @param emd
     *         The {@link ExampleSetMetaData}.
     * @return A List of horizon AttributeMetaData is returned.
     * @throws UndefinedParameterError
     *         Thrown, if any needed parameter cannot be retrieved.
     */
    @Override
    public List<AttributeMetaData> createHorizonAttributesMetaData(List<AttributeMetaData> horizonAttributesList, String horizonRole, ExampleSetMetaData emd) throws UndefinedParameterError {
        List<AttributeMetaData> result = new ArrayList<>();
        int numberOfAtts = Math.min(50, getExpectedNumberOfHorizonExamples(emd));
        // Only one horizon attribute with one horizon step keeps the given role. Any other
        // combination gets numbered "horizon" roles so that several columns never share one role.
        boolean addAsLabel = (numberOfAtts == 1 && horizonAttributesList.size() == 1);
        for (int attributeCounter = 0; attributeCounter < horizonAttributesList.size(); attributeCounter++) {
            AttributeMetaData currentHorizonAttribute = horizonAttributesList.get(attributeCounter);
            String horizonAttributeName = currentHorizonAttribute.getName();
            for (int i = 0; i < numberOfAtts; i++) {
                AttributeMetaData amd = reduceNumberOfMissingsByUnknown(currentHorizonAttribute.clone());
                amd.setName(createName(horizonAttributeName, numberOfAtts, i, true));
                // The role number is i + 1 and ignores the horizon offset, while the name includes
                // it. With offset 2, "a + 3 (horizon)" has the role "horizon + 1".
                amd.setRole(createRoleString(horizonRole, addAsLabel, horizonAttributesList.size(), horizonAttributeName, i));
                result.add(amd);
            }
        }
        return result;
    }

    /**
     * This method creates a list of triples representing the new column names Ids and roles
     * of the horizon data examples, which are the result of applying the sliding window operator.
     *
     * @param horizonColumnNames
     *         The list of names of the original columns of the selected horizon columns.
     * @param horizonColumnTypes
     *         The type Ids of the original columns.
     * @param inputSeries
     *         The input series the windows were created for.
     * @return A list of triples of Strings, Column Type Ids and COlumn Roles are returned.
     * returned.
     * @throws UserError
     *         Thrown if windows cannot be created due to user errors.
     */
    @Override
    public List<Triple<String, Column.TypeId, ColumnMetaData>> createHorizonColumns(List<String> horizonColumnNames, List<Column.TypeId> horizonColumnTypes, ISeries<?, ?> inputSeries) throws
            UserError {
        // With no horizon columns, the result is empty and getMaximumNumberOfColumns is not
        // called, so its UserError cannot occur.
        if (horizonColumnNames.isEmpty()) {
            return new ArrayList<>();
        }
        int numberOfColumns = getMaximumNumberOfColumns(inputSeries, true);
        List<Triple<String, Column.TypeId, ColumnMetaData>> horizonColumns = new ArrayList<>();
        boolean addAsLabel = (numberOfColumns == 1 && horizonColumnNames.size() == 1);
        for (int columnCounter = 0; columnCounter < horizonColumnNames.size(); columnCounter++) {
            String horizonColumnName = horizonColumnNames.get(columnCounter);
            Column.TypeId horizonType = horizonColumnTypes.get(columnCounter);
            for (int i = 0; i < numberOfColumns; i++) {
                String name = createName(horizonColumnName, numberOfColumns, i, true);
                // LABEL is passed as the role, so a single horizon column of a single attribute
                // always becomes the label.
                ColumnMetaData roleColumnMetaData = createRoleColumnMetaData(ColumnRole.LABEL, addAsLabel, horizonColumnNames.size(), horizonColumnName, i);
                horizonColumns.add(new Triple<>(name, horizonType, roleColumnMetaData));
            }
        }
        return horizonColumns;
    }


    /**
     * This method is used to edit the parameter types based on the selected window adding strategy.
     * By default, this method returns the given list of {@link ParameterType}s unchanged.
     *
     * @param types
     *         The list of selected {@link ParameterType}s.
     * @param expertSettingsCond
     *         A condition for expert settings.
     * @param unitMethodKey
     *         The key of the parameter defining the unit method.
     * @param unitMethod
     *         The {@link WindowingHelper.UnitMethod} the parameters should be dependent on.
     * @return The given list of {@link ParameterType}s is returned.
     */
    @Override
    public List<ParameterType> adaptParameterList(List<ParameterType> types, BooleanParameterCondition expertSettingsCond, String unitMethodKey, WindowingHelper.UnitMethod unitMethod) {
        // Subclasses that need no extra parameters for their window adding strategy rely on this
        // pass-through.
        return types;
    }

    /**
     * Applies for unit method {@link WindowingHelper.UnitMethod#INDICES}. By default, this
     * parameter is false.
     *
     * @return A boolean indicating whether indices is the selected method.
     */
    @Override
    public boolean mandatoryIndices() {
        return false;
    }


    /**
     * This method creates the name of the new attribute, which is created when applying the
     * sliding window operator.
     *
     * @param originalName
     *         The string representing the name of the corresponding raw input attribute.
     * @param numberOfAttributes
     *         The number of created attributes for this raw input attribute.
     * @param i
     *         The current iteration index.
     * @param horizonAtt
     *         Indicates if a horizon attribute is created.
     * @return The String representing the name of the new attribute is returned.
     */
    private String createName(String originalName, int numberOfAttributes, int i, boolean horizonAtt) {
        if (horizonAtt) {
            // Horizon names count up from offset + 1. For example, with offset 2, the first
            // horizon column of "sales" is "sales + 3 (horizon)". Training names count down to "x
            // - 0", e.g. three columns give "x - 2", "x - 1", "x - 0".
            return originalName + " + " + (i + getHorizonOffsetInt() + 1) + " (horizon)";
        } else {
            return originalName + " - " + (numberOfAttributes - 1 - i);
        }
    }

    /**
     * This method creates the role column metadata of the new horizon column, which is created when
     * applying the sliding window operator.
     *
     * @param horizonRole
     *         The role indicated for the horizon attribute.
     * @param addAsLabel
     *         Indicates whether one horizon attribute which should be added as a label is created.
     * @param numberOfHorizonAtts
     *         The number of horizon attributes created for this window.
     * @param attName
     *         The name of the horizon attribute.
     * @param i
     *         The current iteration number.
     * @return The {@link ColumnMetaData} representing the target role of this column is returned.
     */
    public static ColumnMetaData createRoleColumnMetaData(ColumnRole horizonRole, boolean addAsLabel, int numberOfHorizonAtts, String attName, int i) {
        if (addAsLabel) {
            return horizonRole;
        }
        StringBuilder roleNameBuilder = new StringBuilder("horizon ");
        // The attribute name is included only when several horizon attributes exist. For example,
        // attributes a and b give "horizon (a) + 1" and "horizon (b) + 1", while a single
        // attribute gives "horizon + 1".
        if (numberOfHorizonAtts != 1) {
            roleNameBuilder.append("(").append(attName).append(") ");
        }
        // The text must stay in the same format as createRoleString, which builds the role for the
        // metadata side.
        return new LegacyRole(roleNameBuilder.append("+ ").append(i + 1).toString());
    }

    /**
     * This method creates the name of the role of the new attribute, which is created when applying the
     * sliding window operator.
     *
     * @param horizonRole
     *         The role indicated for the horizon attribute.
     * @param addAsLabel
     *         Indicates whether one horizon attribute which should be added as a label is created.
     * @param numberOfHorizonAtts
     *         The number of horizon attributes created for this window.
     * @param attName
     *         The name of the horizon attribute.
     * @param i
     *         The current iteration number.
     * @return A String representing the target role of this horizon attribute is returned.
     */
    public static String createRoleString(String horizonRole, boolean addAsLabel, int numberOfHorizonAtts, String attName, int i) {
        if (addAsLabel) {
            return horizonRole;
        }
        StringBuilder roleNameBuilder = new StringBuilder("horizon ");
        if (numberOfHorizonAtts != 1) {
            roleNameBuilder.append("(").append(attName).append(") ");
        }
        return roleNameBuilder.append("+ ").append(i + 1).toString();
    }


    /**
     * This method reduces the number of missings in the given {@link AttributeMetaData} by an
     * unknown amount, unless the number of missings is already at most 0.
     *
     * @param amd
     *         The corresponding input AMD.
     * @return The result is returned as an AMD.
     */
    private static AttributeMetaData reduceNumberOfMissingsByUnknown(AttributeMetaData amd) {
        // The count is copied before reducing, and the copy is set back on the attribute.
        MDInteger numberOfMissings = amd.getNumberOfMissingValues().copy();
        // A count already known to be at most 0 cannot be reduced, so the metadata is returned
        // unchanged.
        if (numberOfMissings.isAtMost(0) == MetaDataInfo.YES) {
            return amd;
        }
        numberOfMissings.reduceByUnknownAmount();
        amd.setNumberOfMissingValues(numberOfMissings);
        return amd;
    }

    /**
     * Returns the maximum needed number of columns.
     */
    protected abstract int getMaximumNumberOfColumns(ISeries<?, ?> series, boolean horizon) throws UserError;

    /**
     * Returns the horizon offset used for the names of the horizon attributes. By default, 0 is
     * returned.
     *
     * @return the horizon offset.
     */
    protected int getHorizonOffsetInt() {
        // With the default offset 0, horizon names start at "+ 1".
        return 0;
    }
}
