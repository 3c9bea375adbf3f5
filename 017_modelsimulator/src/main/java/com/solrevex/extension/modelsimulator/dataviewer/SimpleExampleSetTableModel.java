/*
 * Adapts an example set to a Swing table. The constructor fixes the column order once, and each
 * cell is read from the example set on demand and converted by attribute kind. The two static
 * helpers apply the same class and value mapping to a single attribute, so other code can convert
 * values the way this table does.
 */
package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of an example set, one column per attribute: the regular ones in their order, then the
 * special ones. Nominal values are
 * strings, dates Date objects, numbers Doubles; a missing value is null.
 */
public class SimpleExampleSetTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final ExampleSet exampleSet;
	/**
	 * Maps column index to attribute; it is filled once in the constructor, so attributes added to
	 * the example set later do not become columns.
	 */
	private final List<Attribute> attributes = new ArrayList<>();

	public SimpleExampleSetTableModel(ExampleSet exampleSet) {
		this.exampleSet = exampleSet;
		for (Attribute attribute : exampleSet.getAttributes()) {
			attributes.add(attribute);
		}
		for (Iterator<AttributeRole> specials = exampleSet.getAttributes().specialAttributes(); specials.hasNext();) {
			attributes.add(specials.next().getAttribute());
		}
	}

	public Attribute getColumnAttribute(int column) {
		return attributes.get(column);
	}

	/**
	 * Nominal is checked first: a nominal attribute is String, otherwise a date-time attribute is
	 * Date, and every other attribute is Double.
	 */
	public static Class<?> getColumnClass(Attribute attribute) {
		if (attribute.isNominal()) {
			return String.class;
		}
		return attribute.isDateTime() ? Date.class : Double.class;
	}

	public static Object getValueWithCorrectClass(Example example, Attribute attribute) {
		// NaN stands for a missing value and becomes null.
		double value = example.getValue(attribute);
		if (Double.isNaN(value)) {
			return null;
		}
		if (attribute.isNominal()) {
			// The stored double is cast to int and looked up in the attribute's mapping to get the
			// value's text.
			return attribute.getMapping().mapIndex((int) value);
		}
		// A date-time value is taken as milliseconds for the Date; any other value is boxed to a
		// Double.
		return attribute.isDateTime() ? new Date((long) value) : (Object) value;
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
	public Class<?> getColumnClass(int column) {
		return getColumnClass(attributes.get(column));
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Each call fetches the example by its row index; no cell values are cached.
		return getValueWithCorrectClass(exampleSet.getExample(row), attributes.get(column));
	}
}
