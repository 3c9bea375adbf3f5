/*
 * Stand-in for the absent host program: the rows of an example set for the data view, one column
 * per attribute, the special ones first; values as shown (nominal values, dates, numbers).
 */
package com.solrevex.gui.viewer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;

public class DataViewerTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final ExampleSet exampleSet;
	private final List<Attribute> attributes = new ArrayList<>();

	public DataViewerTableModel(ExampleSet exampleSet) {
		this.exampleSet = exampleSet;
		for (Iterator<AttributeRole> specials = exampleSet.getAttributes().specialAttributes(); specials.hasNext();) {
			attributes.add(specials.next().getAttribute());
		}
		exampleSet.getAttributes().forEach(attributes::add);
	}

	/** The attribute of the model column. */
	public Attribute getColumnAttribute(int column) {
		return attributes.get(column);
	}

	@Override
	public int getRowCount() {
		return exampleSet.size();
	}

	@Override
	public int getColumnCount() {
		return attributes.size();
	}

	@Override
	public String getColumnName(int column) {
		return attributes.get(column).getName();
	}

	@Override
	public Object getValueAt(int row, int column) {
		Attribute attribute = attributes.get(column);
		double value = exampleSet.getExample(row).getValue(attribute);
		if (Double.isNaN(value)) {
			return "?";
		}
		if (attribute.isNominal()) {
			return attribute.getMapping().mapIndex((int) value);
		}
		return attribute.isDateTime() ? new Date((long) value) : (Object) value;
	}
}
