package com.solrevex.hdf5.file;

/**
 * Special column roles, written in lower case as the {@code role} attribute of a column. A regular column has no
 * role.
 */
public enum Hdf5ColumnRole {
	LABEL, ID, PREDICTION, SCORE, CLUSTER, OUTLIER, WEIGHT, BATCH, SOURCE, METADATA, INTERPRETATION, ENCODING
}
