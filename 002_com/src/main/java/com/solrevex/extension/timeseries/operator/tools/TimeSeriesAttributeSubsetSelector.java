package com.solrevex.extension.timeseries.operator.tools;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.EqualStringCondition;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Selects the attributes of an example set (or of its meta data) that an operator works on: all of
 * them, a single one, a "|"-separated subset or those whose names match a regular expression.
 * Special attributes are only selected if include_special_attributes is set. Unless any value type
 * is allowed, only numerical attributes, the values of a time series, are selected.
 */
public class TimeSeriesAttributeSubsetSelector {

	public static final String PARAMETER_FILTER_TYPE = "attribute_filter_type";
	public static final String PARAMETER_ATTRIBUTE = "attribute";
	public static final String PARAMETER_ATTRIBUTES = "attributes";
	public static final String PARAMETER_REGULAR_EXPRESSION = "regular_expression";
	public static final String PARAMETER_INCLUDE_SPECIAL_ATTRIBUTES = "include_special_attributes";

	public static final String[] FILTER_TYPES = { "all", "single", "subset", "regular_expression" };

	private final Operator operator;
	private final InputPort inPort;
	private final boolean anyValueType;

	/**
	 * @param anyValueType
	 *            if false, only numerical attributes are selected
	 */
	public TimeSeriesAttributeSubsetSelector(Operator operator, InputPort inPort, boolean anyValueType) {
		this.operator = operator;
		this.inPort = inPort;
		this.anyValueType = anyValueType;
	}

	/**
	 * The selected attributes, in the order of the example set.
	 *
	 * @param keepSpecialIfNotIncluded
	 *            if true, special attributes are selected even if include_special_attributes is not set
	 * @param failOnMissing
	 *            if true, a named attribute that the example set lacks is an error
	 */
	public Set<Attribute> getAttributeSubset(ExampleSet exampleSet, boolean keepSpecialIfNotIncluded,
			boolean failOnMissing) throws UserError {
		Set<Attribute> result = new LinkedHashSet<>();
		Set<String> names = new LinkedHashSet<>();
		Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			names.add(attribute.getName());
			if (isSelected(attribute.getName(), attribute.getValueType(), role.isSpecial(), keepSpecialIfNotIncluded)) {
				result.add(attribute);
			}
		}
		if (failOnMissing) {
			for (String name : getNamedAttributes()) {
				if (!names.contains(name)) {
					throw new UserError(operator, 160, name);
				}
			}
		}
		return result;
	}

	public ExampleSetMetaData getMetaDataSubset(ExampleSetMetaData metaData, boolean keepSpecialIfNotIncluded) {
		return getMetaDataSubset(metaData, keepSpecialIfNotIncluded, false);
	}

	/**
	 * The meta data of the selected attributes. With errorOnMissing a named attribute that the meta
	 * data lacks is noted as an error at the input port.
	 */
	public ExampleSetMetaData getMetaDataSubset(ExampleSetMetaData metaData, boolean keepSpecialIfNotIncluded,
			boolean errorOnMissing) {
		List<AttributeMetaData> result = new ArrayList<>();
		try {
			for (AttributeMetaData amd : metaData.getAllAttributes()) {
				if (isSelected(amd.getName(), amd.getValueType(), amd.isSpecial(), keepSpecialIfNotIncluded)) {
					result.add(amd.clone());
				}
			}
			if (errorOnMissing && inPort != null) {
				for (String name : getNamedAttributes()) {
					if (metaData.getAttributeByName(name) == null) {
						inPort.addError(new SimpleMetaDataError(ProcessSetupError.Severity.ERROR, inPort,
								"missing_attribute", name));
					}
				}
			}
		} catch (UndefinedParameterError e) {
			return new ExampleSetMetaData();
		}
		return new ExampleSetMetaData(result);
	}

	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = new ArrayList<>();
		types.add(new ParameterTypeCategory(PARAMETER_FILTER_TYPE, "The condition specifies which attributes are selected.",
				FILTER_TYPES, 0, false));
		ParameterType type = new ParameterTypeAttribute(PARAMETER_ATTRIBUTE, "The attribute which is selected.", inPort,
				true);
		type.registerDependencyCondition(new EqualStringCondition(operator, PARAMETER_FILTER_TYPE, true, FILTER_TYPES[1]));
		types.add(type);
		type = new ParameterTypeString(PARAMETER_ATTRIBUTES, "The attributes which are selected, separated by |.", true,
				false);
		type.registerDependencyCondition(new EqualStringCondition(operator, PARAMETER_FILTER_TYPE, true, FILTER_TYPES[2]));
		types.add(type);
		type = new ParameterTypeRegexp(PARAMETER_REGULAR_EXPRESSION,
				"A regular expression for the names of the selected attributes.", true, false);
		type.registerDependencyCondition(new EqualStringCondition(operator, PARAMETER_FILTER_TYPE, true, FILTER_TYPES[3]));
		types.add(type);
		types.add(new ParameterTypeBoolean(PARAMETER_INCLUDE_SPECIAL_ATTRIBUTES,
				"If selected, special attributes (such as the label) are selected too.", false, true));
		return types;
	}

	private boolean isSelected(String name, int valueType, boolean special, boolean keepSpecialIfNotIncluded)
			throws UndefinedParameterError {
		if (!anyValueType && !Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			return false;
		}
		if (special && !operator.getParameterAsBoolean(PARAMETER_INCLUDE_SPECIAL_ATTRIBUTES)) {
			return keepSpecialIfNotIncluded;
		}
		switch (getFilterType()) {
			case 1:
			case 2:
				return getNamedAttributes().contains(name);
			case 3:
				String regex = operator.getParameterAsString(PARAMETER_REGULAR_EXPRESSION);
				return regex != null && name.matches(regex);
			default:
				return true;
		}
	}

	private int getFilterType() throws UndefinedParameterError {
		return operator.getParameterAsInt(PARAMETER_FILTER_TYPE);
	}

	/** The attributes named by the single or subset filter, else none. */
	private List<String> getNamedAttributes() throws UndefinedParameterError {
		int filterType = getFilterType();
		String value = operator.getParameterAsString(filterType == 1 ? PARAMETER_ATTRIBUTE : PARAMETER_ATTRIBUTES);
		if (filterType != 1 && filterType != 2 || value == null || value.isEmpty()) {
			return new ArrayList<>();
		}
		return filterType == 1 ? Arrays.asList(value) : Arrays.asList(value.split("\\|"));
	}
}
