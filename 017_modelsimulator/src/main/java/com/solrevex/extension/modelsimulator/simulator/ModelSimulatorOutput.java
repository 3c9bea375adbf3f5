package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;

/**
 * An interface that is used to make updates to a view of the Model Simulator.
 *
 * See implementing classes:
 *   - {@link ModelSimulatorOutputError}
 *
 *
 */
public interface ModelSimulatorOutput {

/**
 * The operation should provide all information for a view to allow setting the input data, prediction data,
 * and the model sufficient to perform a prediction.
 *
 * @param predictionData          example set that is used in the prediction data screen
 * @param testData                example set used to create the view
 * @param predictionModel         for the prediction data view
 * @param updateLocalExplanations whether the local explanations should be updated
 */
void updateInputSettings(final ExampleSet predictionData, final ExampleSet testData,
                         final Model predictionModel, final boolean updateLocalExplanations);

}
