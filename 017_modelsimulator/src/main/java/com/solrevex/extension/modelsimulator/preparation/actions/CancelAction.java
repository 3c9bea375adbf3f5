/*
 * Swing action that forwards a button press to the MainView instance passed to its constructor by
 * calling that view's cancel method.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action triggered for the "cancel" button.
 *
 */
public class CancelAction extends AbstractAction {

    private static final long serialVersionUID = -5832354468484564528L;

    public static final String CANCEL_ACTION_KEY = "Cancel";

    private MainView mainView;

    public CancelAction(MainView mainView) {
        // The key becomes the action's name, which Swing uses as the text of any button built from
        // this action.
        super(CANCEL_ACTION_KEY);
        this.mainView = mainView;
        putValue(SHORT_DESCRIPTION, "Cancels the current action.");
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        mainView.cancel();
    }
}
