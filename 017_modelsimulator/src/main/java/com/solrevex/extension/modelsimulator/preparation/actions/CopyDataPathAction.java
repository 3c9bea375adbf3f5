package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnWidthStore;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataSetsPanel;
import com.solrevex.extension.modelsimulator.preparation.MainView;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Creates a copy of the selected data path and sets it as the new selected
 * data path.
 *
 */
public class CopyDataPathAction extends AbstractAction {

    private static final long serialVersionUID = -5799495902460956251L;

    public CopyDataPathAction() {
        super("Copy");
        putValue(Action.SHORT_DESCRIPTION, "Copies the selected data set and adds the copy to this list.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DataSetsPanel dataSetsPanel = MainView.getSingleton().getDataSetsPanel();
        DataPath dataPath = dataSetsPanel.getSelectedDataPath();
        // Without a selection nothing is copied and no statistics entry is written.
        if(dataPath != null) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_COPY);

            // store column widths for the original data path so that it can be set for the copy
            MainView.getSingleton().storeCurrentColumnWidths();
            // This is read after the store call above, so the copy gets the widths shown right
            // now. They are keyed by the original's data name.
            Map<String, Integer> originalWidths = ColumnWidthStore.getInstance().getWidths(dataPath.getDataName());

            DataPath copy = new DataPath(dataPath);
            // The copy is added to the list before it is selected, so the selection always points
            // to a listed data path.
            MainView.getSingleton().addDataPath(copy);
            MainView.getSingleton().setSelectedDataPath(copy, originalWidths);
        }
    }
}
