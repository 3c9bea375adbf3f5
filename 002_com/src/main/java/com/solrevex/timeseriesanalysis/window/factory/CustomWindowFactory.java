package com.solrevex.timeseriesanalysis.window.factory;

import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsEmptyException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IndexArgumentsDontMatchException;
import com.solrevex.timeseriesanalysis.window.ArrayIndicesWindow;
import com.solrevex.timeseriesanalysis.window.RealIndexWindow;
import com.solrevex.timeseriesanalysis.window.TimeIndexWindow;
import com.solrevex.timeseriesanalysis.window.Window;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import shadow.apache.commons.math3.util.Pair;

/**
 * Factory for creating a List of {@link Window} objects from a list of edges or start values.
 */
public class CustomWindowFactory {

	/**
	 * Create a list of training and horizon {@link Window}s given <code>trainingEdgesList</code>. For each training window, an associated horizon
	 * window is added on the fly, if the <code>horizonEdgesList</code> parameter is provided, which must have the same size as the
	 * <code>trainingEdgesList</code>, and <code>horizonEdgesList[i]</code> must correspond to <code>trainingEdgesList[i]</code>.<br>
	 * The result list of windows contains the training window at index 2i and the horizon window at index 2i+1. If no
	 * <code>horizonEdgeList</code> is provided, the result only contains training windows.
	 *
	 * @param trainingEdgesList list of edges of training windows
	 * @param horizonEdgesList  list of edges of horizon windows
	 * @return list containing training and horizon windows, where the i-th training window is at index 2i and the corresponding horizon window at
	 * index (2i + 1).
	 */
	public <I extends Comparable<I> & Serializable> List<Window<I>> fromListOfEdges(List<Pair<I, I>> trainingEdgesList, List<Pair<I, I>> horizonEdgesList) {

		checkArguments(trainingEdgesList, "list of edges");

		// Sort the list of edges to prevent a mess if the windows are not sorted.
		List<Pair<I, I>> currentTrainingEdgesList = new ArrayList<>(trainingEdgesList);
		// Sorting a copy leaves the caller's list in its original order.
		currentTrainingEdgesList.sort(Comparator.comparing(Pair::getFirst));

		// A null or empty horizon list is allowed and yields training windows only, whereas the
		// training list must be non-empty.
		boolean addHorizon = horizonEdgesList != null && !horizonEdgesList.isEmpty();
		List<Pair<I, I>> currentHorizonEdgesList = null;

		if (addHorizon) {
			// Sort the list of edges to prevent a mess if the windows are not sorted.
			currentHorizonEdgesList = new ArrayList<>(horizonEdgesList);
			currentHorizonEdgesList.sort(Comparator.comparing(Pair::getFirst));

			// Check whether the sizes of the list of edges is the same.
			if (currentTrainingEdgesList.size() != currentHorizonEdgesList.size()) {
				throw new IllegalSeriesLengthException("list of training edges", "list of horizon edges");
			}
		}

		// Iterate through training windows and create a training window and an associated horizon window (only if provided) and append them to the
		// current result list.
		List<Window<I>> result = new ArrayList<>();
		// i indexes the horizon entry that matches the current training window.
		int i = 0;
		for (Pair<I, I> trainingEdges : currentTrainingEdgesList) {

			result.add(createWindow(trainingEdges.getFirst(), trainingEdges.getSecond()));

			if (addHorizon) {
				// The horizon list was sorted on its own, so horizon i is paired with training i
				// by start order rather than by position in the caller's lists.
				Pair<I, I> horizonEdges = currentHorizonEdgesList.get(i);

				// Check whether this horizon window starts in the training window.
				if (horizonEdges.getFirst().compareTo(trainingEdges.getSecond()) < 0) {
					throw new IllegalArgumentException("Provided horizon window (" + horizonEdges.getFirst() + "," + horizonEdges.getSecond() +
							") starts in the training window (" + trainingEdges.getFirst() + "," + trainingEdges.getSecond() + ").");
				}

				result.add(createWindow(horizonEdges.getFirst(), horizonEdges.getSecond()));
			}
			i++;
		}

		return result;
	}

	/**
	 * Create a list of training {@link Window}s given <code>trainingStartValues</code>. The last edge of the last window is determined
	 * by <code>endValue</code>.
	 *
	 * @param trainingStartValues list of start indices of training windows
	 * @param endValue            final value for the whole window sequence
	 * @return list containing training windows
	 */
	public <I extends Comparable<I> & Serializable> List<Window<I>> fromListOfStartValues(List<I> trainingStartValues, I endValue) {

		checkArguments(trainingStartValues, "training start values");
		checkArguments(endValue, "end value");

		// Sort the list of start values to prevent a mess if the windows are not sorted.
		List<I> currentStartValues = new ArrayList<>(trainingStartValues);
		currentStartValues.sort(Comparator.naturalOrder());

		// The end value must be strictly greater than every start. An equal value is rejected too,
		// because the last window would be empty.
		if (currentStartValues.get(currentStartValues.size() - 1).compareTo(endValue) >= 0) {
			throw new IllegalArgumentException("End value is smaller than the largest training start value.");
		}

		// Appending the end value gives n + 1 boundaries and so n windows. For example, starts [5,
		// 1, 3] with end 9 sort to [1, 3, 5, 9], giving (1, 3), (3, 5), (5, 9).
		currentStartValues.add(endValue);

		// Create a list of edges and call the method fromListOfEdges to create the Window objects.
		List<Pair<I, I>> trainingEdgesList = new ArrayList<>();
		for (int i = 0; i < currentStartValues.size() - 1; i++) {
			trainingEdgesList.add(new Pair<>(currentStartValues.get(i), currentStartValues.get(i + 1)));
		}

		// No horizon windows
		return fromListOfEdges(trainingEdgesList, null);
	}

	/**
	 * Create a list of training and horizon {@link Window}s given <code>trainingStartValues</code> and <code>horizonStartValues</code>. It is
	 * required that <code>trainingStartValues[i] < horizonStartValues[i] < trainingStartValues[i+1]</code>. The end value of the last horizon value is
	 * given by <code>endValue</code>.
	 *
	 * @param trainingStartValues list of start indices of training windows
	 * @param horizonStartValues  list of start indices of horizon windows
	 * @param endValue            final value for the whole window sequence
	 * @return list containing training and horizon windows, where the i-th training window has index 2i and the corresponding horizon window has index
	 * (2i + 1).
	 */
	public <I extends Comparable<I> & Serializable> List<Window<I>> fromListOfStartValues(List<I> trainingStartValues, List<I> horizonStartValues, I endValue) {

		checkArguments(trainingStartValues, "training start values");
		checkArguments(horizonStartValues, "horizon start values");
		checkArguments(endValue, "end value");

		// Sort lists to prevent a mess if the windows are not sorted.
		List<I> currentStartValues = new ArrayList<>(trainingStartValues);
		List<I> currentHorizonStartValues = new ArrayList<>(horizonStartValues);

		currentStartValues.sort(Comparator.naturalOrder());
		currentHorizonStartValues.sort(Comparator.naturalOrder());

		if (currentStartValues.size() != currentHorizonStartValues.size()) {
			throw new IllegalSeriesLengthException("training start values", "horizon start values");
		}

		// Only the largest horizon start is compared with the end value. The loop already requires
		// each horizon start to exceed its training start.
		if (currentHorizonStartValues.get(currentHorizonStartValues.size() - 1).compareTo(endValue) >= 0) {
			throw new IllegalArgumentException("End value is smaller than the largest horizon start value.");
		}

		// Training window i is (t[i], h[i]) and horizon i is (h[i], t[i+1]), so the last horizon
		// ends at the end value. For example, training [0, 10], horizons [4, 14] and end 20 give
		// (0, 4), (4, 10), (10, 14), (14, 20).
		currentStartValues.add(endValue);

		// Create a list of edges and call the method fromListOfEdges to create the Window objects.
		List<Pair<I, I>> trainingEdgesList = new ArrayList<>();
		List<Pair<I, I>> horizonEdgesList = new ArrayList<>();

		for (int i = 0; i < currentStartValues.size() - 1; i++) {

			// Check consistency between ith start of training window and ith horizon window.
			if (currentHorizonStartValues.get(i).compareTo(currentStartValues.get(i)) <= 0) {
				throw new IndexArgumentsDontMatchException("start of training window", "start of horizon window", IndexArgumentsDontMatchException.MisMatchType.LARGER_EQUAL);
			}

			trainingEdgesList.add(new Pair<>(currentStartValues.get(i), currentHorizonStartValues.get(i)));

			// Check whether ith horizon window starts before the beginning of the (i+1)th training window.
			if (currentStartValues.get(i + 1).compareTo(currentHorizonStartValues.get(i)) <= 0) {
				throw new IndexArgumentsDontMatchException("start of horizon window", "start of next training window",
						IndexArgumentsDontMatchException.MisMatchType.LARGER_EQUAL);
			}
			horizonEdgesList.add(new Pair<>(currentHorizonStartValues.get(i), currentStartValues.get(i + 1)));
		}

		return fromListOfEdges(trainingEdgesList, horizonEdgesList);
	}

	private <I extends Comparable<I> & Serializable> Window<I> createWindow(I first, I second) {
		// The window type is chosen from the runtime type of first alone, and second is cast to
		// the same type. A null first falls through to the IllegalArgumentException.
		if (first instanceof Double) {
			return (Window<I>) new RealIndexWindow((Double) first, (Double) second);
		}
		if (first instanceof Instant) {
			return (Window<I>) new TimeIndexWindow((Instant) first, (Instant) second);
		}
		if (first instanceof Integer) {
			return new ArrayIndicesWindow<>((Integer) first, (Integer) second);
		}
		throw new IllegalArgumentException("Can only create Windows for Double, Instant or Integer");
	}

	/**
	 * This rejects null and empty lists only. Other objects are just null-checked, and null list
	 * elements pass.
	 */
	private void checkArguments(Object object, String objectName) {
		if (object == null) {
			throw new ArgumentIsNullException(objectName);
		}
		if (object instanceof List) {
			List<?> list = (List<?>) object;
			if (list.isEmpty()) {
				throw new ArgumentIsEmptyException(objectName);
			}
		}
	}
}
