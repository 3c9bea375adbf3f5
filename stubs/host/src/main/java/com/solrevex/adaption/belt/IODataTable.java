/*
 * Stand-in for the absent host program: an IO object that holds a data table, an example set or a
 * belt table.
 */
package com.solrevex.adaption.belt;

import com.solrevex.operator.IOObject;

public interface IODataTable extends IOObject {
}
