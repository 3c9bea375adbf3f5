/*
 * Stand-in for the absent host program: the performance criteria measured for a model, in the
 * order they were added; a criterion of the same name replaces the earlier one.
 */
package com.solrevex.operator.performance;

import com.solrevex.operator.ResultObjectAdapter;

import java.util.ArrayList;
import java.util.List;

public class PerformanceVector extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final List<PerformanceCriterion> criteria = new ArrayList<>();

	public void addCriterion(PerformanceCriterion criterion) {
		criteria.removeIf(existing -> existing.getName().equals(criterion.getName()));
		criteria.add(criterion);
	}

	public PerformanceCriterion getCriterion(int index) {
		return criteria.get(index);
	}

	/** The criterion of that name, or null. */
	public PerformanceCriterion getCriterion(String name) {
		return criteria.stream().filter(criterion -> criterion.getName().equals(name)).findFirst().orElse(null);
	}

	public String[] getCriteriaNames() {
		return criteria.stream().map(PerformanceCriterion::getName).toArray(String[]::new);
	}

	/** The criterion added first, or null. */
	public PerformanceCriterion getMainCriterion() {
		return criteria.isEmpty() ? null : criteria.get(0);
	}

	public int getSize() {
		return criteria.size();
	}

	@Override
	public String toString() {
		return "PerformanceVector " + criteria;
	}
}
