/*
 * Stand-in for the absent host program: compares the attributes of example sets, such as the data
 * a model is applied to with its training data.
 */
package com.solrevex.example.set;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.tools.Ontology;

public final class ExampleSetUtilities {

	/** Whether the first set must have exactly the attributes of the second, or at least them. */
	public enum SetsCompareOption {
		EQUAL, USE_INTERSECTION, ALLOW_SUPERSET, ALLOW_SUBSET
	}

	/** Whether matching attributes must have the same value type, or one below the same parent. */
	public enum TypesCompareOption {
		EQUAL, ALLOW_SAME_PARENTS, DONT_CARE
	}

	private ExampleSetUtilities() {}

	/**
	 * Checks the regular attributes of the first set against those of the second.
	 *
	 * @throws UserError
	 *             naming the first attribute that is missing, superfluous or of another type
	 */
	public static void checkAttributesMatching(Operator operator, Attributes originalAttributes, Attributes comparedAttributes,
			SetsCompareOption compareSets, TypesCompareOption compareTypes) throws UserError {
		for (Attribute compared : comparedAttributes) {
			Attribute original = originalAttributes.get(compared.getName());
			if (original == null) {
				if (compareSets == SetsCompareOption.EQUAL || compareSets == SetsCompareOption.ALLOW_SUPERSET) {
					throw new UserError(operator, "missing_attribute", compared.getName());
				}
				continue;
			}
			boolean sameType = compareTypes == TypesCompareOption.DONT_CARE || original.getValueType() == compared.getValueType()
					|| compareTypes == TypesCompareOption.ALLOW_SAME_PARENTS && (original.isNominal() && compared.isNominal()
							|| original.isNumerical() && compared.isNumerical()
							|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(original.getValueType(), Ontology.DATE_TIME)
									&& Ontology.ATTRIBUTE_VALUE_TYPE.isA(compared.getValueType(), Ontology.DATE_TIME));
			if (!sameType) {
				throw new UserError(operator, "wrong_attribute_type", compared.getName());
			}
		}
		if (compareSets == SetsCompareOption.EQUAL || compareSets == SetsCompareOption.ALLOW_SUBSET) {
			for (Attribute original : originalAttributes) {
				if (comparedAttributes.get(original.getName()) == null) {
					throw new UserError(operator, "superfluous_attribute", original.getName());
				}
			}
		}
	}
}
