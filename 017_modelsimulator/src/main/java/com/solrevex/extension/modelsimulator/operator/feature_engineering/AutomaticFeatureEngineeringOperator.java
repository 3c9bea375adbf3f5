/*
 * Searches for feature sets of the input data, scoring each candidate by running the inner
 * "Evaluation" subprocess on the data as that candidate rewrites it. After the search, the
 * candidate picked by the balance parameter stores averages of its generated features taken from
 * the input data and is applied to it for the main output. The Pareto front's sets and a table of
 * their errors and complexities go to the other ports. The percent field, written by each
 * evaluation, carries the main criterion's display format into the delivered feature set objects.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.AutomaticFeatureEngineering.LearningType;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Individual;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.Population;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.parameter.ParameterType;

import java.util.List;

/**
 * Supervised automatic feature engineering (the templates' "Auto FE"). Each feature set is applied
 * to the example set, which the inner evaluation process gets; it delivers a performance vector,
 * whose main criterion gives the error: 1 - value for a share such as accuracy, the value for an
 * error such as RMSE. Of the Pareto front of error and complexity, the set with the best balance
 * ("balance for accuracy" weighs the error) is chosen.
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class AutomaticFeatureEngineeringOperator extends OperatorChain {

	public static final String PARAMETER_BALANCE = "balance for accuracy";

	static {
		PluginInitModelSimulator.verifyInstallation();
	}

	private final InputPort exampleSetInput = getInputPorts().createPort("example set", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");
	private final OutputPort featureSetOutput = getOutputPorts().createPort("feature set");
	private final OutputPort tradeoffsOutput = getOutputPorts().createPort("feature set tradeoffs");
	private final OutputPort performancesOutput = getOutputPorts().createPort("performances");
	private final OutputPort innerExampleSet = getSubprocess(0).getInnerSources().createPort("example set");
	private final InputPort innerPerformance = getSubprocess(0).getInnerSinks().createPort("performance");
	/**
	 * Holds the value from the most recent evaluation, false until one has run.
	 */
	private boolean percent;

	public AutomaticFeatureEngineeringOperator(OperatorDescription description) {
		super(description, "Evaluation");
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
		AutomaticFeatureEngineering search = FeatureEngineeringParameters.createSearch(this, exampleSet, LearningType.SUPERVISED,
				individual -> individual.setError(evaluate(individual.getFeatureSet().apply(exampleSet))));
		Population population = search.optimize(exampleSet);
		Individual best = search.selectBest(population, getParameterAsDouble(PARAMETER_BALANCE));
		FeatureSet chosen = best.getFeatureSet();
		// Stored before the apply below, so missing or infinite values of generated features in
		// the output are filled with their averages on the input data.
		chosen.storeStatistics(exampleSet);
		// The untouched set of original attributes; toIOObject compares against it to mark whether
		// a delivered set equals the original one.
		FeatureSet original = new FeatureSet(exampleSet);
		List<Individual> front = FeatureEngineeringParameters.getFront(search, population);
		exampleSetOutput.deliver(chosen.apply(exampleSet));
		featureSetOutput.deliver(FeatureEngineeringParameters.toIOObject(best, original, percent));
		tradeoffsOutput.deliver(FeatureEngineeringParameters.getTradeoffs(front, original, percent));
		performancesOutput.deliver(FeatureEngineeringParameters.getPerformances(front));
	}

	/**
	 * Turns the main criterion into an error where lower is better. When fitness equals the
	 * average and the criterion formats as a percentage, an accuracy of 0.85 gives 1 - 0.85 =
	 * 0.15; when fitness equals the average without percent formatting the average is negated;
	 * when fitness differs from the average, such as an RMSE of 3.2, the average 3.2 is returned
	 * as it is.
	 */
	private double evaluate(ExampleSet data) throws OperatorException {
		innerExampleSet.deliver(data);
		// The subprocess runs once per candidate, and its performance is read only after it
		// finishes.
		getSubprocess(0).execute();
		PerformanceCriterion criterion = innerPerformance.getData(PerformanceVector.class).getMainCriterion();
		percent = criterion.formatPercent();
		boolean share = criterion.getFitness() == criterion.getAverage();
		return share ? (percent ? 1 - criterion.getAverage() : -criterion.getAverage()) : criterion.getAverage();
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// Adds the shared parameters, keyed for the balance with this operator's own name and
		// description.
		FeatureEngineeringParameters.addParameterTypes(types, this, PARAMETER_BALANCE,
				"How much the error weighs against the complexity when the feature set is chosen.");
		return types;
	}
}
