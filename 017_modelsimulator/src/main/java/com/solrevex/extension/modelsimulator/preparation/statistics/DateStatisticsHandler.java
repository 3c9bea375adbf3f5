/*
 * Keeps, per attribute name, the from, until and duration texts that a
 * DateTimeAttributeStatisticsModel computes for a date-time attribute of an example set.
 * Package-private addStatistics fills the map and clear empties it, while the public getters read
 * it.
 */
package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.gui.viewer.metadata.model.DateTimeAttributeStatisticsModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DateStatisticsHandler implements Serializable {

	private static final long serialVersionUID = -6210876572788847717L;

	/**
	 * Types of Date Statistics
	 * 
	 */
	public static enum Type {
		FROM,
		UNTIL,
		DURATION
	}
	
	/**
	 * Keyed by attribute name; adding the same name again replaces its entry.
	 */
	private Map<String, Map<Type, String>> allStatistics = new HashMap<String, Map<Type, String>>();

	DateStatisticsHandler() {
	}
	
	DateStatisticsHandler(DateStatisticsHandler origin) {
		for (Map.Entry<String, Map<Type, String>> entry : origin.allStatistics.entrySet()) {
			// The outer map is new, but each inner value map is the same object as in origin, so
			// later changes to an inner map show in both handlers.
			this.allStatistics.put(entry.getKey(), entry.getValue());
		}
	}
	
	public Map<Type, String> getStatistics(Attribute attribute) {
		return getStatistics(attribute.getName());
	}
	
	public Map<Type, String> getStatistics(String attributeName) {
		// Returns null for a name never added, including any attribute that was not date-time when
		// added.
		return allStatistics.get(attributeName);
	}

	void addStatistics(ExampleSet exampleSet, Attribute attribute) {
		if (exampleSet == null || attribute == null) {
			return;
		}

		if (attribute.isDateTime()) {
			DateTimeAttributeStatisticsModel statisticsModel = new DateTimeAttributeStatisticsModel(exampleSet, attribute);
			statisticsModel.updateStatistics(exampleSet);
			Map<Type, String> valueMap = new HashMap<DateStatisticsHandler.Type, String>();
			valueMap.put(Type.FROM, statisticsModel.getFrom());
			valueMap.put(Type.UNTIL, statisticsModel.getUntil());
			valueMap.put(Type.DURATION, statisticsModel.getDuration());
			allStatistics.put(attribute.getName(), valueMap);
		}
	}

	void clear() {
		allStatistics.clear();
	}
}
