/*
 * Supplies the date-time variant of the equalize operator. Start and stop dates are entered as
 * strings and parsed with a configurable pattern. The step size is a duration in the time domain
 * or a calendar period in the calendar domain. createBuilder reads the domain and picks the
 * builder, and both it and configureBuilder rebuild the shared formatter. getStartValue and
 * getStopValue build the formatter themselves if neither of those ran. The stored domain then
 * steers getStepSize, so createBuilder or adaptNumberOfExamples must run before it for the
 * duration branch to be chosen. In the calendar domain, adaptNumberOfExamples can replace the
 * requested count with one computed from start, stop and the period.
 */
package com.solrevex.extension.timeseries.operator.basetransformation.equalize;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.Column.TypeId;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDateFormat;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeLong;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.ParameterTypeTupel;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.EqualStringCondition;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.AbstractEqualizeTimeSeries.EqualizeMethod;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.EqualizeTimeIndicesWithPeriod;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.EqualizeTimeSeriesBuilder;
import com.solrevex.tools.container.Triple;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Operator for equalizing time based indices.
 *
 */
public class EqualizeTimeStampOperator extends AbstractEqualizeTimeSeriesOperator<Instant, ZonedDateTime, Serializable> {

	public static final String PARAMETER_TIME_DOMAIN = "time_domain";

	public static final String PARAMETER_ROUND_START_AND_STOP = "round_start_and_stop_date";

	public static final String PARAMETER_CUSTOM_START_DATE = "custom_start_date";

	public static final String PARAMETER_CUSTOM_STOP_DATE = "custom_stop_date";

	public static final String PARAMETER_STEP_SIZE_PERIOD = "step_size_(time_period)";

	public static final String PARAMETER_STEP_SIZE_DURATION = "step_size_(time_duration)";

	public static final String PARAMETER_DATE_FORMAT = "date_format";

	public static final String PARAMETER_ADAPT_NUMBER_OF_EXAMPLES = "fit_number_of_examples_to_range";

	/**
	 * Shared by both date-parsing methods. It is rebuilt from the date format parameter with
	 * lenient resolution and the UTC zone.
	 */
	private DateTimeFormatter dateTimeFormatter;

	/**
	 * Null until createBuilder or adaptNumberOfExamples sets it. getStepSize treats any value
	 * other than TIME, null included, as the calendar domain.
	 */
	private TimeCalenderDomain domain;

	/**
	 * Describes the selectable time and calendar domains.
	 *
	 */
	public enum TimeCalenderDomain {

		TIME("time"), CALENDAR("calendar");
		private final String text;

		TimeCalenderDomain(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Matches against the lower-case text, not the constant name. So "calendar" resolves,
		 * while "CALENDAR" throws IllegalArgumentException.
		 */
		public static TimeCalenderDomain getMethod(String text) {
			for (TimeCalenderDomain method : values()) {
				if (method.text.equals(text)) {
					return method;
				}
			}
			throw new IllegalArgumentException("Provided text (" + text
					+ ") does not match with a DateTimeDomain. Allowed texts are: " + Arrays.toString(values()));
		}
	}

	public EqualizeTimeStampOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
	}

	@Override
	protected List<ParameterType> getStartValueParameters() {
		// The default string fits the default date format pattern, so the defaults parse without
		// change.
		ParameterType type = new ParameterTypeString(PARAMETER_CUSTOM_START_DATE,
				"New start date for the equalized time series", "2000-01-01 00:00:00", false);
		type.registerDependencyCondition(new EqualStringCondition(this, "start_value", false,
				ParamRetrieveMethod.CUSTOM.toString()));
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(),
				EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		return Collections.singletonList(type);
	}

	@Override
	protected List<ParameterType> getStopValueParameters() {
		ParameterType type = new ParameterTypeString(PARAMETER_CUSTOM_STOP_DATE,
				"New stop date for the equalized time series", "2020-01-01 00:00:00", false);
		type.registerDependencyCondition(new EqualStringCondition(this, "stop_value", false,
				ParamRetrieveMethod.CUSTOM.toString()));
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		return Collections.singletonList(type);
	}

	@Override
	protected List<ParameterType> getMoreAdditionalParameters() {
		List<ParameterType> types = new ArrayList<>();

		// One pattern applies to both custom dates. It is shown for the same three methods that
		// offer a custom start.
		ParameterType type = new ParameterTypeDateFormat(PARAMETER_DATE_FORMAT,
				"Date format used for 'start date' and 'stop date' parameters.", "yyyy-MM-dd HH:mm:ss", false);
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(),
				EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		types.add(type);
		// Default index 0 selects "time", the first enum constant, so the duration step size is
		// the default.
		types.add(
				new ParameterTypeCategory(PARAMETER_TIME_DOMAIN, "With this parameter the time domain can be selected.",
				Arrays.stream(TimeCalenderDomain.values()).map(Enum::toString).toArray(String[]::new), 0, false));
		// An expert parameter, false by default, offered only in the calendar domain, where it is
		// passed to the period builder.
		type = new ParameterTypeBoolean(PARAMETER_ROUND_START_AND_STOP,
				"If selected start and stop date values are rounded to the previous/next exact day.", false, true);
		type.registerDependencyCondition(
				new EqualStringCondition(this, PARAMETER_TIME_DOMAIN, false, TimeCalenderDomain.CALENDAR.toString()));
		types.add(type);

		// Offered only in the calendar domain, and only for the two methods that
		// adaptNumberOfExamples recomputes.
		type = new ParameterTypeBoolean(PARAMETER_ADAPT_NUMBER_OF_EXAMPLES,
				"If selected the number of examples is fitted to the provided range. This is due to the fact that "
				+ "the step size is discretized (multiple of one day) and therefore the actual stop date can be way "
				+ "after the provided one.", false, true);
		type.registerDependencyCondition(
				new EqualStringCondition(this, PARAMETER_TIME_DOMAIN, false, TimeCalenderDomain.CALENDAR.toString()));
		type.registerDependencyCondition(
				new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.DISTRIBUTE_SAME_RANGE.toString(), EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString()));
		types.add(type);

		return types;
	}

	@Override
	protected List<ParameterType> getStepSizeParameters() {
		List<ParameterType> types = new ArrayList<>();

		// The category texts come from ChronoUnit.toString, such as "Hours". getStepSize
		// upper-cases them back to constant names for ChronoUnit.valueOf.
		String[] durationUnits = new String[] { ChronoUnit.MICROS.toString(), ChronoUnit.MILLIS.toString(),
				ChronoUnit.SECONDS.toString(), ChronoUnit.MINUTES.toString(), ChronoUnit.HOURS.toString() };

		// Default unit index 4 is hours and the number must be at least 1, so the default step is
		// one hour.
		ParameterType type = new ParameterTypeTupel(PARAMETER_STEP_SIZE_DURATION,
				"New step size (time duration) for the equalized time series.",
				new ParameterType[] {
						new ParameterTypeLong("number", "Number for the step size.", 1L, Long.MAX_VALUE, 1L),
						new ParameterTypeCategory("unit", "Unit of the step size.", durationUnits, 4, false) });
		type.setExpert(false);
		type.registerDependencyCondition(new EqualStringCondition(this, PARAMETER_TIME_DOMAIN, false,
				TimeCalenderDomain.TIME.toString()));
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(),
				EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		types.add(type);

		// Calendar units only. Default index 0 is days.
		String[] periodUnits = new String[] { ChronoUnit.DAYS.toString(), ChronoUnit.WEEKS.toString(),
				ChronoUnit.MONTHS.toString(), ChronoUnit.YEARS.toString() };

		type = new ParameterTypeTupel(PARAMETER_STEP_SIZE_PERIOD,
				"New step size (time period) for the equalized time series.",
				new ParameterType[] {
						new ParameterTypeInt("number", "Number for the step size.", 1, Integer.MAX_VALUE, 1),
						new ParameterTypeCategory("unit", "Unit of the step size.", periodUnits, 0, false) });
		type.setExpert(false);
		type.registerDependencyCondition(new EqualStringCondition(this, PARAMETER_TIME_DOMAIN, false,
				TimeCalenderDomain.CALENDAR.toString()));
		type.registerDependencyCondition(new EqualStringCondition(this, "equalize_method", false,
				EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(),
				EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		types.add(type);

		return types;
	}

	@Override
	protected <S extends Serializable> EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, Serializable, S> configureBuilder(
			EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, Serializable, S> builder,
			EqualizeMethod equalizeMethod) throws UndefinedParameterError {
		// initialize the date time formatter before the builder is configured
		dateTimeFormatter = DateTimeFormatter.ofPattern(getParameterAsString(PARAMETER_DATE_FORMAT))
				.withResolverStyle(ResolverStyle.LENIENT)
				.withZone(ZoneId.of("UTC"));
		return super.configureBuilder(builder, equalizeMethod);
	}

	@Override
	protected EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, Serializable, ? extends Serializable> createBuilder()
			throws UndefinedParameterError {
		// The domain is stored here for later getStepSize calls. The formatter is refreshed so
		// that parsing uses the current pattern.
		domain = TimeCalenderDomain.getMethod(getParameterAsString(PARAMETER_TIME_DOMAIN));
		dateTimeFormatter = DateTimeFormatter.ofPattern(getParameterAsString(PARAMETER_DATE_FORMAT))
				.withResolverStyle(ResolverStyle.LENIENT)
				.withZone(ZoneId.of("UTC"));
		// The time domain gets the duration-based builder. The calendar domain gets the
		// period-based builder, configured by the rounding flag and the fit-number flag.
		if (domain == TimeCalenderDomain.TIME) {
			return EqualizeTimeSeriesBuilder.timeIndicesWithDuration();
		} else {
			return EqualizeTimeSeriesBuilder.timeIndicesWithPeriod(getParameterAsBoolean(PARAMETER_ROUND_START_AND_STOP),
					getParameterAsBoolean(PARAMETER_ADAPT_NUMBER_OF_EXAMPLES));
		}
	}

	@Override
	protected ZonedDateTime getStartValue() throws UndefinedParameterError {
		ParamRetrieveMethod method = ParamRetrieveMethod.getMethod(getParameterAsString("start_value"));
		if (method == ParamRetrieveMethod.FROM_ORIGINAL_DATA) {
			return null;
		} else {
			// Builds the formatter for calls made before createBuilder or configureBuilder has
			// done so.
			if (dateTimeFormatter == null) {
				dateTimeFormatter = DateTimeFormatter.ofPattern(getParameterAsString(PARAMETER_DATE_FORMAT))
						.withResolverStyle(ResolverStyle.LENIENT)
						.withZone(ZoneId.of("UTC"));
			}
			// Lenient resolution lets out-of-range fields roll over, so "2000-13-01 00:00:00"
			// becomes 2001-01-01. The formatter's UTC zone is used because the default pattern
			// carries no zone.
			return ZonedDateTime.parse(getParameterAsString(PARAMETER_CUSTOM_START_DATE), dateTimeFormatter);
		}
	}

	@Override
	protected ZonedDateTime getStopValue() throws UndefinedParameterError {
		ParamRetrieveMethod method = ParamRetrieveMethod.getMethod(getParameterAsString("stop_value"));
		if (method == ParamRetrieveMethod.FROM_ORIGINAL_DATA) {
			return null;
		} else {
			if (dateTimeFormatter == null) {
				dateTimeFormatter = DateTimeFormatter.ofPattern(getParameterAsString(PARAMETER_DATE_FORMAT))
						.withResolverStyle(ResolverStyle.LENIENT)
						.withZone(ZoneId.of("UTC"));
			}
			return ZonedDateTime.parse(getParameterAsString(PARAMETER_CUSTOM_STOP_DATE), dateTimeFormatter);
		}
	}

	@Override
	protected Serializable getStepSize() throws UndefinedParameterError {
		// Reads the duration tuple as number and unit. For example, 15 with Minutes becomes a
		// Duration of 15 minutes.
		if (domain == TimeCalenderDomain.TIME) {
			String[] tupel = ParameterTypeTupel.transformString2Tupel(getParameterAsString(PARAMETER_STEP_SIZE_DURATION));
			return Duration.of(Long.valueOf(tupel[0]), ChronoUnit.valueOf(tupel[1].toUpperCase(Locale.ENGLISH)));
		} else {
			String[] tupel = ParameterTypeTupel.transformString2Tupel(getParameterAsString(PARAMETER_STEP_SIZE_PERIOD));
			int number = Integer.parseInt(tupel[0]);
			ChronoUnit unit = ChronoUnit.valueOf(tupel[1].toUpperCase(Locale.ENGLISH));
			// Weeks become a period of seven times as many days, so 2 weeks is 14 days. Any unit
			// outside the four category entries reaches the default branch.
			switch (unit) {
				case DAYS:
					return Period.ofDays(number);
				case WEEKS:
					return Period.ofWeeks(number);
				case MONTHS:
					return Period.ofMonths(number);
				case YEARS:
					return Period.ofYears(number);
				default:
					throw new IllegalArgumentException("Chrono unit not supported: "+unit.toString()); //should be never thrown
			}
		}
	}

	@Override
	protected ZonedDateTime getJValueFromAttribute(Triple<String, Column, ColumnRole> indicesColumnInfo,
			AttributeMetaData indicesAMD, boolean lower) {
		// Column data takes precedence. Read instants are placed in the system default zone, while
		// parsed custom dates use UTC.
		if (indicesColumnInfo != null) {
			Column column = indicesColumnInfo.getSecond();
			final ObjectReader<Instant> reader = Readers.objectReader(column, Instant.class);

			if (!lower) {
				reader.setPosition(column.size() - 2);
			}
			return ZonedDateTime.ofInstant(reader.read(), ZoneId.systemDefault());

		} else if (indicesAMD != null && indicesAMD.isDateTime() && indicesAMD.getValueSetRelation() != SetRelation.UNKNOWN
				&& indicesAMD.getValueRange() != null) {
			// The metadata range holds epoch milliseconds as doubles, which are truncated to long
			// before the conversion.
			if (lower) {
				return ZonedDateTime.ofInstant(Instant.ofEpochMilli((long) (indicesAMD.getValueRange().getLower())),
						ZoneId.systemDefault());
			} else {
				return ZonedDateTime.ofInstant(Instant.ofEpochMilli((long) (indicesAMD.getValueRange().getUpper())),
						ZoneId.systemDefault());
			}
		}
		return null;
	}

	@Override
	protected double convertValueToDouble(ZonedDateTime value) {
		if (value == null) {
			return Double.NaN;
		}
		// Returns epoch milliseconds, the same scale as the metadata range. For example,
		// 1970-01-01T00:00:01Z gives 1000.0.
		return value.toInstant().toEpochMilli();
	}

	@Override
	protected boolean checkStartStopValue(ZonedDateTime startValue, ZonedDateTime stopValue) {
		if (startValue != null && stopValue != null) {
			// Requires strictly after, so equal start and stop fail. A missing bound passes
			// because it is not known yet.
			return stopValue.isAfter(startValue);
		}
		return true;
	}

	@Override
	protected int adaptNumberOfExamples(int numberOfExamples, EqualizeMethod equalizeMethod, ZonedDateTime startValue, ZonedDateTime stopValue) throws UndefinedParameterError {
		// Acts only when both bounds are known. The domain is re-read and stored, which also sets
		// it for later getStepSize calls.
		if (startValue != null && stopValue != null) {
			domain = TimeCalenderDomain.getMethod(getParameterAsString(PARAMETER_TIME_DOMAIN));
			if (domain == TimeCalenderDomain.CALENDAR && getParameterAsBoolean(PARAMETER_ADAPT_NUMBER_OF_EXAMPLES) &&
					(equalizeMethod == EqualizeMethod.DISTRIBUTE_SAME_RANGE || equalizeMethod == EqualizeMethod.FIXED_NUMBER_AND_RANGE)) {
				//Only applicable if calendar domain is chosen.
				EqualizeTimeIndicesWithPeriod<Serializable> equalize = (EqualizeTimeIndicesWithPeriod) createBuilder().build();
				// A fresh builder from createBuilder yields the period-based equalizer. The Period
				// cast holds because the domain is calendar here, so getStepSize takes its period
				// branch.
				numberOfExamples = equalize.calculateNumberOfExamples(startValue, stopValue, (Period) getStepSize());
			}
		}
		return numberOfExamples;
	}

	@Override
	protected TypeId[] getAllowedTypesForIndicesAtt() {
		// Only date-time columns are accepted as the indices attribute.
		return new TypeId[] { TypeId.DATE_TIME };
	}

	@Override
	protected String getComparisonDescrKey() {
		return "constant.timer_series_extension.equalize.start_stop_value_error.comparison_date_desc";
	}

	@Override
	protected String getValueDescrKey() {
		return "constant.timer_series_extension.equalize.start_stop_value_error.date_descr";
	}

}
