/*
 * Stand-in for the absent host program: the common part of operators that turn the attribute
 * attribute_name into dates or dates into other values: the time units they extract, and for each
 * unit the larger units (or the epoch) a value can be counted from, with the default among them;
 * the attribute and the date format (date_format, of java.text.SimpleDateFormat) they read.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class AbstractDateDataProcessing extends AbstractDataProcessing {

	public static final String[] TIME_UNITS = { "millisecond", "second", "minute", "hour", "day", "week", "month", "quarter",
			"half_year", "year" };

	public static final String[][] RELATIVE_TO_MODES = { { "second", "epoch" }, { "minute", "hour", "day", "epoch" },
			{ "hour", "day", "epoch" }, { "day", "epoch" }, { "week", "month", "year", "epoch" }, { "month", "year", "epoch" },
			{ "quarter", "year", "epoch" }, { "year", "epoch" }, { "year", "epoch" }, { "epoch" } };

	/** The index of each unit's default in RELATIVE_TO_MODES: the next larger unit. */
	public static final int[] RELATIVE_TO_DEFAULTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public AbstractDateDataProcessing(OperatorDescription description) {
		super(description);
	}

	/** The attribute attribute_name of the data, which must be a date attribute (or, if not dates, a nominal one). */
	protected Attribute getAttribute(ExampleSet data, boolean dates) throws UserError {
		Attribute attribute = getNamedAttribute(data, "attribute_name");
		if (dates ? !attribute.isDateTime() : !attribute.isNominal()) {
			throw new UserError(this, "attribute_missing", attribute.getName());
		}
		return attribute;
	}

	protected SimpleDateFormat getDateFormat() throws UserError {
		try {
			return new SimpleDateFormat(getParameterAsString("date_format"), Locale.US);
		} catch (IllegalArgumentException e) {
			throw new UserError(this, e, "invalid_date_format", getParameterAsString("date_format"));
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("attribute_name", "The attribute to change.", false));
		return types;
	}
}
