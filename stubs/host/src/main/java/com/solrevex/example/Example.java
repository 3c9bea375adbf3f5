/*
 * Stand-in for the absent host program: one row of an example set, read and written through its
 * attributes.
 */
package com.solrevex.example;

import java.io.Serializable;
import java.util.Date;

import com.solrevex.example.table.DataRow;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

public class Example implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DataRow dataRow;
	private final Attributes attributes;

	public Example(DataRow dataRow, Attributes attributes) {
		this.dataRow = dataRow;
		this.attributes = attributes;
	}

	/** The value: a number, a mapping index for nominal and milliseconds since the epoch for date attributes. */
	public double getValue(Attribute attribute) {
		return dataRow.get(attribute.getTableIndex());
	}

	/**
	 * The value as text: the nominal value, the date (yyyy-MM-dd, HH:mm:ss or both), or the number,
	 * without a fraction if integer; "?" if missing.
	 */
	public String getValueAsString(Attribute attribute) {
		double value = getValue(attribute);
		if (Double.isNaN(value)) {
			return "?";
		}
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER) && !Double.isInfinite(value)) {
			return Long.toString((long) value);
		}
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE_TIME)) {
			int type = attribute.getValueType();
			return Tools.formatDateTime(new Date((long) value),
					type == Ontology.DATE ? "yyyy-MM-dd" : type == Ontology.TIME ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss");
		}
		return attribute.isNominal() ? attribute.getMapping().mapIndex((int) value) : Double.toString(value);
	}

	public void setValue(Attribute attribute, double value) {
		dataRow.set(attribute.getTableIndex(), value);
	}

	/** Sets a nominal value, adding it to the attribute's mapping if new. */
	public void setValue(Attribute attribute, String value) {
		setValue(attribute, value == null ? Double.NaN : attribute.getMapping().mapString(value));
	}

	/** The nominal value of the attribute, "?" if missing. */
	public String getNominalValue(Attribute attribute) {
		double value = getValue(attribute);
		return Double.isNaN(value) ? "?" : attribute.getMapping().mapIndex((int) value);
	}

	public double getLabel() {
		return getValue(attributes.getLabel());
	}

	public double getPredictedLabel() {
		return getValue(attributes.getPredictedLabel());
	}

	public void setPredictedLabel(double value) {
		setValue(attributes.getPredictedLabel(), value);
	}

	/** The confidence of the prediction for the class value. */
	public double getConfidence(String classValue) {
		return getValue(attributes.getConfidence(classValue));
	}

	public void setConfidence(String classValue, double confidence) {
		setValue(attributes.getConfidence(classValue), confidence);
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public DataRow getDataRow() {
		return dataRow;
	}
}
