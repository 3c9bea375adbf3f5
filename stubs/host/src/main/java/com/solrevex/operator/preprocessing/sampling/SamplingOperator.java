/*
 * Stand-in for the absent host program: the operator that keeps a random sample of the examples, in
 * their order: sample_size of them ("absolute"), or the share sample_ratio of them ("relative"), all
 * where there are fewer. The random generator follows the local seed parameters. Ports: "example
 * set input"; "example set output" and "original". Turbo Prep creates it by class and sets its
 * parameters.
 */
package com.solrevex.operator.preprocessing.sampling;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.MappedExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.tools.RandomGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

public class SamplingOperator extends AbstractDataProcessing {

	private static final String[] SAMPLE_MODES = { "absolute", "relative" };

	public SamplingOperator(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		int size = getParameterAsInt("sample") == 0 ? getParameterAsInt("sample_size")
				: (int) Math.round(getParameterAsDouble("sample_ratio") * exampleSet.size());
		List<Integer> rows = new ArrayList<>();
		IntStream.range(0, exampleSet.size()).forEach(rows::add);
		boolean localSeed = getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED);
		Collections.shuffle(rows,
				RandomGenerator.getRandomGenerator(localSeed, localSeed ? getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED) : 0));
		return new MappedExampleSet(exampleSet, rows.stream().limit(size).mapToInt(Integer::intValue).sorted().toArray());
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("sample", "How the sample size is given.", SAMPLE_MODES, 0));
		types.add(new ParameterTypeInt("sample_size", "The number of examples kept.", 0, Integer.MAX_VALUE, 100));
		types.add(new ParameterTypeDouble("sample_ratio", "The share of the examples kept.", 0, 1, 0.1));
		types.addAll(RandomGenerator.getRandomGeneratorParameters(this));
		return types;
	}
}
