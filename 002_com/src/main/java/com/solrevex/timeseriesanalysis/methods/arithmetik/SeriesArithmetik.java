/*
 * Combines two real series values of equal length position by position, with addition or
 * multiplication passed to one shared routine as an operator. The result is named after both
 * inputs joined by the operator symbol.
 */
package com.solrevex.timeseriesanalysis.methods.arithmetik;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleBinaryOperator;

/**
 * Element-wise arithmetic of real series values. A missing value gives NaN at its position.
 */
public final class SeriesArithmetik {

	private SeriesArithmetik() {
	}

	public static SeriesValues<Double> add(SeriesValues<Double> first, SeriesValues<Double> second) {
		return combine(first, second, Double::sum, " + ");
	}

	public static SeriesValues<Double> multiply(SeriesValues<Double> first, SeriesValues<Double> second) {
		return combine(first, second, (a, b) -> a * b, " * ");
	}

	private static SeriesValues<Double> combine(SeriesValues<Double> first, SeriesValues<Double> second,
			DoubleBinaryOperator operator, String operatorName) {
		if (first == null) {
			throw new ArgumentIsNullException("first series values");
		}
		if (second == null) {
			throw new ArgumentIsNullException("second series values");
		}
		// Only the lengths are compared; the values are paired by position.
		if (first.getLength() != second.getLength()) {
			throw new IllegalSeriesLengthException(first.getName(), second.getName());
		}
		List<Double> result = new ArrayList<>();
		for (int i = 0; i < first.getLength(); i++) {
			Double a = first.getValue(i);
			Double b = second.getValue(i);
			// A missing value on either side gives NaN at that position, while NaN or infinite
			// values go through the operator unchanged.
			result.add(a == null || b == null ? Double.NaN : operator.applyAsDouble(a, b));
		}
		// For example, series a and b give the name "a + b".
		return new RealValues(result, false, first.getName() + operatorName + second.getName());
	}
}
