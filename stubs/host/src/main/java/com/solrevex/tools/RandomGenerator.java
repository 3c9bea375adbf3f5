/*
 * Stand-in for the absent host program: random numbers, from a local seed or from the program's
 * global generator (seed 2001), so that runs can be repeated.
 */
package com.solrevex.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.conditions.BooleanParameterCondition;

public class RandomGenerator extends Random {

	private static final long serialVersionUID = 1L;

	public static final String PARAMETER_USE_LOCAL_RANDOM_SEED = "use_local_random_seed";
	public static final String PARAMETER_LOCAL_RANDOM_SEED = "local_random_seed";

	private static final RandomGenerator GLOBAL = new RandomGenerator(2001);

	public RandomGenerator(long seed) {
		super(seed);
	}

	public static RandomGenerator getGlobalRandomGenerator() {
		return GLOBAL;
	}

	/** A new generator with the seed if useLocalSeed, else the global one. */
	public static RandomGenerator getRandomGenerator(boolean useLocalSeed, int seed) {
		return useLocalSeed ? new RandomGenerator(seed) : GLOBAL;
	}

	/** The parameters by which an operator chooses a local seed. */
	public static List<ParameterType> getRandomGeneratorParameters(Operator operator) {
		List<ParameterType> types = new ArrayList<>();
		types.add(new ParameterTypeBoolean(PARAMETER_USE_LOCAL_RANDOM_SEED, "Whether a local random seed is used.", false));
		ParameterType seed = new ParameterTypeInt(PARAMETER_LOCAL_RANDOM_SEED, "The local random seed.", 1, Integer.MAX_VALUE, 1992);
		seed.registerDependencyCondition(new BooleanParameterCondition(operator, PARAMETER_USE_LOCAL_RANDOM_SEED, true, true));
		types.add(seed);
		return types;
	}

	/** An int at least lowerBound and below upperBound. */
	public int nextIntInRange(int lowerBound, int upperBound) {
		return upperBound <= lowerBound ? lowerBound : lowerBound + nextInt(upperBound - lowerBound);
	}

	/** A long at least lowerBound and below upperBound. */
	public long nextLongInRange(long lowerBound, long upperBound) {
		return upperBound <= lowerBound ? lowerBound : lowerBound + (long) (nextDouble() * (upperBound - lowerBound));
	}

	/** A double at least lowerBound and below upperBound. */
	public double nextDoubleInRange(double lowerBound, double upperBound) {
		return lowerBound + nextDouble() * (upperBound - lowerBound);
	}
}
