/*
 * Modal dialog in which the user picks an existing repository folder that holds a deployment
 * location; the choice is turned into a DeploymentLocation. Each tree selection runs
 * checkButtonStates, which enables the connect button only when checkIfStorageIsCorrect accepts
 * the entry, and otherwise shows the reason in an info box. Connecting switches to a wait card,
 * sets finished and builds the location in a background worker. The worker's done step reports any
 * error, resets the outcome on failure and closes the dialog. Because the dialog is modal, the
 * caller reads getDeploymentLocation after it closes and gets null on cancel or failure.
 */
package com.solrevex.extension.mdm.gui.locations;

import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.tools.Settings;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.InfoBox;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryTree;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeSelectionModel;

public class ConnectLocationWizard extends JDialog {
	private static final long serialVersionUID = 8854657679911846432L;

	private static final String STORAGE_INTRO = "Select the storage folder for an already existing deployment location below. " +
			"A valid repository folder must contain a Settings entry and can contain multiple folders for existing deployments. " +
			"For remote deployments, this folder will be on a SolreVex AI Hub.  Please make sure that you have access rights to this folder. " +
			"Local deployments will be located in one of your local repositories.";
	/**
	 * Card names for the storage tree view and the waiting view inside mainPanel.
	 */
	private static final String VIEW_MAIN_CONTENT = "main_content";
	private static final String VIEW_MAIN_WAIT = "main_wait";

	private WebButton cancelButton;
	private WebButton addLocationButton;
	
	private CardLayout cardLayout;
	private JPanel mainPanel;
	private InfoBox storageInfoBox;

	private RepositoryTree repositoryTree;
	/**
	 * Together with result this is the dialog's outcome: finished true with a result set means the
	 * connect succeeded; cancel and failure reset both.
	 */
	private boolean finished = false;
	private DeploymentLocation result = null;

	private class ConnectLocationAction extends IconAction {
		private static final long serialVersionUID = -8826283696247447401L;

		private ConnectLocationAction() {
			super("Connect to Location",
					"add_data_icon_16.png",
					"add_data_highlight_icon_16.png",
					"add_data_disabled_icon_16.png",
					"add_data_white_icon_16.png");
			putValue(LONG_DESCRIPTION, "Connects to the selected deployment location.");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Shows the wait card, disables both buttons and ignores the window close button, so
			// the user cannot cancel or close while the worker runs.
			cardLayout.show(mainPanel, VIEW_MAIN_WAIT);
			cancelButton.setEnabled(false);
			addLocationButton.setEnabled(false);
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			// finished must be true before the worker starts, because loadDeploymentLocation only
			// builds a result when finished is set.
			finished = true;
			MultiSwingWorker<Void, Void> connectLocationWorker = new MultiSwingWorker<Void, Void>() {

				private Throwable exception;

				@Override
				protected Void doInBackground() {
					try {
						loadDeploymentLocation();
					} catch (Throwable e) {
						this.exception = e;
					}
					return null;
				}

				@Override
				public void done() {
					// On failure the message is shown and both result and finished are cleared, so
					// getDeploymentLocation returns null. In either case the dialog then closes,
					// which releases the caller waiting on the modal dialog.
					if (this.exception != null) {
						JOptionPane.showMessageDialog(ConnectLocationWizard.this, "Problem when attempting to connect:\n" + this.exception.getMessage(), "Connection Problem", JOptionPane.ERROR_MESSAGE);
						result = null;
						finished = false;
					}
					setVisible(false);
					dispose();
				}
			};
			connectLocationWorker.execute();
		}
	}

	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = -8826283696247447401L;

		private CancelAction() {
			super("Cancel");
			putValue(LONG_DESCRIPTION, "Closes this dialog.");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Clears the outcome before closing, so the caller sees null.
			finished = false;
			result = null;
			setVisible(false);
			dispose();
		}
	}

	public ConnectLocationWizard(final JFrame owner) {
		// The third argument makes the dialog modal, so showing it blocks the caller until one of
		// the actions or the window close ends it.
		super(owner, "Connect to Deployment Location", true);
		initGUI(owner);
	}

	private void initGUI(final JFrame owner) {
		SwingTools.setDialogIcon(this);
		// Closing the window only disposes the dialog; finished starts false, so closing before
		// connecting leaves getDeploymentLocation returning null.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());

		JPanel headerPanel = new JPanel(new BorderLayout());
		JEditorPane introText = new JEditorPane("text/html", "<html>-</html>");
		introText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		// Setting the editor kit replaces the pane's document, so the text is set again afterwards
		// and is rendered with the stylesheet from StylesheetProvider.
		introText.setEditorKit(hed);
		introText.setContentType("text/html");
		introText.setText("<html>" + STORAGE_INTRO + "</html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);

		JPanel storagePanel = createStoragePanel();

		// main view panel
		this.cardLayout = new CardLayout();
		this.mainPanel = new JPanel(this.cardLayout);
		this.mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		this.mainPanel.add(storagePanel, VIEW_MAIN_CONTENT);

		// wait panel
		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel(getBackground());
		waitPanel.setTitle("Connect to location - please wait...");
		waitPanel.setBackground(getBackground());
		this.mainPanel.add(waitPanel, VIEW_MAIN_WAIT);

		add(this.mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		this.addLocationButton = new WebButton(new ConnectLocationAction());
		addLocationButton.setHighlighted(true);
		// Stays disabled until a tree selection passes every check in checkIfStorageIsCorrect.
		addLocationButton.setEnabled(false);
		buttonPanel.add(addLocationButton);
		this.cancelButton = new WebButton(new CancelAction());
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);

		pack();
		// Applied after pack, so the fixed 960 by 720 size wins over the packed size.
		setSize(new Dimension(960, 720));
		setLocationRelativeTo(owner);
		this.cardLayout.show(this.mainPanel, VIEW_MAIN_CONTENT);
	}

	/**
	 * Runs on the worker thread and reads the tree selection at that moment. When finished is
	 * false, result is simply cleared. A malformed location propagates to the worker, which stores
	 * it and reports it in done.
	 */
	private void loadDeploymentLocation() throws MalformedRepositoryLocationException {
		if (!this.finished) {
			this.result = null;
		} else {
			this.result = new DeploymentLocation(repositoryTree.getSelectedEntry().getLocation());
		}
	}

	public DeploymentLocation getDeploymentLocation() {
		// result alone is not enough to signal success; finished must also be true.
		if (!finished) {
			return null;
		}
		return this.result;
	}

	private JPanel createStoragePanel() {
		JPanel storagePanel = new JPanel(new BorderLayout());

		this.repositoryTree = new RepositoryTree(null, false, true, false, Color.WHITE);
		this.repositoryTree.setToolTipText("Select the existing folder for the deployment location you want to connect to.  It must contain a Settings entry.");
		// Single selection ensures getSelectedEntry refers to exactly the entry the checks ran on.
		this.repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ExtendedJScrollPane repositoryTreePane = new ExtendedJScrollPane(this.repositoryTree);
		repositoryTreePane.getViewport().setBackground(Color.WHITE);
		repositoryTreePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR)));
		storagePanel.add(repositoryTreePane, BorderLayout.CENTER);

		this.storageInfoBox = new InfoBox("");
		this.storageInfoBox.setVisible(false);
		storagePanel.add(this.storageInfoBox, BorderLayout.SOUTH);

		// listeners
		this.repositoryTree.addTreeSelectionListener((TreeSelectionEvent e) -> {
			// Every selection change re-runs the validation and updates the connect button.
			checkButtonStates();
		});
		this.repositoryTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// A double click connects only when the button is already enabled, that is,
					// when the current selection is valid.
					if (ConnectLocationWizard.this.addLocationButton.isEnabled()) {
						ConnectLocationWizard.this.addLocationButton.doClick();
					}
				}
			}
		});
		return storagePanel;
	}

	/**
	 * Runs the checks in order: a selection exists, its type is folder, it is not the repository
	 * root, it is writable, and, for a Folder, it is non-empty and holds a Settings entry defining
	 * location_name and location_id. Each failing check shows a warning and returns false.
	 * Repository errors return false with no message.
	 */
	private boolean checkIfStorageIsCorrect() {
		// Hides the previous warning first, so only the current selection's problem is shown; an
		// empty selection leaves the box hidden.
		this.storageInfoBox.setText("");
		this.storageInfoBox.setVisible(false);
		Entry entry = this.repositoryTree.getSelectedEntry();

		// no entry
		if (entry == null) {
			return false;
		}

		// entry must be folder
		if (!"folder".equals(entry.getType())) {
			this.storageInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
			this.storageInfoBox.setText("Please select a folder.");
			this.storageInfoBox.setVisible(true);
			return false;
		}

		// must not be the repository root
		try {
			// Compares the entry's location with the location of its repository, which is the
			// root.
			if (entry.getLocation().equals(entry.getLocation().getRepository().getLocation())) {
				this.storageInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
				this.storageInfoBox.setText("Please select a folder instead of the repository root.");
				this.storageInfoBox.setVisible(true);
				return false;
			}
		} catch (RepositoryException e) {
			return false;
		}

		// check not read-only repository
		if (entry.isReadOnly()) {
			this.storageInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
			this.storageInfoBox.setText("Please select a folder in which you can write.");
			this.storageInfoBox.setVisible(true);
			return false;
		}

		// if folder -- must contain entries
		if (entry instanceof Folder) {
			Folder folder = (Folder) entry;
			try {
				// Counts data entries plus subfolders. For example, an empty folder gives 0 + 0 =
				// 0 and is rejected.
				if (folder.getDataEntries().size() + folder.getSubfolders().size() == 0) {
					this.storageInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
					this.storageInfoBox.setText("Folder must contain a Settings entry and possibly deployments.");
					this.storageInfoBox.setVisible(true);
					return false;
				}
			} catch (RepositoryException e) {
				return false;
			}
			// check if settings exist
			try {
				// Builds the location of a child named Settings that is expected to be an
				// IOObjectEntry; locateData returning null means no such data entry exists.
				RepositoryLocation settingsLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromParentLocation(entry.getLocation(), "Settings");
				if (settingsLocation.locateData() == null) {
					this.storageInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
					this.storageInfoBox.setText("Folder must contain a Settings entry.");
					this.storageInfoBox.setVisible(true);
					return false;
				} else {
					Settings settings = new Settings(entry.getLocation(), "Settings");
					// Both keys must be defined for the folder to count as a deployment location.
					if (!(settings.isDefined("location_name") && settings.isDefined("location_id"))) {
						this.storageInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
						this.storageInfoBox.setText("The settings in this folder are not valid for a deployment location.");
						this.storageInfoBox.setVisible(true);
						return false;
					} else {
						return true;
					}
				}
			} catch (RepositoryException | MalformedRepositoryLocationException e) {
				return false;
			}
		} else {
			// An entry of type folder that is not a Folder instance passes without the content
			// checks.
			return true;
		}
	}

	private void checkButtonStates() {
		// return if still under construction
		if (this.cancelButton == null || this.addLocationButton == null) {
			return;
		}
		this.addLocationButton.setEnabled(checkIfStorageIsCorrect());
		if (this.addLocationButton.isEnabled()) {
			// A valid selection makes connect the default button, so Enter triggers it, and moves
			// the focus to it.
			SwingUtilities.getRootPane(this.addLocationButton).setDefaultButton(this.addLocationButton);
			this.addLocationButton.requestFocusInWindow();
		}
	}
}
