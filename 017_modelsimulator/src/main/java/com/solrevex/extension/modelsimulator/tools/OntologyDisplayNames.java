package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.tools.Ontology;

/**
 * Transforms internal numbers for data types into display names for these types.
 * 
 */
public class OntologyDisplayNames {

	/**
	 * Returns a string representation of the given ontology value
	 * 
	 * @param valueType
	 *            from {@link Ontology}
	 * @return a String representing the value
	 */
	public static String getDisplayName(int valueType) {
		// The first matching family wins, and a type in none of the three gives "Unknown Type".
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
			return "Category";
		}
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
			return "Date / Time";
		}
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			return "Number";
		}

		return "Unknown Type";
	}

}
