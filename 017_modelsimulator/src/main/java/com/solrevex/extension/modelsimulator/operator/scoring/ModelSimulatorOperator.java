/*
 * Wraps a trained model and its training data into a simulator container for later scoring. The
 * constructor sets up three input ports (model, training data, optional test data) and two
 * outputs, with meta data rules that derive the simulator output and pass the model through. At
 * run time doWork computes statistics over the raw training data. For a grouped model it also
 * computes statistics over the data after the grouped preprocessing steps have transformed it. It
 * then delivers the container and the unchanged model.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.operator.meta.ModelSimulatorOutputRule;
import com.solrevex.extension.modelsimulator.operator.meta.TrainingDataPrecondition;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.GroupedModel;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.SimplePrecondition;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;

@LicenseLevel(productId="solrevex-.+", precedence=30, i18nKey="auto_model")
public class ModelSimulatorOperator extends Operator {

    static {
        // Runs once when the class is loaded, before any operator instance is created.
        PluginInitModelSimulator.verifyInstallation();
    }

    public static final String MODEL_INPUT_PORT_NAME = "model";

    public static final String TRAINING_DATA_INPUT_PORT_NAME = "training data";

    public static final String TEST_DATA_INPUT_PORT_NAME = "test data";

    public static final String SIMULATOR_OUTPUT_PORT_NAME = "simulator output";

    public static final String MODEL_OUTPUT_PORT_NAME = "model output";

    /**
     * Field initializers run before the constructor body, so these two ports already exist when
     * the constructor attaches preconditions and rules to them.
     */
    private InputPort modelInputPort = getInputPorts().createPort(MODEL_INPUT_PORT_NAME, Model.class);

    private InputPort trainingDataInputPort = getInputPorts().createPort(TRAINING_DATA_INPUT_PORT_NAME, ExampleSet.class);

    private InputPort testDataInputPort;

    private OutputPort modelSimulatorOutputPort;

    private OutputPort modelOutputPort;

    public ModelSimulatorOperator(OperatorDescription description) {
        super(description);

        // Precondition requires that trainingDataInputPort meets certain conditions of the Model simulator
        trainingDataInputPort.addPrecondition(new TrainingDataPrecondition(trainingDataInputPort));

        // Created without a class, so the precondition below, marked not mandatory, governs it;
        // doWork reads it with getDataOrNull, so an unconnected port yields null.
        testDataInputPort = getInputPorts().createPort(TEST_DATA_INPUT_PORT_NAME);

        // Precondition states that the test data is optional and, if given, must be an ExampleSet.
        testDataInputPort.addPrecondition(
                new SimplePrecondition(
                        testDataInputPort,
                        new MetaData(ExampleSet.class),
                        false));

        modelSimulatorOutputPort = getOutputPorts().createPort(SIMULATOR_OUTPUT_PORT_NAME);

        // The rule reads both the model and training data ports to build meta data for the
        // simulator output while the process is being designed.
        ModelSimulatorOutputRule modelSimulatorRule =
                new ModelSimulatorOutputRule(modelInputPort, trainingDataInputPort, modelSimulatorOutputPort);
        getTransformer().addRule(modelSimulatorRule);

        modelOutputPort = getOutputPorts().createPort(MODEL_OUTPUT_PORT_NAME);
        // The model output carries the input model's meta data, matching doWork, which delivers
        // the input model object itself.
        getTransformer().addPassThroughRule(modelInputPort, modelOutputPort);

    }

    @Override
    public void doWork() throws OperatorException {
        Model model = modelInputPort.getData(Model.class);
        ExampleSet trainingData = trainingDataInputPort.getData(ExampleSet.class);
        ExampleSet testData = testDataInputPort.getDataOrNull(ExampleSet.class);

        // calculate statistics
        PreparationStatistics statistics = new PreparationStatistics(true);
        // Statistics over the raw training data always go into the container, and they double as
        // prediction statistics when no grouped preprocessing is involved.
        statistics.updateStatistics(trainingData);

        // check if grouped model and apply
        PreparationStatistics predictionStatistics = null;
        if (model instanceof GroupedModel) {
            GroupedModel groupedModel = (GroupedModel) model;

            // Check if all models but the last are preprocessing models that we can apply here first.
            // The last has then to be a PredictionModel
            Model lastModel = groupedModel.getModel(groupedModel.getNumberOfModels() - 1);
            if (lastModel instanceof PredictionModel) {
                // Each member's apply feeds the next, and the loop stops before the last member,
                // so the set ends in the attribute space the final model expects.
                ExampleSet preprocessingSet = MaterializeDataInMemory.materializeExampleSet(trainingData);
                // apply preprocessing models to generate the data space the prediction model needs
                for (int i = 0; i < groupedModel.getNumberOfModels()-1; i++) {
                    Model currentModel = groupedModel.getModel(i);
                    preprocessingSet = currentModel.apply(preprocessingSet);
                }

                // These statistics describe the transformed data and are used as prediction
                // statistics in place of the raw ones.
                predictionStatistics = new PreparationStatistics(true);
                predictionStatistics.updateStatistics(preprocessingSet);


            } else {
                throw new UserError(this, "model_simulator.wrong_model_type");
            }
        } else if (!(model instanceof PredictionModel)) {
            throw new UserError(this, "model_simulator.wrong_model_type");
        }

        // create Model Simulator container and deliver to model output
        ModelSimulatorIOObject modelSimulatorIOObject = new ModelSimulatorIOObject(model, statistics, testData);

        if (predictionStatistics != null) {
            modelSimulatorIOObject.setPredictionStatistics(predictionStatistics);
        } else {
            modelSimulatorIOObject.setPredictionStatistics(statistics);
        }

        // Both outputs are delivered only after every check has passed, so a user error leaves
        // neither port filled.
        modelSimulatorOutputPort.deliver(modelSimulatorIOObject);
        modelOutputPort.deliver(model);
    }
}
