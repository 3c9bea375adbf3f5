package com.solrevex.timeseriesanalysis.window.factory;

import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.window.ArrayIndicesWindow;
import com.solrevex.timeseriesanalysis.window.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates sliding windows over the positions of a series; get it from
 * {@link WindowFactory#slidingWindow}.
 */
public class SlidingWindowFactory {

	SlidingWindowFactory() {
	}

	/**
	 * Creates training windows of windowSize positions whose starts are stepSize apart. With a
	 * horizon width above 0, each training window is followed by its horizon window of that width,
	 * horizonOffset positions after the training window's end; the list then holds the i-th
	 * training window at 2i and its horizon window at 2i + 1. Only windows that end (with their
	 * horizon) within the series are created, so the list may be empty.
	 *
	 * @param definition
	 *            where the windows are anchored: at the start or at the end of the series, or at the
	 *            custom start or end position startEndPoint
	 * @param startEndPoint
	 *            the custom start (inclusive) or end (exclusive) position, only used for the custom
	 *            definitions
	 */
	public <I extends Serializable> List<Window<I>> fromSeries(ISeries<I, ?> series, int windowSize, int stepSize,
			int horizonWidth, int horizonOffset, WindowFactory.WindowStartEndPointDefinition definition,
			Integer startEndPoint) {
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		if (definition == null) {
			throw new ArgumentIsNullException("window start end point definition");
		}
		checkArgument("window size", windowSize, IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		checkArgument("step size", stepSize, IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		checkArgument("horizon width", horizonWidth, IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		checkArgument("horizon offset", horizonOffset, IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		int begin = 0;
		int end = series.getLength();
		boolean fromStart = definition == WindowFactory.WindowStartEndPointDefinition.FROM_START
				|| definition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_START;
		if (definition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_START
				|| definition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_END) {
			if (startEndPoint == null) {
				throw new ArgumentIsNullException("custom start or end point");
			}
			if (startEndPoint < 0 || startEndPoint > series.getLength()) {
				throw new IllegalIndexArgumentException("custom start or end point", startEndPoint,
						IllegalIndexArgumentException.IllegalIndexArgumentType.OUT_OF_RANGE);
			}
			if (fromStart) {
				begin = startEndPoint;
			} else {
				end = startEndPoint;
			}
		}
		int total = windowSize + horizonOffset + horizonWidth;
		List<Integer> starts = new ArrayList<>();
		if (fromStart) {
			for (int start = begin; start + total <= end; start += stepSize) {
				starts.add(start);
			}
		} else {
			for (int start = end - total; start >= begin; start -= stepSize) {
				starts.add(start);
			}
			Collections.reverse(starts);
		}
		List<Window<I>> windows = new ArrayList<>();
		for (int start : starts) {
			windows.add(new ArrayIndicesWindow<>(start, start + windowSize));
			if (horizonWidth > 0) {
				windows.add(new ArrayIndicesWindow<>(start + windowSize + horizonOffset, start + total));
			}
		}
		return windows;
	}

	private static void checkArgument(String name, int value, IllegalIndexArgumentException.IllegalIndexArgumentType type) {
		if (value < 0 || value == 0 && type == IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO) {
			throw new IllegalIndexArgumentException(name, value, type);
		}
	}
}
