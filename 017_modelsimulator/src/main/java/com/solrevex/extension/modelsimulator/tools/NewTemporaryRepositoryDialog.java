/*
 * Modal dialog that asks for a local filesystem repository for temporary data. The center panel
 * collects the specification, the Finish button asks that panel to build the repository, and the
 * result is stored for the caller. Because the dialog is modal, showing it blocks until finish
 * hides it or the window is closed. The caller then reads getLocalRepository, which stays null if
 * no finish succeeded. A link opens a separate help page explaining why the repository is needed.
 */
package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * This dialog asks the user to specify a local repository into which the
 * plugin can store temporary results such as data sets.
 * 
 */
class NewTemporaryRepositoryDialog extends JDialog {

	private static final long serialVersionUID = -379045304571190785L;

	/** The panel which stores the temporary repository specification. */
	private NewTemporaryRepositoryDialogLocalPanel localRepositoryPanel;

	/** This remains <tt>null</tt> until finish is pressed. */
	private FilesystemRepositoryAdapter localRepository = null;

	/**
	 * Creates a NewTemporaryRepositoryDialog, a dialog for specifying a repository for
	 * temporarily storing example sets.
	 */
	NewTemporaryRepositoryDialog() {
		// The owner is the main application frame, and the third argument makes the dialog modal,
		// so setVisible(true) blocks until it is hidden or disposed.
		super(PluginInitModelSimulator.getMainApplicationFrame(), "Create New Temporary Repository", true);
		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		// Closing the window disposes it without calling finish, so localRepository stays null in
		// that case.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		class FinishAction extends AbstractAction {

			private static final long serialVersionUID = -6539257810770660595L;

			FinishAction() {
				super("Finish");
				putValue(SHORT_DESCRIPTION,
						"Click finish after you defined everything for your new temporary repository.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		}

		JButton finishButton = new JButton(new FinishAction());

		JPanel buttonPanel = new JPanel(new FlowLayout(1));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		buttonPanel.add(finishButton);
		add(buttonPanel, BorderLayout.SOUTH);

		// The panel is built after the button so that the button can be passed to it.
		localRepositoryPanel = new NewTemporaryRepositoryDialogLocalPanel(finishButton, true);
		localRepositoryPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		add(localRepositoryPanel, BorderLayout.CENTER);

		Box northPanel = new Box(BoxLayout.Y_AXIS);

		// A fixed preferred size of 300 by 56 makes pack size the pane to that box rather than to
		// the width of the text.
		JEditorPane infoEditor = new JEditorPane("text/html", "<html>-</html>") {

			private static final long serialVersionUID = -4829170830226169543L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(300, 56);
			}
		};
		infoEditor.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		infoEditor.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		// The kit's stylesheet is given the label font rules before the kit is installed, so the
		// text set later is rendered with them.
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		infoEditor.setEditorKit(hed);
		// Uses the dialog's background so that the read-only pane blends in with the dialog.
		infoEditor.setBackground(getBackground());
		infoEditor.setContentType("text/html");
		infoEditor.setText(
				"<html>You need to create a repository for temporary results in which we can store data sets. "
						+ "It looks like you did not specify such a repository before or that you have deleted it in the meantime.  "
						+ "Define a new repository below and press finish.</html>");
		northPanel.add(infoEditor);

		class MoreInfoAction extends AbstractAction {

			private static final long serialVersionUID = -3362122261652766686L;

			MoreInfoAction() {
				super("Why is this necessary?");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(NewTemporaryRepositoryDialog.this,
						"temp_repo_help.html");
				helpDialog.setSize(600, 400);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);

			}
		}

		LinkLocalButton moreInfoButton = new LinkLocalButton(new MoreInfoAction());
		moreInfoButton.setBorder(BorderFactory.createEmptyBorder(4, 8, 30, 8));
		northPanel.add(moreInfoButton);

		add(northPanel, BorderLayout.NORTH);

		// Packing comes after every component is added, so the size reflects all of them.
		// Centering follows because it uses the packed size.
		pack();
		setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
	}

	FilesystemRepositoryAdapter getLocalRepository() {
		return localRepository;
	}

	/**
	 * On success the dialog is only hidden, not disposed, so the blocking show call returns and
	 * getLocalRepository can still be read. On a RepositoryException an error message is shown and
	 * the dialog stays open for another try.
	 */
	private void finish() {
		try {
			localRepository = localRepositoryPanel.makeLocalRepository();
			setVisible(false);
		} catch (RepositoryException e) {
			SwingTools.showSimpleErrorMessage(NewTemporaryRepositoryDialog.this,
					"cannot_create_repository", e);
		}
	}
}
