package com.solrevex.extension.dataeditor.gui.table.flags;

/**
 * Implementations of this interface represent a flag which can be used in a DataCell. 
 * A DateFlag is a flag which is responsible for a date value. 
 * 
 */

public interface DateFlag extends Comparable<Double> {

}
