/*
 * Stand-in for the absent host program: selects columns of a belt table by the filter type its
 * parameters choose (all, one column, a list of columns, a regular expression on the labels, a value
 * type, or no missing values), optionally inverted. Columns with a role are filtered only when
 * include_special_attributes is set.
 */
package com.solrevex.operator.tools;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.table.TableMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.EqualTypeCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TableSubsetSelector {

	public static final String PARAMETER_FILTER_TYPE = "attribute_filter_type";
	public static final String PARAMETER_ATTRIBUTE = "attribute";
	public static final String PARAMETER_ATTRIBUTES = "attributes";
	public static final String PARAMETER_REGULAR_EXPRESSION = "regular_expression";
	public static final String PARAMETER_VALUE_TYPE = "value_type";
	public static final String PARAMETER_INVERT_SELECTION = "invert_selection";
	public static final String PARAMETER_INCLUDE_SPECIAL_COLUMNS = "include_special_attributes";

	public static final String[] CONDITION_NAMES = { "all", "single", "subset", "regular_expression", "value_type",
			"no_missing_values" };
	public static final int CONDITION_SINGLE = 1;
	public static final int CONDITION_SUBSET = 2;
	public static final int CONDITION_REGULAR_EXPRESSION = 3;
	public static final int CONDITION_VALUE_TYPE = 4;
	public static final int CONDITION_NO_MISSING_VALUES = 5;

	public static final String[] VALUE_TYPES = { "numeric", "nominal", "date_time" };

	private final Operator operator;
	private final InputPort inputPort;

	public TableSubsetSelector(Operator operator, InputPort inputPort) {
		this.operator = operator;
		this.inputPort = inputPort;
	}

	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = new ArrayList<>();
		types.add(new ParameterTypeCategory(PARAMETER_FILTER_TYPE, "How the columns are selected.", CONDITION_NAMES, 0));
		types.add(condition(new ParameterTypeAttribute(PARAMETER_ATTRIBUTE, "The column to select.", inputPort), CONDITION_SINGLE));
		types.add(condition(new ParameterTypeString(PARAMETER_ATTRIBUTES, "The columns to select, separated by |.", false),
				CONDITION_SUBSET));
		types.add(condition(new ParameterTypeRegexp(PARAMETER_REGULAR_EXPRESSION, "Selects the columns whose labels match.", false,
				false), CONDITION_REGULAR_EXPRESSION));
		ParameterType valueType = new ParameterTypeCategory(PARAMETER_VALUE_TYPE, "The value type of the columns to select.",
				VALUE_TYPES, 0);
		types.add(condition(valueType, CONDITION_VALUE_TYPE));
		types.add(new ParameterTypeBoolean(PARAMETER_INVERT_SELECTION, "Selects the columns that do not match instead.", false));
		types.add(new ParameterTypeBoolean(PARAMETER_INCLUDE_SPECIAL_COLUMNS, "Filters the columns with roles, too.", false));
		return types;
	}

	private ParameterType condition(ParameterType type, int filterType) {
		type.registerDependencyCondition(new EqualTypeCondition(operator, PARAMETER_FILTER_TYPE, CONDITION_NAMES, true, filterType));
		return type;
	}

	/**
	 * The table of the selected columns in their order. A column with a role that is not filtered is
	 * kept if keepSpecialIfNotIncluded.
	 */
	public Table getSubset(Table table, boolean keepSpecialIfNotIncluded) throws UserError {
		Predicate<String> filter = filter(label -> table.column(label).type(), table::column);
		return table.columns(select(table.labels(), label -> table.getFirstMetaData(label, ColumnRole.class) != null, filter,
				keepSpecialIfNotIncluded));
	}

	/**
	 * The meta data of the columns that getSubset selects; as missing values are not known from
	 * meta data, that filter keeps every column. Parameters that cannot be read leave the meta data
	 * unchanged.
	 */
	public TableMetaData getMetaDataSubset(TableMetaData metaData, boolean keepSpecialIfNotIncluded) {
		try {
			Predicate<String> filter = filter(metaData::column, null);
			return metaData.columns(select(metaData.labels(),
					label -> metaData.getFirstColumnMetaData(label, ColumnRole.class) != null, filter, keepSpecialIfNotIncluded));
		} catch (UserError e) {
			return metaData;
		}
	}

	/** The labels that pass the filter (fail it, if inverted); columns with a role are filtered only if included. */
	private List<String> select(List<String> labels, Predicate<String> special, Predicate<String> filter,
			boolean keepSpecialIfNotIncluded) {
		boolean includeSpecial = operator.getParameterAsBoolean(PARAMETER_INCLUDE_SPECIAL_COLUMNS);
		boolean invert = operator.getParameterAsBoolean(PARAMETER_INVERT_SELECTION);
		List<String> selected = new ArrayList<>();
		for (String label : labels) {
			if (!includeSpecial && special.test(label) ? keepSpecialIfNotIncluded : filter.test(label) != invert) {
				selected.add(label);
			}
		}
		return selected;
	}

	/** Whether a label passes the chosen filter; columns is null for meta data. */
	private Predicate<String> filter(Function<String, ColumnType<?>> types, Function<String, Column> columns) throws UserError {
		switch (operator.getParameterAsInt(PARAMETER_FILTER_TYPE)) {
			case CONDITION_SINGLE:
				return operator.getParameterAsString(PARAMETER_ATTRIBUTE)::equals;
			case CONDITION_SUBSET:
				return Arrays.asList(operator.getParameterAsString(PARAMETER_ATTRIBUTES).split("\\|"))::contains;
			case CONDITION_REGULAR_EXPRESSION:
				String regex = operator.getParameterAsString(PARAMETER_REGULAR_EXPRESSION);
				try {
					return Pattern.compile(regex).asMatchPredicate();
				} catch (PatternSyntaxException e) {
					throw new UserError(operator, e, "regular_expression_syntax", regex);
				}
			case CONDITION_VALUE_TYPE:
				String valueType = VALUE_TYPES[operator.getParameterAsInt(PARAMETER_VALUE_TYPE)];
				return label -> valueType.equals(VALUE_TYPES[0]) ? types.apply(label).category() == Column.Category.NUMERIC
						: valueType.equals(types.apply(label).id().name().toLowerCase(Locale.ROOT));
			case CONDITION_NO_MISSING_VALUES:
				return label -> columns == null || !hasMissing(columns.apply(label));
			default:
				return label -> true;
		}
	}

	private static boolean hasMissing(Column column) {
		for (int row = 0; row < column.size(); row++) {
			if (column.isMissing(row)) {
				return true;
			}
		}
		return false;
	}
}
