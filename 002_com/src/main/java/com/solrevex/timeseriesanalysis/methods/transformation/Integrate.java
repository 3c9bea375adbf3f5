package com.solrevex.timeseriesanalysis.methods.transformation;

import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Integrates each value series cumulatively: the i-th result is the integral from the first to the
 * i-th position. With skipped invalid values, non-finite and missing values are left out of the
 * summation (the result carries the sum so far); otherwise they make the rest of the result
 * non-finite.
 */
public class Integrate implements SeriesBaseTransformation<IRealValuesSeries<?>, IRealValuesSeries<?>> {

	/**
	 * The integration methods.
	 */
	public enum IntegrationMethod {
		/** Sums up the values, ignoring the index. */
		CUMULATIVE_SUM("cumulative sum"),
		/** Sums up the trapezoids between neighbouring values, with the index distances as widths. */
		TRAPEZOIDAL_RULE("trapezoidal rule");

		private final String text;

		IntegrationMethod(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Returns the method with the given text.
		 *
		 * @throws IllegalArgumentException
		 *             if no method has this text
		 */
		public static IntegrationMethod getMethod(String text) {
			for (IntegrationMethod method : values()) {
				if (method.text.equals(text)) {
					return method;
				}
			}
			throw new IllegalArgumentException("Provided text (" + text
					+ ") does not match with an IntegrationMethod. Allowed texts are: " + Arrays.toString(values()));
		}
	}

	private final boolean skipInvalidValues;

	private final IntegrationMethod integrationMethod;

	private Integrate(boolean skipInvalidValues, IntegrationMethod integrationMethod) {
		this.skipInvalidValues = skipInvalidValues;
		this.integrationMethod = integrationMethod;
	}

	public static Integrate createIntegration(boolean skipInvalidValues, IntegrationMethod integrationMethod) {
		if (integrationMethod == null) {
			throw new ArgumentIsNullException("integration method");
		}
		return new Integrate(skipInvalidValues, integrationMethod);
	}

	@Override
	public IRealValuesSeries<?> compute(IRealValuesSeries<?> series) {
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		return integrate(series);
	}

	private <I extends Serializable> IRealValuesSeries<I> integrate(IRealValuesSeries<I> series) {
		IndexDimension<I> indexDimension = series.getIndexDimension();
		SeriesBuilder<IRealValuesSeries<I>> builder = SeriesBuilders.builder();
		builder.indexDimension(indexDimension);
		for (SeriesValues<Double> seriesValues : series.getSeriesValuesList()) {
			List<Double> result = new ArrayList<>();
			double sum = 0;
			int lastPosition = -1;
			for (int i = 0; i < seriesValues.getLength(); i++) {
				Double value = seriesValues.getValue(i);
				double y = value == null ? Double.NaN : value;
				if (skipInvalidValues && !Double.isFinite(y)) {
					result.add(sum);
					continue;
				}
				if (integrationMethod == IntegrationMethod.CUMULATIVE_SUM) {
					sum += y;
				} else if (lastPosition >= 0) {
					Double lastValue = seriesValues.getValue(lastPosition);
					double width = indexDimension.convertValueToDoubleValue(indexDimension.getIndexValue(i))
							- indexDimension.convertValueToDoubleValue(indexDimension.getIndexValue(lastPosition));
					sum += width * ((lastValue == null ? Double.NaN : lastValue) + y) / 2;
				}
				lastPosition = i;
				result.add(sum);
			}
			builder.addSeriesValues(new RealValues(result, false, seriesValues.getName()));
		}
		return builder.build();
	}
}
