/*
 * Wraps a column-rename operator so that per-column display widths follow the rename. The note
 * reads "old -> new", and the stored width moves from the old name's key to the new one.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.operator.Operator;

import java.util.LinkedList;
import java.util.Map;

/**
 * Utility class to update the column widths in case of a rename operation.
 *
 */
public class RenameDataPathOperator extends SimpleDataPathOperator {

    private String oldName;
    private String newName;

    RenameDataPathOperator(String name, Operator operator, String oldName, String newName) {
        super(name, operator, oldName + " -> " + newName, false, new LinkedList<>(), new LinkedList<>());
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void updateColumnWidths(Map<String, Integer> columnWidths) {
        // Example: {age=80} with age renamed to years becomes {years=80}. A null new name just
        // drops the entry, and an unknown old name leaves the map unchanged.
        if (oldName != null && columnWidths.containsKey(oldName)) {
            // rename old width info
            Integer width = columnWidths.remove(oldName);
            if (newName != null) {
                columnWidths.put(newName, width);
            }
        }
    }
}
