/*
 * Removes every data set from the panel after a single confirmation dialog, then clears all stored
 * column widths and tells MainView that nothing is selected. Unlike single removal, it runs even
 * when nothing is selected. Usage is logged before the user is asked. If the source is a
 * WebButton, its hover state is cleared first.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnWidthStore;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataSetsPanel;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Deletes all data paths.
 *
 */
public class DeleteAllAction extends AbstractAction {

    private static final long serialVersionUID = -4476182400657241778L;

    private static final Icon DELETE_ICON = SwingTools.createIcon("48/garbage_can.png");

    public DeleteAllAction() {
        super("Remove All");
        putValue(Action.SHORT_DESCRIPTION, "Removes all data sets from this list.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // close popup menu by manually stopping rollover state in web button
        // that triggered popup menu
        Object source = e.getSource();
        if(source instanceof WebButton) {
            WebButton button = (WebButton) source;
            button.setHovering(false);
        }
        // Counted on every invocation, including ones the user then cancels.
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_REMOVE_ALL);

        DataSetsPanel dataSetsPanel = MainView.getSingleton().getDataSetsPanel();

        int dialogResult = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                "Remove all data sets from the list of sets you currently work on?",
                "Confirm Remove", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, DELETE_ICON);
        if(dialogResult == JOptionPane.OK_OPTION) {
            // delete all data paths
            for(int i = dataSetsPanel.getNumberOfDataPaths() - 1; i >= 0; i--) {
                // Indices run from the last down to zero, so deleting entry i cannot shift the
                // indices still to be visited; with three paths the loop deletes index 2, then 1,
                // then 0.
                DataPath toDelete = dataSetsPanel.getDataPath(i);
                // A null entry at an index is skipped.
                if(toDelete != null) {
                    dataSetsPanel.deleteDataPath(toDelete);
                }
            }

            // Widths are cleared in one call rather than per deleted data set name.
            ColumnWidthStore.getInstance().clear();
            MainView.getSingleton().setSelectedDataPath(null, null);
        }

    }
}
