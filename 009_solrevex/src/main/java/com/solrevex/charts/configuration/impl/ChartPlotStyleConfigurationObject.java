package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * How the series of a plot are drawn. Series take the colours in turn; null settings are left to
 * the plot type's defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartPlotStyleConfigurationObject {

	private String[] colors;
	private Boolean markersEnabled;
	private Double markerSize;
	private Double markerFillOpacity;

	public String[] getColors() {
		return colors;
	}

	public void setColors(String[] colors) {
		this.colors = colors;
	}

	public Boolean getMarkersEnabled() {
		return markersEnabled;
	}

	public void setMarkersEnabled(boolean markersEnabled) {
		this.markersEnabled = markersEnabled;
	}

	public Double getMarkerSize() {
		return markerSize;
	}

	public void setMarkerSize(Double markerSize) {
		this.markerSize = markerSize;
	}

	public Double getMarkerFillOpacity() {
		return markerFillOpacity;
	}

	public void setMarkerFillOpacity(Double markerFillOpacity) {
		this.markerFillOpacity = markerFillOpacity;
	}
}
