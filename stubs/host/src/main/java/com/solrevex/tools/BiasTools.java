/*
 * Stand-in for the absent host program: checks whether an attribute may carry a bias against
 * protected groups: by a term in its name (such as "gender" or "religion"), or because many of its
 * nominal values name such groups (over 40% of the distinct values).
 */
package com.solrevex.tools;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;

public final class BiasTools {

	private static final List<String> NAME_TERMS = Arrays.asList("gender", "sex", "race", "ethnic", "religion", "nationality",
			"citizenship", "disability", "pregnan", "marital", "orientation", "skin");

	private static final Set<String> VALUE_TERMS = new HashSet<>(Arrays.asList("male", "female", "man", "woman", "men", "women",
			"m", "f", "christian", "muslim", "jewish", "hindu", "buddhist", "atheist", "black", "white", "asian", "hispanic",
			"latino", "caucasian", "married", "single", "divorced", "widowed"));

	private static final double VALUE_FRACTION_THRESHOLD = 0.4;

	private BiasTools() {}

	/** The term of the name that hints at a bias, or null. */
	public static String checkNameForBias(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		return NAME_TERMS.stream().filter(lower::contains).findFirst().orElse(null);
	}

	/** The share of the values that name protected groups. */
	public static double checkValuesForBias(List<String> values) {
		if (values.isEmpty()) {
			return 0;
		}
		long hits = values.stream().filter(value -> VALUE_TERMS.contains(value.trim().toLowerCase(Locale.ROOT))).count();
		return (double) hits / values.size();
	}

	/** The explanation of a possible bias of the attribute, or null if there is none. */
	public static BiasExplanation checkForBias(ExampleSet exampleSet, Attribute attribute) {
		String term = checkNameForBias(attribute.getName());
		if (term != null) {
			BiasExplanation explanation = new BiasExplanation(BiasExplanation.BiasTypes.NAME);
			explanation.setProperty("bias_property_term", term);
			return explanation;
		}
		if (attribute.isNominal()) {
			Set<String> values = new HashSet<>();
			for (Example example : exampleSet) {
				double value = example.getValue(attribute);
				if (!Double.isNaN(value)) {
					values.add(attribute.getMapping().mapIndex((int) value));
				}
			}
			double fraction = checkValuesForBias(List.copyOf(values));
			if (fraction > VALUE_FRACTION_THRESHOLD) {
				BiasExplanation explanation = new BiasExplanation(BiasExplanation.BiasTypes.VALUES);
				explanation.setProperty("bias_property_value_fraction", fraction);
				return explanation;
			}
		}
		return null;
	}

	/** The explanation as HTML text. */
	public static String getHTMLExplanation(BiasExplanation explanation) {
		if (explanation.getType() == BiasExplanation.BiasTypes.NAME) {
			return "The name contains the term \"" + explanation.getProperty("bias_property_term")
					+ "\", which may point to information about a protected group. Using it may lead to biased models.";
		}
		return String.format(Locale.ROOT, "%.0f%% of the values name protected groups. Using this column may lead to biased models.",
				100 * ((Number) explanation.getProperty("bias_property_value_fraction")).doubleValue());
	}

	/** A tooltip of the column's name and the explanation. */
	public static String generateHTMLTooltip(String name, BiasExplanation explanation) {
		return "<html><b>" + name + "</b><br/><br/><i>" + getHTMLExplanation(explanation) + "</i></html>";
	}
}
