package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.tools.Ontology;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides lists of aggregation functions for almost all relevant column types
 */
class AggregationFunctionManager {

	/**
	 * List order matters: getUnusedFunction proposes the first entry not yet taken, so "count" is
	 * the first proposal for nominal columns.
	 */
	private static final List<String> NOMINAL_FUNCTIONS = Arrays.asList("count", "mode", "least",
			"count (including missings)", "count (percentage)", "count (fractional)", "concatenation");

	private static final List<String> DATE_FUNCTIONS = Arrays.asList("count", "minimum", "maximum", "average", "median",
			"count (including missings)", "count (percentage)", "count (fractional)", "concatenation");

	private static final List<String> NUMERICAL_FUNCTIONS = Arrays.asList("average", "sum", "minimum", "maximum",
			"median", "variance", "standard deviation", "sum (fractional)", "count", "count (including missings)",
			"count (percentage)", "count (fractional)");

	/**
	 * Fetches the list of aggregation functions for the given column type
	 * 
	 * @return a list of appropriate aggregation functions for the given column value type
	 */
	static List<String> getFunctionsForType(int originalValueType) {
		// Nominal is tested before date-time, and every other value type falls through to the
		// numerical list.
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(originalValueType, Ontology.NOMINAL)) {
			return NOMINAL_FUNCTIONS;
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(originalValueType, Ontology.DATE_TIME)) {
			return DATE_FUNCTIONS;
		} else {
			return NUMERICAL_FUNCTIONS;
		}
	}

	/**
	 * Extracts the aggregation functions that are already assigned to this column
	 * 
	 * @return a list of aggregation functions that are already assigned to this column
	 */
	static List<AggregationAttribute> getUsedFunctions(String name, List<AggregationAttribute> aggregationAttributes) {
		// Matching is by exact column name; the result is a new list, empty when the column has no
		// aggregation yet.
		List<AggregationAttribute> aggregationsForThisAttribute = new LinkedList<>();
		for (AggregationAttribute aggregationAttribute : aggregationAttributes) {
			if (aggregationAttribute.getName().equals(name)) {
				aggregationsForThisAttribute.add(aggregationAttribute);
			}
		}
		return aggregationsForThisAttribute;
	}

	/**
	 * Creates an aggregation attributes wrapper class that is used inside this extensions dialog. It uses the given
	 * name, initialFunction and attribute together with the attribute value type.
	 *
	 * @return an aggregation attribute wrapper class with the given initial values
	 */
	static AggregationAttribute createAggregationAttribute(String name, String initialFunction, Attribute attribute) {
		// The value type is read from the attribute itself, so it matches the type used to pick
		// the function lists.
		return new AggregationAttribute(name, attribute.getValueType(), initialFunction, attribute);
	}

	/**
	 * Provides any available function for the given column value type that is not in use by the usedFunctions list
	 */
	static String getUnusedFunction(List<AggregationAttribute> usedFunctions, int originalValueType) {
		String initialFunction;
		// This uses the same type dispatch as getFunctionsForType, so a proposal always comes from
		// the list the dialog offers for that type.
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(originalValueType, Ontology.NOMINAL)) {
			initialFunction = getUnusedNominalFunction(usedFunctions);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(originalValueType, Ontology.DATE_TIME)) {
			initialFunction = getUnusedDateFunction(usedFunctions);
		} else {
			initialFunction = getUnusedNumericalFunction(usedFunctions);
		}
		return initialFunction;
	}

	private static String getUnusedNumericalFunction(List<AggregationAttribute> usedFunctions) {
		return getUnusedFunction(usedFunctions, NUMERICAL_FUNCTIONS);
	}

	private static String getUnusedNominalFunction(List<AggregationAttribute> usedFunctions) {
		return getUnusedFunction(usedFunctions, NOMINAL_FUNCTIONS);
	}

	private static String getUnusedDateFunction(List<AggregationAttribute> usedFunctions) {
		return getUnusedFunction(usedFunctions, DATE_FUNCTIONS);
	}

	/**
	 * Candidates are checked in list order against the exact function strings in use. Returns null
	 * once every function of the list is taken, so callers must handle null.
	 */
	private static String getUnusedFunction(List<AggregationAttribute> usedFunctions,
			List<String> possibleFunctions) {
		for (String candidate : possibleFunctions) {
			boolean used = false;
			for (AggregationAttribute aggregationAttribute : usedFunctions) {
				if (aggregationAttribute.getFunction().equals(candidate)) {
					used = true;
					break;
				}
			}
			if (!used) {
				return candidate;
			}
		}
		return null;
	}
}
