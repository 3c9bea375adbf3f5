/*
 * Stand-in for the absent host program: the operator that replaces the missing values of the
 * selected attributes (default): by nothing ("none"), the minimum, maximum or average of the
 * attribute's other values, zero, or replenishment_value. For nominal attributes the average is
 * the most frequent value, the minimum the least frequent one and the maximum the most frequent
 * one; a date replenishment_value is written as MM/dd/yyyy hh.mm a, MM/dd/yyyy or hh.mm a. Ports:
 * "example set input"; "example set output" and "original". Turbo Prep creates it by class and sets
 * its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MissingValueReplenishment extends AbstractFilteredDataProcessing {

	private static final String[] REPLENISHMENTS = { "none", "minimum", "maximum", "average", "zero", "value" };
	private static final String[] DATE_FORMATS = { "MM/dd/yyyy hh.mm a", "MM/dd/yyyy", "hh.mm a" };

	public MissingValueReplenishment(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.ATTRIBUTE_VALUE };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) throws OperatorException {
		String replenishment = REPLENISHMENTS[getParameterAsInt("default")];
		for (Attribute attribute : selected) {
			double replacement = replacement(data, attribute, replenishment);
			for (Example example : data) {
				if (Double.isNaN(example.getValue(attribute))) {
					example.setValue(attribute, replacement);
				}
			}
		}
		return data;
	}

	private double replacement(ExampleSet data, Attribute attribute, String replenishment) throws OperatorException {
		switch (replenishment) {
			case "zero":
				return attribute.isNominal() ? Double.NaN : 0;
			case "value":
				String text = getParameterAsString("replenishment_value");
				if (attribute.isNominal()) {
					return nominalValue(attribute, text);
				}
				return attribute.isDateTime() ? parseDate(text) : parseNumber(text);
			case "none":
				return Double.NaN;
			default:
				if (attribute.isNominal()) {
					double index = data.getStatistics(attribute, "minimum".equals(replenishment) ? "least" : "mode");
					return index < 0 ? Double.NaN : index;
				}
				return data.getStatistics(attribute, replenishment);
		}
	}

	private double parseNumber(String text) throws UserError {
		try {
			return Double.parseDouble(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			throw new UserError(this, e, "unparseable_number", text, getParameterAsString("replenishment_value"));
		}
	}

	private double parseDate(String text) throws UserError {
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text.trim()).getTime();
			} catch (NullPointerException | ParseException e) {
				// try the next format
			}
		}
		throw new UserError(this, "unparseable_date", text, String.join(", ", DATE_FORMATS));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("default", "How missing values are replaced.", REPLENISHMENTS, 3));
		types.add(new ParameterTypeString("replenishment_value", "The replacement for the replenishment \"value\".", true));
		return types;
	}
}
