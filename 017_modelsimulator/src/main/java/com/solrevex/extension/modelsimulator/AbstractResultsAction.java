package com.solrevex.extension.modelsimulator;

import com.solrevex.adaption.belt.TableViewingTools;
import com.solrevex.example.ExampleSet;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Abstract Class that deals with opening the waiting dialog and getting the data set.
 * 
 */
abstract class AbstractResultsAction extends ResourceAction {

	private static final long serialVersionUID = 3207814144159902133L;

	protected static final String UNKNOWN_SOURCE = "Unknown source";

	private transient Supplier<ExampleSet> exampleSetSupplier;

	AbstractResultsAction(Supplier<ExampleSet> exampleSetSupplier, String i18nKey) {
		super(i18nKey);
		this.exampleSetSupplier = exampleSetSupplier;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		// The waiting dialog is non-modal and stays open until done() closes it, whether loading
		// succeeded or failed.
		JDialog waitingDialog = showWaitingDialog(getName());
		MultiSwingWorker<ExampleSet, Void> exampleSetGetter;
		exampleSetGetter = new MultiSwingWorker<ExampleSet, Void>() {

			@Override
			protected ExampleSet doInBackground() throws Exception {
				// An OutOfMemoryError is turned into a marker exception so that done() can show
				// the specific "too big" message instead of the generic error.
				try {
					return exampleSetSupplier.get();
				} catch (OutOfMemoryError e) {
					throw new DataSetTooBigException();
				}
			}

			@Override
			protected void done() {
				// hide waiting window
				if (waitingDialog.isVisible()) {
					waitingDialog.setVisible(false);
					waitingDialog.dispose();
				}

				ExampleSet exampleSet;
				try {
					exampleSet = get();
				} catch (InterruptedException e) {
					return;
				} catch (ExecutionException e) {
					// The marker exception reaches done() wrapped as the cause of the
					// ExecutionException.
					if (e.getCause() instanceof DataSetTooBigException) {
						SwingTools.showVerySimpleErrorMessage("model_explorer.cannot_convert_too_big");
					} else {
						SwingTools.showSimpleErrorMessage("model_explorer.error_opening", e, e.getMessage());
					}
					return;
				}

				if (TableViewingTools.isViewWrapper(exampleSet)) {
					SwingTools.showMessageDialog("model_explorer.open_directly", getName());
				} else {
					handleExampleSet(exampleSet);
				}
			}
		};

		exampleSetGetter.execute();
	}

	/**
	 * This should do something with the given {@code ExampleSet}. {@code exampleSet} is guaranteed to not be
	 * {@code null} and not a view wrapper (see {@link TableViewingTools#isViewWrapper(ExampleSet)})
	 *
	 * @param exampleSet
	 * 		the example set
	 */
	protected abstract void handleExampleSet(ExampleSet exampleSet);

	/**
	 * @return the name shown in the waiting dialog and in messages
	 */
	protected abstract String getName();

	/**
	 * Shows a simple dialog that tells the user to please wait while we are processing
	 * 
	 * @param forWhat
	 *            the title
	 * @return the dialog
	 */
	static JDialog showWaitingDialog(String forWhat) {
		// Not modal (last argument false), so the worker can close it. DO_NOTHING_ON_CLOSE keeps
		// the user from dismissing it while data is still loading.
		final JDialog waitingDialog = new JDialog(PluginInitModelSimulator.getMainApplicationFrame(),
				I18N.getGUIMessage("gui.dialog.message.model_explorer.waiting.title"), false);
		waitingDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		waitingDialog.getContentPane().setBackground(Color.WHITE);
		JLabel waitingLabel = new JLabel(I18N.getGUIMessage("gui.dialog.message.model_explorer.waiting.title", forWhat));
		waitingLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		waitingDialog.getContentPane().add(waitingLabel);
		waitingDialog.setSize(350, 120);
		waitingDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
		waitingDialog.setVisible(true);
		return waitingDialog;
	}

	/**
	 * Thrown only from doInBackground, and recognized in done() by the type of the cause.
	 */
	private static class DataSetTooBigException extends Exception {

		private static final long serialVersionUID = 3792630533731662066L;
	}
}
