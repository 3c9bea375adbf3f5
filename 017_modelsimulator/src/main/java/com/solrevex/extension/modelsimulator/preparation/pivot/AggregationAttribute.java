package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.transformation.aggregation.AggregationFunction;
import com.solrevex.tools.LogService;

import java.util.logging.Level;

/**
 * A complete attribute class that is needed inside the pivot dialog for amending attribute with an aggregation
 * function.
 *
 */
public class AggregationAttribute {

	private String name;

	private int originalValueType;

	private String function;

	private String rmCoreFunctionName;

	/**
	 * The core function name is derived at construction, so getRMCoreFunctionName is set as soon
	 * as the object exists.
	 */
	AggregationAttribute(String name, int originalValueType, String aggregationFunctionName, Attribute attribute) {
		this.name = name;
		this.originalValueType = originalValueType;
		setFunction(aggregationFunctionName, attribute);
	}

	public String getName() {
		return name;
	}

	int getOriginalValueType() {
		return originalValueType;
	}

	public void setFunction(String function, Attribute attribute) {
		this.function = function;
		try {
			AggregationFunction aggregationFunction = AggregationFunction.createAggregationFunction(function, attribute,
					false, false);
			// the target attribute name may be <function>(<attribute>), but we
			// don't want the additional attribute, so we get rid of it
			String target = aggregationFunction.getTargetAttribute().getName();
			// The whole target name is the fallback when it has no "(", e.g. "sum" stays "sum",
			// while "average(age)" becomes "average".
			rmCoreFunctionName = target;
			int sepIndex = target.indexOf("(");
			if (sepIndex >= 0) {
				rmCoreFunctionName = target.substring(0, sepIndex);
			}
		} catch (OperatorException e) {
			LogService.getRoot().log(Level.WARNING,
					"Cannot derive aggregation function from RM core for " + function + " and " + attribute.getName(),
					e);
			// If the core cannot build the function, the dialog's own function name is used, so
			// the core name always follows the latest setFunction call.
			rmCoreFunctionName = function;
		}
	}

	public String getFunction() {
		return function;
	}

	/**
	 * Returns the internal solreVex function name that is derived from the selected function name.
	 */
	public String getRMCoreFunctionName() {
		return rmCoreFunctionName;
	}

	@Override
	public String toString() {
		return name + " (" + function + ")";
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AggregationAttribute)) {
			return false;
		}
		AggregationAttribute o = (AggregationAttribute) other;
		// Equality uses name, value type and selected function; the derived core name is not
		// compared.
		return name.equals(o.name) && originalValueType == o.originalValueType && function.equals(o.function);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
