package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet.Feature;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet.Function;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.RandomGenerator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Searches feature sets of low error and low complexity. The first population holds the original
 * attributes and random subsets of them. In each generation every individual gets a mutant: a
 * feature removed, an original attribute added back, and, when generating, a new feature (a function
 * of one or two numerical originals or features, up to the maximum complexity). Each feature set is
 * evaluated once by the error calculator. The Pareto front survives, the rest of the population is
 * filled by error. The search stops after the generations or the time limit.
 */
public class AutomaticFeatureEngineering {

	/**
	 * Supervised optimisation measures the error of a model; unsupervised the information lost.
	 */
	public enum LearningType {
		SUPERVISED, UNSUPERVISED
	}

	private final LearningType learningType;
	private final ErrorCalculator errorCalculator;
	private final Set<Function> functions;
	private final int maximumComplexity;
	private final Set<String> generationSubset;
	private final RandomGenerator random;
	private final Map<FeatureSet, Double> evaluated = new HashMap<>();
	private final Set<Feature> generatedFeatures = new HashSet<>();
	private final List<BiConsumer<Population, Integer>> generationListeners = new ArrayList<>();
	private int populationSize = 10;
	private int maximumGenerations = 30;
	private long timeLimitMillis;

	/**
	 * @param functions
	 *            the functions that generate features; none for selection only
	 * @param maximumComplexity
	 *            the largest complexity of a generated feature
	 * @param generationSubset
	 *            the numerical originals features may be generated from; null for all
	 */
	public AutomaticFeatureEngineering(LearningType learningType, ErrorCalculator errorCalculator, Set<Function> functions,
			int maximumComplexity, Set<String> generationSubset, RandomGenerator random) {
		this.learningType = learningType;
		this.errorCalculator = errorCalculator;
		this.functions = functions;
		this.maximumComplexity = maximumComplexity;
		this.generationSubset = generationSubset;
		this.random = random;
	}

	public void setPopulationSize(int populationSize) {
		this.populationSize = populationSize;
	}

	public void setMaximumGenerations(int maximumGenerations) {
		this.maximumGenerations = maximumGenerations;
	}

	/** No limit if 0 or less. */
	public void setTimeLimitMillis(long timeLimitMillis) {
		this.timeLimitMillis = timeLimitMillis;
	}

	/** Told of each generation's population and number (0 for the first). */
	public void addGenerationListener(BiConsumer<Population, Integer> listener) {
		generationListeners.add(listener);
	}

	public LearningType getLearningType() {
		return learningType;
	}

	public int getNumberOfEvaluatedFeatureSets() {
		return evaluated.size();
	}

	public int getNumberOfGeneratedFeatures() {
		return generatedFeatures.size();
	}

	/** Runs the search on the original attributes of the data and returns the last population. */
	public Population optimize(ExampleSet exampleSet) throws OperatorException {
		long start = System.currentTimeMillis();
		FeatureSet original = new FeatureSet(exampleSet);
		List<Individual> current = new ArrayList<>();
		current.add(evaluate(original));
		for (int i = 1; i < populationSize; i++) {
			List<Feature> subset = new ArrayList<>();
			for (Feature feature : original.getFeatures()) {
				if (random.nextBoolean()) {
					subset.add(feature);
				}
			}
			if (!subset.isEmpty()) {
				current.add(evaluate(new FeatureSet(original, subset)));
			}
		}
		Population population = select(current);
		notify(population, 0);
		for (int generation = 1; generation <= maximumGenerations; generation++) {
			if (timeLimitMillis > 0 && System.currentTimeMillis() - start > timeLimitMillis) {
				break;
			}
			List<Individual> next = new ArrayList<>(population.getIndividuals());
			for (Individual parent : population.getIndividuals()) {
				FeatureSet mutant = mutate(parent.getFeatureSet(), original);
				if (mutant != null) {
					next.add(evaluate(mutant));
				}
			}
			population = select(next);
			notify(population, generation);
		}
		return population;
	}

	private void notify(Population population, int generation) {
		for (BiConsumer<Population, Integer> listener : generationListeners) {
			listener.accept(population, generation);
		}
	}

	private Individual evaluate(FeatureSet featureSet) throws OperatorException {
		Individual individual = new Individual(featureSet);
		Double error = evaluated.get(featureSet);
		if (error == null) {
			errorCalculator.calculateError(individual);
			evaluated.put(featureSet, individual.getError());
		} else {
			individual.setError(error);
		}
		return individual;
	}

	/** The Pareto front, then the best others by error, up to the population size; duplicates once. */
	private Population select(List<Individual> candidates) {
		Population all = new Population();
		Set<FeatureSet> seen = new HashSet<>();
		for (Individual candidate : candidates) {
			if (seen.add(candidate.getFeatureSet())) {
				all.add(candidate);
			}
		}
		Population selected = new Population();
		List<Individual> front = all.getParetoFront(true);
		front.forEach(selected::add);
		List<Individual> rest = new ArrayList<>(all.getIndividuals());
		rest.removeAll(front);
		rest.sort(Comparator.comparingDouble(Individual::getError));
		for (Individual individual : rest) {
			if (selected.size() >= populationSize) {
				break;
			}
			selected.add(individual);
		}
		return selected;
	}

	/** A changed copy of the feature set, or null if the change left it empty or unchanged. */
	private FeatureSet mutate(FeatureSet parent, FeatureSet original) {
		List<Feature> features = new ArrayList<>(parent.getFeatures());
		if (features.size() > 1 && random.nextBoolean()) {
			features.remove(random.nextInt(features.size()));
		}
		List<Feature> missing = new ArrayList<>(original.getFeatures());
		missing.removeAll(features);
		if (!missing.isEmpty() && random.nextBoolean()) {
			features.add(missing.get(random.nextInt(missing.size())));
		}
		if (!functions.isEmpty()) {
			Feature generated = generate(features, original);
			if (generated != null && !features.contains(generated)) {
				features.add(generated);
				generatedFeatures.add(generated);
			}
		}
		FeatureSet mutant = new FeatureSet(parent, features);
		return features.isEmpty() || mutant.equals(parent) ? null : mutant;
	}

	/**
	 * A function of one or two features of the set: generated ones, or numerical originals (of the
	 * generation subset, if one is given); null if there is none or it would be too complex.
	 */
	private Feature generate(List<Feature> features, FeatureSet original) {
		List<Feature> inputs = new ArrayList<>();
		for (Feature feature : features) {
			if (!feature.isOriginal() || original.isNumerical(feature.toString())
					&& (generationSubset == null || generationSubset.contains(feature.toString()))) {
				inputs.add(feature);
			}
		}
		if (inputs.isEmpty()) {
			return null;
		}
		List<Function> available = new ArrayList<>(functions);
		Function function = available.get(random.nextInt(available.size()));
		Feature first = inputs.get(random.nextInt(inputs.size()));
		Feature second = function.getArity() == 2 ? inputs.get(random.nextInt(inputs.size())) : null;
		Feature generated = Feature.generated(function, first, second);
		return generated.getComplexity() <= maximumComplexity ? generated : null;
	}

	/**
	 * The individual of the Pareto front with the best balance of error and complexity: both are
	 * scaled to [0, 1] over the front, and errorWeight * error + (1 - errorWeight) * complexity is
	 * the least.
	 */
	public Individual selectBest(Population population, double errorWeight) {
		List<Individual> front = population.getParetoFront(learningType == LearningType.SUPERVISED);
		double minError = front.stream().mapToDouble(Individual::getError).min().orElse(0);
		double maxError = front.stream().mapToDouble(Individual::getError).max().orElse(0);
		int minComplexity = front.stream().mapToInt(Individual::getComplexity).min().orElse(0);
		int maxComplexity = front.stream().mapToInt(Individual::getComplexity).max().orElse(0);
		Individual best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		for (Individual individual : front) {
			double error = maxError > minError ? (individual.getError() - minError) / (maxError - minError) : 0;
			double complexity = maxComplexity > minComplexity
					? (double) (individual.getComplexity() - minComplexity) / (maxComplexity - minComplexity) : 0;
			double score = errorWeight * error + (1 - errorWeight) * complexity;
			if (score < bestScore) {
				bestScore = score;
				best = individual;
			}
		}
		return best;
	}
}
