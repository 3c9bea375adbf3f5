package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.example.ExampleSet;
import com.solrevex.tools.Tools;

/**
 * An individual contains an example set (the actual data) and the corresponding fitness value assigned by a
 * {@link com.solrevex.operator.Model}. This fitness value is used in the optimization.
 */
public class Individual implements Comparable<Individual>, Cloneable {

	private ExampleSet data;
	private double fitness;

	/**
	 * Fitness stays 0.0 until the optimizer evaluates this individual.
	 */
	Individual(ExampleSet data) {
		this.data = data;
	}

	/**
	 * Works on a clone of the example set and keeps the fitness of the source individual.
	 */
	Individual(Individual individual) {
		this.data = individual.data.clone();
		this.fitness = individual.fitness;
	}

	void setFitness(double fitness) {
		this.fitness = fitness;
	}

	double getFitness() {
		return fitness;
	}

	public ExampleSet getExampleSet() {
		return data;
	}

	/**
	 * Sorts by ascending fitness. The optimizer turns every direction into higher-is-better, and
	 * invalid individuals carry negative infinity.
	 */
	@Override
	public int compareTo(Individual o) {
		return Double.compare(fitness, o.fitness);
	}

	@Override
	public String toString() {
		return Tools.formatIntegerIfPossible(fitness);
	}
}
