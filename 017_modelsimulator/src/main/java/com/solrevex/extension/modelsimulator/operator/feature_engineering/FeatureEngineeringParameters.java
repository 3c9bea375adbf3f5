/*
 * Static helpers shared by the feature engineering operators: they declare the parameter types,
 * turn an operator's parameter values into a configured search, and wrap search results for the
 * output ports. createSearch reads the keys that addParameterTypes declares, so it needs an
 * operator whose parameter list included them. The result helpers take the Pareto front from
 * getFront and turn each Individual into a FeatureSetIOObject or into a row of the performance
 * table.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet.Function;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering.LearningType;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.ErrorCalculator;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Individual;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Population;
import com.solrevex.operator.IOObjectCollection;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.RandomGenerator;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The parameters the feature engineering operators share, the search they set up, and the results
 * they deliver: the data with the chosen features, the chosen feature set, the feature sets of the
 * Pareto front, and a table of their errors and complexities.
 */
public final class FeatureEngineeringParameters {

	public static final String PARAMETER_MODE = "mode";
	/**
	 * The mode parameter is read as an index into this array: 0 keeps the features, 1 selects, 2
	 * selects and generates; createSearch tests for the values 0 and 2.
	 */
	public static final String[] MODES = { "no changes", "feature selection", "feature selection and generation" };
	public static final String PARAMETER_MAXIMUM_COMPLEXITY = "maximum function complexity";
	public static final String PARAMETER_USE_SUBSET = "use subset for generation";
	public static final String PARAMETER_SUBSET = "subset for generation";
	public static final String PARAMETER_USE_TIME_LIMIT = "use time limit";
	public static final String PARAMETER_TIME_LIMIT = "time limit in seconds";
	public static final String PARAMETER_POPULATION_SIZE = "population size";
	public static final String PARAMETER_MAXIMUM_GENERATIONS = "maximum generations";

	/**
	 * Holds only static members and is never instantiated.
	 */
	private FeatureEngineeringParameters() {
	}

	public static void addParameterTypes(List<ParameterType> types, Operator operator, String balanceKey, String balanceDescription) {
		// Defaults to index 1, feature selection without generation.
		types.add(new ParameterTypeCategory(PARAMETER_MODE, "No changes, selection of features, or selection and generation.", MODES, 1));
		// The balance is limited to the range 0 to 1 and defaults to 0.8.
		types.add(new ParameterTypeDouble(balanceKey, balanceDescription, 0, 1, 0.8));
		types.add(new ParameterTypeInt(PARAMETER_MAXIMUM_COMPLEXITY, "The largest complexity of a generated feature.", 1, Integer.MAX_VALUE, 10));
		// One switch per generating function, in enum order and keyed by the function's own key,
		// each off by default.
		for (Function function : Function.values()) {
			types.add(new ParameterTypeBoolean(function.getParameterKey(), "Whether features are generated with " + function + ".", false));
		}
		types.add(new ParameterTypeBoolean(PARAMETER_USE_SUBSET, "Whether features are generated only from some attributes.", false));
		types.add(new ParameterTypeRegexp(PARAMETER_SUBSET, "The numerical attributes features are generated from.", true, false));
		types.add(new ParameterTypeBoolean(PARAMETER_USE_TIME_LIMIT, "Whether the search stops after a time.", false));
		types.add(new ParameterTypeInt(PARAMETER_TIME_LIMIT, "The time the search may take.", 1, Integer.MAX_VALUE, 60));
		types.add(new ParameterTypeInt(PARAMETER_POPULATION_SIZE, "The number of feature sets of a generation.", 1, Integer.MAX_VALUE, 10));
		types.add(new ParameterTypeInt(PARAMETER_MAXIMUM_GENERATIONS, "The number of generations.", 0, Integer.MAX_VALUE, 30));
		// The seed parameters declared here are the ones createSearch reads to choose a local or
		// global generator.
		types.addAll(RandomGenerator.getRandomGeneratorParameters(operator));
	}

	/** The search the operator's parameters describe on the data. */
	public static AutomaticFeatureEngineering createSearch(Operator operator, ExampleSet exampleSet, LearningType learningType,
			ErrorCalculator errorCalculator) throws OperatorException {
		Set<Function> functions = EnumSet.noneOf(Function.class);
		// Functions are collected only in mode 2; in modes 0 and 1 the set stays empty, so no
		// features are generated whatever the switches say.
		if (operator.getParameterAsInt(PARAMETER_MODE) == 2) {
			for (Function function : Function.values()) {
				if (operator.getParameterAsBoolean(function.getParameterKey())) {
					functions.add(function);
				}
			}
		}
		// Null means generation may use any attribute; otherwise the set holds the names the whole
		// pattern matches, so "a.*" matches "age" but not "data", and it may be empty when nothing
		// matches.
		Set<String> subset = null;
		if (operator.getParameterAsBoolean(PARAMETER_USE_SUBSET)) {
			Pattern pattern = Pattern.compile(operator.getParameterAsString(PARAMETER_SUBSET));
			subset = new HashSet<>();
			for (Attribute attribute : exampleSet.getAttributes()) {
				if (pattern.matcher(attribute.getName()).matches()) {
					subset.add(attribute.getName());
				}
			}
		}
		// A local seed makes repeated searches on the same data reproducible.
		RandomGenerator random = operator.getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED)
				? RandomGenerator.getRandomGenerator(true, operator.getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED))
				: RandomGenerator.getGlobalRandomGenerator();
		AutomaticFeatureEngineering search = new AutomaticFeatureEngineering(learningType, errorCalculator, functions,
				operator.getParameterAsInt(PARAMETER_MAXIMUM_COMPLEXITY), subset, random);
		search.setPopulationSize(operator.getParameterAsInt(PARAMETER_POPULATION_SIZE));
		// Mode 0 forces zero generations, whatever the maximum generations parameter holds.
		search.setMaximumGenerations(operator.getParameterAsInt(PARAMETER_MODE) == 0 ? 0 : operator.getParameterAsInt(PARAMETER_MAXIMUM_GENERATIONS));
		if (operator.getParameterAsBoolean(PARAMETER_USE_TIME_LIMIT)) {
			// Seconds become milliseconds in long arithmetic, so 60 gives 60000 and large values
			// cannot overflow an int.
			search.setTimeLimitMillis(1000L * operator.getParameterAsInt(PARAMETER_TIME_LIMIT));
		}
		return search;
	}

	/** The feature sets of the Pareto front with their errors; each is evaluated. */
	public static IOObjectCollection<FeatureSetIOObject> getTradeoffs(List<Individual> front, FeatureSet original, boolean percent) {
		// The collection keeps the front's order.
		IOObjectCollection<FeatureSetIOObject> tradeoffs = new IOObjectCollection<>();
		for (Individual individual : front) {
			tradeoffs.add(toIOObject(individual, original, percent));
		}
		return tradeoffs;
	}

	public static FeatureSetIOObject toIOObject(Individual individual, FeatureSet original, boolean percent) {
		// The flag is true when the individual's features equal the original ones, compared as
		// expression strings in the same order.
		FeatureSetIOObject object = new FeatureSetIOObject(individual.getFeatureSet(), individual.getFeatureSet().equals(original));
		// Carries over the individual's error with the percent flag that decides how it is
		// displayed.
		object.setLastKnownFitness(individual.getError(), percent);
		return object;
	}

	/** A table with the error and complexity of each individual of the front. */
	public static ExampleSet getPerformances(List<Individual> front) {
		Attribute error = AttributeFactory.createAttribute("Error", Ontology.REAL);
		Attribute complexity = AttributeFactory.createAttribute("Complexity", Ontology.INTEGER);
		ExampleSetBuilder builder = ExampleSets.from(error, complexity);
		for (Individual individual : front) {
			// The integer complexity is stored as a double in the row, as the builder takes only
			// double arrays.
			builder.addRow(new double[] { individual.getError(), individual.getComplexity() });
		}
		return builder.build();
	}

	/** The front of the last population, in the way the learning type reads it. */
	public static List<Individual> getFront(AutomaticFeatureEngineering search, Population population) {
		// Passes whether the search is supervised, which decides how the population reads its
		// front.
		return population.getParetoFront(search.getLearningType() == LearningType.SUPERVISED);
	}
}
