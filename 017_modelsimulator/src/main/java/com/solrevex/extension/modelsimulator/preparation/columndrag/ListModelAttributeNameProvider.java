/*
 * Presents a live ListModel of selected columns as an attribute name source, reading its size and
 * names from the model on every call.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.columninfo.ColumnAttributeNameProvider;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import javax.swing.ListModel;

public class ListModelAttributeNameProvider implements ColumnAttributeNameProvider {

    private ListModel<SelectedColumn> listModel;

    public ListModelAttributeNameProvider(ListModel<SelectedColumn> listModel) {
        this.listModel = listModel;
    }

    @Override
    public int getNumberOfAttributes() {
        return this.listModel.getSize();
    }

    @Override
    public String getAttributeName(int index) {
        // Uses the same indices as the model, so index must lie between 0 and
        // getNumberOfAttributes() minus one.
        return listModel.getElementAt(index).getAttributeName();
    }
}
