/*
 * Learns one or more models in an inner subprocess and wraps them, together with a cost matrix, in
 * a CostSensitiveModel. doWork checks the label, then builds the class list and the matrix from
 * the parameters. For each variant it delivers the training set or a bootstrap sample to the inner
 * source, executes the subprocess and reads the model from the inner sink. Within each round the
 * delivery must come before the execution, and the read must come after it.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.MappedExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeEnumeration;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.RandomGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Learns a model that predicts the class of least expected cost (the templates' "CSS"). The inner
 * learning process gets the training set and delivers a model with confidences. With more than one
 * variant, each variant is learned on a bootstrap sample of the training set and their confidences
 * are averaged; a single variant is learned on the whole set. The result is a
 * {@link CostSensitiveModel} with the cost matrix of the parameters "classes" and "cost_matrix" (see
 * {@link CostMatrix#getParameterString()}); without classes, the label's values are taken.
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class CostSensitiveScoring extends OperatorChain {

	public static final String PARAMETER_CLASSES = "classes";
	public static final String PARAMETER_COST_MATRIX = "cost_matrix";
	public static final String PARAMETER_NUMBER_OF_VARIANTS = "number_of_variants";

	static {
		PluginInitModelSimulator.verifyInstallation();
	}

	private final InputPort trainingSetInput = getInputPorts().createPort("training set", ExampleSet.class);
	private final OutputPort modelOutput = getOutputPorts().createPort("model");
	private final OutputPort innerTrainingSet = getSubprocess(0).getInnerSources().createPort("training set");
	private final InputPort innerModel = getSubprocess(0).getInnerSinks().createPort("model");

	public CostSensitiveScoring(OperatorDescription description) {
		super(description, "Learning Process");
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet trainingSet = trainingSetInput.getData(ExampleSet.class);
		Attribute label = trainingSet.getAttributes().getLabel();
		// The label must exist and be nominal, because the classes fall back to its mapping values
		// and the model predicts one of the classes.
		if (label == null || !label.isNominal()) {
			throw new UserError(this, "missing_label_attribute");
		}
		// The parsed array is copied into an ArrayList because the list from Arrays.asList has a
		// fixed size, and addAll below would fail on it.
		List<String> classes = new ArrayList<>(Arrays.asList(ParameterTypeEnumeration.transformString2Enumeration(getParameterAsString(PARAMETER_CLASSES))));
		if (classes.isEmpty()) {
			// With no classes given, the label's mapping values are used, in the mapping's order.
			classes.addAll(label.getMapping().getValues());
		}
		CostMatrix costMatrix;
		String matrixText = getParameterAsString(PARAMETER_COST_MATRIX);
		try {
			// Null or empty matrix text gives new CostMatrix(classes). Text that CostMatrix
			// rejects with an IllegalArgumentException is reported as a wrong value of the
			// cost_matrix parameter, including the text.
			costMatrix = matrixText == null || matrixText.isEmpty() ? new CostMatrix(classes)
					: CostMatrix.fromParameterString(classes, matrixText);
		} catch (IllegalArgumentException e) {
			throw new UserError(this, e, "wrong_parameter_value", PARAMETER_COST_MATRIX, matrixText);
		}
		int variants = getParameterAsInt(PARAMETER_NUMBER_OF_VARIANTS);
		// A local seed makes the bootstrap samples repeat from run to run; otherwise the global
		// generator is used.
		RandomGenerator random = getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED)
				? RandomGenerator.getRandomGenerator(true, getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED))
				: RandomGenerator.getGlobalRandomGenerator();
		List<Model> models = new ArrayList<>();
		for (int i = 0; i < variants; i++) {
			ExampleSet sample = trainingSet;
			// A single variant is learned on the whole training set and draws no random numbers.
			if (variants > 1) {
				// Bootstrap sample: as many row indices as the set has rows, each drawn uniformly
				// from 0 to size - 1 with replacement. For 3 rows, for example, the indices could
				// be 2, 0, 2: row 2 appears twice and row 1 drops out.
				int[] rows = new int[trainingSet.size()];
				for (int r = 0; r < rows.length; r++) {
					rows[r] = random.nextInt(rows.length);
				}
				sample = new MappedExampleSet(trainingSet, rows);
			}
			innerTrainingSet.deliver(sample);
			getSubprocess(0).execute();
			// Each model is read right after its run, so the list holds the models in variant
			// order.
			models.add(innerModel.getData(Model.class));
		}
		// The wrapper gets the full training set, not the last sample.
		modelOutput.deliver(new CostSensitiveModel(trainingSet, models, costMatrix));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeEnumeration(PARAMETER_CLASSES, "The classes of the cost matrix, in its order.",
				new ParameterTypeString("class", "A class.")));
		types.add(new ParameterTypeString(PARAMETER_COST_MATRIX,
				"The costs (negative) and benefits (positive): one row per predicted class, one column per true class.", true));
		// At least 1 variant; the default of 1 means no bootstrap sampling.
		types.add(new ParameterTypeInt(PARAMETER_NUMBER_OF_VARIANTS,
				"The number of models learned on bootstrap samples whose confidences are averaged.", 1, Integer.MAX_VALUE, 1));
		// Seed parameters read at the choice of random generator in doWork.
		types.addAll(RandomGenerator.getRandomGeneratorParameters(this));
		return types;
	}
}
