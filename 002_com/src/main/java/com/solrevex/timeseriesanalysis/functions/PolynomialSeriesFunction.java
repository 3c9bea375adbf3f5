/*
 * Evaluates a polynomial with fixed coefficients at each index value converted to a number,
 * returning real series values in index order. The constructor rejects null or empty coefficient
 * arrays and keeps its own clone. evaluate uses Horner's scheme per index value. copy builds a new
 * instance from the same coefficients and name, so the array is cloned again.
 */
package com.solrevex.timeseriesanalysis.functions;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsEmptyException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The polynomial c_0 + c_1 x + ... + c_n x^n of the index values x (as numbers, see
 * {@link IndexDimension#convertValueToDoubleValue}).
 *
 * @param <I>
 *            the type of the index values
 */
public class PolynomialSeriesFunction<I extends Serializable> implements SeriesFunction<I, Double> {

	private static final long serialVersionUID = 3924683407963154410L;

	private final double[] coefficients;

	private final String name;

	/**
	 * @param coefficients
	 *            c_0, ..., c_n
	 * @param name
	 *            the name of the function
	 */
	public PolynomialSeriesFunction(double[] coefficients, String name) {
		if (coefficients == null) {
			throw new ArgumentIsNullException("coefficients");
		}
		if (coefficients.length == 0) {
			throw new ArgumentIsEmptyException("coefficients");
		}
		// Cloned, so changes the caller makes to its array later do not change this function.
		this.coefficients = coefficients.clone();
		this.name = name;
	}

	@Override
	public RealValues evaluate(IndexDimension<I> indexDimension, String seriesName) {
		if (indexDimension == null) {
			throw new ArgumentIsNullException("index dimension");
		}
		List<Double> values = new ArrayList<>();
		for (I indexValue : indexDimension.getIndexValues()) {
			double x = indexDimension.convertValueToDoubleValue(indexValue);
			double value = 0;
			// Horner's scheme from the highest coefficient down; for example, coefficients 1, 2, 3
			// at x 2 give 3, then 3 * 2 + 2 = 8, then 8 * 2 + 1 = 17.
			for (int k = coefficients.length - 1; k >= 0; k--) {
				value = value * x + coefficients[k];
			}
			values.add(value);
		}
		return new RealValues(values, false, seriesName);
	}

	@Override
	public PolynomialSeriesFunction<I> copy() {
		return new PolynomialSeriesFunction<>(coefficients, name);
	}

	@Override
	public String toString() {
		// A null name is printed as "null".
		return name + " (polynomial with coefficients " + Arrays.toString(coefficients) + ")";
	}
}
