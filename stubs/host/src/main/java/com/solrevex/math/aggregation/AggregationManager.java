/*
 * Stand-in for the absent host program: an aggregation function over groups of rows of a belt
 * column.
 */
package com.solrevex.math.aggregation;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;

import java.util.List;

public interface AggregationManager {

	/** Whether the function applies to columns of the type. */
	boolean isCompatible(ColumnType<?> type);

	/**
	 * A column of the aggregates of the column's values at each group of rows, in the order of the
	 * groups; a group without values gives a missing value. Fractional functions relate a group's
	 * value to that of all rows of the column.
	 */
	Column aggregate(Column column, List<int[]> groups);
}
