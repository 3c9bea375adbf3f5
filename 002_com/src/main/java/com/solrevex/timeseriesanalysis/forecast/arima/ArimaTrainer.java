/*
 * Trains an Arima model by least squares on the d times differenced series. createForecast picks
 * start parameters (the configured initial parameters, a lag regression, or zeros) and maps them
 * into an internal space with toInternal. It then minimizes the sum of squared residuals with
 * BOBYQA or Nelder-Mead and maps the result back with toCoefficients. Every parameter vector uses
 * one layout: p AR coefficients, then q MA coefficients, then the constant if it is estimated.
 * toInternal, toCoefficients, residuals, getStartParameters and the initial parameters all share
 * this layout. The setters only store settings, and createForecast reads them on each training.
 */
package com.solrevex.timeseriesanalysis.forecast.arima;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.forecast.AbstractForecastTrainer;
import com.solrevex.timeseriesanalysis.forecast.UnivariateSeriesForecast;
import com.solrevex.timeseriesanalysis.forecast.arima.utils.ArimaUtils;

import java.io.Serializable;
import java.util.Arrays;

import shadow.apache.commons.math3.analysis.MultivariateFunction;
import shadow.apache.commons.math3.optim.InitialGuess;
import shadow.apache.commons.math3.optim.MaxEval;
import shadow.apache.commons.math3.optim.MaxIter;
import shadow.apache.commons.math3.optim.SimpleBounds;
import shadow.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import shadow.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import shadow.apache.commons.math3.optim.nonlinear.scalar.noderiv.BOBYQAOptimizer;
import shadow.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import shadow.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import shadow.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * Trains an {@link Arima} model on an equidistant series without missing or infinite values. The
 * parameters (p AR coefficients, q MA coefficients and, if estimated, the constant) minimize the
 * conditional sum of squares of the d times differenced series. With transformed parameters the
 * optimizer searches in a space that only holds stationary AR and invertible MA polynomials.
 * Build it with {@link ArimaTrainerBuilder}.
 *
 * @param <I>
 *            the type of the index values
 */
public class ArimaTrainer<I extends Serializable> extends AbstractForecastTrainer<I, Double> {

	/** Bound of the optimized parameters; the constant is optimized relative to the series scale. */
	private static final double BOUND = 10;

	/**
	 * The defaults give ARIMA(1, 0, 0) with an estimated constant; setPDQ changes p, d and q
	 * together.
	 */
	private int p = 1;
	private int d = 0;
	private int q = 0;
	private boolean estimateConstant = true;
	private boolean transformParams = true;
	private ArimaUtils.TrainingAlgorithm trainingAlgorithm = ArimaUtils.TrainingAlgorithm.CONDITIONAL_SUM_OF_SQUARES;
	private ArimaUtils.OptimizationMethod optimizationMethod = ArimaUtils.OptimizationMethod.BOBYQA;
	/**
	 * Caps the optimizer evaluations, and also the iterations for Nelder-Mead.
	 */
	private int maxNumberOfIterations = 10000;
	private boolean useRegressionForBOBYQAParameters = true;
	/**
	 * Two method-specific settings; null selects the defaults in optimize.
	 */
	private double[] optimizationParameters = null;
	private double[] initialParameters = null;

	protected ArimaTrainer() {
	}

	@Override
	protected UnivariateSeriesForecast<I, Double> createForecast(IndexDimension<I> indexDimension,
			SeriesValues<Double> seriesValues) {
		// Training and the stored residuals both work on the differenced values w, not on the raw
		// series.
		double[] w = ArimaUtils.difference(seriesValues.getValues().stream().mapToDouble(v -> v).toArray(), d);
		int numberOfParameters = p + q + (estimateConstant ? 1 : 0);
		// The first p values of w serve only as lags, so the remaining values must outnumber the
		// parameters. For p = 1, q = 0 and a constant (2 parameters), w needs at least 4 values.
		if (w.length - p <= numberOfParameters) {
			throw new IllegalArgumentException("The series " + seriesValues.getName() + " is too short (length "
					+ seriesValues.getLength() + ") to train an ARIMA(" + p + ", " + d + ", " + q + ") model.");
		}
		// The constant is optimized as constant / scale, so it has the same order as the other
		// parameters within ±BOUND. For example, if the largest absolute value of w is 250, a
		// constant of 100 becomes 0.4. An all-zero w falls back to a scale of 1.
		double maxAbs = Arrays.stream(w).map(Math::abs).max().orElse(0);
		double scale = maxAbs > 0 ? maxAbs : 1;
		double[] point = toInternal(getStartParameters(w), scale);
		// With no parameters (p = q = 0 and no constant), the start is an empty array and
		// optimization is skipped.
		if (numberOfParameters > 0) {
			MultivariateFunction sumOfSquares = parameters -> {
				double sum = 0;
				for (double residual : residuals(w, toCoefficients(parameters, scale))) {
					sum += residual * residual;
				}
				// Non-finite sums, for example from explosive untransformed parameters, become
				// MAX_VALUE so the optimizer still gets a comparable number.
				return Double.isFinite(sum) ? sum : Double.MAX_VALUE;
			};
			point = optimize(sumOfSquares, point);
		}
		// The optimized internal point is mapped back to AR, MA and constant in the shared layout.
		double[] coefficients = toCoefficients(point, scale);
		Arima<I> arima = new Arima<>();
		arima.setArCoefficients(Arrays.copyOfRange(coefficients, 0, p));
		arima.setMaCoefficients(Arrays.copyOfRange(coefficients, p, p + q));
		// Without estimation the constant is fixed at 0 and has no slot in the parameter vector.
		arima.setConstant(estimateConstant ? coefficients[p + q] : 0);
		arima.setD(d);
		// The residuals of the final coefficients are stored with the model.
		arima.setResiduals(residuals(w, coefficients));
		return arima;
	}

	/** The residuals of w for the coefficients (AR, MA and, if estimated, the constant). */
	private double[] residuals(double[] w, double[] coefficients) {
		// Splits the shared layout into its three parts for ArimaUtils.
		return ArimaUtils.residuals(w, Arrays.copyOfRange(coefficients, 0, p), Arrays.copyOfRange(coefficients, p, p + q),
				estimateConstant ? coefficients[p + q] : 0);
	}

	private double[] optimize(MultivariateFunction function, double[] start) {
		int n = start.length;
		// BOBYQA needs at least two parameters
		if (optimizationMethod == ArimaUtils.OptimizationMethod.BOBYQA && n >= 2) {
			// BOBYQA defaults: an initial trust region radius of 0.5 and a stopping radius of
			// 1e-8.
			double[] settings = optimizationParameters != null ? optimizationParameters : new double[] { 0.5, 1e-8 };
			double[] lower = new double[n];
			double[] upper = new double[n];
			// These bounds match the clipping in toInternal, so the start point lies within them.
			Arrays.fill(lower, -BOUND);
			Arrays.fill(upper, BOUND);
			// Uses 2n + 1 interpolation points; for 3 parameters that is 7.
			return new BOBYQAOptimizer(2 * n + 1, settings[0], settings[1])
					.optimize(new MaxEval(maxNumberOfIterations), new ObjectiveFunction(function), GoalType.MINIMIZE,
							new InitialGuess(start), new SimpleBounds(lower, upper))
					.getPoint();
		}
		// Nelder-Mead is also used when BOBYQA is selected with a single parameter. Its defaults
		// are a relative threshold of 1e-10 and an absolute threshold of 1e-12, and it runs
		// without bounds.
		double[] settings = optimizationParameters != null ? optimizationParameters : new double[] { 1e-10, 1e-12 };
		return new SimplexOptimizer(settings[0], settings[1])
				.optimize(new MaxEval(maxNumberOfIterations), new MaxIter(maxNumberOfIterations),
						new ObjectiveFunction(function), GoalType.MINIMIZE, new InitialGuess(start),
						new NelderMeadSimplex(n))
				.getPoint();
	}

	/**
	 * The start parameters (AR, MA, constant): the initial parameters if set, else AR coefficients
	 * and constant of a least squares regression of the series on its p lags if enabled, else 0.
	 */
	private double[] getStartParameters(double[] w) {
		// Must equal the count used in createForecast.
		int numberOfParameters = p + q + (estimateConstant ? 1 : 0);
		if (initialParameters != null) {
			// Initial parameters must follow the shared layout exactly, or training throws.
			if (initialParameters.length != numberOfParameters) {
				throw new IllegalArgumentException("Number of initial parameters (" + initialParameters.length
						+ ") has to be p + q (+ 1 for an estimated constant) = " + numberOfParameters + ".");
			}
			return initialParameters.clone();
		}
		double[] start = new double[numberOfParameters];
		// Regresses w_t on w_(t-1) ... w_(t-p). For p = 2, the first row is y = w[2] with x =
		// {w[1], w[0]}.
		if (useRegressionForBOBYQAParameters && p > 0) {
			double[] y = Arrays.copyOfRange(w, p, w.length);
			double[][] x = new double[y.length][p];
			for (int t = 0; t < y.length; t++) {
				for (int i = 0; i < p; i++) {
					x[t][i] = w[t + p - 1 - i];
				}
			}
			OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
			// An intercept is fitted only for an estimated constant. beta[0] is then the
			// intercept, so the AR estimates start at offset 1.
			regression.setNoIntercept(!estimateConstant);
			try {
				regression.newSampleData(y, x);
				double[] beta = regression.estimateRegressionParameters();
				int offset = estimateConstant ? 1 : 0;
				System.arraycopy(beta, offset, start, 0, p);
				if (estimateConstant) {
					// The constant goes into the last slot, after the q MA slots, which stay 0.
					start[p + q] = beta[0];
				}
			} catch (RuntimeException e) {
				// a singular regression keeps the start at 0
			}
		} else if (useRegressionForBOBYQAParameters && estimateConstant) {
			// With p = 0, index q is the constant slot, and the mean of w is its start value.
			start[q] = Arrays.stream(w).average().orElse(0);
		}
		return start;
	}

	private double[] toInternal(double[] coefficients, double scale) {
		double[] internal = coefficients.clone();
		if (transformParams) {
			// AR coefficients are turned into partial values. MA coefficients are negated before
			// the transform here and after the inverse in toCoefficients, so the two directions
			// match.
			System.arraycopy(ArimaUtils.coefficientsToPartial(Arrays.copyOfRange(coefficients, 0, p)), 0, internal, 0, p);
			double[] negatedMa = Arrays.stream(Arrays.copyOfRange(coefficients, p, p + q)).map(c -> -c).toArray();
			System.arraycopy(ArimaUtils.coefficientsToPartial(negatedMa), 0, internal, p, q);
		}
		if (estimateConstant) {
			// Undone by the multiplication in toCoefficients.
			internal[p + q] /= scale;
		}
		for (int i = 0; i < internal.length; i++) {
			// Clipping keeps the start inside the bounds, so a start beyond ±BOUND does not map
			// back exactly.
			internal[i] = Math.max(-BOUND, Math.min(BOUND, internal[i]));
		}
		return internal;
	}

	private double[] toCoefficients(double[] internal, double scale) {
		double[] coefficients = internal.clone();
		if (transformParams) {
			// Inverse of toInternal, applied both in the objective function and to the final
			// point.
			System.arraycopy(ArimaUtils.partialToCoefficients(Arrays.copyOfRange(internal, 0, p)), 0, coefficients, 0, p);
			double[] ma = ArimaUtils.partialToCoefficients(Arrays.copyOfRange(internal, p, p + q));
			for (int j = 0; j < q; j++) {
				coefficients[p + j] = -ma[j];
			}
		}
		if (estimateConstant) {
			coefficients[p + q] *= scale;
		}
		return coefficients;
	}

	public void setPDQ(int p, int d, int q) {
		// All three values are checked before any is assigned, so a failing call changes nothing.
		checkNotNegative("p", p);
		checkNotNegative("d", d);
		checkNotNegative("q", q);
		this.p = p;
		this.d = d;
		this.q = q;
	}

	private static void checkNotNegative(String name, int value) {
		if (value < 0) {
			throw new IllegalIndexArgumentException(name, value,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
	}

	public void setEstimateConstant(boolean estimateConstant) {
		this.estimateConstant = estimateConstant;
	}

	public void setTransformParams(boolean transformParams) {
		this.transformParams = transformParams;
	}

	public void setTrainingAlgorithm(ArimaUtils.TrainingAlgorithm trainingAlgorithm) {
		if (trainingAlgorithm == null) {
			throw new ArgumentIsNullException("training algorithm");
		}
		this.trainingAlgorithm = trainingAlgorithm;
	}

	public void setOptimizationMethod(ArimaUtils.OptimizationMethod optimizationMethod) {
		if (optimizationMethod == null) {
			throw new ArgumentIsNullException("optimization method");
		}
		this.optimizationMethod = optimizationMethod;
	}

	public void setMaxNumberOfIterations(int maxNumberOfIterations) {
		// Zero is rejected as well as negative values.
		if (maxNumberOfIterations <= 0) {
			throw new IllegalIndexArgumentException("maximum number of iterations", maxNumberOfIterations,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.maxNumberOfIterations = maxNumberOfIterations;
	}

	/** If set, the start parameters come from a regression (see the start parameters). */
	public void setUseRegressionForBOBYQAParameters(boolean useRegressionForBOBYQAParameters) {
		this.useRegressionForBOBYQAParameters = useRegressionForBOBYQAParameters;
	}

	/**
	 * For BOBYQA the initial and the stopping trust region radius, for Nelder-Mead the relative and
	 * the absolute convergence threshold; null for the defaults.
	 */
	public void setOptimizationParameters(double[] optimizationParameters) {
		// Both methods take exactly two settings.
		if (optimizationParameters != null && optimizationParameters.length != 2) {
			throw new IllegalArgumentException(
					"Two optimization parameters are needed. Were: " + optimizationParameters.length);
		}
		this.optimizationParameters = optimizationParameters == null ? null : optimizationParameters.clone();
	}

	/** The start of the optimization: AR and MA coefficients and, if estimated, the constant. */
	public void setInitialParameters(double[] initialParameters) {
		this.initialParameters = initialParameters == null ? null : initialParameters.clone();
	}

	@Override
	protected boolean checkEquidistantIndexDimension() {
		return true;
	}

	@Override
	protected boolean checkMissingValues() {
		return true;
	}

	@Override
	protected boolean checkInvalidValues() {
		return true;
	}
}
