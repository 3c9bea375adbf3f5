/*
 * Holds one index dimension together with a list of value series, and checks at construction that
 * every value series has the index's length and a name not used before. Reads go straight to the
 * index dimension or to the stored list. The list is copied on the way in and on the way out, so
 * callers cannot change its membership. The nested subclasses add nothing but the real-valued
 * series interfaces; SeriesBuilder.build picks one by values type and index type.
 */
package com.solrevex.timeseriesanalysis.datamodel.series;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IDefaultIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ITimeIndexRealValuesSeries;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The series built by {@link SeriesBuilder}. The nested subclasses add the real-valued series
 * interfaces.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public class Series<I extends Serializable, V extends Serializable> implements ISeries<I, V> {

	private static final long serialVersionUID = 8208127302167950232L;

	private final IndexDimension<I> indexDimension;

	private final List<SeriesValues<V>> seriesValuesList;

	/**
	 * All checks run before any field is set, so a failing check yields no object. Names are
	 * compared with equals against those seen so far, so two value series with the same name are
	 * rejected.
	 */
	Series(IndexDimension<I> indexDimension, List<SeriesValues<V>> seriesValuesList) {
		List<String> names = new ArrayList<>();
		for (SeriesValues<V> seriesValues : seriesValuesList) {
			if (seriesValues.getLength() != indexDimension.getLength()) {
				throw new IllegalSeriesLengthException(indexDimension.getName(), seriesValues.getName());
			}
			if (names.contains(seriesValues.getName())) {
				throw new IllegalArgumentException("Series values name " + seriesValues.getName() + " is not unique.");
			}
			names.add(seriesValues.getName());
		}
		this.indexDimension = indexDimension;
		// A copy of the list, so later changes to the caller's list do not reach this series; the
		// value series objects inside are shared, not copied.
		this.seriesValuesList = new ArrayList<>(seriesValuesList);
	}

	@Override
	public IndexDimension<I> getIndexDimension() {
		return indexDimension;
	}

	@Override
	public List<I> getIndexValues() {
		return indexDimension.getIndexValues();
	}

	@Override
	public SeriesBuilder.IndexType getIndexType() {
		return indexDimension.getIndexType();
	}

	@Override
	public List<SeriesValues<V>> getSeriesValuesList() {
		// A new list on each call, so adding or removing entries on it does not change this
		// series.
		return new ArrayList<>(seriesValuesList);
	}

	@Override
	public SeriesValues<V> getSeriesValues(String name) {
		// Linear search; since the constructor made names unique, the first match is the only one.
		for (SeriesValues<V> seriesValues : seriesValuesList) {
			if (seriesValues.getName().equals(name)) {
				return seriesValues;
			}
		}
		throw new IllegalArgumentException("Series contains no values named " + name + ".");
	}

	@Override
	public List<V> getValues(int seriesIndex) {
		// An out-of-range position throws from List.get.
		return seriesValuesList.get(seriesIndex).getValues();
	}

	@Override
	public List<String> getSeriesNames() {
		List<String> names = new ArrayList<>();
		for (SeriesValues<V> seriesValues : seriesValuesList) {
			names.add(seriesValues.getName());
		}
		return names;
	}

	@Override
	public int getNumberOfSeries() {
		return seriesValuesList.size();
	}

	@Override
	public int getLength() {
		return indexDimension.getLength();
	}

	/**
	 * The subclasses only tie the real-valued interfaces to an index type; their constructors add
	 * no checks of their own.
	 */
	static class RealValuesSeries<I extends Serializable> extends Series<I, Double> implements IRealValuesSeries<I> {

		private static final long serialVersionUID = -3550745407934565466L;

		RealValuesSeries(IndexDimension<I> indexDimension, List<SeriesValues<Double>> seriesValuesList) {
			super(indexDimension, seriesValuesList);
		}
	}

	static class DefaultIndexRealValuesSeries extends RealValuesSeries<Integer> implements IDefaultIndexRealValuesSeries {

		private static final long serialVersionUID = 2129006392957617130L;

		DefaultIndexRealValuesSeries(IndexDimension<Integer> indexDimension, List<SeriesValues<Double>> seriesValuesList) {
			super(indexDimension, seriesValuesList);
		}
	}

	static class RealIndexRealValuesSeries extends RealValuesSeries<Double> implements IRealIndexRealValuesSeries {

		private static final long serialVersionUID = 5452318106180337722L;

		RealIndexRealValuesSeries(IndexDimension<Double> indexDimension, List<SeriesValues<Double>> seriesValuesList) {
			super(indexDimension, seriesValuesList);
		}
	}

	static class TimeIndexRealValuesSeries extends RealValuesSeries<Instant> implements ITimeIndexRealValuesSeries {

		private static final long serialVersionUID = -7830391052866262418L;

		TimeIndexRealValuesSeries(IndexDimension<Instant> indexDimension, List<SeriesValues<Double>> seriesValuesList) {
			super(indexDimension, seriesValuesList);
		}
	}
}
