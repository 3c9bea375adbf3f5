package com.solrevex.extension.utility.operator.generator.generators;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;

import java.util.List;

/**
 * Interface for Generators of Data
 *
 */
public interface DataGenerator {

	/**
	 * generate a new ExampleSetMetaData Object that fits the current settings.
	 * @return new Metadata
	 * @throws UserError
	 */
	ExampleSetMetaData generateExampleSetMetaData() throws UserError;

	/**
	 * generate a new ExampleSet object that fits the current settings.
	 * @return new and filled ExampleSet
	 * @throws OperatorException
	 */
	ExampleSet generateExampleSet() throws OperatorException;

	/**
	 * returns the list of parameters for this Datagenerator
	 * @return List<ParameterType> of Parameters for this DataGenerator
	 */
	List<ParameterType> getParameterTypes();
}
