/*
 * Logs a charts usage event and switches the MainView singleton to its charts view for the
 * currently selected data path.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.MainView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action for opening the charts view.
 *
 */
public class OpenChartsAction extends AbstractAction {

    private static final long serialVersionUID = 7503491360377197827L;

    public OpenChartsAction() {
        super("Charts");
        putValue(Action.SHORT_DESCRIPTION, "Shows a charts panel which can be used to visualize the data.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Logged on every click, even when no data path is selected, because no selection check
        // precedes it.
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_CHARTS);
        MainView.getSingleton().changeView(MainView.Views.CHARTS,
                MainView.getSingleton().getDataSetsPanel().getSelectedDataPath());
    }
}
