/*
 * Fits a least-squares polynomial of the given degree to the valid points of one series and
 * returns its coefficients as features. Each point pairs an index value, converted to a double,
 * with its series value. The fit is made on index values that are centred and scaled, solved with
 * a QR decomposition, and then expanded back into powers of the raw index value. Each computation
 * overwrites the coefficients and the stored series name, so getSeriesFunction always reflects the
 * most recent computeSeriesFeatures call.
 */
package com.solrevex.timeseriesanalysis.feature;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.functions.PolynomialSeriesFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import shadow.apache.commons.math3.linear.Array2DRowRealMatrix;
import shadow.apache.commons.math3.linear.ArrayRealVector;
import shadow.apache.commons.math3.linear.QRDecomposition;
import shadow.apache.commons.math3.linear.RealVector;
import shadow.apache.commons.math3.util.CombinatoricsUtils;
import shadow.apache.commons.math3.util.Pair;

/**
 * Fits a polynomial of the index values (as numbers) to the series values by least squares. The
 * features are its coefficients c_0, ..., c_n; {@link #getSeriesFunction()} returns the fitted
 * polynomial. Without skipping invalid values, a missing or non-finite value is an error.
 *
 * @param <I>
 *            the type of the index values
 */
public class PolynomialFitCoefficients<I extends Serializable> extends AbstractSeriesValuesFeature<I, Double> {

	public static final String FEATURE_NAME = "polynomial fit";

	/**
	 * Fixed at construction; it sets the number of features and coefficients to degree + 1.
	 */
	private final int degree;

	/**
	 * Null until a computation runs; after that it holds degree + 1 coefficients, lowest power
	 * first.
	 */
	private double[] coefficients = null;

	private String seriesName;

	/**
	 * @param degree
	 *            the degree of the polynomial, at least 0
	 */
	public PolynomialFitCoefficients(int degree) {
		// Degree 0 is allowed and fits a constant, which by least squares is the mean of the valid
		// values.
		if (degree < 0) {
			throw new IllegalIndexArgumentException("degree", degree,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
		this.degree = degree;
	}

	@Override
	public String getName() {
		return FEATURE_NAME;
	}

	@Override
	public String[] getFeatureNames() {
		// The names are polynomial_coefficient_0 up to polynomial_coefficient_degree, in the same
		// order as the coefficients array they are paired with below.
		String[] names = new String[degree + 1];
		for (int k = 0; k <= degree; k++) {
			names[k] = "polynomial_coefficient_" + k;
		}
		return names;
	}

	@Override
	protected List<Pair<String, Double>> computeSeriesFeatures(IndexDimension<I> indexDimension,
			SeriesValues<Double> seriesValues) {
		// Index value i is paired with series value i, so both must have the same length.
		if (indexDimension.getLength() != seriesValues.getLength()) {
			throw new IllegalSeriesLengthException(indexDimension.getName(), seriesValues.getName());
		}
		List<double[]> points = new ArrayList<>();
		for (int i = 0; i < seriesValues.getLength(); i++) {
			Double y = seriesValues.getValue(i);
			// Null, NaN and infinite values are either dropped (when skipping) or rejected with an
			// exception.
			if (y != null && Double.isFinite(y)) {
				points.add(new double[] { indexDimension.convertValueToDoubleValue(indexDimension.getIndexValue(i)), y });
			} else if (!skipInvalidValues) {
				throw new SeriesContainsInvalidValuesException(seriesValues.getName(),
						SeriesContainsInvalidValuesException.InvalidValuesType.NON_FINITE);
			}
		}
		// This can only be reached when skipping is on and every value was invalid.
		if (points.isEmpty()) {
			throw new SeriesContainsInvalidValuesException(seriesValues.getName(),
					SeriesContainsInvalidValuesException.InvalidValuesType.ONLY_NON_FINITE);
		}
		// Least squares needs at least degree + 1 points; for example, degree 2 with only 2 valid
		// values throws.
		if (points.size() <= degree) {
			throw new IllegalArgumentException("Series " + seriesValues.getName() + " has " + points.size()
					+ " valid values, too few to fit a polynomial of degree " + degree + ".");
		}
		// fit in u = (x - center) / scale for a well-conditioned system, then expand to x
		double min = points.stream().mapToDouble(p -> p[0]).min().getAsDouble();
		double max = points.stream().mapToDouble(p -> p[0]).max().getAsDouble();
		// Centre and half-range map the index values onto [-1, 1]. For x from 10 to 20, the centre
		// is 15 and the scale is 5, so x = 20 gives u = 1. If all x are equal, a scale of 1 avoids
		// dividing by zero.
		double center = (min + max) / 2;
		double scale = max > min ? (max - min) / 2 : 1;
		// Vandermonde design matrix in u: row i is 1, u_i, u_i^2, ..., u_i^degree.
		Array2DRowRealMatrix design = new Array2DRowRealMatrix(points.size(), degree + 1);
		ArrayRealVector target = new ArrayRealVector(points.size());
		for (int i = 0; i < points.size(); i++) {
			double u = (points.get(i)[0] - center) / scale;
			for (int k = 0; k <= degree; k++) {
				design.setEntry(i, k, Math.pow(u, k));
			}
			target.setEntry(i, points.get(i)[1]);
		}
		// The QR solver returns the least-squares solution of the overdetermined system, as
		// coefficients a_k of powers of u.
		RealVector a = new QRDecomposition(design).getSolver().solve(target);
		// A fresh zero-filled array each time, so the += below starts from 0.
		coefficients = new double[degree + 1];
		for (int k = 0; k <= degree; k++) {
			// Binomial expansion of a_k ((x - c)/s)^k into powers of x. For degree 1 with c = 15
			// and s = 5, a0 + a1 (x - 15)/5 gives c1 = a1/5 and c0 = a0 - 3 a1.
			for (int j = 0; j <= k; j++) {
				coefficients[j] += a.getEntry(k) * CombinatoricsUtils.binomialCoefficientDouble(k, j)
						* Math.pow(-center, k - j) / Math.pow(scale, k);
			}
		}
		// Stored only to label the function returned by getSeriesFunction.
		seriesName = seriesValues.getName();
		List<Pair<String, Double>> features = new ArrayList<>();
		String[] names = getFeatureNames();
		for (int k = 0; k <= degree; k++) {
			features.add(new Pair<>(names[k], coefficients[k]));
		}
		return features;
	}

	/** The polynomial fitted by the last computation. */
	public PolynomialSeriesFunction<I> getSeriesFunction() {
		checkComputed();
		// The label uses the series name kept from the last computation.
		return new PolynomialSeriesFunction<>(coefficients, "Polynomial fit of " + seriesName);
	}
}
