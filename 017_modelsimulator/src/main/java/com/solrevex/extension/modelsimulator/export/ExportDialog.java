/*
 * Runs a modal multi-step wizard that writes an ExampleSet to one of three places: a repository
 * location, a file in a chosen format, or a temporary repository entry that is then opened in the
 * turbo_prep perspective. initGUI builds one card per Steps value inside a CardLayout. PrevAction
 * and NextAction move between those cards by updating the shared currentStep, the
 * MultiStepProgressBar index and the button states together. The writing itself runs in a
 * MultiSwingWorker's doInBackground, and its done method then either advances to the done card or
 * restores an earlier step after showing an error. exportType has to be set by clicking an
 * ExportTypePanel before NextAction leaves the format step.
 */
package com.solrevex.extension.modelsimulator.export;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPreparationPanel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.TemporaryRepositoryManager;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedJFileChooser;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.IOObject;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.FileChooserUI;

/**
 * Dialog that handles data export.
 *
 */
public class ExportDialog extends JDialog {

	private static final long serialVersionUID = -6853069805884210848L;

	/**
	 * Classpath folder from which the done image is loaded through Tools.getResource.
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

	/**
	 * Loaded once when the class initializes, so every dialog shares the same icon on its done
	 * card.
	 */
	private static Icon DONE_ICON;

	static {
		URL imageURL = Tools.getResource(ExportDialog.class.getClassLoader(), RESOURCE_PREFIX, "done_256.png");
		DONE_ICON = new ImageIcon(imageURL);
	}

	/**
	 * Wizard states. Each constant's layoutName is the key its card is added under in mainPanel
	 * and the key passed to cardLayout.show. The two STEP2 states share progress index 1, so the
	 * bar needs only four labels for five states.
	 */
	private enum Steps {
		STEP1_FORMAT("format"),
		STEP2_REPO_LOCATION("repo_location"),
		STEP2_FILE_LOCATION("file_location"),
		STEP3_PROCESSING("processing"),
		STEP4_DONE("done");

		private String layoutName;

		Steps(String name) {
			layoutName = name;
		}

		/**
		 * Returns the card key, so printing a step yields the same string that CardLayout uses.
		 */
		public String toString() {
			return layoutName;
		}
	}

	/**
	 * Labels of the progress bar. Indices 0 to 3 are the values passed to setCurrentStep, and both
	 * location steps share index 1.
	 */
	private static final String[] STEP_NAMES = new String[] {"Select Format",
															 "Select Location",
															 "Writing",
															 "Done",
	};

	/**
	 * Decides which card is visible. Every transition updates it before calling cardLayout.show
	 * with its layoutName.
	 */
	private Steps currentStep = Steps.STEP1_FORMAT;

	/**
	 * Holds every format panel added in initGUI, so the selection listener can mark exactly one of
	 * them as selected.
	 */
	private List<ExportTypePanel> exportTypePanels = new LinkedList<>();

	/**
	 * Read by NextAction in the format step. nextButton starts disabled, and the selection
	 * listener enables it only after assigning a type here.
	 */
	private ExportTypePanel.ExportTypes exportType;

	private ExampleSet dataToExport;
	private String dataName;

	/**
	 * True when there is no sourceLocation, when its repository is read-only, or when the lookup
	 * failed. It keeps Next disabled on entering a location step and makes the repository chooser
	 * start without a preset location.
	 */
	private boolean readOnly;


	// Buttons
	private WebButton prevButton;
	private WebButton nextButton;
	private WebButton closeButton;

	private CardLayout cardLayout;
	private JPanel mainPanel;

	private MultiStepProgressBar progressBar;


	// Repository location chooser
	private RepositoryLocationChooser repoChooser;

	// File chooser
	private ExtendedJFileChooser fileChooser;

	/**
	 * Returns to the format card from any later step.
	 */
	private class PrevAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super("Back", "back_icon_16.png", "back_highlight_icon_16.png", "back_disabled_icon_16.png", "back_white_icon_16.png");
			this.putValue(Action.SHORT_DESCRIPTION, "Returns to the previous step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			switch (currentStep) {
				case STEP1_FORMAT:

					// do nothing
					break;
				case STEP2_REPO_LOCATION:
				case STEP2_FILE_LOCATION:

					// A format is already chosen at this point, so Next stays usable while Back
					// has nowhere further to go.
					prevButton.setEnabled(false);
					nextButton.setEnabled(true);

					progressBar.setCurrentStep(0);
					// Drops the " to <format>" suffix that NextAction appended to the title.
					setTitle("Export Data '" + dataName + "'");

					currentStep = Steps.STEP1_FORMAT;
					break;
				// From processing or done, only the step and the progress index are reset; the
				// button states are left as they are.
				default:
					currentStep = Steps.STEP1_FORMAT;
					progressBar.setCurrentStep(0);
					break;
			}

			// Shared by all cases; in STEP1_FORMAT it simply re-shows the current card.
			cardLayout.show(mainPanel, currentStep.layoutName);
		}
	}

	private class NextAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		NextAction() {
			super("Next", "next_icon_16.png", "next_highlight_icon_16.png", "next_disabled_icon_16.png", "next_white_icon_16.png");
			this.putValue(Action.SHORT_DESCRIPTION, "Moves on to the next step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// Each case either starts a write and moves to STEP3_PROCESSING, or switches to a
			// location card. The show call after the switch re-displays whatever currentStep ends
			// up as, including an unchanged step after an error dialog.
			switch (currentStep) {

				// Select export type
				case STEP1_FORMAT:
					prevButton.setEnabled(true);
					// With a read-only source, the repository step starts with Next disabled until
					// the chooser's change listener reports a selection. For files, the
					// fileChangeListener call below overrides this value.
					nextButton.setEnabled(!readOnly);

					progressBar.setCurrentStep(1);
					setTitle("Export Data '" + dataName + "' to " + exportType.getName());

					UsageStatistics.logTurboPrepAction(UsageStatistics.SELECTED_EXPORT_TYPE, exportType.name());

					if (ExportTypePanel.ExportTypes.REPOSITORY.equals(exportType)) {
						currentStep = Steps.STEP2_REPO_LOCATION;
						cardLayout.show(mainPanel, currentStep.layoutName);
					} else if (ExportTypePanel.ExportTypes.TURBO_PREP.equals(exportType)) {

						// TURBO_PREP skips the location step: the data is stored under a unique
						// name in the temporary repository. Any null or malformed value along the
						// way leaves currentStep at STEP1_FORMAT, which the check after this block
						// treats as failure.
						Repository tempRepository = TemporaryRepositoryManager.getTempRepository();
						if (tempRepository != null) {

							String entryName = TemporaryRepositoryManager.createUniqueName(dataName);

							if (entryName != null) {
								RepositoryLocation repositoryLocation = null;
								try {
									repositoryLocation = new RepositoryLocationBuilder()
											.withExpectedDataEntryType(IOObjectEntry.class)
											.buildFromParentLocation(tempRepository.getLocation(), entryName);
								} catch (MalformedRepositoryLocationException e1) {
									// The location stays null, so no worker starts and the failure
									// check below reports the problem.
									LogService.getRoot().log(Level.SEVERE, "Cannot create location for temporary entry.");
								}

								if (repositoryLocation != null) {
									// Both buttons are disabled so the user cannot navigate while
									// the background store runs.
									prevButton.setEnabled(false);
									nextButton.setEnabled(false);

									progressBar.setCurrentStep(2);
									currentStep = Steps.STEP3_PROCESSING;
									cardLayout.show(mainPanel, currentStep.layoutName);

									// Effectively final copy, so the anonymous worker can capture
									// it.
									RepositoryLocation saveLocation = repositoryLocation;

									MultiSwingWorker<Void, Void> prepTPWorker = new MultiSwingWorker<Void, Void>() {

										// A non-null store result signals success to done.
										// storeError separates a thrown failure from a store that
										// returned null, and each gets its own message.
										private IOObject saveResult;

										private RepositoryException storeError;

										@Override
										protected Void doInBackground() {
											try {
												// The exception is recorded rather than rethrown, so
												// done can choose the message.
												saveResult = RepositoryManager.getInstance(null).store(dataToExport, saveLocation, null);
											} catch (RepositoryException ex) {
												LogService.getRoot().log(Level.SEVERE, "Cannot save data: ", ex);
												storeError = ex;
											}
											return null;
										}

										@Override
										public void done() {
											if (saveResult != null) {

												// On success, the turbo_prep perspective is shown
												// and the new location is registered with the data
												// preparation panel under dataName before the dialog
												// switches to the done card.
												PerspectiveManager.showPerspective("turbo_prep");
												DataPreparationPanel dataPreparationPanel = PluginInitModelSimulator.getDataPreparationPanel();
												dataPreparationPanel.addRepositoryLocation(saveLocation, dataName);

												UsageStatistics.logTurboPrepAction(UsageStatistics.TP_EXPORT_ACTION);

												progressBar.setCurrentStep(3);
												currentStep = Steps.STEP4_DONE;
												cardLayout.show(mainPanel, currentStep.layoutName);

												// Only Close remains, and making it the default
												// button lets Enter close the dialog.
												prevButton.setVisible(false);
												nextButton.setVisible(false);
												closeButton.setVisible(true);

												closeButton.requestFocusInWindow();
												SwingUtilities.getRootPane(closeButton).setDefaultButton(closeButton);

											} else {
												LogService.getRoot().log(Level.SEVERE, "Cannot save data from Auto Model: " + dataName);
												if (storeError != null) {
													JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
															"Cannot store data in repository: " + storeError.getMessage(), "Error while storing", JOptionPane.ERROR_MESSAGE);
												} else {
													JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
															"Cannot open data in Turbo Prep.", "Error during export", JOptionPane.ERROR_MESSAGE);
												}

												// Failure returns all the way to the format card
												// with both navigation buttons disabled. Clicking a
												// format panel enables Next again.
												progressBar.setCurrentStep(0);
												currentStep = Steps.STEP1_FORMAT;
												cardLayout.show(mainPanel, currentStep.layoutName);
												prevButton.setVisible(true);
												nextButton.setVisible(true);
												prevButton.setEnabled(false);
												nextButton.setEnabled(false);
												closeButton.setVisible(false);
											}
										}
									};
									prepTPWorker.execute();
								}
							}
						}

						// Runs synchronously, right after the worker starts or after a setup
						// failure. A successful setup has already moved currentStep to
						// STEP3_PROCESSING, so only setup failures enter here.
						if (currentStep == Steps.STEP1_FORMAT) {
							LogService.getRoot().log(Level.SEVERE, "Cannot prepare temporary entry for Turbo Prep: " + dataName);
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
									"Cannot open data in Turbo Prep.", "Error during export", JOptionPane.ERROR_MESSAGE);
							prevButton.setEnabled(false);
							nextButton.setEnabled(true);
							progressBar.setCurrentStep(0);
							setTitle("Export Data '" + dataName + "'");
						}

					} else {
						// Every other format goes to the file chooser, whose filter is rebuilt for
						// the format so that only directories and matching files are listed.
						currentStep = Steps.STEP2_FILE_LOCATION;

						// A null extension leaves the chooser's existing filters untouched.
						if (exportType.getExtension() != null) {
							fileChooser.resetChoosableFileFilters();
							fileChooser.setFileFilter(new FileFilter() {
								@Override
								public boolean accept(File f) {
									// A plain case-sensitive suffix test: if getExtension returned
									// csv, report.csv would be listed but REPORT.CSV would not.
									return f.isDirectory() || f.getName().endsWith(exportType.getExtension());
								}

								@Override
								public String getDescription() {
									return exportType.getName() + " (" + exportType.getExtension() + ")";
								}
							});
						}
						// check for valid selection after switching to the file chooser
						fileChangeListener.stateChanged(null);

						cardLayout.show(mainPanel, Steps.STEP2_FILE_LOCATION.layoutName);
					}
					break;

				case STEP2_REPO_LOCATION:

					// A malformed chooser entry is logged and treated like no selection, so the
					// error dialog below appears and the repository card stays visible.
					String repositoryLocation = null;
					try {
						repositoryLocation = repoChooser.getRepositoryLocation();
					} catch (MalformedRepositoryLocationException ex) {
						LogService.getRoot().log(Level.SEVERE, "Cannot write to repository location in TP export.", ex);
					}

					final String finalRepoLoc = repositoryLocation;
					if (repositoryLocation != null) {

						prevButton.setEnabled(false);
						nextButton.setEnabled(false);

						progressBar.setCurrentStep(2);
						currentStep = Steps.STEP3_PROCESSING;
						cardLayout.show(mainPanel, currentStep.layoutName);

						new MultiSwingWorker<Void, Void>() {

							private Exception exception;

							@Override
							protected Void doInBackground() {
								try {
									// The string is parsed inside the worker, so a malformed path
									// takes the same error route as a failed store.
									RepositoryLocation saveLocation = new RepositoryLocationBuilder()
											.withExpectedDataEntryType(IOObjectEntry.class)
											.buildFromAbsoluteLocation(finalRepoLoc);
									RepositoryManager.getInstance(null).store(dataToExport, saveLocation, null);
								} catch (MalformedRepositoryLocationException | RepositoryException ex) {
									exception = ex;
								}
								return null;
							}

							@Override
							public void done() {
								if (exception == null) {

									progressBar.setCurrentStep(3);
									currentStep = Steps.STEP4_DONE;
									cardLayout.show(mainPanel, currentStep.layoutName);
									prevButton.setVisible(false);
									nextButton.setVisible(false);
									closeButton.setVisible(true);

									closeButton.requestFocusInWindow();
									SwingUtilities.getRootPane(closeButton).setDefaultButton(closeButton);

								} else {
									LogService.getRoot().log(Level.SEVERE, "Cannot save data: ", exception);
									JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
											"Cannot store data in repository: " + exception.getMessage(), "Error during export", JOptionPane.ERROR_MESSAGE);

									// After a failure the repository card returns with Next
									// disabled; the chooser's change listener enables it again
									// once it sees a selection.
									progressBar.setCurrentStep(1);
									currentStep = Steps.STEP2_REPO_LOCATION;
									cardLayout.show(mainPanel, currentStep.layoutName);
									prevButton.setVisible(true);
									nextButton.setVisible(true);
									nextButton.setEnabled(false);

									closeButton.setVisible(false);
								}
							}
						}.execute();
					} else {
						LogService.getRoot().log(Level.SEVERE, "Cannot save data: repository location is null");
						JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
								"Cannot store data in repository: invalid repository location!", "Error during export", JOptionPane.ERROR_MESSAGE);
					}

					break;

				case STEP2_FILE_LOCATION:

					// Commits any typed name before reading it. A null result keeps the user on
					// the file card after an error message.
					File selectedFile = getSelectedFile();
					if (selectedFile != null) {

						prevButton.setEnabled(false);
						nextButton.setEnabled(false);

						progressBar.setCurrentStep(2);
						currentStep = Steps.STEP3_PROCESSING;
						cardLayout.show(mainPanel, currentStep.layoutName);

						new MultiSwingWorker<Void, Void>() {

							private Exception exception;

							@Override
							protected Void doInBackground() {
								try {
									// Any exception from the writer, checked or unchecked, is kept
									// for done to report.
									ExportFileTools.export(dataToExport, dataName, selectedFile, exportType);
								} catch (Exception ex) {
									exception = ex;
								}
								return null;
							}

							@Override
							public void done() {

								if (exception == null) {

									progressBar.setCurrentStep(3);
									currentStep = Steps.STEP4_DONE;
									cardLayout.show(mainPanel, currentStep.layoutName);
									prevButton.setVisible(false);
									nextButton.setVisible(false);
									closeButton.setVisible(true);

									closeButton.requestFocusInWindow();
									SwingUtilities.getRootPane(closeButton).setDefaultButton(closeButton);

								} else {
									LogService.getRoot().log(Level.SEVERE, "Cannot save data: ", exception);
									JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
											"Cannot write data to file: " + exception.getMessage(), "Error during export", JOptionPane.ERROR_MESSAGE);

									// Back to the file card with Next disabled until
									// fileChangeListener accepts a selection again.
									progressBar.setCurrentStep(1);
									currentStep = Steps.STEP2_FILE_LOCATION;
									cardLayout.show(mainPanel, currentStep.layoutName);
									prevButton.setVisible(true);
									nextButton.setVisible(true);
									nextButton.setEnabled(false);

									closeButton.setVisible(false);
								}
							}
						}.execute();
					} else {
						LogService.getRoot().log(Level.SEVERE, "Cannot save data: selected file is null");
						JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
								"Cannot store data: invalid file!", "Error during export", JOptionPane.ERROR_MESSAGE);
					}
					break;

				// Processing and done have no next step, so the progress index is pinned to the
				// last label.
				default:
					progressBar.setCurrentStep(3);
					break;
			}

			cardLayout.show(mainPanel, currentStep.layoutName);
		}
	}

	/**
	 * Enables Next only for a file whose parent directory is writable and which either does not
	 * exist yet or is an existing writable non-directory. The null check covers change events
	 * fired before initGUI creates nextButton.
	 */
	private final transient ChangeListener fileChangeListener = e -> {
		if (nextButton != null) {
			File selectedFile = getSelectedFile();
			if (selectedFile != null && Files.isWritable(selectedFile.getParentFile().toPath())) {
				if (!selectedFile.exists()) {
					nextButton.setEnabled(true);
				} else {
					// For example, an existing read-only file in a writable folder keeps Next
					// disabled, and so does an existing directory.
					nextButton.setEnabled(!selectedFile.isDirectory() && selectedFile.canWrite());
				}
			} else {
				nextButton.setEnabled(false);
			}
		}
	};

	/**
	 * Constructor for standard export.
	 */
	public ExportDialog(JFrame owner, ExampleSet dataToExport, String dataName, RepositoryLocation sourceLocation) {
		// Standard export leaves out the TURBO_PREP format panel.
		this(owner, dataToExport, dataName, sourceLocation, false);
	}

	/**
	 * Constructor for extended export (with TP or others).
	 */
	public ExportDialog(JFrame owner, ExampleSet dataToExport, String dataName, RepositoryLocation sourceLocation, boolean turboPrepExport) {
		// Modal dialog. The title gains the format name once a format is chosen.
		super(owner, "Export Data '" + dataName + "'", true);

		this.dataToExport = dataToExport;
		this.dataName = dataName;

		initGUI(owner, sourceLocation, turboPrepExport);
	}

	/**
	 * Builds the progress bar, the five cards keyed by Steps layout names, and the button bar. It
	 * has to run before any action fires, because the actions and listeners read the fields it
	 * assigns.
	 */
	private void initGUI(JFrame owner, RepositoryLocation sourceLocation, boolean turboPrepExport) {

		SwingTools.setDialogIcon(this);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		setLayout(new BorderLayout());

		// progress bar
		progressBar = new MultiStepProgressBar(STEP_NAMES, ChartTools.HIGHLIGHT_COLOR);
		// shift progress bar
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
		progressBarPanel.add(progressBar);
		add(progressBarPanel, BorderLayout.NORTH);


		// target type chooser
		ExportTypeListener exportTypeListener = (callbackValue, e) -> {

			exportType = callbackValue;

			for (ExportTypePanel panel : exportTypePanels) {
				panel.setSelected(panel.getType().equals(callbackValue));
			}

			nextButton.setEnabled(true);
			if (e.getClickCount() == 2) {
				nextButton.doClick();
			}
		};

		JPanel exportTypesGrid;
		if (turboPrepExport) {
			// One extra column when the TURBO_PREP panel is included.
			exportTypesGrid = new JPanel(new GridLayout(2, 3, 40, 40));
		} else {
			exportTypesGrid = new JPanel(new GridLayout(2, 2, 40, 40));
		}
		exportTypesGrid.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));

		for (ExportTypePanel.ExportTypes type : ExportTypePanel.ExportTypes.values()) {

			// do not add Open with Turbo Prep if not allowed
			if (turboPrepExport || !type.equals(ExportTypePanel.ExportTypes.TURBO_PREP)) {

				ExportTypePanel exportTypePanel = new ExportTypePanel(exportTypeListener, type);
				exportTypePanels.add(exportTypePanel);
				exportTypesGrid.add(exportTypePanel);
			}
		}
		// Starts as read-only, so a missing source location and a repository lookup error both
		// lead to a chooser without a preset location.
		readOnly = true;
		try {
			if (sourceLocation != null) {
				readOnly = sourceLocation.getRepository().isReadOnly();
			}
		} catch (RepositoryException ignore) {
			// do nothing
		}

		if (readOnly) {
			repoChooser = new RepositoryLocationChooser(this, null, null,
					true, // select repositories
					false, // select files
					true, // select folders
					true, // select data
					Color.WHITE);
		} else {
			// Reached only when sourceLocation was non-null and its repository writable, so
			// parent() is called on a real location. The suggested entry name is dataName plus "
			// Transformed".
			repoChooser = new RepositoryLocationChooser(this, sourceLocation.parent(), dataName + " Transformed",
					true, // select repositories
					false, // select files
					true, // select folders
					true, // select data
					Color.WHITE);
			repoChooser.setResolveRelative(false);
		}

		final RepositoryLocationChooser finalChooser = repoChooser;
		// Next follows the chooser's selection state on every change.
		repoChooser.addChangeListener(e -> nextButton.setEnabled(finalChooser.hasSelection(false)));

		// Enter in any text field of either chooser acts like Next, but only while Next is
		// enabled.
		ActionListener enterListener = e -> {
			if (nextButton.isEnabled()) {
				nextButton.doClick();
			}
		};

		addEnterListener(repoChooser, enterListener);


		// File chooser
		fileChooser = new ExtendedJFileChooser("", FileSystemView.getFileSystemView().getDefaultDirectory());
		// The chooser's own approve and cancel buttons are hidden, and the wizard's Next takes
		// their place.
		fileChooser.setControlButtonsAreShown(false);
		fileChooser.addChangeListener(fileChangeListener);
		addEnterListener(fileChooser, enterListener);

		// data loading panel
		JPanel processingPanel = new JPanel(new GridBagLayout());
		GridBagConstraints prepC = new GridBagConstraints();
		prepC.fill = GridBagConstraints.BOTH;
		prepC.weightx = 1;
		// The glue above gets 45% of the spare height and the glue below gets 55%. For example,
		// 200 px of spare height gives 90 px above the label and 110 px below, so the label and
		// bar sit slightly above center.
		prepC.weighty = 0.45;
		prepC.anchor = GridBagConstraints.NORTHWEST;
		prepC.gridwidth = GridBagConstraints.REMAINDER;
		prepC.insets = new Insets(0, 0, 1, 0);
		processingPanel.add(Box.createVerticalGlue(), prepC);

		prepC.weighty = 0;
		JLabel dataLoadingLabel = new JLabel("Writing data...");
		dataLoadingLabel.setFont(dataLoadingLabel.getFont().deriveFont(Font.ITALIC));
		JPanel labelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labelCenterPanel.add(dataLoadingLabel);
		processingPanel.add(labelCenterPanel, prepC);

		JProgressBar indeterminateProgressBar = new JProgressBar();
		indeterminateProgressBar.setIndeterminate(true);
		JPanel barCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		barCenterPanel.add(indeterminateProgressBar);
		processingPanel.add(barCenterPanel, prepC);

		prepC.weighty = 0.55;
		processingPanel.add(Box.createVerticalGlue(), prepC);

		// done panel

		JPanel donePanel = new JPanel();
		donePanel.setLayout(new BoxLayout(donePanel, BoxLayout.Y_AXIS));
		donePanel.add(Box.createVerticalGlue(), prepC);
		JLabel doneLabel = new JLabel("Export Finished!");
		doneLabel.setIcon(DONE_ICON);
		doneLabel.setVerticalTextPosition(JLabel.BOTTOM);
		doneLabel.setHorizontalTextPosition(JLabel.CENTER);
		doneLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		// Style 1 is Font.BOLD, here at 24 points.
		doneLabel.setFont(getFont().deriveFont(1, 24F));
		doneLabel.setAlignmentX(CENTER_ALIGNMENT);
		donePanel.add(doneLabel);
		donePanel.add(Box.createVerticalGlue(), prepC);

		// main panel
		cardLayout = new CardLayout();
		mainPanel = new JPanel(cardLayout);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		// Each card is registered under its Steps layoutName, which is the key cardLayout.show
		// uses to select it.
		mainPanel.add(exportTypesGrid, Steps.STEP1_FORMAT.layoutName);
		mainPanel.add(repoChooser, Steps.STEP2_REPO_LOCATION.layoutName);
		mainPanel.add(fileChooser, Steps.STEP2_FILE_LOCATION.layoutName);
		mainPanel.add(processingPanel, Steps.STEP3_PROCESSING.layoutName);
		mainPanel.add(donePanel, Steps.STEP4_DONE.layoutName);

		add(mainPanel, BorderLayout.CENTER);

		// button bar and action buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

		prevButton = new WebButton(new PrevAction());
		// Back starts disabled because the first card has no predecessor.
		prevButton.setEnabled(false);
		buttonPanel.add(prevButton);

		nextButton = new WebButton(new NextAction());
		nextButton.setHighlighted(true);
		// Next starts disabled until a format is chosen.
		nextButton.setEnabled(false);
		buttonPanel.add(nextButton);

		// Hides and disposes the dialog. Its button is shown only on the done card.
		class CloseAction extends IconAction {

			private static final long serialVersionUID = 7574122263663708017L;

			CloseAction() {
				super("Close", "delete_icon_16.png", "delete_highlight_icon_16.png", "delete_disabled_icon_16.png", "delete_white_icon_16.png");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		}

		closeButton = new WebButton(new CloseAction());
		closeButton.setHighlighted(true);
		closeButton.setEnabled(true);
		closeButton.setVisible(false);
		buttonPanel.add(closeButton);

		add(buttonPanel, BorderLayout.SOUTH);

		// pack computes preferred sizes first, then the fixed size overrides the window size; the
		// window is wider when the extra format column exists.
		pack();

		if (turboPrepExport) {
			setSize(new Dimension(900, 600));
		} else {
			setSize(new Dimension(800, 600));
		}
		setLocationRelativeTo(owner);
	}

	/**
	 * Add enter listener recursively.
	 */
	private void addEnterListener(Component component, ActionListener listener) {
		// Walks the whole component tree depth-first, so text fields nested inside the choosers'
		// panels also get the listener.
		if (component instanceof JTextField) {
			((JTextField) component).addActionListener(listener);
		}
		if (component instanceof Container) {
			Container container = (Container) component;
			for (Component c : container.getComponents()) {
				addEnterListener(c, listener);
			}
		}
	}

	// triggers the chooser's default button listeners so that a typed file name is committed before reading the selection
	private File getSelectedFile() {
		// Both fileChangeListener and NextAction call this, so every validity check and the export
		// itself read the committed selection. It can return null when nothing is selected or
		// typed.
		FileChooserUI ui = fileChooser.getUI();
		for (ActionListener listener : ui.getDefaultButton(fileChooser).getActionListeners()) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null) {
				private static final long serialVersionUID = 6574749068149175436L;
			});
		}
		return fileChooser.getSelectedFile();
	}
}
