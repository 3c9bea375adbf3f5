/*
 * Stand-in for the absent host program: meta data attached to a column of a belt table, such as its
 * role.
 */
package com.solrevex.belt.util;

import java.io.Serializable;

public interface ColumnMetaData extends Serializable {
}
