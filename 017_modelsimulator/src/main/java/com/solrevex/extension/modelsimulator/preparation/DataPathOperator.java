package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.operator.Operator;

import java.util.List;
import java.util.Map;

/**
 * Interface for all the operations that can be applied to Data Paths
 */
public interface DataPathOperator {

    /**
     * @return the name of the operation
     */
    public String getName();

    /**
     * @return The actual operator instance
     */
    public Operator getOperator();

    /**
     * @return A list of the input port names. The names should be unique in order to avoid wrong connections
     * visually.
     */
    public String[] getInputPortNames();

    /**
     * @return A name for the output of this operation. The name should be unique in order to avoid wrong connections
     * visually.
     */
    public String getOutputPortName();

    /**
     * @return A string description for this instance of the operation
     */
    public String getAnnotation();

    /**
     * @return Returns the attributes that should be updated for statistics update
     */
    public List<String> getAttributesForStatisticsUpdate();

    /**
     * Applies the transformation operator to the given Example set and returns a new example set.
     *
     * @param exampleSet
     * @return The resulting after applying the transformation
     * @throws DataPathOperationException
     */
    public ExampleSet applyOperator(ExampleSet exampleSet) throws DataPathOperationException;

    /**
     * Updates the column width information according to the information of the current transformation. Note: This
     * method is filling a Map by reference and doesn't return anything.
     *
     * @param columnWidths
     *            a Map with the column widths must be provided.
     */
    public void updateColumnWidths(Map<String, Integer> columnWidths);

    /**
     * Logs all the settings of the operator into the usage statistics
     *
     * @param usageStats
     * @param location
     *            a name indicating where the log event comes from
     */
    public void logSettings(UsageStatistics usageStats, String location);
}
