package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;

import java.util.UUID;

/**
 * The standard implementation of {@link ChartYAxisConfiguration}; a new axis gets a random id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartYAxisConfigurationObject extends ChartAxisConfigurationObject implements ChartYAxisConfiguration {

	private String id = UUID.randomUUID().toString();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
