/*
 * Stand-in for the absent host program: an aggregation function of an attribute (such as
 * "average"), named by its target attribute "function(attribute)".
 */
package com.solrevex.operator.preprocessing.transformation.aggregation;

import com.solrevex.example.Attribute;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.math.aggregation.manager.AggregationManagers;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.Ontology;

public class AggregationFunction {

	private final Attribute targetAttribute;

	private AggregationFunction(Attribute targetAttribute) {
		this.targetAttribute = targetAttribute;
	}

	/**
	 * The function of that name (see AggregationManagers) for the attribute.
	 *
	 * @throws OperatorException
	 *             for an unknown function
	 */
	public static AggregationFunction createAggregationFunction(String functionName, Attribute sourceAttribute, boolean ignoreMissings,
			boolean countOnlyDistinct) throws OperatorException {
		if (!AggregationManagers.INSTANCE.getLegacyAggregationManagers().containsKey(functionName)) {
			throw new OperatorException("Unknown aggregation function " + functionName);
		}
		int valueType = functionName.startsWith("count") || functionName.startsWith("sum") || !sourceAttribute.isNominal()
				&& !"mode".equals(functionName) && !"least".equals(functionName) ? Ontology.REAL : sourceAttribute.getValueType();
		return new AggregationFunction(AttributeFactory.createAttribute(functionName + "(" + sourceAttribute.getName() + ")", valueType));
	}

	public Attribute getTargetAttribute() {
		return targetAttribute;
	}
}
