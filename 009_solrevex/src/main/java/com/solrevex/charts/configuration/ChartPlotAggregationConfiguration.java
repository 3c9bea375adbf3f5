package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.common.Aggregation;
import com.solrevex.charts.configuration.impl.ChartPlotAggregationConfigurationObject;

import java.util.List;

/**
 * This interface specifies all methods necessary to define for aggregations that are done before rendering a datapoint.
 */
@JsonDeserialize(as = ChartPlotAggregationConfigurationObject.class)
public interface ChartPlotAggregationConfiguration {
	


	/**
	 * Returns a boolean flag whether aggregations for this dataseries are enabled.
	 * 
	 * @return boolean value
	 */
	public boolean isEnabled();
	
	/**
	 * Enables or disables the use of aggregations for this series.
	 * 
	 * @param aggregationsEnabled true if enabled, false if disabled
	 */
	public void setEnabled(boolean aggregationsEnabled);
	
	/**
	 * The names of the columns that will be used to identify the groups within the data.
	 * 
	 * @return list of column names
	 */
	public List<String> getGroupByColumns();
	
	/**
	 * Sets the columns for which a new value is calculated when the value of any of the columns changes.
	 * 
	 * @param groupByColumns list of column names
	 */
	public void setGroupByColumns(List<String> groupByColumns);
	
	/**
	 * Returns the currently used aggregation function. This will only be used if aggregations are enabled.
	 * 
	 * @return aggregation function
	 * @see #isEnabled()
	 */
	public Aggregation getAggregationFunction();
	
	/**
	 * Sets the aggregation function that will be used if aggregations are enabled for this series.
	 * @param aggregationFunction the {@link Aggregation} function to use. 
	 * @see #isEnabled()
	 */
	public void setAggregationFunction(Aggregation aggregationFunction);
	
	/**
	 * Returns the parameter, required by some aggregation functions. 
	 * Can be null.
	 * @return Double value of the parameter, null if non attached. 
	 * @see #setAggregationParameter(Double)
	 */
	public Double getAggregationParameter();
	
	/**
	 * Sets the parameter of an additional (optional) aggregation function parameter.
	 * @param aggregationParameter value of the parameter
	 */
	public void setAggregationParameter(Double aggregationParameter);
	
}
