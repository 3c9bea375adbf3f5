package com.solrevex.extension.timeseries.operator.tools;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.tools.container.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Helper for operators, which may choose a subset of attributes selected via a regular
 * expression. This class contains the necessary parameters and methods to perform the selection.
 */
public class AttributeRoleSelector {

	private final Operator operator;
	private final InputPort inPort;

	public static final String PARAMETER_USE_DEFAULT_ROLE_REGEX = "use_default_regular_expression";
	public static final String PARAMETER_REGULAR_EXPRESSION = "regular_expression";

	public static final String DEFAULT_REGEX = "horizon \\+ (\\d+)";

	public static final String ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY =
			"time_series_extension.multi_horizon_forecast_learner.regular_expression_does_not_match_any_attribute_role";
	public static final String ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY =
			"time_series_extension.attribute_role_selector.regular_expression_does_not_match_any_attribute_role";

	public AttributeRoleSelector(Operator operator, InputPort inPort) {
		this.operator = operator;
		this.inPort = inPort;
	}

	/**
	 * This method returns the relevant attributes for the horizon order prediction using a regular expression
	 * and a selection of default attribute roles.
	 *
	 * @param exampleSet
	 * 		the example set for which attributes has to be selected
	 * @param failOnMissing
	 * 		if true, a user error has to be thrown if the regular expression does not match an attribute role
	 * @return a pair, whose first component denotes a set of all the relevant attributes w.r.t. the corresponding role,
	 * and the second component is used for storing how the order number of the horizon required to label the attribute role
	 * @throws UserError
	 * 		thrown if no attribute matches the regular expression and failOnMissing is true
	 */
	public Pair<Set<Attribute>, LinkedHashMap<Integer, String>> getAttributeSubset(ExampleSet exampleSet,
																				   boolean failOnMissing) throws UserError {
		boolean useDefaultSelection = operator.getParameterAsBoolean(PARAMETER_USE_DEFAULT_ROLE_REGEX);
		String regex = DEFAULT_REGEX;
		if (!useDefaultSelection) {
			regex = operator.getParameterAsString(PARAMETER_REGULAR_EXPRESSION);
		}
		// The role name must match the whole pattern (matches, not find). The default pattern
		// accepts "horizon + 3" and captures 3 as the horizon order.
		Pattern pattern = Pattern.compile(regex);
		Set<Attribute> resultSet = new LinkedHashSet<>();
		Iterator<AttributeRole> iterator = exampleSet.getAttributes().allAttributeRoles();
		LinkedHashMap<Integer, String> orderHorizonMap = new LinkedHashMap<>();
		// Becomes false on the first match without a usable order number. From then on
		// performMatching skips parsing, and the map is discarded at the end.
		boolean validOrderHorizonMap = true;
		while (iterator.hasNext()) {
			AttributeRole role = iterator.next();
			if (role.isSpecial()) {
				Pair<Boolean, Integer> matchResult = performMatching(pattern, role.getSpecialName(), validOrderHorizonMap,
						orderHorizonMap);
				if (matchResult.getFirst()) {
					resultSet.add(role.getAttribute());
					if (matchResult.getSecond() != null) {
						// For roles "horizon + 1" and "horizon + 2" the map becomes {1 -> first
						// attribute name, 2 -> second}, in role iteration order.
						orderHorizonMap.put(matchResult.getSecond(), role.getAttribute().getName());
					} else {
						// A matched role still joins the result set even though it breaks the
						// order map.
						validOrderHorizonMap = false;
					}
				}
			}
		}
		// The empty check runs before the map is nulled, so an empty selection with failOnMissing
		// fails regardless of map validity.
		if (failOnMissing && resultSet.isEmpty()) {
			throw new UserError(operator, AttributeRoleSelector.ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY);
		}
		// to avoid side-effects of partial correct order horizon maps
		if (!validOrderHorizonMap) {
			orderHorizonMap = null;
		}
		return new Pair<>(resultSet, orderHorizonMap);
	}

	/**
	 * This method returns the metadata of the relevant attributes for the horizon order prediction using a regular expression
	 * and a selection of default attribute roles.
	 *
	 * @param metaData
	 * 		the example set for which metadata has to be selected
	 * @param sortResultIfPossible
	 * 		if true, the resulting meta data will be sorted according to the horizon prediction order, if possible.
	 * @param errorOnMissing
	 * 		if true, an ProcessSetupError will be added, if the meta data after the selection is empty.
	 * @return the meta data relevant for the choosing the feature for the forecast model fro the horizon prediction.
	 */
	public ExampleSetMetaData getMetaDataSubset(ExampleSetMetaData metaData, boolean sortResultIfPossible,
												boolean errorOnMissing) {
		boolean useDefaultSelection = operator.getParameterAsBoolean(PARAMETER_USE_DEFAULT_ROLE_REGEX);
		String regex = DEFAULT_REGEX;
		if (!useDefaultSelection) {
			try {
				regex = operator.getParameterAsString(PARAMETER_REGULAR_EXPRESSION);
			} catch (UndefinedParameterError e) {
				if (operator.getLogger() != null) {
					operator.getLogger().warning(e.getMessage());
				}
				return new ExampleSetMetaData();
			}
		}
		Integer defaultCounter = 0;
		boolean sortMap = sortResultIfPossible;
		Pattern pattern = Pattern.compile(regex);
		LinkedHashMap<Integer, AttributeMetaData> result = new LinkedHashMap<>();
		LinkedHashMap<Integer, String> usedOrderNumbers = new LinkedHashMap<>();
		for (AttributeMetaData amd : metaData.getAllAttributes()) {
			if (amd.isSpecial()) {
				Pair<Boolean, Integer> matchResult = performMatching(pattern, amd.getRole(), sortMap, usedOrderNumbers);
				if (matchResult.getFirst()) {
					Integer counter = matchResult.getSecond();
					if (counter == null) {
						// Advance to the first key not yet used, so a clone never overwrites an
						// earlier entry with the same key.
						while (result.containsKey(defaultCounter)) {
							defaultCounter++;
						}
						counter = defaultCounter;
						// Once any key is invented, the keys no longer carry horizon order, so the
						// insertion order is kept instead of sorting.
						sortMap = false;
					}
					// Clones are stored so the returned meta data does not share attribute objects
					// with the input.
					result.put(counter, amd.clone());
					usedOrderNumbers.put(counter, amd.getName());
				}

			}

		}

		if (result.isEmpty()) {
			if (errorOnMissing) {
				inPort.addError(new SimpleMetaDataError(ProcessSetupError.Severity.ERROR, inPort,
						AttributeRoleSelector.ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY));
			}
			return new ExampleSetMetaData();
		} else {
			if (sortMap) {
				// The LinkedHashMap supplier keeps the sorted order; a plain toMap would not. The
				// merge function never fires because keys are already unique.
				result = result.entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(
						Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
								(oldValue, newValue) -> oldValue, LinkedHashMap::new));
			}
			return new ExampleSetMetaData(new ArrayList<>(result.values()));
		}
	}


	/**
	 * This method returns the parameter types, which are necessary to perform a selection using a regular expression.
	 *
	 * @return list of necessary parameters
	 */
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = new ArrayList<>();
		ParameterType type = new ParameterTypeBoolean(
				PARAMETER_USE_DEFAULT_ROLE_REGEX,
				"",
				true, false);
		types.add(type);
		type =
				new ParameterTypeRegexp(
						PARAMETER_REGULAR_EXPRESSION,
						"A regular expression for the names of the attribute roles taken as label attributes.",
						true, false) {
					private static final long serialVersionUID = 8133149560984042644L;

					// Offers the special role names of the current input meta data as candidates
					// for the regular expression.
					@Override
					public Collection<String> getPreviewList() {
						Collection<String> regExpPreviewList = new LinkedList<>();

						// With no input port the preview stays empty.
						if(inPort == null) return regExpPreviewList;

						MetaData metaData = inPort.getMetaData();
						if (metaData instanceof ExampleSetMetaData) {
							ExampleSetMetaData emd = (ExampleSetMetaData) metaData;
							for (AttributeMetaData amd : emd.getAllAttributes()) {
								if (amd.isSpecial()) {
									regExpPreviewList.add(amd.getRole());
								}
							}
						}
						return regExpPreviewList;
					}
				};
		// The regular expression parameter is only shown while use_default_regular_expression is
		// false.
		type.registerDependencyCondition(
				new BooleanParameterCondition(operator,
						PARAMETER_USE_DEFAULT_ROLE_REGEX, true, false));
		types.add(type);

		return types;
	}

	/**
	 * This method returns true, if the special name matches the regular expression. If additionally a previous
	 * order horizon map and a integer capture groups denoting the order number are given, then the order number,
	 * which is unique with regard to the old map is returned.
	 *
	 * @param pattern
	 * 		the regular expressing regex not null
	 * @param specialName
	 * 		a role name to be matched not null
	 * @param validOrderHorizonMap
	 * 		a boolean indicating whether a previous calculate orderHorizonMap was valid
	 * @param orderHorizonMap
	 * 		the previous order horizon map
	 * @return a pair containing as first component the result of the matching and as the second component the
	 * 		order number used for labeling (or null).
	 */
	private Pair<Boolean, Integer> performMatching(Pattern pattern, String specialName, boolean validOrderHorizonMap, Map<Integer, String> orderHorizonMap) {
		Matcher matcher = pattern.matcher(specialName);
		if (matcher.matches()) {
			Integer orderNumber = null;
			if (validOrderHorizonMap) {
				// An order number is only read when the pattern has exactly one capturing group.
				// With zero or several groups every match gets a null number.
				if (matcher.groupCount() == 1) {
					try {
						orderNumber = Integer.parseInt(matcher.group(1));
						// A null map or a number already used yields null. A duplicate horizon
						// therefore marks the caller's map as invalid.
						if (orderHorizonMap == null || orderHorizonMap.containsKey(orderNumber)) {
							orderNumber = null;
						}
					} catch (NumberFormatException e) {
						orderNumber = null;
					}
				}
			}

			return new Pair<>(true, orderNumber);
		} else {
			return new Pair<>(false, null);
		}
	}

}
