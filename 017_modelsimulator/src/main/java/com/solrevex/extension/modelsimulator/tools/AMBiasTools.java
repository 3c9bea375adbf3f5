package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.extension.modelsimulator.preparation.statistics.NominalValueCountHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.BiasTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A static class that handles bias checking, either on the statistics object
 * or on individual attributes.
 * 
 * @see PreparationStatistics
 * 
 */
public final class AMBiasTools {

	/**
	 * The constructor is private and nothing in the class needs an instance, since all members are
	 * static.
	 */
	private AMBiasTools() {
		// the constructor private such that nobody can create an instance of
		// this class
	}
	
	/**
	 * Checks whether there is a bias for this column and the collected statistics.
	 * 
	 * @param statistics     PreparationStatistics as a basis for the check
	 * @param column         Column that will be checked.
	 * 
	 *           <br> BiasExplanation with type NAME, if the column name contains
	 *           a term hinting at a bias
	 *           <br> BiasExplanation with type VALUES, if the fraction of column
	 *           values hinting at a bias is larger than 0.4
	 * @return a BiasExplanation along with the reason and the term triggering the
	 *         check. Will be <code>null</code> if no bias was found.
	 */
	public static BiasExplanation checkSingleStatistics(PreparationStatistics statistics, String column) {
		// check whether the name hints at a bias information
		String offendingTerm = BiasTools.checkNameForBias(column);
		// The name check runs first and returns at once, so a column flagged by its name never
		// reaches the value check and its explanation carries only the term.
		if (offendingTerm != null) {
			BiasExplanation explanation = new BiasExplanation(BiasExplanation.BiasTypes.NAME);
			explanation.setProperty("bias_property_term", offendingTerm);
			return explanation;
		}

		// check whether the nominal value distribution hints at a bias
		NominalValueCountHandler valueHandler = statistics.getNominalValueCountHandler();
		Map<String, Integer> valueCounts = valueHandler.getValueCounts(column);
		// A column with no nominal value counts gives null here and skips the value check, so the
		// method returns null unless the name matched.
		if (valueCounts != null) {
			List<String> values = new LinkedList<String>(valueCounts.keySet());
			double offendingFraction = BiasTools.checkValuesForBias(values);
			// Only the distinct values (map keys) are checked, not how often each occurs. The test
			// is strict, so a fraction of exactly 0.4 is not reported.
			if (offendingFraction > 0.4) {
				BiasExplanation explanation = new BiasExplanation(BiasExplanation.BiasTypes.VALUES);
				explanation.setProperty("bias_property_value_fraction", offendingFraction);
				return explanation;
			}
		}
		return null;
	}

}
