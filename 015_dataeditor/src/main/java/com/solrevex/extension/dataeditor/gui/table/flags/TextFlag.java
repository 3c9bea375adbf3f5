package com.solrevex.extension.dataeditor.gui.table.flags;

/**
 * Implementations of this interface represent a flag which can be used in a DataCell. A TextFlag
 * is a flag which can identify a text value.
 * 
 */
public interface TextFlag {

}
