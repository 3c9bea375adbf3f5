/*
 * Stand-in for the absent host program: the range of a date attribute for its statistics view:
 * the first and last date and the time between, as texts.
 */
package com.solrevex.gui.viewer.metadata.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.tools.Ontology;

public class DateTimeAttributeStatisticsModel {

	private final Attribute attribute;
	private String from = "?";
	private String until = "?";
	private String duration = "?";

	public DateTimeAttributeStatisticsModel(ExampleSet exampleSet, Attribute attribute) {
		this.attribute = attribute;
	}

	/** Computes the range over the non-missing dates of the example set. */
	public void updateStatistics(ExampleSet exampleSet) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (Example example : exampleSet) {
			double value = example.getValue(attribute);
			if (!Double.isNaN(value)) {
				min = Math.min(min, value);
				max = Math.max(max, value);
			}
		}
		if (min <= max) {
			String pattern = Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE) ? "yyyy-MM-dd"
					: Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.TIME) ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
			from = format.format(new Date((long) min));
			until = format.format(new Date((long) max));
			long millis = (long) (max - min);
			long days = millis / 86_400_000L;
			long hours = millis / 3_600_000L % 24;
			long minutes = millis / 60_000L % 60;
			long seconds = millis / 1000 % 60;
			duration = days > 0 ? days + " days " + hours + " hours" : String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
		}
	}

	public String getFrom() {
		return from;
	}

	public String getUntil() {
		return until;
	}

	public String getDuration() {
		return duration;
	}
}
