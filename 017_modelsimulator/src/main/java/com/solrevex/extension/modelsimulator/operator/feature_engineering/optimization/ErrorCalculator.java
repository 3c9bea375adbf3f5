/*
 * Computes an individual's error, returning nothing, and may fail with an OperatorException.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import com.solrevex.operator.OperatorException;

public interface ErrorCalculator {
    void calculateError(Individual individual) throws OperatorException;
}
