/*
 * Stand-in for the absent host program: the role of a column of a belt table.
 */
package com.solrevex.belt.util;

public enum ColumnRole implements ColumnMetaData {
	ID, LABEL, PREDICTION, SCORE, WEIGHT, OUTLIER, CLUSTER, BATCH, METADATA
}
