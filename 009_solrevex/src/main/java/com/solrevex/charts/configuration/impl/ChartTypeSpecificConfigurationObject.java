package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings by key that only some plot types read. The key "hidden-flag-export-disabled" (true)
 * turns the chart's export menu off.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartTypeSpecificConfigurationObject {

	private Map<String, Object> values = new LinkedHashMap<>();

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}
}
