/*
 * Removes the currently selected data set after the user confirms in a modal dialog. First, if the
 * source is a WebButton, its hover state is cleared. Then the selection is read from the data sets
 * panel of the MainView singleton, and with no selection nothing happens. On confirmation the path
 * is deleted from the panel and MainView is told to select whatever the panel now reports.
 * Finally, the stored column widths for the deleted data set's name are dropped.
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
 * Deletes the selected data path.
 *
 */
public class DeleteAction extends AbstractAction {

    private static final long serialVersionUID = -4476182400657241778L;

    /**
     * Created once for the class and shown in the confirmation dialog.
     */
    private static final Icon DELETE_ICON = SwingTools.createIcon("48/garbage_can.png");

    public DeleteAction() {
        super("Remove");
        putValue(Action.SHORT_DESCRIPTION, "Removes the selected data set from this list.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // close popup menu by manually stopping rollover state in web button
        // that triggered popup menu
        Object source = e.getSource();
        // Only WebButton sources get the reset; menu items or other sources skip it.
        if(source instanceof WebButton) {
            WebButton button = (WebButton) source;
            button.setHovering(false);
        }

        // now perform action
        DataSetsPanel dataSetsPanel = MainView.getSingleton().getDataSetsPanel();
        DataPath dataPath = dataSetsPanel.getSelectedDataPath();
        if(dataPath != null) {
            // Logged before the dialog is shown, so a removal the user then cancels is still
            // counted.
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_REMOVE);

            int dialogResult = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                    "Remove '" + dataPath.getDataName() + "' from the list of data sets you currently work on?",
                    "Confirm Remove", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, DELETE_ICON);
            // Cancel, closing the dialog, or any other result leaves the list and the widths
            // unchanged.
            if(dialogResult == JOptionPane.OK_OPTION) {
                dataSetsPanel.deleteDataPath(dataPath);
                // The selection is re-read from the panel after the deletion, so MainView follows
                // the panel's new choice, which may be null.
                MainView.getSingleton().setSelectedDataPath(dataSetsPanel.getSelectedDataPath(), null);

                // remove column widths from store
                ColumnWidthStore.getInstance().removeWidths(dataPath.getDataName());
            }
        }
    }
}
