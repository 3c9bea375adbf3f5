/*
 * Opens a modal dialog that lists the transformations the undo component has applied and lets the
 * user roll back to just before a selected one. The history panel is built from
 * getAllTransformations, and a selection listener enables the roll-back button only for entries
 * the undo manager still holds a step for. The button maps the selected list index to an undo-step
 * index, trims the transformation list and passes the restored step to performUndo. Only the
 * newest steps are stored, so older entries stay visible but cannot be rolled back.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation.undo;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.HistoryPanel;
import com.solrevex.extension.modelsimulator.preparation.MainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Action to show all transformations currently applied.
 */
public class ShowTransformationsAction extends AbstractAction {

private static final long serialVersionUID = -1720331778663909640L;

private MainView.Views view;
private UndoComponent undoComponent;

public ShowTransformationsAction(UndoComponent undoComponent, MainView.Views view) {
	super("Show History");
	this.undoComponent = undoComponent;
	this.view = view;
	putValue(SHORT_DESCRIPTION,
			"Shows all current changes in this session. " +
					" You can also roll back those changes in the history dialog for some steps.");
}

@Override
public void actionPerformed(ActionEvent e) {
	// Without an undo manager nothing can be rolled back, so no dialog is shown and nothing is
	// logged.
	if (undoComponent.getUndoManager() == null) {
		return;
	}
	UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_HISTORY, view.name());
	JDialog historyDialog = new JDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Current Transformations", true);
	historyDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	JPanel mainPanel = new JPanel(new BorderLayout());
	HistoryPanel historyPanel = new HistoryPanel("Current Transformations", undoComponent.getAllTransformations());
	mainPanel.add(historyPanel, BorderLayout.CENTER);

	// button bar at bottom
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	buttonPanel.setBackground(Color.WHITE);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	// ROLLBACK BUTTON
	JButton rollBackButton = new JButton("Roll back before this step");
	rollBackButton.setToolTipText("Rolls back before this step.  All changes including this step and all steps afterwards will be discarded.");
	rollBackButton.addActionListener(actionEvent -> {
		int selectedIndex = historyPanel.getSelectedIndex();
		int totalNumberOfEntries = historyPanel.getNumberOfEntries();

		// The stored undo steps match the last getUndoSize entries of the list. For example, with
		// 10 entries and 4 steps, only indices 6 to 9 qualify, and selecting index 7 calls
		// goToStep(1).
		if (selectedIndex >= totalNumberOfEntries - undoComponent.getUndoManager().getUndoSize()) {
			// goToStep discards that step and every later one and returns the step at the index,
			// which holds the data from before the selected transformation.
			UndoStep undoStep = undoComponent.getUndoManager().goToStep(selectedIndex - (totalNumberOfEntries - undoComponent.getUndoManager().getUndoSize()));

			// Remove the steps after the rollback step
			while (undoComponent.getAllTransformations().size() > selectedIndex) {
				undoComponent.getAllTransformations().remove(undoComponent.getAllTransformations().size() - 1);
			}
			undoComponent.performUndo(undoStep);
		}
		// The dialog closes and the commit is logged even when the index check above fails and
		// nothing is undone.
		historyDialog.dispose();
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_ROLLBACK_COMMIT, view.name());
	});
	rollBackButton.setMargin(new Insets(0, 0, 0, 6));
	// Stays disabled until the selection listener finds an entry that still has a stored undo
	// step.
	rollBackButton.setEnabled(false);
	buttonPanel.add(rollBackButton);

	// listener which checks if rollback is possible
	historyPanel.addSelectionListener(e1 -> {
		int selectedIndex = historyPanel.getSelectedIndex();
		if (selectedIndex < 0) {
			rollBackButton.setEnabled(false);
			return;
		}
		int totalNumberOfEntries = historyPanel.getNumberOfEntries();
		// Uses the same boundary as the roll-back handler, so the button is enabled exactly when
		// that handler will perform an undo.
		if (selectedIndex < totalNumberOfEntries - undoComponent.getUndoManager().getUndoSize()) {
			rollBackButton.setEnabled(false);
		} else {
			rollBackButton.setEnabled(true);
		}
	});

	// CLOSE BUTTON
	JButton closeButton = new JButton("Close");
	closeButton.setToolTipText("Close this dialog.");
	closeButton.addActionListener((actionEvent -> {
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_ROLLBACK_CANCEL, view.name());
		historyDialog.dispose();
	}));
	buttonPanel.add(closeButton);

	mainPanel.add(buttonPanel, BorderLayout.SOUTH);

	historyDialog.getContentPane().add(mainPanel);
	historyDialog.setSize(600, 400);
	historyDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());

	// the dialog is modal, so make it visible only after all contents were added
	historyDialog.setVisible(true);
}
}
