package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import java.util.List;

/**
 * Listener for table column selections. It is notified when a table column was selected.
 */
public interface ColumnSelectionListener {

    /**
     * Notifies the listener that the columns selection in the table has changed.
     * @param selectedColumns list of currently selected columns
     */
    void columnSelectionChanged(List<SelectedColumn> selectedColumns);
}
