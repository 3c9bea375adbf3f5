/*
 * Toolbar action that switches the MainView singleton to its pivot view for the data path selected
 * at click time; no aggregation or rotation happens in this class.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Aggregates values and performs rotation (like transposing data).
 *
 */
public class PivotAction extends IconAction {

    private static final long serialVersionUID = -2295328773921890685L;

    public PivotAction() {
        // All four icon variants handed to IconAction are the aggregate icon files rather than
        // pivot-named ones.
        super("Pivot", "aggregate_icon_16.png", "aggregate_highlight_icon_16.png", "aggregate_disabled_icon_16.png", "aggregate_white_icon_16.png");
        putValue(Action.SHORT_DESCRIPTION, "Aggregate values, group your data, or rotate your table to change between a wide and a tall table format.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // switch to the pivot view
        MainView.getSingleton().changeView(MainView.Views.PIVOT, MainView.getSingleton().getDataSetsPanel().getSelectedDataPath());
    }
}
