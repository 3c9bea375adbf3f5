/*
 * Configures an ArimaTrainer through chained setters and enforces two ordering rules with flags.
 * Once initialParameter has been called, pdq and estimateConstant throw
 * WrongExecutionOrderException. Once optimizationParameters has been called, optimizationMethod
 * throws. The other setters can be called at any time. build returns the one trainer instance
 * created in the constructor.
 */
package com.solrevex.timeseriesanalysis.forecast.arima;

import com.solrevex.timeseriesanalysis.exception.WrongExecutionOrderException;
import com.solrevex.timeseriesanalysis.forecast.arima.utils.ArimaUtils;

import java.io.Serializable;

public class ArimaTrainerBuilder<I extends Serializable> {

    private ArimaTrainer<I> arimaTrainer;

    /**
     * Set only by initialParameter and never reset, so the lock lasts for the life of the builder.
     */
    private boolean initialParametersSet = false;
    /**
     * Set only by optimizationParameters; like the other flag, it is never cleared.
     */
    private boolean optimizationParametersSet = false;

    public ArimaTrainerBuilder() {
        this.arimaTrainer = new ArimaTrainer<>();
    }

    /**
     * Must come before initialParameter. For example, pdq(1,0,1).initialParameter(x) works, but
     * initialParameter(x).pdq(1,0,1) throws.
     */
    public ArimaTrainerBuilder<I> pdq(int p, int d, int q) {
        if (initialParametersSet) {
            throw new WrongExecutionOrderException("Initial start parameters are already set. Cannot change the order parameters anymore.", new String[]{"pdq(int p, int d, int q)"}, "initialParameters(double[] initialParameters)");
        }
        arimaTrainer.setPDQ(p, d, q);
        return this;
    }

    public ArimaTrainerBuilder<I> estimateConstant(boolean estimateConstant) {
        if (initialParametersSet) {
            throw new WrongExecutionOrderException("Initial start parameters are already set. Cannot change the estimation of the constant status.", new String[]{"estimateConstant(boolean estimateConstant)"}, "initialParameters(double[] initialParameters)");
        }
        arimaTrainer.setEstimateConstant(estimateConstant);
        return this;
    }

    public ArimaTrainerBuilder<I> transformParams(boolean transformParams) {
        arimaTrainer.setTransformParams(transformParams);
        return this;
    }

    public ArimaTrainerBuilder<I> trainingAlgorithm(ArimaUtils.TrainingAlgorithm trainingAlgorithm) {
        arimaTrainer.setTrainingAlgorithm(trainingAlgorithm);
        return this;
    }

    public ArimaTrainerBuilder<I> optimizationMethod(ArimaUtils.OptimizationMethod optimizationMethod) {
        if (optimizationParametersSet) {
            throw new WrongExecutionOrderException("Optimization parameters are already set. Cannot change the optimization method anymore.", new String[]{"optimizationMethod(OptimizationMethod optimizationMethod) "}, "optimizationParameters(double[] optimizationParameters)" );
        }
        arimaTrainer.setOptimizationMethod(optimizationMethod);
        return this;
    }

    public ArimaTrainerBuilder<I> maxNumberOfIteration(int maxNumberOfIterations) {
        arimaTrainer.setMaxNumberOfIterations(maxNumberOfIterations);
        return this;
    }

    public ArimaTrainerBuilder<I> useRegressionForBOBYQAParameters(boolean useRegressionForBOBYQAParameters) {
        arimaTrainer.setUseRegressionForBOBYQAParameters(useRegressionForBOBYQAParameters);
        return this;
    }

    /**
     * Marks the optimization parameters as set, which locks optimizationMethod. Calling this
     * method again is still allowed and just overwrites the stored values.
     */
    public ArimaTrainerBuilder<I> optimizationParameters(double[] optimizationParameters) {
        arimaTrainer.setOptimizationParameters(optimizationParameters);
        optimizationParametersSet = true;
        return this;
    }

    /**
     * Can be called more than once, and each call replaces the stored values. pdq and
     * estimateConstant stay locked from the first call on.
     */
    public ArimaTrainerBuilder<I> initialParameter(double[] initialParameters) {
        arimaTrainer.setInitialParameters(initialParameters);
        initialParametersSet = true;
        return this;
    }

    /**
     * No checks run here; the trainer is returned as configured, and later setter calls on the
     * builder still modify it.
     */
    public ArimaTrainer<I> build() {
        return arimaTrainer;
    }
}
