package com.solrevex.extension.dataeditor.gui.table.flags;

/**
 * Implementations of this interface represent a flag which can be used in a DataCell. 
 * A TimeFlag is a flag which is responsible for a timevalue. 
 * 
 */
public interface TimeFlag extends Comparable<Double> {

}
