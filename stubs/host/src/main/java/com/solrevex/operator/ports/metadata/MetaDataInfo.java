/*
 * Stand-in for the absent host program: the answer to a question about meta data, which may not be
 * known before the process runs.
 */
package com.solrevex.operator.ports.metadata;

public enum MetaDataInfo {
	YES, NO, UNKNOWN
}
