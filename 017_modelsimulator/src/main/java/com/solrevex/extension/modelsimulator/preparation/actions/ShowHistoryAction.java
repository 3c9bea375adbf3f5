/*
 * Builds and shows a modal history dialog for the selected data path. The dialog lists the path's
 * transformations and lets the user roll back to a chosen step, or copy the data from before it.
 * The roll-back and copy buttons stay disabled until the history panel reports a selected index of
 * 0 or above. Either operation first asks for confirmation and switches the main view to the
 * calculation view. It then runs the data path work on a MultiSwingWorker in the background and
 * reports any DataPathOperationException in done(). The roll-back and copy buttons close the
 * dialog whether or not the user confirmed.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperationException;
import com.solrevex.extension.modelsimulator.preparation.HistoryPanel;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.gui.tools.MultiSwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The action for showing the data set transformation history dialog.
 *
 */
public class ShowHistoryAction extends AbstractAction {

	private static final long serialVersionUID = -948127729848582823L;

	public ShowHistoryAction() {
		super("History");
		putValue(SHORT_DESCRIPTION, "Shows a dialog with all data transformations done so far. Also allows to roll back to a previous step.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DataPath dataPath = MainView.getSingleton().getDataSetsPanel().getSelectedDataPath();
		if (dataPath == null) {
			return;
		}
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_HISTORY);

		// initialize dialog
		JDialog historyDialog = new JDialog(PluginInitModelSimulator.getMainApplicationFrame(), "History of '" + dataPath.getDataName() + "'", true);
		// The window frame's close box disposes the dialog; the three button handlers also dispose
		// it themselves.
		historyDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// main panel
		JPanel mainPanel = new JPanel(new BorderLayout());

		// history panel
		final HistoryPanel historyPanel = new HistoryPanel("History of '" + dataPath.getDataName() + "'", dataPath.getAllTransformations());
		mainPanel.add(historyPanel, BorderLayout.CENTER);

		// button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Roll-back button
		JButton rollBackButton = new JButton("Roll back before this step");
		rollBackButton.setToolTipText("Rolls back before this step.  All changes including this step and all steps afterwards will be discarded.");
		rollBackButton.addActionListener(actionEvent -> {
			if (JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					"Rolling back to an earlier step may take some time.  Proceed?", "Proceed?",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION ) {
				// The view switch runs on the event thread before the worker starts, so the
				// calculation view is showing while the background work runs.
				MainView.getSingleton().changeView(MainView.Views.CALCULATION, dataPath);
				new MultiSwingWorker<Void, Void>() {

					// Carries a failure from the background thread to done(), which runs on the
					// event thread and can safely show a dialog.
					private DataPathOperationException exception;

					@Override
					protected Void doInBackground(){
						UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_ROLLBACK_COMMIT);
						try {
							// The data path is fetched again from the data sets panel, and the
							// selected index is read on the background thread, possibly after the
							// dialog has been disposed.
							MainView.getSingleton().getDataSetsPanel().getSelectedDataPath().rollBack(historyPanel.getSelectedIndex());
						} catch (DataPathOperationException ex) {
							exception = ex;
						}
						return null;
					}

					@Override
					protected void done() {
						if (exception != null) {
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), exception.getMessage(), "Roll-back Failed", JOptionPane.ERROR_MESSAGE);
						}
						// Runs after success and after failure alike, reselecting the data path
						// that was captured when the dialog opened.
						MainView.getSingleton().setSelectedDataPath(dataPath, null);
					}
				}.execute();
			}
			// Reached on cancel too, and on confirm right after the worker was started, so the
			// modal dialog closes without waiting for the roll-back.
			historyDialog.dispose();
		});
		rollBackButton.setMargin(new Insets(0, 0, 0, 6));
		// Starts disabled because no history entry is selected yet; the selection listener below
		// enables it.
		rollBackButton.setEnabled(false);
		buttonPanel.add(rollBackButton);

		// copy button
		JButton copyButton = new JButton("Copy data before this step");
		copyButton.setToolTipText("Creates a copy from the state before this step and adds this copy to the list of data sets.");
		copyButton.addActionListener(actionEvent -> {
			if (JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					"Copying the data from an earlier step may take some time.  Proceed?", "Proceed?",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION ) {
				MainView.getSingleton().changeView(MainView.Views.CALCULATION, dataPath);
				new MultiSwingWorker<Void, Void>() {

					private DataPath copiedDataPath;
					private DataPathOperationException exception;

					@Override
					protected Void doInBackground(){
						UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_ROLLBACK_COPY);
						// Reset before the attempt, so done() adds nothing when copyFromHistory
						// throws.
						copiedDataPath = null;
						try {
							copiedDataPath = MainView.getSingleton().getDataSetsPanel().getSelectedDataPath().copyFromHistory(historyPanel.getSelectedIndex());
						} catch (DataPathOperationException ex) {
							exception = ex;
						}
						return null;
					}

					@Override
					protected void done() {
						if (exception != null) {
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), exception.getMessage(), "Copy Failed", JOptionPane.ERROR_MESSAGE);
						}
						// A copy joins the data set list only when one was produced; a failure
						// shows only the error dialog, and a null result adds nothing.
						if (copiedDataPath != null){
							MainView.getSingleton().addDataPath(copiedDataPath);
						}
					}

				}.execute();
			}
			historyDialog.dispose();
		});
		copyButton.setEnabled(false);
		buttonPanel.add(copyButton);

		JButton closeButton = new JButton("Close");
		closeButton.setToolTipText("Close this dialog.");
		closeButton.addActionListener(actionEvent -> {
			// Only this button logs a cancel; closing through the window frame logs nothing.
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_ROLLBACK_CANCEL);
			historyDialog.dispose();
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// listener to history panel
		historyPanel.addSelectionListener(selectionEvent -> {
			int selectedIndex = historyPanel.getSelectedIndex();
			// A negative index means no row is selected, which disables both buttons again.
			rollBackButton.setEnabled(selectedIndex >= 0);
			copyButton.setEnabled(selectedIndex >= 0);
		});

		historyDialog.getContentPane().add(mainPanel);

		historyDialog.setSize(600, 400);
		historyDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
		// The dialog is modal, so this call blocks until a button handler or the window close
		// disposes it.
		historyDialog.setVisible(true);
	}
}
