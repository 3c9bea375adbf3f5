package com.solrevex.extension.modelsimulator.tools;

import java.util.Collection;

/**
 * A tool class that computes the positive class for a binary prediction using
 * a heuristic based on the nominal class value in question.
 * 
 */
public class PositiveClassHeuristic {

	/** various terms that can be interpreted as "positive" and should be used as the positive class */
	private static final String[] POSITIVE_CLASSES = new String[] { "yes", "true", "positive", "pos", "y", "t", "p",
			"right", "correct", "valid", "okay", "up", "clear", "good", "safe", "useful", "profit", "profitable",
			"gain", "gut", "sicher", "profitabel", "gewinn", "bon", "securite", "utile", "lucratif", "buona",
			"sicuro", "profitto", "guadagno", "buena", "seguro", "util", "lucro", "rentable", "ganancia", "ja",
			"wahr", "positiv", "oui", "vrai", "positif", "si", "positivo", "vero", "1", "+1", "+" , "churn", "desabonnement",
		    "response", "antwort", "reponse", "risposta", "respuesta"};

	/**
	 * Checks whether the given class should be considered "positive".
	 * 
	 * @param testClass class which should be tested.
	 * 
	 * @return a boolean indicating whether the class sounds "positive".
	 */
	public static boolean isPositiveClass(String testClass) {
		for (String testString : POSITIVE_CLASSES) {
			// The match is exact but ignores case, so "YES" matches while "yes." does not. A null
			// testClass throws a NullPointerException.
			if (testString.toLowerCase().equals(testClass.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the index of the positive class in the provided collection. If no such class can be found,
	 * this method returns <code>-1</code>.
	 * 
	 * @param strings the class values to search
	 * @return the index of the first positive class or <code>-1</code>
	 */
	public static int getPositiveClassIndex (Collection<String> strings) {
		// The index follows the collection's iteration order and the first match wins, so ["no",
		// "yes", "true"] gives 1. For an unordered collection the result depends on that order. An
		// empty collection gives -1.
		int counter = 0;
		for (String string : strings) {
			if (isPositiveClass(string)) {
				return counter;
			}
			counter++;
		}
		return -1;
	}

}
