/*
 * Stand-in for the absent host program: the operator that turns the date attribute attribute_name
 * into the number of time units (time_unit, one of TIME_UNITS) since a larger unit or the epoch. The
 * relative-to choice of each unit is its own parameter (PARAMETERS_RELATIVE_TO, in the order of
 * TIME_UNITS, with the choices of RELATIVE_TO_MODES). Within a day the units count from 0; days,
 * weeks, months, quarters and half years within a larger unit count from 1 (days of the week from
 * Sunday); from the epoch all count from 0 (1970-01-01, in the default time zone for the calendar
 * units).
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.tools.Ontology;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Date2Numerical extends AbstractDateDataProcessing {

	public static final String[] PARAMETERS_RELATIVE_TO = { "millisecond_relative_to", "second_relative_to", "minute_relative_to",
			"hour_relative_to", "day_relative_to", "week_relative_to", "month_relative_to", "quarter_relative_to",
			"half_year_relative_to", "year_relative_to" };

	/** The length in milliseconds of the units up to the week. */
	private static final long[] UNIT_LENGTHS = { 1, 1000, 60_000, 3_600_000, 86_400_000, 604_800_000 };

	public Date2Numerical(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		Attribute date = getAttribute(data, true);
		int unit = getParameterAsInt("time_unit");
		String relativeTo = RELATIVE_TO_MODES[unit][getParameterAsInt(PARAMETERS_RELATIVE_TO[unit])];
		Attribute number = createAttribute(data, date.getName(), Ontology.INTEGER);
		Calendar calendar = Calendar.getInstance();
		for (Example example : data) {
			double value = example.getValue(date);
			if (!Double.isNaN(value)) {
				calendar.setTimeInMillis((long) value);
				example.setValue(number, count(calendar, unit, relativeTo));
			}
		}
		data.getAttributes().replace(date, number);
		return data;
	}

	private static double count(Calendar calendar, int unit, String relativeTo) {
		String unitName = TIME_UNITS[unit];
		int month = calendar.get(Calendar.MONTH);
		if ("epoch".equals(relativeTo)) {
			int months = (calendar.get(Calendar.YEAR) - 1970) * 12 + month;
			switch (unitName) {
				case "month":
					return months;
				case "quarter":
					return Math.floorDiv(months, 3);
				case "half_year":
					return Math.floorDiv(months, 6);
				case "year":
					return calendar.get(Calendar.YEAR) - 1970;
				default:
					return Math.floorDiv(calendar.getTimeInMillis(), UNIT_LENGTHS[unit]);
			}
		}
		switch (unitName + " of " + relativeTo) {
			case "day of week":
				return calendar.get(Calendar.DAY_OF_WEEK);
			case "day of month":
				return calendar.get(Calendar.DAY_OF_MONTH);
			case "day of year":
				return calendar.get(Calendar.DAY_OF_YEAR);
			case "week of month":
				return calendar.get(Calendar.WEEK_OF_MONTH);
			case "week of year":
				return calendar.get(Calendar.WEEK_OF_YEAR);
			case "month of quarter":
				return month % 3 + 1;
			case "month of year":
				return month + 1;
			case "quarter of year":
				return month / 3 + 1;
			case "half_year of year":
				return month / 6 + 1;
			default:
				long ofDay = calendar.get(Calendar.HOUR_OF_DAY) * 3_600_000L + calendar.get(Calendar.MINUTE) * 60_000L
						+ calendar.get(Calendar.SECOND) * 1000L + calendar.get(Calendar.MILLISECOND);
				return ofDay % UNIT_LENGTHS[Arrays.asList(TIME_UNITS).indexOf(relativeTo)] / UNIT_LENGTHS[unit];
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("time_unit", "The unit to count.", TIME_UNITS, 0));
		for (int unit = 0; unit < TIME_UNITS.length; unit++) {
			types.add(new ParameterTypeCategory(PARAMETERS_RELATIVE_TO[unit], "What the " + TIME_UNITS[unit] + "s are counted from.",
					RELATIVE_TO_MODES[unit], RELATIVE_TO_DEFAULTS[unit]));
		}
		return types;
	}
}
