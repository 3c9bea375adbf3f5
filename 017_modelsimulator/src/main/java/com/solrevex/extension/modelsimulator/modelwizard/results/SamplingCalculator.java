/*
 * Maps each model type to a fixed base sample size and scales it down in stages. The initial size
 * halves the base when optimization is on, the feature engineering size takes 1% of that, and the
 * feature engineering parameter optimization size takes 30% of the feature engineering size. Each
 * stage rounds to the nearest int before the next stage uses it.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;

/**
 * Calculates sampling numbers for Auto Model process settings based on the
 * selected model type.
 *
 */
public class SamplingCalculator {

	private static final double NORMAL_FACTOR = 1;
	private static final double OPTIMIZATION_FACTOR = 0.5;
	private static final double FEATURE_ENGINEERING_FACTOR = 0.01;
	private static final double FEATURE_ENGINEERING_PARAMETER_OPTIMIZATION_FACTOR = 0.3;

	/**
	 * Any model type not listed in the switch falls back to 200000.
	 */
	private static int getBaseSampling(final ModelWizardProcessModel.ModelType modelType) {
		switch (modelType) {
		case CLASSIFICATION_DL:
			return 250000;
		case CLASSIFICATION_DT:
			return 500000;
		case CLASSIFICATION_FLM:
			return 1000000;
		case CLASSIFICATION_GBT:
			return 125000;
		case CLASSIFICATION_GLM:
			return 1000000;
		case CLASSIFICATION_LR:
			return 500000;
		case CLASSIFICATION_NB:
			return 2000000;
		case CLASSIFICATION_RF:
			return 125000;
		case CLASSIFICATION_SVM:
			return 30000;
		case REGRESSION_DL:
			return 250000;
		case REGRESSION_DT:
			return 500000;
		case REGRESSION_GBT:
			return 125000;
		case REGRESSION_GLM:
			return 1000000;
		case REGRESSION_RF:
			return 125000;
		case REGRESSION_SVM:
			return 30000;
		case CLUSTERING_K_MEANS:
			return 500000;
		case CLUSTERING_X_MEANS:
			return 250000;
		case OUTLIERS_DISTANCE:
			return 100000;
		case OUTLIERS_LOF:
			return 50000;
		default:
			return 200000;
		}
	}

	static int getInitialSampling(final ModelWizardProcessModel.ModelType modelType,
			final boolean optimization) {
		int baseSampleSize = getBaseSampling(modelType);
		if (optimization) {
			return (int) Math.round(OPTIMIZATION_FACTOR * baseSampleSize);
		} else {
			return (int) Math.round(NORMAL_FACTOR * baseSampleSize);
		}
	}

	/**
	 * Example: CLASSIFICATION_SVM with optimization gives 15000 initial samples, then round(0.01 *
	 * 15000) = 150.
	 */
	static int getFeatureEngineeringSampling(final ModelWizardProcessModel.ModelType modelType,
			final boolean optimization) {
		return (int) Math
				.round(FEATURE_ENGINEERING_FACTOR * getInitialSampling(modelType, optimization));
	}

	/**
	 * Continuing the example: round(0.3 * 150) = 45. Because each stage rounds first, a result can
	 * differ slightly from applying the product of the factors to the base.
	 */
	static int getFeatureEngineeringParameterOptimizationSampling(
			final ModelWizardProcessModel.ModelType modelType, final boolean optimization) {
		return (int) Math.round(FEATURE_ENGINEERING_PARAMETER_OPTIMIZATION_FACTOR
				* getFeatureEngineeringSampling(modelType, optimization));
	}
}
