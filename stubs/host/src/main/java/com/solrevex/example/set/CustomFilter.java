/*
 * Stand-in for the absent host program: a filter of examples by conditions, each an attribute, a
 * comparison (see CustomFilters) and a value text; all conditions must hold, or one of them. The
 * list entries are tupels of attribute name, comparison symbol and value (see ParameterTypeTupel).
 * Values may hold macros of the process. A nominal value in a list ("is in") is separated by ";".
 * Numbers compare as numbers, dates by their text "yyyy-MM-dd HH:mm:ss" as given, nominal values
 * as texts.
 */
package com.solrevex.example.set;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.solrevex.MacroHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.tools.ExpressionEvaluationException;
import com.solrevex.parameter.ParameterTypeTupel;
import com.solrevex.tools.Ontology;

public class CustomFilter implements Condition {

	private static final long serialVersionUID = 1L;

	/** The comparisons, with their label, symbol and the value types they apply to. */
	public enum CustomFilters {
		EQUALS_NUMERICAL("=", "eq", Ontology.NUMERICAL), NOT_EQUALS_NUMERICAL("≠", "ne", Ontology.NUMERICAL),
		LESS("<", "lt", Ontology.NUMERICAL), LESS_EQUALS("≤", "le", Ontology.NUMERICAL), GREATER(">", "gt", Ontology.NUMERICAL),
		GREATER_EQUALS("≥", "ge", Ontology.NUMERICAL), EQUALS_NOMINAL("equals", "equals", Ontology.NOMINAL),
		NOT_EQUALS_NOMINAL("does not equal", "does_not_equal", Ontology.NOMINAL), IS_IN_NOMINAL("is in", "is_in", Ontology.NOMINAL),
		IS_NOT_IN_NOMINAL("is not in", "is_not_in", Ontology.NOMINAL), CONTAINS("contains", "contains", Ontology.NOMINAL),
		NOT_CONTAINS("does not contain", "does_not_contain", Ontology.NOMINAL),
		STARTS_WITH("starts with", "starts_with", Ontology.NOMINAL), ENDS_WITH("ends with", "ends_with", Ontology.NOMINAL),
		MATCHES("matches", "matches", Ontology.NOMINAL), EQUALS_DATE("is on", "eq_date", Ontology.DATE_TIME),
		BEFORE("is before", "lt_date", Ontology.DATE_TIME), AFTER("is after", "gt_date", Ontology.DATE_TIME),
		MISSING("is missing", "is_missing", Ontology.ATTRIBUTE_VALUE),
		NOT_MISSING("is not missing", "is_not_missing", Ontology.ATTRIBUTE_VALUE);

		private final String label;
		private final String symbol;
		private final int valueType;

		CustomFilters(String label, String symbol, int valueType) {
			this.label = label;
			this.symbol = symbol;
			this.valueType = valueType;
		}

		public String getLabel() {
			return label;
		}

		public String getSymbol() {
			return symbol;
		}

		/** The comparison of that label, or null. */
		public static CustomFilters getByLabel(String label) {
			return Arrays.stream(values()).filter(filter -> filter.label.equals(label)).findFirst().orElse(null);
		}

		/** The comparison of that symbol, or null. */
		public static CustomFilters getBySymbol(String symbol) {
			return Arrays.stream(values()).filter(filter -> filter.symbol.equals(symbol)).findFirst().orElse(null);
		}

		/** The comparisons for attributes of the value type, the missing-value ones last. */
		public static List<CustomFilters> getFiltersForValueType(int valueType) {
			List<CustomFilters> filters = new ArrayList<>();
			for (CustomFilters filter : values()) {
				if (filter.valueType != Ontology.ATTRIBUTE_VALUE && Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, filter.valueType)) {
					filters.add(filter);
				}
			}
			filters.add(MISSING);
			filters.add(NOT_MISSING);
			return filters;
		}
	}

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final List<Attribute> attributes = new ArrayList<>();
	private final List<CustomFilters> comparisons = new ArrayList<>();
	private final List<String> values = new ArrayList<>();
	private final boolean and;

	/**
	 * @param conditions
	 *            entries whose value is a tupel of attribute name, comparison symbol and value
	 * @param and
	 *            whether all conditions must hold (else one)
	 * @throws IllegalArgumentException
	 *             for an unknown attribute or comparison
	 */
	public CustomFilter(ExampleSet exampleSet, List<String[]> conditions, boolean and, MacroHandler macroHandler) {
		this.and = and;
		for (String[] entry : conditions) {
			String[] tupel = ParameterTypeTupel.transformString2Tupel(entry[1]);
			Attribute attribute = exampleSet.getAttributes().get(tupel[0]);
			CustomFilters comparison = CustomFilters.getBySymbol(tupel[1]);
			if (attribute == null) {
				throw new IllegalArgumentException("Unknown attribute " + tupel[0]);
			}
			if (comparison == null) {
				throw new IllegalArgumentException("Unknown comparison " + tupel[1]);
			}
			attributes.add(attribute);
			comparisons.add(comparison);
			String value = tupel.length > 2 ? tupel[2] : "";
			values.add(macroHandler == null ? value : macroHandler.resolveMacros(null, value));
		}
	}

	@Override
	public boolean conditionOk(Example example) throws ExpressionEvaluationException {
		for (int i = 0; i < attributes.size(); i++) {
			boolean ok = holds(example, attributes.get(i), comparisons.get(i), values.get(i));
			if (ok != and) {
				return ok;
			}
		}
		return and;
	}

	private static boolean holds(Example example, Attribute attribute, CustomFilters comparison, String text)
			throws ExpressionEvaluationException {
		double value = example.getValue(attribute);
		if (comparison == CustomFilters.MISSING || comparison == CustomFilters.NOT_MISSING) {
			return Double.isNaN(value) == (comparison == CustomFilters.MISSING);
		}
		if (Double.isNaN(value)) {
			return false;
		}
		if (attribute.isNominal()) {
			String nominal = attribute.getMapping().mapIndex((int) value);
			List<String> list = Arrays.asList(text.split(";"));
			switch (comparison) {
				case EQUALS_NOMINAL:
					return nominal.equals(text);
				case NOT_EQUALS_NOMINAL:
					return !nominal.equals(text);
				case IS_IN_NOMINAL:
					return list.contains(nominal);
				case IS_NOT_IN_NOMINAL:
					return !list.contains(nominal);
				case CONTAINS:
					return nominal.contains(text);
				case NOT_CONTAINS:
					return !nominal.contains(text);
				case STARTS_WITH:
					return nominal.startsWith(text);
				case ENDS_WITH:
					return nominal.endsWith(text);
				case MATCHES:
					return nominal.matches(text);
				default:
					throw new ExpressionEvaluationException("Comparison " + comparison.getLabel() + " does not apply to " + attribute.getName());
			}
		}
		double reference = attribute.isDateTime() ? parseDate(text) : parseNumber(text);
		switch (comparison) {
			case EQUALS_NUMERICAL:
			case EQUALS_DATE:
				return value == reference;
			case NOT_EQUALS_NUMERICAL:
				return value != reference;
			case LESS:
			case BEFORE:
				return value < reference;
			case LESS_EQUALS:
				return value <= reference;
			case GREATER:
			case AFTER:
				return value > reference;
			case GREATER_EQUALS:
				return value >= reference;
			default:
				throw new ExpressionEvaluationException("Comparison " + comparison.getLabel() + " does not apply to " + attribute.getName());
		}
	}

	private static double parseNumber(String text) throws ExpressionEvaluationException {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			throw new ExpressionEvaluationException("Not a number: " + text);
		}
	}

	private static double parseDate(String text) throws ExpressionEvaluationException {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(text.trim()).getTime();
		} catch (ParseException e) {
			throw new ExpressionEvaluationException("Not a date of the form " + DATE_FORMAT + ": " + text);
		}
	}
}
