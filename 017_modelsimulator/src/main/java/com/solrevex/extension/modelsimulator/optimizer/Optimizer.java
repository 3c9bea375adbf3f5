package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.OptimizationListener;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.RandomGenerator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The actual optimizer. A new instance of this class should be used for each optimization run.
 */
public class Optimizer {

	/**
	 * The direction in which the model output is optimized.
	 */
	public static enum Direction {
		MAXIMIZE("Maximize"), MINIMIZE("Minimize"), SPECIFIC_VALUE("Specific Value");

		private final String display;

		private Direction(String display) {
			this.display = display;
		}

		@Override
		public String toString() {
			return this.display;
		}
	}

	public static enum Limit {
		NO_LIMIT, TIME_LIMIT, GENERATIONS_LIMIT;
	}

	private static final int MAX_POPULATION_SIZE = 80;
	private static final int MAX_GENERATIONS = 500;
	private static final int MAX_GENERATIONS_WITHOUT_IMPROVEMENT = 50;
	/**
	 * Passed to every selection step.
	 */
	private static final boolean ELITIST = true;

	/**
	 * method for stopping criterion in run method, by default no limit
	 */
	private Limit limit = Limit.NO_LIMIT;

	/**
	 * maximum number of seconds in case of time limitation
	 */
	private int maxSeconds = -1;

	/**
	 * maximum number of generations in case of generation limitation
	 */
	private int maxGenerations = -1;

	/**
	 * population size in case of generation limit per population
	 */
	private int populationSize = -1;

	/**
	 * whether we're optimizing for a classification model
	 */
	private boolean classification;

	/**
	 * the direction of the optimization
	 */
	private Direction direction;

	/**
	 * the target class name - used only with classification models
	 */
	private String className;

	/**
	 * the specific value targeted in the optimization
	 */
	private double specificValue;

	/**
	 * maximum standard deviation (multiples) from the average for a numerical attribute
	 */
	private double maxStandardDeviations = -1; // the value -1 means this should be ignored.

	/**
	 * should the optimized values stay above the minimum of each attribute?
	 */
	private boolean stayAboveAttributeMin = false;

	/**
	 * should the optimized values stay below the maximum of each attribute?
	 */
	private boolean stayBelowAttributeMax = false;

	/**
	 * The minimum value for any attribute
	 */
	private double minValue = Double.NaN;

	/**
	 * The maximum value for any attribute
	 */
	private double maxValue = Double.NaN;

	/**
	 * Flag, whether the optimizer should stop
	 */
	private volatile boolean shouldStop = false;

	/**
	 * The current best individual in the evolution.
	 */
	private Individual currentBestIndividual = null;

	/**
	 * The list of listeners to inform.
	 */
	private List<OptimizationListener> optimizationListeners = new LinkedList<>();

	/**
	 * The numerical constant constraints in the actual optimization
	 */
	private Map<String, Double> numericalConstantConstraints = new HashMap<>();

	/**
	 * The nominal constant constraints in the actual optimization
	 */
	private Map<String, String> nominalConstantConstraints = new HashMap<>();

	/**
	 * The class name is read only when classification is true. The specific value is read only for
	 * SPECIFIC_VALUE.
	 */
	public Optimizer(boolean classification, Direction direction, String className, double specificValue) {
		this.classification = classification;
		this.direction = direction;
		this.className = className;
		this.specificValue = specificValue;
	}

	public void setNoLimit() {
		this.limit = Limit.NO_LIMIT;
	}

	public void setTimeLimit(int maxSeconds) {
		this.limit = Limit.TIME_LIMIT;
		this.maxSeconds = maxSeconds;
	}

	/**
	 * Non-negative values replace the size heuristics in run().
	 */
	public void setGenerationsLimit(int maxGenerations, int populationSize) {
		this.limit = Limit.GENERATIONS_LIMIT;
		this.maxGenerations = maxGenerations;
		this.populationSize = populationSize;
	}

	public void addOptimizationListener(OptimizationListener listener) {
		this.optimizationListeners.add(listener);
	}

	/**
	 * Takes effect at the end of the current generation, so one more generation can complete.
	 */
	public void shouldStop() {
		this.shouldStop = true;
	}

	public void addNumericalConstantConstraint(String attributeName, double constant) {
		numericalConstantConstraints.put(attributeName, constant);
	}

	public void addNominalConstantConstraint(String attributeName, String constant) {
		nominalConstantConstraints.put(attributeName, constant);
	}

	/**
	 * NaN means this attribute has no numerical constant.
	 */
	double getNumericalConstantConstraint(String attributeName) {
		Double constant = numericalConstantConstraints.get(attributeName);
		return constant != null ? constant : Double.NaN;
	}

	String getNominalConstantConstraint(String attributeName) {
		return nominalConstantConstraints.get(attributeName);
	}

	public void setStandardDeviationGlobalConstraint(double maxStandardDeviations) {
		this.maxStandardDeviations = maxStandardDeviations;
	}

	public void setMinimumValueGlobalConstraint(double minValue) {
		this.minValue = minValue;
	}

	public void setMaximumValueGlobalConstraint(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setStayBelowAttributeMaxGlobalConstraint(boolean stayBelowAttributeMax) {
		this.stayBelowAttributeMax = stayBelowAttributeMax;
	}

	public void setStayAboveAttributeMinGlobalConstraint(boolean stayAboveAttributeMin) {
		this.stayAboveAttributeMin = stayAboveAttributeMin;
	}

	/**
	 * This method is used to evolve a constrained input space and returns the (constrained) input for the model that
	 * produces the optimal output. For efficiency the model used during optimization is passed in. The statistics are
	 * used for generating an example set that is used for predicting by the model during optimization. All three cannot
	 * be null and must be consistent with each other.
	 * 
	 * @param model
	 *            the model to use in the optimization
	 * @param statistics
	 *            the training statistics
	 * @param predictionSet
	 *            the input for predicting also containing the constraints - will not be modified in this method, but a
	 *            template for the new example sets in all populations
	 * @param randomGenerator
	 *            the random generator to use (will be created with a fixed seed if null is given)
	 * @return the best instance found during the optimization
	 * @throws OperatorException
	 */
	public Individual run(Model model, PreparationStatistics statistics, ExampleSet predictionSet,
			RandomGenerator randomGenerator) throws OperatorException {
		RandomGenerator rng = randomGenerator;
		if (rng == null) {
			// A fixed seed makes runs without a given generator repeatable.
			rng = RandomGenerator.getRandomGenerator(true, 1976);
		}

		// determining population size, if not fixed by a generations limit
		int popSize = populationSize;
		if (popSize < 0) {
			// basic heuristic. The pop. size increases as sqrt of the attribute space
			popSize = (int) Math.ceil(4 * Math.sqrt(predictionSet.getAttributes().size())) + 1;
			if (popSize > MAX_POPULATION_SIZE) {
				popSize = MAX_POPULATION_SIZE;
			}
		}

		// determining the number of generations if not fixed by a generations limit
		int maxGen = maxGenerations;
		if (maxGen < 0) {
			// For example, 9 attributes give 50 * (3 + 1) = 200 generations, and 100 attributes
			// give 50 * 11 = 550, which is capped to 500.
			maxGen = MAX_GENERATIONS_WITHOUT_IMPROVEMENT
					* ((int) Math.ceil(Math.sqrt(predictionSet.getAttributes().size())) + 1);
			if (maxGen > MAX_GENERATIONS) {
				maxGen = MAX_GENERATIONS;
			}
		}

		for (OptimizationListener listener : optimizationListeners) {
			listener.optimizationStarted(maxGen);
		}

		Population initialPopulation = new Population(statistics, predictionSet, popSize, this);
		Population population = initialPopulation;
		int lastGenerationWithImprovement = 0;
		double lastBestFitness = Double.NEGATIVE_INFINITY;
		long startTime = System.currentTimeMillis();
		for (int g = 0; g < maxGen; ++g) {
			// crossover
			List<Individual> newChildren = new LinkedList<>();
			for (int c = 0; c < popSize / 2; ++c) {
				// Parent indices are drawn from 0 to popSize - 1 and may be equal. This relies on
				// the population holding at least popSize individuals at the start of each
				// generation.
				newChildren.add(new Individual(population.crossover(rng.nextInt(popSize), rng.nextInt(popSize))));
			}
			population.addAll(newChildren);

			// mutation
			List<Individual> mutations = new LinkedList<>();
			// The size is read before mutants are added, so each parent and each new child gets
			// exactly one mutant, and mutants are not mutated again. With popSize 13 that is 13 +
			// 6 = 19 individuals, then 38 to evaluate.
			int newPopSize = population.size();
			for (int m = 0; m < newPopSize; ++m) { // mutation of each existing individual
				mutations.add(new Individual(population.mutate(m, this)));
			}
			population.addAll(mutations);

			// ---------------------------------------------------------------------------
			// evaluation
			evaluate(population, model, statistics);
			// ---------------------------------------------------------------------------

			// stop if the whole population is invalid
			if (population.isUnfit()) {
				// Every individual broke a constraint, so selection is skipped and the best of
				// this population is returned.
				break;
			}

			// selection
			population.performSelection(popSize, ELITIST);

			// status output
			currentBestIndividual = population.getBest();

			for (OptimizationListener listener : optimizationListeners) {
				listener.nextGeneration(g);
			}

			double currentBestFitness = currentBestIndividual.getFitness();
			// Only a strictly greater fitness counts as improvement. Equal fitness still ages the
			// run toward the no-improvement stop.
			if (currentBestFitness > lastBestFitness) {
				lastGenerationWithImprovement = g;
				lastBestFitness = currentBestFitness;
			}

			// Stops once more than 50 generations have passed since the last improvement, whatever
			// limit is set.
			if (g - lastGenerationWithImprovement > MAX_GENERATIONS_WITHOUT_IMPROVEMENT) {
				break;
			}

			if (limit == Limit.TIME_LIMIT) {
				long currentTime = System.currentTimeMillis();
				// Integer seconds, checked only between generations. A run stops only after a
				// whole second beyond maxSeconds has elapsed, and the last generation may overrun.
				if ((currentTime - startTime) / 1000 > maxSeconds) {
					break;
				}
			}

			if (shouldStop) {
				// stop the optimization run if told to do so
				break;
			}
		}
		// Listeners are told on every exit from the loop, including early breaks.
		fireOptimizationFinished();
		return population.getBest();
	}

	/**
	 * Returns the current best individual in the evolution.
	 * 
	 * @return the current best individual or {@code null} if no generation has been completed yet.
	 */
	Individual getCurrentBestIndividual() {
		return currentBestIndividual;
	}

	/**
	 * Inform all listeners that the optimization is finished.
	 */
	void fireOptimizationFinished() {
		for (OptimizationListener listener : optimizationListeners) {
			listener.optimizationFinished();
		}
	}

	/**
	 * Predicts and evaluates the fitness of all entries in the {@link Population}.
	 * 
	 * @param population
	 *            the population to evaluate
	 * @param model
	 *            the model to use for prediction
	 * @param statistics
	 *            the training statistics to test against
	 * @throws OperatorException
	 *             in case of errors during prediction
	 */
	private void evaluate(Population population, Model model, PreparationStatistics statistics) throws OperatorException {
		int size = population.size();
		for (int i = 0; i < size; ++i) {
			Individual individual = population.getIndividual(i);
			// Individuals that break a constraint get negative infinity, which ranks them below
			// any real prediction.
			double fitness = Double.NEGATIVE_INFINITY;
			boolean constraintsFulfilled = constraintsFulfilled(individual.getExampleSet(), statistics);
			if (constraintsFulfilled) {
				fitness = getFitness(model, individual.getExampleSet());
			} // else keep low fitness
			individual.setFitness(fitness);
		}
	}

	/**
	 * Determines whether the given example set fulfills all global constraints. Attributes with a local constant
	 * constraint are not checked.
	 * 
	 * @param predictionSet
	 *            the example set to validate
	 * @param statistics
	 *            the training statistics to test against
	 * @return {@code true} if all constraints are fulfilled
	 */
	private boolean constraintsFulfilled(ExampleSet predictionSet, PreparationStatistics statistics) {
		for (Attribute attribute : predictionSet.getAttributes()) {
			// for attributes already bounded by local constraints, we don't check the global ones
			boolean localConstraintsExist = false;
			// A constant overrides all global constraints for its attribute.
			if (getNominalConstantConstraint(attribute.getName()) != null
					|| !Double.isNaN(getNumericalConstantConstraint(attribute.getName()))) {
				localConstraintsExist = true;
			}
			if (localConstraintsExist) {
				continue;
			}
			if (!Double.isNaN(minValue) && attribute.isNumerical()) {
				// Only the first example is checked, so the prediction set is treated as a single
				// row.
				double value = predictionSet.getExample(0).getValue(attribute);
				if (value < minValue) {
					return false;
				}
			}
			if (!Double.isNaN(maxValue) && attribute.isNumerical()) {
				double value = predictionSet.getExample(0).getValue(attribute);
				if (value > maxValue) {
					return false;
				}
			}
			if (stayAboveAttributeMin && attribute.isNumerical()) {
				double min = statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName())
						.get(NumericalStatisticsHandler.Type.MIN);
				double value = predictionSet.getExample(0).getValue(attribute);
				if (value < min) {
					return false;
				}
			}
			if (stayBelowAttributeMax && attribute.isNumerical()) {
				double max = statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName())
						.get(NumericalStatisticsHandler.Type.MAX);
				double value = predictionSet.getExample(0).getValue(attribute);
				if (value > max) {
					return false;
				}
			}
			// Zero or negative values (default -1) disable this check. For example, average 10,
			// standard deviation 2 and a limit of 1.5 allow values from 7 to 13.
			if (maxStandardDeviations > 0 && attribute.isNumerical()) {
				double sd = statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName())
						.get(NumericalStatisticsHandler.Type.STD_DEV);
				double avg = statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName())
						.get(NumericalStatisticsHandler.Type.AVG);
				double value = predictionSet.getExample(0).getValue(attribute);
				if (Math.abs(value - avg) > maxStandardDeviations * sd) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Used for computing the fitness of an example set that used the model for prediction. This method selects the
	 * prediction depending on regression or classification as well as the target class in case of nominal prediction.
	 * 
	 * @param model
	 *            the model used for prediction
	 * @param predictionSet
	 *            the input to predict the output for
	 * @return the fitness for the given combination of model and example set
	 * @throws OperatorException
	 */
	private double getFitness(Model model, ExampleSet predictionSet) throws OperatorException {
		// Classification fitness reads the confidence for className, so that class must be one of
		// the model's confidence attributes.
		ExampleSet predictionResultData = model.apply(predictionSet);
		double value;
		if (classification) {
			// get confidence for only the target class
			value = predictionResultData.getExample(0)
					.getValue(predictionResultData.getAttributes().getConfidence(className));
		} else {
			// regression, get prediction itself
			value = predictionResultData.getExample(0)
					.getValue(predictionResultData.getAttributes().getPredictedLabel());
		}
		// Every direction is mapped to higher-is-better. MINIMIZE negates the output.
		// SPECIFIC_VALUE returns the negative distance: target 5 and prediction 3 give -2, and the
		// best score is 0.
		switch (direction) {
			case MAXIMIZE:
				return value;
			case MINIMIZE:
				return -value;
			case SPECIFIC_VALUE:
				double distance = Math.abs(value - specificValue);
				return -distance;
			default:
				// shouldn't happen
				return Double.NaN;
		}
	}

}
