package com.solrevex.timeseriesanalysis.forecast.arima.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and computations of ARIMA models. The model of the d times differenced series w is
 * w_t = c + ar_1 w_(t-1) + ... + ar_p w_(t-p) + e_t + ma_1 e_(t-1) + ... + ma_q e_(t-q).
 */
public final class ArimaUtils {

	/** How the coefficients are fitted. */
	public enum TrainingAlgorithm {
		/**
		 * Minimizes the sum of the squared residuals, with the residuals before the first p values set
		 * to 0.
		 */
		CONDITIONAL_SUM_OF_SQUARES
	}

	/** The optimizer for the training. */
	public enum OptimizationMethod {
		/** BOBYQA with bounds; it needs at least two parameters, one parameter uses Nelder-Mead. */
		BOBYQA,
		/** The Nelder-Mead simplex method. */
		NELDER_MEAD
	}

	private ArimaUtils() {
	}

	/** Returns the values differenced d times. */
	public static double[] difference(double[] values, int d) {
		double[] result = values;
		for (int k = 0; k < d; k++) {
			double[] next = new double[Math.max(result.length - 1, 0)];
			for (int t = 0; t < next.length; t++) {
				next[t] = result[t + 1] - result[t];
			}
			result = next;
		}
		return result;
	}

	/** Returns the residuals e_t of the differenced series w; they are 0 for t < p. */
	public static double[] residuals(double[] w, double[] ar, double[] ma, double constant) {
		double[] residuals = new double[w.length];
		for (int t = ar.length; t < w.length; t++) {
			double prediction = constant;
			for (int i = 1; i <= ar.length; i++) {
				prediction += ar[i - 1] * w[t - i];
			}
			for (int j = 1; j <= ma.length && j <= t; j++) {
				prediction += ma[j - 1] * residuals[t - j];
			}
			residuals[t] = w[t] - prediction;
		}
		return residuals;
	}

	/**
	 * Returns the next horizon values of the series. Residuals of another length than the
	 * differenced series are computed anew.
	 */
	public static double[] forecast(double[] values, double[] ar, double[] ma, double constant, int d,
			double[] residuals, int horizon) {
		List<double[]> levels = new ArrayList<>();
		levels.add(values);
		for (int k = 1; k <= d; k++) {
			levels.add(difference(levels.get(k - 1), 1));
		}
		double[] w = levels.get(d);
		int m = w.length;
		if (m <= ar.length) {
			throw new IllegalArgumentException("The series is too short (length " + values.length
					+ ") for an ARIMA model with p = " + ar.length + " and d = " + d + ".");
		}
		double[] e = residuals != null && residuals.length == m ? residuals : residuals(w, ar, ma, constant);
		double[] extendedW = new double[m + horizon];
		double[] extendedE = new double[m + horizon];
		System.arraycopy(w, 0, extendedW, 0, m);
		System.arraycopy(e, 0, extendedE, 0, m);
		for (int t = m; t < m + horizon; t++) {
			double value = constant;
			for (int i = 1; i <= ar.length; i++) {
				value += ar[i - 1] * extendedW[t - i];
			}
			for (int j = 1; j <= ma.length && j <= t; j++) {
				value += ma[j - 1] * extendedE[t - j];
			}
			extendedW[t] = value;
		}
		double[] future = new double[horizon];
		System.arraycopy(extendedW, m, future, 0, horizon);
		// undo the differencing, starting from the last value of each level
		for (int k = d - 1; k >= 0; k--) {
			double[] level = levels.get(k);
			double last = level[level.length - 1];
			for (int i = 0; i < horizon; i++) {
				future[i] += last;
				last = future[i];
			}
		}
		return future;
	}

	/**
	 * Maps unconstrained parameters to the coefficients of a stationary AR polynomial: tanh gives
	 * partial autocorrelations in (-1, 1), the Durbin-Levinson recursion the coefficients.
	 */
	public static double[] partialToCoefficients(double[] parameters) {
		int p = parameters.length;
		double[] phi = new double[p];
		double[] previous = new double[p];
		for (int k = 0; k < p; k++) {
			double r = Math.tanh(parameters[k]);
			phi[k] = r;
			for (int j = 0; j < k; j++) {
				phi[j] = previous[j] - r * previous[k - 1 - j];
			}
			System.arraycopy(phi, 0, previous, 0, k + 1);
		}
		return phi;
	}

	/**
	 * The inverse of {@link #partialToCoefficients(double[])}. Coefficients of a non-stationary
	 * polynomial give partial autocorrelations limited to (-0.99, 0.99).
	 */
	public static double[] coefficientsToPartial(double[] coefficients) {
		int p = coefficients.length;
		double[] phi = coefficients.clone();
		double[] parameters = new double[p];
		for (int k = p - 1; k >= 0; k--) {
			double r = Math.max(-0.99, Math.min(0.99, phi[k]));
			parameters[k] = 0.5 * Math.log((1 + r) / (1 - r));
			double[] previous = new double[k];
			for (int j = 0; j < k; j++) {
				previous[j] = (phi[j] + r * phi[k - 1 - j]) / (1 - r * r);
			}
			System.arraycopy(previous, 0, phi, 0, k);
		}
		return parameters;
	}
}
