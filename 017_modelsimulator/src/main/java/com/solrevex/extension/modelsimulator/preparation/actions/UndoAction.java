/*
 * Swing action labelled with UNDO_ACTION_KEY; its only effect is to ask the main view singleton to
 * undo.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UndoAction extends AbstractAction {

	private static final long serialVersionUID = 5048307241992192545L;
	/**
	 * Serves both as this action's label and as a public key constant.
	 */
	public static final String UNDO_ACTION_KEY = "Undo";

	public UndoAction() {
		super(UNDO_ACTION_KEY);
		putValue(SHORT_DESCRIPTION, "Rolls back the last change.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainView.getSingleton().undo();
	}
}
