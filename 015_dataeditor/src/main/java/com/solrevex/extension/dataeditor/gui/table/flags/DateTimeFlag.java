package com.solrevex.extension.dataeditor.gui.table.flags;

/**
 * Implementations of this interface represent a flag which can be used in a DataCell. 
 * A DateTimeFlag is a flag which is responsible for a date/timevalue. 
 * 
 */
public interface DateTimeFlag extends Comparable<Double> {

}
