package com.solrevex.hdf5.file;

/**
 * The column types a table file holds, written in lower case as the {@code type} attribute of a column.
 */
public enum Hdf5ColumnType {
	INTEGER, REAL, TIME, DATE_TIME, NOMINAL
}
