/*
 * Stand-in for the absent host program: one row of an example set, read and written through its
 * attributes.
 */
package com.solrevex.example;

import java.io.Serializable;

import com.solrevex.example.table.DataRow;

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

	public void setValue(Attribute attribute, double value) {
		dataRow.set(attribute.getTableIndex(), value);
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public DataRow getDataRow() {
		return dataRow;
	}
}
