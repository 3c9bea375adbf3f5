package com.solrevex.extension.modelsimulator.dataviewer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the widths of columns in data tables. It also allows for sharing this information
 * between several instances of data tables.
 */
public class ColumnWidthStore {

    /**
     * One shared instance serves all tables. Widths are keyed by table name, so tables with the
     * same name share widths.
     */
    private static ColumnWidthStore globalInstance = new ColumnWidthStore();

    private Map<String, Map<String, Integer>> dataTable2ColumnWidths = new HashMap<>();

    /**
     * Returns the singleton instance.
     */
    public static ColumnWidthStore getInstance() {
        return globalInstance;
    }

    public void store(String dataTableName, Map<String, Integer> columnWidths) {
        // The given map is kept as is, and a later put for the same name replaces it.
        dataTable2ColumnWidths.put(dataTableName, columnWidths);
    }

    public Map<String, Integer> getWidths(String dataTableName) {
        // Returns null when nothing is stored for this name.
        return dataTable2ColumnWidths.get(dataTableName);
    }

    public Map<String, Integer> removeWidths(String dataTableName) {
        return dataTable2ColumnWidths.remove(dataTableName);
    }

    public void clear() {
        dataTable2ColumnWidths.clear();
    }

    @Override
    public String toString() {
        return dataTable2ColumnWidths.toString();
    }
}
