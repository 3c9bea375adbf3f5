/*
 * Searches with an evolutionary optimizer for input data that drives a prediction model's output
 * toward a goal: a class confidence or regression value to maximize, minimize or reach. doWork
 * first checks that the training data matches the model header and has a label. It then turns the
 * parameters into optimizer settings (direction, stop limit, global value bounds and attributes
 * held constant). Next it runs the optimizer on prediction data built from training statistics and
 * delivers the best candidate scored by the model. During the run the optimizer calls back through
 * the listener methods, which drive the progress bar and pass a user stop request back to the
 * optimizer through the shared optimizer and updateProgress fields.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.ExampleSetUtilities;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.operator.meta.PrescriptiveAnalyticsOutputRule;
import com.solrevex.extension.modelsimulator.operator.meta.TrainingDataPrecondition;
import com.solrevex.extension.modelsimulator.optimizer.Individual;
import com.solrevex.extension.modelsimulator.optimizer.Optimizer;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.simulator.ModelSimulatorRenderer;
import com.solrevex.extension.modelsimulator.tools.OptimizationListener;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.parameter.conditions.EqualTypeCondition;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.RandomGenerator;

import java.util.List;

@LicenseLevel(productId="solrevex-.+", precedence=30, i18nKey="auto_model")
public class PrescriptiveAnalyticsOperator extends Operator implements OptimizationListener {

    static {
        // Runs once when the class is loaded, before any operator instance is created.
        PluginInitModelSimulator.verifyInstallation();
    }

    public static final String MODEL_INPUT_PORT_NAME = "model";

    public static final String TRAINING_DATA_INPUT_PORT_NAME = "training data";

    public static final String OPTIMAL_DATA_OUTPUT_PORT_NAME = "optimal data";

    /**
     * When this flag is set, doWork reads the class name and requires a nominal label.
     */
    public static final String PARAMETER_CLASSIFICATION = "classification";

    /** The parameter name for &quot;The class for which the confidence should be optimized.&quot; */
    public static final String PARAMETER_CLASS_NAME = "class name";

    /**
     * Category parameter whose selected index is compared with the OPTIMIZATION_DIRECTION_*
     * constants.
     */
    public static final String PARAMETER_OPTIMIZATION_DIRECTION = "optimization direction";

    public static final String PARAMETER_SPECIFIC_VALUE = "value to reach";

    public static final String PARAMETER_STAY_AROUND_AVERAGE = "stay around average (numerical)";

    public static final String PARAMETER_STANDARD_DEVIATIONS_AROUND_AVERAGE = "standard deviations around average";

    public static final String PARAMETER_STAY_ABOVE_GLOBAL_MINIMUM = "stay above global minimum (numerical)";

    public static final String PARAMETER_STAY_BELOW_GLOBAL_MAXIMUM = "stay below global maximum (numerical)";

    public static final String PARAMETER_STAY_ABOVE_VALUE = "stay above value (numerical)";

    public static final String PARAMETER_STAY_BELOW_VALUE = "stay below value (numerical)";

    public static final String PARAMETER_MINIMUM_VALUE = "minimum value";

    public static final String PARAMETER_MAXIMUM_VALUE = "maximum value";

    /**
     * List parameter; doWork reads each entry as a two-element array holding an attribute name and
     * its value as text.
     */
    public static final String PARAMETER_CONSTANT_ATTRIBUTE_VALUES = "constant attribute values";

    public static final String PARAMETER_CONSTANT_ATTRIBUTE_NAME = "attribute name";

    public static final String PARAMETER_CONSTANT_ATTRIBUTE_VALUE = "attribute value";

    /** The parameter name for &quot;Defines when the optimization ends (no limit: heuristics to detect optimum; time limit: stops after specified time; generations: stops after the specified number of generations is reached).&quot; */
    public static final String PARAMETER_LIMIT_TYPE = "limit type";

    /** The parameter name for &quot;The maximum number of generations for the evolutionary optimization algorithm.&quot; */
    public static final String PARAMETER_MAX_GENERATIONS = "maximum generations";

    /** The parameter name for &quot;The number of individuals in the population of the evolutionary optimization algorithm.&quot; */
    public static final String PARAMETER_POPULATION_SIZE = "population size";

    /** The parameter name for &quot;The maximum number of seconds this optimization is running.&quot; */
    public static final String PARAMETER_TIME_LIMIT = "time limit (in seconds)";

    /**
     * The array index of each label is the matching LIMIT_TYPE_* constant, so label order and
     * constants must stay in step.
     */
    public static final String[] LIMIT_TYPES = new String[] { "no limit", "time limit", "generations and population size" };

    public static final int LIMIT_TYPE_NO_LIMIT = 0;

    public static final int LIMIT_TYPE_TIME_LIMIT = 1;

    public static final int LIMIT_TYPE_GENERATIONS_LIMIT = 2;

    /**
     * As with the limit types, each label's index is the matching OPTIMIZATION_DIRECTION_*
     * constant.
     */
    public static final String[] OPTIMIZATION_DIRECTIONS = new String[] { "maximize", "minimize", "specific value" };

    public static final int OPTIMIZATION_DIRECTION_MAXIMIZE = 0;

    public static final int OPTIMIZATION_DIRECTION_MINIMIZE = 1;

    public static final int OPTIMIZATION_DIRECTION_SPECIFIC_VALUE = 2;

    private InputPort modelInputPort;

    private InputPort trainingDataInputPort;

    private OutputPort dataOutputPort;

    /**
     * Turned on in doWork for a generations limit above zero, or in optimizationStarted; nothing
     * in this class sets it back to false.
     */
    private boolean updateProgress = false;

    /**
     * Assigned in doWork before the run; nextGeneration uses it to request a stop, so the
     * callbacks depend on doWork having set it.
     */
    private Optimizer optimizer;

    public PrescriptiveAnalyticsOperator(OperatorDescription description) {
        super(description);

        // Accepts only a PredictionModel, so unlike the simulator operator this one does not
        // unpack grouped models.
        modelInputPort = getInputPorts().createPort(MODEL_INPUT_PORT_NAME, PredictionModel.class);
        trainingDataInputPort = getInputPorts().createPort(TRAINING_DATA_INPUT_PORT_NAME, ExampleSet.class);
        // Precondition requires that trainingDataInputPort meets certain conditions of the Model simulator
        trainingDataInputPort.addPrecondition(new TrainingDataPrecondition(trainingDataInputPort));
        dataOutputPort = getOutputPorts().createPort(OPTIMAL_DATA_OUTPUT_PORT_NAME);

        // Derives meta data for the optimal data output from the model and training data ports.
        PrescriptiveAnalyticsOutputRule prescriptiveAnalyticsRule =
                new PrescriptiveAnalyticsOutputRule(modelInputPort, trainingDataInputPort, dataOutputPort);
        getTransformer().addRule(prescriptiveAnalyticsRule);
    }

    @Override
    public void doWork() throws OperatorException {
        PredictionModel model = modelInputPort.getData(PredictionModel.class);
        ExampleSet trainingData = trainingDataInputPort.getData(ExampleSet.class);

        // These training statistics feed both the prediction data built before the run and the
        // optimizer run itself.
        PreparationStatistics statistics = new PreparationStatistics(false);
        statistics.updateStatistics(trainingData);

        // check if training data fits to model
        ExampleSetUtilities.checkAttributesMatching(this, trainingData.getAttributes(),
                model.getTrainingHeader().getAttributes(), ExampleSetUtilities.SetsCompareOption.EQUAL,
                ExampleSetUtilities.TypesCompareOption.ALLOW_SAME_PARENTS);

        // -----------------------------------------------------------------------------------------------------
        // determine direction of optimization from configuration
        // -----------------------------------------------------------------------------------------------------

        if (trainingData.getAttributes().getLabel() == null) {
            // A label is required because its type decides whether the optimizer works on a class
            // confidence or a regression value.
            throw new UserError(this, 105); // no label defined
        }


        boolean classificationSetting = getParameterAsBoolean(PARAMETER_CLASSIFICATION);
        // The optimizer's classification flag comes from the label type, not from the parameter;
        // e.g. a nominal label with the parameter off still yields classification true and a null
        // class name.
        boolean classification = trainingData.getAttributes().getLabel().isNominal();

        if (classificationSetting && !trainingData.getAttributes().getLabel().isNominal()) {
            throw new UserError(this, 101, trainingData.getAttributes().getLabel(), "the optimization of a class confidence.");
        }
        String className = null;
        // Used only with the specific-value direction, where the parameter overwrites it;
        // otherwise 100 is passed on unchanged.
        double valueToReach = 100;
        if (classificationSetting) {
            className = getParameterAsString(PARAMETER_CLASS_NAME);
        }

        // Index 0 maximizes, 1 minimizes, and every other index selects the specific-value goal
        // and reads its target.
        int directionSetting = getParameterAsInt(PARAMETER_OPTIMIZATION_DIRECTION);
        Optimizer.Direction direction;
        if (directionSetting == OPTIMIZATION_DIRECTION_MAXIMIZE) {
            direction = Optimizer.Direction.MAXIMIZE;
        } else if (directionSetting == OPTIMIZATION_DIRECTION_MINIMIZE) {
            direction = Optimizer.Direction.MINIMIZE;
        } else {
            direction = Optimizer.Direction.SPECIFIC_VALUE;
            valueToReach = getParameterAsDouble(PARAMETER_SPECIFIC_VALUE);
        }

        optimizer = new Optimizer(classification, direction, className, valueToReach);
        // Registers this operator so the optimizer's progress callbacks reach the listener methods
        // below.
        optimizer.addOptimizationListener(this);

        // -----------------------------------------------------------------------------------------------------
        // determine limits of optimization from configuration
        // -----------------------------------------------------------------------------------------------------

        optimizer.setNoLimit();
        // The setNoLimit call just above is the default: the switch has no case for
        // LIMIT_TYPE_NO_LIMIT, so that choice keeps it, and the other two choices override it.
        int limitType = getParameterAsInt(PARAMETER_LIMIT_TYPE);
        switch (limitType) {
            case LIMIT_TYPE_TIME_LIMIT:
                // The parameter is in whole seconds, from 1 up, with a default of 60.
                optimizer.setTimeLimit(getParameterAsInt(PARAMETER_TIME_LIMIT));
                break;
            case LIMIT_TYPE_GENERATIONS_LIMIT:
                int maxGenerations = getParameterAsInt(PARAMETER_MAX_GENERATIONS);
                // Progress is tracked only when a positive generation count is known; the
                // population size is passed along with that count.
                if (maxGenerations > 0) {
                    updateProgress = true;
                }
                optimizer.setGenerationsLimit(maxGenerations, getParameterAsInt(PARAMETER_POPULATION_SIZE));
                break;
        }


        // -----------------------------------------------------------------------------------------------------
        // determine global constraints from configuration
        // -----------------------------------------------------------------------------------------------------

        boolean stayAroundAverage = getParameterAsBoolean(PARAMETER_STAY_AROUND_AVERAGE);
        // When the option is on, the chosen count of standard deviations (default 2) is passed;
        // when it is off, -1 is passed instead.
        if (stayAroundAverage) {
            double sdAroundAverage = getParameterAsDouble(PARAMETER_STANDARD_DEVIATIONS_AROUND_AVERAGE);
            optimizer.setStandardDeviationGlobalConstraint(sdAroundAverage);
        } else {
            optimizer.setStandardDeviationGlobalConstraint(-1);
        }

        boolean stayAboveDefinedMinimum = getParameterAsBoolean(PARAMETER_STAY_ABOVE_VALUE);
        // When a user-defined bound is off, NaN is passed in its place; the same pattern applies
        // to the maximum below.
        if (stayAboveDefinedMinimum) {
            optimizer.setMinimumValueGlobalConstraint(getParameterAsDouble(PARAMETER_MINIMUM_VALUE));
        } else {
            optimizer.setMinimumValueGlobalConstraint(Double.NaN);
        }

        boolean stayBelowDefinedMaximum = getParameterAsBoolean(PARAMETER_STAY_BELOW_VALUE);
        if (stayBelowDefinedMaximum) {
            optimizer.setMaximumValueGlobalConstraint(getParameterAsDouble(PARAMETER_MAXIMUM_VALUE));
        } else {
            optimizer.setMaximumValueGlobalConstraint(Double.NaN);
        }

        // These two take the booleans directly, tying values to each attribute's own observed
        // minimum and maximum as their parameter descriptions state.
        optimizer.setStayAboveAttributeMinGlobalConstraint(getParameterAsBoolean(PARAMETER_STAY_ABOVE_GLOBAL_MINIMUM));
        optimizer.setStayBelowAttributeMaxGlobalConstraint(getParameterAsBoolean(PARAMETER_STAY_BELOW_GLOBAL_MAXIMUM));

        // -----------------------------------------------------------------------------------------------------
        // determine constant attributes from configuration
        // -----------------------------------------------------------------------------------------------------

        List<String[]> constantValues = getParameterList(PARAMETER_CONSTANT_ATTRIBUTE_VALUES);
        // Worked case: the entry ("age", "40") on a numerical attribute adds the constant 40.0,
        // while ("age", "forty") fails to parse and raises a user error naming the value.
        for (String[] nameAndValue : constantValues) {
            String attributeName = nameAndValue[0];
            // Names are resolved against the training data, so a name missing there stops the run
            // with an error naming it.
            Attribute constantAttribute = trainingData.getAttributes().get(attributeName);
            if (constantAttribute == null) {
                throw new UserError(this, 164, attributeName);
            }

            // Nominal values are handed to the optimizer as the raw string from the list.
            if (constantAttribute.isNominal()) {
                optimizer.addNominalConstantConstraint(attributeName, nameAndValue[1]);
            } else if (constantAttribute.isNumerical()) {
                try {
                    double constantValue = Double.parseDouble(nameAndValue[1]);
                    optimizer.addNumericalConstantConstraint(attributeName, constantValue);
                } catch (NumberFormatException e) {
                    throw new UserError(this, 946, nameAndValue[1]);
                }
            } else {
                // Attributes that are neither nominal nor numerical are rejected, with the error
                // showing the attribute's value type name.
                throw new UserError(this, 120, Ontology.VALUE_TYPE_NAMES[constantAttribute.getValueType()], "nominal or numerical");
            }
        }

        // -----------------------------------------------------------------------------------------------------
        // Do the prescriptive analytics optimization
        // -----------------------------------------------------------------------------------------------------

        RandomGenerator rng;
        // A local seed gives a generator fixed by that seed, so repeated runs with the same
        // settings draw the same random sequence; otherwise the shared global generator is used.
        if (getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED)) {
            int localRandomSeed = getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED);
            rng = RandomGenerator.getRandomGenerator(true, localRandomSeed);
        } else {
            rng = RandomGenerator.getGlobalRandomGenerator();
        }

        // The data the search starts from is built from the training statistics rather than from
        // the training rows themselves.
        ExampleSet predictionSet = ModelSimulatorRenderer.createPredictionData(statistics);
        // The listener callbacks below fire during this call, which returns the best individual
        // found.
        Individual best = optimizer.run(model, statistics, predictionSet, rng);

        ExampleSet bestInput = best.getExampleSet();

        // Applying the model adds its prediction to the delivered data, so the output holds both
        // the inputs found and the result they produce.
        bestInput = model.apply(bestInput);

        dataOutputPort.deliver(bestInput);


    }

    @Override
    public void optimizationStarted(int maxGenerations) {
        // The progress total is set only for a positive generation count; otherwise the progress
        // bar is left unchanged.
        if (maxGenerations > 0) {
            this.updateProgress = true;
            getProgress().setTotal(maxGenerations);
        }
    }

    @Override
    public void nextGeneration(int generation) {
        if (updateProgress) {
            try {
                // A stop signal raised by the progress update is ignored here because the check
                // that follows handles stopping.
                getProgress().setCompleted(generation);
            } catch (ProcessStoppedException e) {
                // do nothing
            }
        }
        try {
            // Instead of letting the stop exception escape the callback, the operator asks the
            // optimizer to stop.
            checkForStop();
        } catch (ProcessStoppedException e) {
            optimizer.shouldStop();
        }
    }

    @Override
    public void optimizationFinished() {
        // Completes the bar only when updateProgress was turned on, matching the earlier
        // updateProgress checks.
        if (updateProgress) {
            getProgress().complete();
        }
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        // Dependency conditions registered below show each value field only while its switch or
        // category choice is active.
        List<ParameterType> types = super.getParameterTypes();

        types.add(new ParameterTypeBoolean(PARAMETER_CLASSIFICATION,
                "Indicates if the model is a classification model or a regression model.",
                true, false));

        // Shown only while the classification flag is true.
        ParameterType type = new ParameterTypeString(PARAMETER_CLASS_NAME, "The class for which the confidence should be optimized.", true, false);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_CLASSIFICATION, true,
                true));
        types.add(type);

        types.add(new ParameterTypeCategory(PARAMETER_OPTIMIZATION_DIRECTION,
                "The direction into which the confidence of the selected class should be optimized.",
                OPTIMIZATION_DIRECTIONS,
                0, false));

        // Shown only when the direction equals OPTIMIZATION_DIRECTION_SPECIFIC_VALUE; any real
        // number is allowed.
        type = new ParameterTypeDouble(PARAMETER_SPECIFIC_VALUE, "Specifies a specific class confidence or regression value which should be reached.",
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0, false);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_OPTIMIZATION_DIRECTION,
                OPTIMIZATION_DIRECTIONS, true, OPTIMIZATION_DIRECTION_SPECIFIC_VALUE));
        types.add(type);

        types.add(new ParameterTypeBoolean(PARAMETER_STAY_AROUND_AVERAGE,
                "Indicates if numerical values should stay in a specified range around the average value which helps to prevent extremes.",
                true, false));

        // Accepts 0 and up, defaults to 2 standard deviations, and is visible only while the
        // stay-around-average switch is on.
        type = new ParameterTypeDouble(PARAMETER_STANDARD_DEVIATIONS_AROUND_AVERAGE,
                "Defines the number of standard deviations the values can move away from the numerical average.",
                0, Double.POSITIVE_INFINITY, 2, false);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_STAY_AROUND_AVERAGE, false,
                true));
        types.add(type);

        types.add(new ParameterTypeBoolean(PARAMETER_STAY_ABOVE_GLOBAL_MINIMUM,
                "Indicates if numerical values should stay above the minimum value of the corresponding attribute.",
                true, false));
        types.add(new ParameterTypeBoolean(PARAMETER_STAY_BELOW_GLOBAL_MAXIMUM,
                "Indicates if numerical values should stay below the maximum value of the corresponding attribute.",
                true, false));

        types.add(new ParameterTypeBoolean(PARAMETER_STAY_ABOVE_VALUE,
                "Indicates if numerical values should stay above a specified value.",
                false, true));
        // Visible only while the stay-above switch is on; the maximum below follows the same
        // pattern with its own switch.
        type = new ParameterTypeDouble(PARAMETER_MINIMUM_VALUE,
                "Attribute values during optimization should stay above this value.",
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0, true);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_STAY_ABOVE_VALUE, false,
                true));
        types.add(type);

        types.add(new ParameterTypeBoolean(PARAMETER_STAY_BELOW_VALUE,
                "Indicates if numerical values should stay below a specified value.",
                false, true));
        type = new ParameterTypeDouble(PARAMETER_MAXIMUM_VALUE,
                "Attribute values during optimization should stay below this value.",
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0, true);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_STAY_BELOW_VALUE, false,
                true));
        types.add(type);


        ParameterTypeString typeName = new ParameterTypeString(PARAMETER_CONSTANT_ATTRIBUTE_NAME,
                "The name of the attribute which should be kept constant.", false, false);
        ParameterTypeString typeValue = new ParameterTypeString(PARAMETER_CONSTANT_ATTRIBUTE_VALUE,
                "The value of the attribute which should be kept constant.", false, false);
        // Each row pairs a name with a value given as text; doWork parses the value according to
        // the attribute's type.
        types.add(new ParameterTypeList(PARAMETER_CONSTANT_ATTRIBUTE_VALUES,
                "A list of attributes which should be kept at constant values.",
                typeName, typeValue, true));


        types.add(new ParameterTypeCategory(PARAMETER_LIMIT_TYPE,
                "Defines when the optimization ends (no limit: heuristics to detect optimum; time limit: stops after specified time; generations: stops after the specified number of generations is reached).",
                LIMIT_TYPES, 0, true));

        // Whole seconds from 1 up, default 60, shown only for the time limit choice.
        type = new ParameterTypeInt(PARAMETER_TIME_LIMIT,
                "The maximum number of seconds this optimization is running.",
                1, Integer.MAX_VALUE, 60, true);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LIMIT_TYPE,
                LIMIT_TYPES, false, LIMIT_TYPE_TIME_LIMIT));
        types.add(type);

        // At least two individuals, default 20; this and the generation count below are shown only
        // for the generations limit choice.
        type = new ParameterTypeInt(PARAMETER_POPULATION_SIZE,
                "The number of individuals in the population of the evolutionary optimization algorithm.",
                2, Integer.MAX_VALUE, 20, true);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LIMIT_TYPE,
                LIMIT_TYPES, false, LIMIT_TYPE_GENERATIONS_LIMIT));
        types.add(type);

        type = new ParameterTypeInt(PARAMETER_MAX_GENERATIONS,
                "The maximum number of generations for the evolutionary optimization algorithm.",
                1, Integer.MAX_VALUE, 100, true);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LIMIT_TYPE,
                LIMIT_TYPES, false, LIMIT_TYPE_GENERATIONS_LIMIT));
        types.add(type);



        // Adds the local random seed parameters that doWork reads before starting the optimization
        // run.
        types.addAll(RandomGenerator.getRandomGeneratorParameters(this));

        return types;

    }
}
