package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.RandomGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Models the population pool for optimzation.
 */
class Population {

    /**
     * Tournament size will be population size / TOURNAMENT_SIZE_FACTOR
     */
    private static final int TOURNAMENT_SIZE_FACTOR = 30;


    /**
     * use some seed so results will be consistent
     */
    private RandomGenerator rng = RandomGenerator.getRandomGenerator(true, 1977);

    /**
     * Holds the actual members of the population. Initial capacity is (3 * originalSize)
     */
    private List<Individual> individuals;

    private PreparationStatistics statistics;

    /**
     * Creates a new population to optimize a certain objective function
     *
     * @param statistics
     *            Statistics of the data series (for random initialization and mutation)
     * @param initialPredictionSet
     *            Example Set that already consists of all the correct columns.
     * @param size
     *            Size of the population
     */
    Population(PreparationStatistics statistics, ExampleSet initialPredictionSet, int size, Optimizer optimizer) {
        // Capacity is three times the start size so offspring added through addAll fit before the
        // list has to grow; the list still grows past it if needed.
        individuals = new ArrayList<>(size * 3);
        this.statistics = statistics;

        // The population is filled right away, so every instance starts with exactly size
        // individuals.
        fill(initialPredictionSet, size, optimizer);

    }

    /**
     * Fills the population randomly with the provided size
     *
     * @param initialPredictionSet
     *            ExampleSet with only one example and all the input columns from the prediction objective
     *            function
     * @param size
     */
    private void fill(ExampleSet initialPredictionSet, int size, Optimizer optimizer) {

        for (int i = 0; i < size; i++) {
            // Each individual gets its own materialized set, and only example 0 is ever written,
            // matching the one-example input.
            ExampleSet clonedData = MaterializeDataInMemory.materializeExampleSet(initialPredictionSet);
            for (Attribute attribute : clonedData.getAttributes()) {
                if (attribute.isNominal()) {
                    double value;
                    // is a constant value selected?
                    String constant = optimizer.getNominalConstantConstraint(attribute.getName());
                    // A constant constraint pins the attribute; mapString turns the string into
                    // the index stored as the nominal value.
                    if (constant != null) {
                        value = attribute.getMapping().mapString(constant);
                    } else {
                        List<String> values = new LinkedList<>(
                                statistics.getNominalValueCountHandler().getValueCounts(attribute.getName()).keySet());

                        // Picks uniformly among the distinct observed values; an attribute with no
                        // value counts makes nextInt(0) throw.
                        String randomValue = values.get(rng.nextInt(values.size()));
                        value = attribute.getMapping().mapString(randomValue);
                    }
                    clonedData.getExample(0).setValue(attribute, value);
                } else if (attribute.isNumerical()) {
                    double value;
                    double constant = optimizer.getNumericalConstantConstraint(attribute.getName());
                    // NaN is the marker for "no constant constraint" on a numerical attribute.
                    if (!Double.isNaN(constant)) {
                        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
                            // Integer attributes get the rounded constant, e.g. 2.6 becomes 3.
                            value = (int) Math.round(constant);
                        } else {
                            value = constant;
                        }
                    } else {
                        double sd = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName())
                                .get(NumericalStatisticsHandler.Type.STD_DEV);
                        double avg = (double) statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName())
                                .get(NumericalStatisticsHandler.Type.AVG);

                        // Uniform draw within one standard deviation of the mean, e.g. avg 10 and
                        // sd 2 give a value between 8 and 12.
                        value = rng.nextDoubleInRange(avg - sd, avg + sd);
                        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
                            value = (int) Math.round(value);
                        }
                    }
                    clonedData.getExample(0).setValue(attribute, value);
                }
            }
            individuals.add(new Individual(clonedData));
        }
    }

    /**
     * @return The fittest individual of the population (regarding its objective function)
     */
    Individual getBest() {
        // Uses Individual's natural ordering; throws NoSuchElementException if the population is
        // empty.
        return Collections.max(individuals);
    }

    /**
     * @param i
     * @return Individual on index i
     */
    Individual getIndividual(int i) {
        return individuals.get(i);
    }

    /**
     * @return Size of the population
     */
    int size() {
        return individuals.size();
    }

    /**
     * Adds all individuals of the provided list to the population
     *
     * @param newIndividuals
     */
    void addAll(List<Individual> newIndividuals) {
        individuals.addAll(newIndividuals);
    }

    /**
     * @return true if population has no fit individuals regarding their fitness.
     */
    boolean isUnfit() {
        // Infinite fitness in either direction counts as unfit; an empty population is reported as
        // unfit.
        for (Individual ind : individuals) {
            if (!Double.isInfinite(ind.getFitness())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Performs the selection step using tournament selection and optional elitism. After the selection step the
     * population will contain the selected parents for the new generation.
     *
     * @param desiredSize
     *            How large the new population will be.
     * @param elitist
     *            Will keep the fittest individual if set to <code>true</code>
     */
    void performSelection(int desiredSize, boolean elitist) {
        List<Individual> nextGeneration = new LinkedList<>();

        // keep best individual
        if (elitist) {
            double bestFitness = Double.NEGATIVE_INFINITY;
            Individual bestIndividual = null;
            for (Individual ind : individuals) {
                // The strict comparison skips individuals with negative-infinite fitness and keeps
                // the first of equal ones, so no elite is kept if all are negative-infinite.
                if (ind.getFitness() > bestFitness) {
                    bestFitness = ind.getFitness();
                    bestIndividual = ind;
                }
            }
            if (bestIndividual != null) {
                // add a copy
                nextGeneration.add(new Individual(bestIndividual));
            }
        }

        // With 90 individuals the tournament size is 90 / 30 = 3; below 60 individuals it stays at
        // 2.
        int tournamentSize = Math.max(2, individuals.size() / TOURNAMENT_SIZE_FACTOR);
        // A tournament whose members all have negative-infinite fitness adds nothing, so the loop
        // draws again; the population must not be empty, or nextInt(0) throws.
        while (nextGeneration.size() < desiredSize) {
            List<Individual> tournament = new ArrayList<>(tournamentSize);
            for (int t = 0; t < tournamentSize; t++) {
                // Draws with replacement from the old generation, which stays intact until the
                // loop ends.
                tournament.add(getIndividual(rng.nextInt(size())));
            }

            double bestFitness = Double.NEGATIVE_INFINITY;
            Individual bestIndividual = null;
            for (Individual ind : tournament) {
                if (ind.getFitness() > bestFitness) {
                    bestFitness = ind.getFitness();
                    bestIndividual = ind;
                }
            }
            if (bestIndividual != null) {
                // add a copy
                nextGeneration.add(new Individual(bestIndividual));
            }
        }

        // Cleared only after selection, because the tournaments read from the old list.
        individuals.clear();
        addAll(nextGeneration);
    }

    /**
     * Mutates the individual on index i
     *
     * @param i
     * @return Cloned Example Set of the mutated individual
     */
    ExampleSet mutate(int i, Optimizer optimizer) {
        ExampleSet clonedData = MaterializeDataInMemory.materializeExampleSet(individuals.get(i).getExampleSet());
        // Each attribute mutates with probability 1/n, so about one attribute changes per call,
        // e.g. 0.25 each with 4 attributes.
        double mutationProb = 1.0 / (clonedData.getAttributes().size());

        for (Attribute attribute : clonedData.getAttributes()) {
            // mutate?
            if (rng.nextDouble() < mutationProb) {
                if (attribute.isNominal()) {
                    // Attributes with a constant constraint are never mutated.
                    if (optimizer.getNominalConstantConstraint(attribute.getName()) == null) {
                        List<String> values = new LinkedList<>(
                                statistics.getNominalValueCountHandler().getValueCounts(attribute.getName()).keySet());

                        String randomValue = values.get(rng.nextInt(values.size()));
                        clonedData.getExample(0).setValue(attribute, attribute.getMapping().mapString(randomValue));
                    }
                } else if (attribute.isNumerical()) {
                    if (Double.isNaN(optimizer.getNumericalConstantConstraint(attribute.getName()))) {
                        double sd = (double) statistics.getNumericalStatisticsHandler()
                                .getStatistics(attribute.getName())
                                .get(NumericalStatisticsHandler.Type.STD_DEV);
                        // shift the value by a random amount within the std.dev. of the whole column
                        double newValue = clonedData.getExample(0).getValue(attribute) + rng
                                .nextDoubleInRange(-sd, sd);
                        // Rounded after the shift so integer attributes stay whole.
                        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
                            newValue = (int) Math.round(newValue);
                        }
                        clonedData.getExample(0).setValue(attribute, newValue);
                    }
                }
            }
        }

        return clonedData;
    }


    /**
     * Performs crossover between two individuals. For each attribute the parent which value it will take is randomly
     * picked
     *
     * @param i
     *            Index for the first parent
     * @param j
     *            Index for the second parent
     * @return Cloned Example set of the child
     */
    ExampleSet crossover(int i, int j) {
        // The child starts as a copy of parent i, but every nominal and numerical value is
        // overwritten below.
        ExampleSet child = MaterializeDataInMemory.materializeExampleSet(individuals.get(i).getExampleSet());
        ExampleSet parent1 = individuals.get(i).getExampleSet();
        ExampleSet parent2 = individuals.get(j).getExampleSet();

        // 0.5 gives both parents the same chance to pass on each attribute.
        double crossoverProb = 0.5;
        for (Attribute attribute : child.getAttributes()) {
            if (attribute.isNominal()) {
                String newValue;
                if (rng.nextDouble() < crossoverProb) {
                    // Parents are read by attribute name, and nominal values go through their
                    // string form and the child's mapping, so differing index assignments still
                    // give the same value.
                    newValue = parent1.getExample(0).getValueAsString(parent1.getAttributes().get(attribute.getName()));
                } else {
                    newValue = parent2.getExample(0).getValueAsString(parent2.getAttributes().get(attribute.getName()));
                }
                child.getExample(0).setValue(attribute, attribute.getMapping().mapString(newValue));
            } else if (attribute.isNumerical()) {
                double newValue;
                if (rng.nextDouble() < crossoverProb) {
                    newValue = parent1.getExample(0).getValue(parent1.getAttributes().get(attribute.getName()));
                } else {
                    newValue = parent2.getExample(0).getValue(parent2.getAttributes().get(attribute.getName()));
                }
                child.getExample(0).setValue(attribute, newValue);
            }
        }
        return child;
    }

}
