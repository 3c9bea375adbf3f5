package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The individuals of a generation of the feature optimisation.
 */
public class Population {

	private final List<Individual> individuals = new ArrayList<>();

	public void add(Individual individual) {
		individuals.add(individual);
	}

	public List<Individual> getIndividuals() {
		return individuals;
	}

	public int size() {
		return individuals.size();
	}

	/**
	 * The individuals no other one dominates (see {@link Individual}), by rising complexity, each
	 * pair of error and complexity once. With removeVerticalPart, an individual is also left out if
	 * another of the same error is less complex; without it, such individuals (the vertical parts of
	 * the front in a plot of error against complexity) stay.
	 */
	public List<Individual> getParetoFront(boolean removeVerticalPart) {
		List<Individual> front = new ArrayList<>();
		for (Individual candidate : individuals) {
			boolean dominated = false;
			for (Individual other : individuals) {
				if (other != candidate && other.dominates(candidate)
						&& (removeVerticalPart || other.getError() < candidate.getError())) {
					dominated = true;
					break;
				}
			}
			boolean duplicate = front.stream()
					.anyMatch(kept -> kept.getError() == candidate.getError() && kept.getComplexity() == candidate.getComplexity());
			if (!dominated && !duplicate) {
				front.add(candidate);
			}
		}
		front.sort(Comparator.comparingInt(Individual::getComplexity).thenComparingDouble(Individual::getError));
		return front;
	}
}
