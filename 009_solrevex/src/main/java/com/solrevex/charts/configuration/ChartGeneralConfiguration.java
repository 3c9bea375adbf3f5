package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.impl.ChartGeneralConfigurationObject;

/**
 * Settings of the chart as a whole.
 */
@JsonDeserialize(as = ChartGeneralConfigurationObject.class)
public interface ChartGeneralConfiguration {

	/**
	 * The directions in which the user may zoom by dragging over the chart.
	 */
	enum ZoomType {
		NONE, X, Y, XY
	}

	ZoomType getZoomType();

	void setZoomType(ZoomType zoomType);

}
