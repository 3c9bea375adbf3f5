/*
 * Shows terms of service fetched over HTTP in a modal dialog and lets the user accept only after
 * scrolling the loaded text to its end and ticking a check box. The constructor starts a
 * SwingWorker that downloads the text off the event thread. Its done callback replaces the loading
 * placeholder with the text or an error placeholder and sets one of two atomic flags. The
 * scroll-bar and check-box listeners ignore events until loadingSuccess is set. So the check box
 * is enabled only by reaching the bottom of loaded text, and the accept button follows its
 * selection. Closing the window or declining cancels the worker.
 */
package com.solrevex.gui.dialog;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultCaret;

/**
 * The TOS for Cloud agreement dialog
 */
public class CloudEULADialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	private static final String PLACEHOLDER_LOADING = I18N.getGUILabel("cloud_account.tos.loading.label");

	private static final String PLACEHOLDER_ERROR = I18N.getGUILabel("cloud_account.tos.error.label");

	private final JButton acceptButton;

	private final JCheckBox acceptCheckBox;

	private final JTextArea eulaText;

	private final JScrollPane scrollPane;

	private final transient SwingWorker<String, Void> eulaLoader;

	/**
	 * Set in done() when the download succeeded. The listeners and the accept action read it, so
	 * nothing can be enabled against the placeholder text.
	 */
	private final AtomicBoolean loadingSuccess = new AtomicBoolean(false);

	/**
	 * Set when get() threw, meaning loadEULA failed or the worker thread was interrupted.
	 */
	private final AtomicBoolean loadingError = new AtomicBoolean(false);

	public CloudEULADialog() {
		super(ApplicationFrame.getApplicationFrame(), "cloud_eula", Dialog.ModalityType.TOOLKIT_MODAL);
		acceptButton = makeAcceptButton();
		acceptButton.setEnabled(false);
		acceptCheckBox = new JCheckBox(I18N.getGUILabel("read_cloud_eula"));
		acceptCheckBox.setEnabled(false);
		eulaText = new JTextArea();
		eulaText.setColumns(60);
		eulaText.setRows(15);
		eulaText.setLineWrap(true);
		eulaText.setWrapStyleWord(true);
		eulaText.setEditable(false);
		((DefaultCaret) eulaText.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		eulaText.setText(PLACEHOLDER_LOADING);
		eulaLoader = new SwingWorker<String, Void>() {

			@Override
			protected String doInBackground() throws Exception {
				return loadEULA();
			}

			@Override
			protected void done() {
				try {
					// get() rethrows a failure from loadEULA wrapped in ExecutionException, which
					// leads to the error branch below.
					eulaText.setText(get());
					loadingSuccess.set(true);
				} catch (InterruptedException | ExecutionException e) {
					LogService.getRoot().log(Level.SEVERE, "Failed to load Cloud Terms of Service!", e);
					eulaText.setText(PLACEHOLDER_ERROR);
					loadingError.set(true);
				}
			}
		};
		eulaLoader.execute();

		scrollPane = new ExtendedJScrollPane(eulaText);
		layoutDefault(makeContentPanel(), acceptButton, makeDeclineButton());
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// check box listens for changes of the status and enables the button accordingly
		acceptCheckBox.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!loadingSuccess.get()) {
					return;
				}
				if (e.getSource().equals(acceptCheckBox)) {
					acceptButton.setEnabled(acceptCheckBox.isSelected());
				}
			}
		});

		// whenever the scroll bar changed its position, check for its location
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if (!loadingSuccess.get()) {
					return;
				}
				JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
				if (e.getSource().equals(scrollBar)) {
					// The bottom edge of the visible window in scroll-bar units. With value 385,
					// visible amount 115 and maximum 500, this gives 500 >= 500, so the check box
					// is enabled.
					int currentValue = scrollBar.getValue() + scrollBar.getVisibleAmount();
					// if all parts of the EULA were scrolled to, the check box needs to be
					// enabled.
					if (currentValue >= scrollBar.getMaximum()) {
						acceptCheckBox.setEnabled(true);
						// Focus moves to the newly enabled check box so the user can tick it
						// straight away.
						acceptCheckBox.requestFocusInWindow();
					}
				}
			}
		});
		// cancel the getting of EULA, when the dialog is closed.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// true interrupts the worker thread if the download is still running.
				eulaLoader.cancel(true);
			}
		});
	}

	private String loadEULA() throws Exception {
		String eulaText = null;
		// The address comes from the GUI message bundle, so it can vary per locale.
		URL tosURL = new URL(I18N.getGUIMessage("gui.cloud_account.tos.url"));
		HttpURLConnection connection = (HttpURLConnection) tosURL.openConnection();
		// getResponseCode sends the request. Any status other than 200 becomes an IOException that
		// done() sees through get().
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("Cloud TOS cannot be retrieved, response code: " + code);
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), StandardCharsets.UTF_8.name())) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			scanner.useDelimiter("\\A");
			if (scanner.hasNext()) {
				eulaText = scanner.next();
				if (eulaText.trim().isEmpty()) {
					throw new IOException("Cloud TOS is empty!");
				}
			}
		}
		// Also covers a stream with no content, where hasNext() was false and eulaText stayed
		// null.
		if (eulaText == null || eulaText.trim().isEmpty()) {
			throw new IOException("Cloud TOS is empty!");
		}
		return eulaText;
	}

	private JButton makeAcceptButton() {
		ResourceAction action = new ResourceAction("accept_cloud_eula") {

			private static final long serialVersionUID = 3102243518938674477L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (loadingError.get()) {
					SwingTools.showVerySimpleErrorMessage("loading_error");
				}
				if (!loadingSuccess.get()) {
					SwingTools.showVerySimpleErrorMessage("loading_in_progress");
				}
				if (eulaText.getText() == null || eulaText.getText().isEmpty()) {
					SwingTools.showVerySimpleErrorMessage("tos_empty");
				}
				// Reached after the three checks above, marking the dialog confirmed before
				// disposing it.
				setConfirmed(true);
				dispose();
			}
		};
		return new JButton(action);
	}

	private JComponent makeContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		panel.add(scrollPane, BorderLayout.CENTER);
		// Deferred to a later event-thread pass so the reset happens after the pending layout
		// work, leaving the text scrolled to the top.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// make sure scroll bar is in starting position
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});
		panel.add(acceptCheckBox, BorderLayout.SOUTH);
		return panel;
	}

	private JButton makeDeclineButton() {
		ResourceAction action = new ResourceAction("decline_cloud_eula") {

			private static final long serialVersionUID = 3102243518938674477L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Declining cancels a running download and closes without marking the dialog
				// confirmed.
				eulaLoader.cancel(true);
				dispose();
			}
		};
		return new JButton(action);
	}

}
