/*
 * Runs an unsupervised feature search on the input data and delivers four results from that one
 * run. doWork builds the search with an error calculator over the input and optimises it. It picks
 * one individual from the final population by the balance parameter and applies that individual's
 * feature set to the data. The tradeoffs and performances come from the Pareto front of the same
 * population. The parameters come from the shared FeatureEngineeringParameters helper, plus the
 * balance parameter.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering.LearningType;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Individual;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Population;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.UnsupervisedErrorCalculator;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;

import java.util.List;

/**
 * Unsupervised feature selection (and generation): the error of a feature set is the information
 * it loses (see {@link UnsupervisedErrorCalculator}). Of the Pareto front of error and complexity,
 * the set with the best balance ("balance for simplicity" weighs the complexity) is chosen.
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class UnsupervisedFeatureSelection extends Operator {

	/**
	 * Key of the balance weight; doWork turns it into the error weight 1 - balance for selectBest.
	 */
	public static final String PARAMETER_BALANCE = "balance for simplicity";

	static {
		PluginInitModelSimulator.verifyInstallation();
	}

	private final InputPort exampleSetInput = getInputPorts().createPort("example set", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");
	private final OutputPort featureSetOutput = getOutputPorts().createPort("feature set");
	private final OutputPort tradeoffsOutput = getOutputPorts().createPort("feature set tradeoffs");
	private final OutputPort performancesOutput = getOutputPorts().createPort("performances");

	public UnsupervisedFeatureSelection(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
		AutomaticFeatureEngineering search = FeatureEngineeringParameters.createSearch(this, exampleSet, LearningType.UNSUPERVISED,
				new UnsupervisedErrorCalculator(exampleSet));
		Population population = search.optimize(exampleSet);
		// selectBest scales error and complexity to [0, 1] over the front and takes the least
		// errorWeight * error + (1 - errorWeight) * complexity. Example: a front with complexities
		// 2, 4, 10 and errors 0.6, 0.3, 0.0 scales to errors 1, 0.5, 0 and complexities 0, 0.25,
		// 1. With balance 0.5 the scores are 0.5, 0.375, 0.5, so the set of complexity 4 is
		// chosen. Balance 0 counts only error, balance 1 only complexity.
		Individual best = search.selectBest(population, 1 - getParameterAsDouble(PARAMETER_BALANCE));
		FeatureSet chosen = best.getFeatureSet();
		chosen.storeStatistics(exampleSet);
		// The set of all original attributes, handed to the IO object and tradeoffs helpers next
		// to the chosen individual and the front.
		FeatureSet original = new FeatureSet(exampleSet);
		List<Individual> front = FeatureEngineeringParameters.getFront(search, population);
		// The output data is the input transformed by the chosen set only; the other members of
		// the front leave only as tradeoffs and performances.
		exampleSetOutput.deliver(chosen.apply(exampleSet));
		featureSetOutput.deliver(FeatureEngineeringParameters.toIOObject(best, original, true));
		tradeoffsOutput.deliver(FeatureEngineeringParameters.getTradeoffs(front, original, true));
		performancesOutput.deliver(FeatureEngineeringParameters.getPerformances(front));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		FeatureEngineeringParameters.addParameterTypes(types, this, PARAMETER_BALANCE,
				"How much the complexity weighs against the information lost when the feature set is chosen.");
		return types;
	}
}
