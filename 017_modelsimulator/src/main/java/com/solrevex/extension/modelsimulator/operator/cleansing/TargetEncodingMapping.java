package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.OperatorException;

import java.io.Serializable;

/**
 * A mapping used by {@link TargetEncodingModel} to actually apply the encoding.
 * 
 *
 */
public interface TargetEncodingMapping extends Serializable {

	/**
	 * Trains the mapping based on the given example set and using the given statistics.
	 * 
	 * @param exampleSet
	 *            the example set to use
	 * @param statistics
	 *            the statistics to use
	 * @throws OperatorException
	 *             if anything goes wrong
	 */
	void train(ExampleSet exampleSet, PreparationStatistics statistics) throws OperatorException;

	/**
	 * Applies the trained encoding to the given example set.
	 * 
	 * @param exampleSet
	 *            the example set to apply the encoding to
	 * @throws OperatorException
	 *             if anything goes wrong
	 */
	void apply(ExampleSet exampleSet) throws OperatorException;

}
