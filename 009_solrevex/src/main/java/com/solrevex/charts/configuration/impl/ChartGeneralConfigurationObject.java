package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartGeneralConfiguration;

/**
 * The standard implementation of {@link ChartGeneralConfiguration}; zooming in both directions is
 * the default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartGeneralConfigurationObject implements ChartGeneralConfiguration {

	private ZoomType zoomType = ZoomType.XY;

	@Override
	public ZoomType getZoomType() {
		return zoomType;
	}

	@Override
	public void setZoomType(ZoomType zoomType) {
		this.zoomType = zoomType;
	}
}
