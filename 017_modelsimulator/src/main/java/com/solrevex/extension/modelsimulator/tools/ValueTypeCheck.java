package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.tools.Ontology;

/**
 * This class contains the logic for comparing two given attribute.valueTypes
 */
public class ValueTypeCheck {
	
	/**
	 * Perform a nuanced comparison of value types.  Do not want the value type strictly equal, they
	 * just need to be in the same category (e.g. nominal, numerical).
	 * @return <code>true</code> if the value types are compatible
	 */
	public static boolean isValueTypeCompatible (int valueType1, int valueType2) {
		// A nominal type matches any nominal type and a numerical type any numerical type, even if
		// their exact subtypes differ.
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType1, Ontology.NOMINAL)) {
			return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType2, Ontology.NOMINAL);
		}
		else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType1, Ontology.NUMERICAL)) {
			return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType2, Ontology.NUMERICAL);
		}
		// Types in neither category are compatible only when exactly equal.
		return valueType1 == valueType2;
	}

}
