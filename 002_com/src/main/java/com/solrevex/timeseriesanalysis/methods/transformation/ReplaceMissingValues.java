package com.solrevex.timeseriesanalysis.methods.transformation;

import com.solrevex.timeseriesanalysis.datamodel.dimension.AbstractDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.tools.SeriesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces missing values. Real and time values are interpolated linearly along the index between
 * the neighbouring non-missing values; nominal values take the previous non-missing value. Missing
 * values without such neighbours stay missing, unless finite values are ensured: then every
 * replacement that is not finite takes the previous finite value, or the next one at the start.
 * Create it with {@link ReplaceMissingValuesBuilder}.
 */
public class ReplaceMissingValues implements Serializable {

	private static final long serialVersionUID = 6045285431780386337L;

	private boolean ensureFiniteValues = false;

	ReplaceMissingValues() {
	}

	public void setEnsureFiniteValues(boolean ensureFiniteValues) {
		this.ensureFiniteValues = ensureFiniteValues;
	}

	/**
	 * Returns the values with their missing values replaced.
	 *
	 * @param indexDimension
	 *            the index of the values
	 * @param values
	 *            the values, of the same length as the index
	 * @param valuesType
	 *            the type of the values
	 * @param name
	 *            the name of the values, used in error messages
	 * @return a new list of values
	 */
	@SuppressWarnings("unchecked")
	public <I extends Serializable, V extends Serializable> List<V> computeReplacements(IndexDimension<I> indexDimension,
			List<V> values, SeriesBuilder.ValuesType valuesType, String name) {
		if (indexDimension == null) {
			throw new ArgumentIsNullException("index dimension");
		}
		if (values == null) {
			throw new ArgumentIsNullException("values list");
		}
		if (values.size() != indexDimension.getLength()) {
			throw new IllegalSeriesLengthException(indexDimension.getName(), name);
		}
		AbstractDimension<V> dimension = (AbstractDimension<V>) SeriesUtils.createSeriesValues(values, valuesType, name);
		boolean interpolate = valuesType != SeriesBuilder.ValuesType.NOMINAL;
		List<V> result = new ArrayList<>(values);
		for (int i = 0; i < values.size(); i++) {
			if (!dimension.isMissing(values.get(i))) {
				continue;
			}
			int previous = i - 1;
			while (previous >= 0 && dimension.isMissing(values.get(previous))) {
				previous--;
			}
			int next = i + 1;
			while (next < values.size() && dimension.isMissing(values.get(next))) {
				next++;
			}
			V replacement = null;
			if (interpolate && previous >= 0 && next < values.size()) {
				double x = indexDimension.convertValueToDoubleValue(indexDimension.getIndexValue(i));
				double xPrevious = indexDimension.convertValueToDoubleValue(indexDimension.getIndexValue(previous));
				double xNext = indexDimension.convertValueToDoubleValue(indexDimension.getIndexValue(next));
				double yPrevious = dimension.convertValueToDoubleValue(values.get(previous));
				double yNext = dimension.convertValueToDoubleValue(values.get(next));
				replacement = dimension.convertDoubleValueToValue(
						yPrevious + (yNext - yPrevious) * (x - xPrevious) / (xNext - xPrevious));
			} else if (!interpolate && previous >= 0) {
				replacement = values.get(previous);
			}
			if (ensureFiniteValues && !isFinite(dimension, replacement)) {
				replacement = getNearestFiniteValue(dimension, values, i, name);
			}
			result.set(i, replacement);
		}
		return result;
	}

	private static <V extends Serializable> V getNearestFiniteValue(AbstractDimension<V> dimension, List<V> values,
			int index, String name) {
		for (int i = index - 1; i >= 0; i--) {
			if (isFinite(dimension, values.get(i))) {
				return values.get(i);
			}
		}
		for (int i = index + 1; i < values.size(); i++) {
			if (isFinite(dimension, values.get(i))) {
				return values.get(i);
			}
		}
		throw new SeriesContainsInvalidValuesException(name,
				SeriesContainsInvalidValuesException.InvalidValuesType.ONLY_NON_FINITE);
	}

	private static <V extends Serializable> boolean isFinite(AbstractDimension<V> dimension, V value) {
		return !dimension.isMissing(value) && (!(value instanceof Double) || Double.isFinite((Double) value));
	}
}
