package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.impl.ChartYAxisConfigurationObject;

/**
 * A y axis, known to the plots drawn on it by its id.
 */
@JsonDeserialize(as = ChartYAxisConfigurationObject.class)
public interface ChartYAxisConfiguration extends ChartAxisConfiguration {

	/**
	 * @return the id, unique within a chart; a new axis gets a random one
	 * @see ChartPlotConfiguration#setYAxisId(String)
	 */
	String getId();

	void setId(String id);

}
