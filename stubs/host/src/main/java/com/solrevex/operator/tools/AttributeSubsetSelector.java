/*
 * Stand-in for the absent host program: selects attributes of an example set by the filter type its
 * parameters choose (all, one attribute, a list of attributes, a regular expression on the names, a
 * value type, or no missing values), optionally inverted. Special attributes are filtered only when
 * include_special_attributes is set. Parameter keys and filter names are those of
 * TableSubsetSelector.
 */
package com.solrevex.operator.tools;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.ConditionCreationException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.ExampleSetPrecondition;
import com.solrevex.operator.ports.metadata.Precondition;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeFilterCondition;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeFilterCondition.ScanResult;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.EqualTypeCondition;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AttributeSubsetSelector {

	public static final String[] CONDITION_NAMES = TableSubsetSelector.CONDITION_NAMES;
	public static final int CONDITION_SINGLE = TableSubsetSelector.CONDITION_SINGLE;
	public static final int CONDITION_SUBSET = TableSubsetSelector.CONDITION_SUBSET;
	public static final int CONDITION_REGULAR_EXPRESSION = TableSubsetSelector.CONDITION_REGULAR_EXPRESSION;
	public static final int CONDITION_VALUE_TYPE = TableSubsetSelector.CONDITION_VALUE_TYPE;
	public static final int CONDITION_NO_MISSING_VALUES = TableSubsetSelector.CONDITION_NO_MISSING_VALUES;

	private final Operator operator;
	private final InputPort inputPort;
	private final int[] valueTypes;

	/** With value types, only attributes of those types are selectable. */
	public AttributeSubsetSelector(Operator operator, InputPort inputPort, int... valueTypes) {
		this.operator = operator;
		this.inputPort = inputPort;
		this.valueTypes = valueTypes.length == 0 ? new int[] { Ontology.ATTRIBUTE_VALUE } : valueTypes;
	}

	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = new ArrayList<>();
		types.add(new ParameterTypeCategory(TableSubsetSelector.PARAMETER_FILTER_TYPE, "How the attributes are selected.",
				CONDITION_NAMES, 0));
		types.add(condition(new ParameterTypeAttribute(TableSubsetSelector.PARAMETER_ATTRIBUTE, "The attribute to select.",
				inputPort), CONDITION_SINGLE));
		types.add(condition(new ParameterTypeString(TableSubsetSelector.PARAMETER_ATTRIBUTES,
				"The attributes to select, separated by |.", false), CONDITION_SUBSET));
		types.add(condition(new ParameterTypeRegexp(TableSubsetSelector.PARAMETER_REGULAR_EXPRESSION,
				"Selects the attributes whose names match.", false, false), CONDITION_REGULAR_EXPRESSION));
		types.add(condition(new ParameterTypeCategory(TableSubsetSelector.PARAMETER_VALUE_TYPE,
				"The value type of the attributes to select.", Ontology.VALUE_TYPE_NAMES, valueTypes[0]), CONDITION_VALUE_TYPE));
		types.add(new ParameterTypeBoolean(TableSubsetSelector.PARAMETER_INVERT_SELECTION,
				"Selects the attributes that do not match instead.", false));
		types.add(new ParameterTypeBoolean(TableSubsetSelector.PARAMETER_INCLUDE_SPECIAL_COLUMNS,
				"Filters the special attributes, too.", false));
		return types;
	}

	private ParameterType condition(ParameterType type, int filterType) {
		type.registerDependencyCondition(new EqualTypeCondition(operator, TableSubsetSelector.PARAMETER_FILTER_TYPE,
				CONDITION_NAMES, true, filterType));
		return type;
	}

	public Precondition makePrecondition() {
		return new ExampleSetPrecondition(inputPort);
	}

	/**
	 * The condition of the named filter type with the operator's parameters. A filter on missing
	 * values cannot decide before a scan, so it answers UNCHECKED.
	 */
	public static AttributeFilterCondition createCondition(String name, Operator operator) throws ConditionCreationException {
		int type = Arrays.asList(CONDITION_NAMES).indexOf(name);
		try {
			switch (type) {
				case 0:
					return attribute -> ScanResult.KEEP;
				case CONDITION_SINGLE:
					String single = operator.getParameterAsString(TableSubsetSelector.PARAMETER_ATTRIBUTE);
					return attribute -> keepIf(attribute.getName().equals(single));
				case CONDITION_SUBSET:
					List<String> names = Arrays.asList(operator.getParameterAsString(TableSubsetSelector.PARAMETER_ATTRIBUTES).split("\\|"));
					return attribute -> keepIf(names.contains(attribute.getName()));
				case CONDITION_REGULAR_EXPRESSION:
					String regex = operator.getParameterAsString(TableSubsetSelector.PARAMETER_REGULAR_EXPRESSION);
					Pattern pattern;
					try {
						pattern = Pattern.compile(regex);
					} catch (PatternSyntaxException e) {
						throw new UserError(operator, e, "regular_expression_syntax", regex);
					}
					return attribute -> keepIf(pattern.matcher(attribute.getName()).matches());
				case CONDITION_VALUE_TYPE:
					int valueType = operator.getParameterAsInt(TableSubsetSelector.PARAMETER_VALUE_TYPE);
					return attribute -> keepIf(Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), valueType));
				case CONDITION_NO_MISSING_VALUES:
					return attribute -> ScanResult.UNCHECKED;
				default:
					throw new ConditionCreationException("Unknown filter type " + name);
			}
		} catch (UserError e) {
			throw new ConditionCreationException(e.getMessage(), e);
		}
	}

	private static ScanResult keepIf(boolean keep) {
		return keep ? ScanResult.KEEP : ScanResult.REMOVE;
	}

	/**
	 * A view on the example set with the selected attributes only. A special attribute that is not
	 * filtered is kept if keepSpecialIfNotIncluded.
	 */
	public ExampleSet getSubset(ExampleSet exampleSet, boolean keepSpecialIfNotIncluded) throws UserError {
		AttributeFilterCondition condition;
		try {
			condition = createCondition(CONDITION_NAMES[operator.getParameterAsInt(TableSubsetSelector.PARAMETER_FILTER_TYPE)], operator);
		} catch (ConditionCreationException e) {
			if (e.getCause() instanceof UserError) {
				throw (UserError) e.getCause();
			}
			throw new UserError(operator, e, 904, operator.getParameterAsString(TableSubsetSelector.PARAMETER_FILTER_TYPE), e.getMessage());
		}
		boolean includeSpecial = operator.getParameterAsBoolean(TableSubsetSelector.PARAMETER_INCLUDE_SPECIAL_COLUMNS);
		boolean invert = operator.getParameterAsBoolean(TableSubsetSelector.PARAMETER_INVERT_SELECTION);
		ExampleSet subset = exampleSet.clone();
		List<Attribute> removed = new ArrayList<>();
		for (Iterator<AttributeRole> roles = subset.getAttributes().allAttributeRoles(); roles.hasNext();) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			boolean keep;
			if (role.isSpecial() && !includeSpecial) {
				keep = keepSpecialIfNotIncluded;
			} else if (!isSelectable(attribute)) {
				keep = false;
			} else {
				ScanResult result = condition.beforeScanCheck(attribute);
				boolean matches = result == ScanResult.UNCHECKED ? exampleSet.getStatistics(attribute, "unknown") == 0 : result == ScanResult.KEEP;
				keep = matches != invert;
			}
			if (!keep) {
				removed.add(attribute);
			}
		}
		removed.forEach(subset.getAttributes()::remove);
		return subset;
	}

	private boolean isSelectable(Attribute attribute) {
		for (int valueType : valueTypes) {
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), valueType)) {
				return true;
			}
		}
		return false;
	}
}
