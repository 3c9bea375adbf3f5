/*
 * Applies one lag-based evaluation function, chosen by a factory, to each value series of a
 * real-valued series and gathers the results into a new series. The function is fixed at
 * construction and reused unchanged on every compute call, so one instance can transform many
 * series.
 */
package com.solrevex.timeseriesanalysis.basetransformation;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IDefaultIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.AutoCorrelationFunction;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.AutoCovarianceFunction;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.EvaluationFunction;
import com.solrevex.timeseriesanalysis.forecast.modelevaluation.PartialAutoCorrelationFunction;

/**
 * Evaluates an {@link EvaluationFunction} on every value series of a series. The result has one
 * position per lag (1 to the maximum lag) and one value series per input value series, named with
 * the postfix of the function.
 */
public class EvaluationFunctionBaseTransformation
		implements
			SeriesBaseTransformation<IRealValuesSeries<?>, IDefaultIndexRealValuesSeries> {

	private final EvaluationFunction evaluationFunction;

	/**
	 * The constructor is private, so instances come only from the three factories, each of which
	 * passes maxLag on to its function unchanged.
	 */
	private EvaluationFunctionBaseTransformation(EvaluationFunction evaluationFunction) {
		this.evaluationFunction = evaluationFunction;
	}

	public static EvaluationFunctionBaseTransformation createAutoCorrelation(int maxLag) {
		return new EvaluationFunctionBaseTransformation(new AutoCorrelationFunction(maxLag));
	}

	public static EvaluationFunctionBaseTransformation createPartialAutoCorrelation(int maxLag) {
		return new EvaluationFunctionBaseTransformation(new PartialAutoCorrelationFunction(maxLag));
	}

	public static EvaluationFunctionBaseTransformation createAutoCovariance(int maxLag) {
		return new EvaluationFunctionBaseTransformation(new AutoCovarianceFunction(maxLag));
	}

	@Override
	public IDefaultIndexRealValuesSeries compute(IRealValuesSeries<?> series) {
		// A null series fails at once, before the builder is created.
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		SeriesBuilder<IDefaultIndexRealValuesSeries> builder = SeriesBuilders.builder();
		// Produces one evaluated value series per input value series, in the input's order; no
		// index dimension is set on the builder.
		for (SeriesValues<Double> seriesValues : series.getSeriesValuesList()) {
			builder.addSeriesValues(evaluationFunction.evaluate(seriesValues));
		}
		return builder.build();
	}
}
