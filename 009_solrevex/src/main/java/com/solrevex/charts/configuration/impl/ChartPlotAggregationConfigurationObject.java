package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartPlotAggregationConfiguration;
import com.solrevex.charts.configuration.common.Aggregation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class contains the standard implementation for {@link ChartPlotAggregationConfiguration}.
 *
 * @see ChartPlotAggregationConfiguration
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartPlotAggregationConfigurationObject implements ChartPlotAggregationConfiguration {
	

	
	/**
	 * Defaults are aggregation off, no group-by columns, COUNT, and no parameter. A deserialized
	 * object lacking these keys keeps them.
	 */
	private boolean enabled = false;
	private List<String> groupByColumns = new ArrayList<>();
	private Aggregation aggregationFunction = Aggregation.COUNT;
	private Double aggregationParameter;

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setEnabled(boolean enableAggregations) {
		this.enabled = enableAggregations;
	}

	@Override
	public List<String> getGroupByColumns() {
		synchronized (groupByColumns) {
			// Hands out a copy, so changes made by the caller never reach the stored list.
			return new ArrayList<String>(this.groupByColumns);
		}
	}

	@Override
	public void setGroupByColumns(List<String> groupByColumns) {
		// A null argument is ignored and the previous list stays. Otherwise the list is copied, so
		// later changes to the caller's list are not seen here.
		if (groupByColumns != null) {
			this.groupByColumns = new ArrayList<String>(groupByColumns);
		}
	}

	@Override
	public Aggregation getAggregationFunction() {
		return this.aggregationFunction;
	}

	@Override
	public void setAggregationFunction(Aggregation aggregationFunction) {
		// Null is ignored, so aggregationFunction is never null. equals and hashCode rely on this
		// when they call name().
		if (aggregationFunction != null) {
			this.aggregationFunction = aggregationFunction;
		}
	}
	
	@Override
	public Double getAggregationParameter() {
		return this.aggregationParameter;
	}

	@Override
	public void setAggregationParameter(Double aggregationParameter) {
		this.aggregationParameter = aggregationParameter;
	}
	
	/**
	 * Checks if the ChartPlotAggregationConfigurationObject has all required fields with the same values as this object
	 * 
	 * @param o is the ChartPlotAggregationConfigurationObject that will be checked
	 * @return true if all required fields are the same
	 * @see #hashCode()
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ChartPlotAggregationConfigurationObject that = (ChartPlotAggregationConfigurationObject) o;
		// List equality is order-sensitive, so the same group-by columns in another order are not
		// equal. The function is compared by its name.
		return enabled == that.enabled &&
				Objects.equals(groupByColumns, that.groupByColumns) &&
				Objects.equals(aggregationParameter, that.aggregationParameter) && 
				Objects.equals(this.aggregationFunction.name(), that.aggregationFunction.name());
	}

	/**
	 * Calculates a hash value from all important fields of {@link ChartPlotAggregationConfigurationObject}.
	 * 
	 * @return Returns a hash value for these fields
	 * @see #equals(Object)
	 */
	@Override
	public int hashCode() {

		// Hashes the same fields that equals compares, so equal objects always share a hash.
		return Objects.hash(enabled, groupByColumns, this.aggregationFunction.name(), aggregationParameter);
	}

	
	
	
	

}
