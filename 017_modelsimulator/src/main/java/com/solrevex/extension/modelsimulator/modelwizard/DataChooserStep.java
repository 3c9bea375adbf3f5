/*
 * Builds the first wizard screen as a two-column Swing panel: the left column lists recent data
 * sets and stored result folders, and the right column holds a repository tree with an info panel
 * for picking data for a new run. Selecting data in the tree starts updateDataInfo. It locates the
 * entry on a ProgressThread, reads its meta data in a MultiSwingWorker, and sets isDataValid only
 * when the row count passes the license check and the minimum. modelWizardPanel.checkButtons is
 * called whenever validity is cleared or set, so the wizard can refresh its navigation. The
 * recent-results list reloads in the background on construction, on every ancestorAdded event and
 * after each removal.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.results.ResultPersistence;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.extension.modelsimulator.ui.recent.DataOpeningListener;
import com.solrevex.extension.modelsimulator.ui.recent.RecentDataListPanel;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.license.violation.LicenseConstraintViolation;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.studio.io.gui.internal.DataImportWizardBuilder;
import com.solrevex.studio.io.gui.internal.DataImportWizardCallback;
import com.solrevex.tools.LogService;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class represents the first step of the model wizard: choosing a data set, or launching an import wizard to the
 * data set to import. It also allows to select a folder containing results from a previous Auto Model run for loading
 * them.
 */
class DataChooserStep extends JPanel implements DataOpeningListener {

	private static final long serialVersionUID = 1507537928012671200L;

	/**
	 * Data sets need strictly more rows than this: 100 rows are rejected and 101 accepted.
	 * updateDataInfo also accepts a count of exactly zero.
	 */
	public static final int MIN_ROWS = 100;

	/**
	 * Source of the current selection; getEntry reads it both when a check starts and again when
	 * its meta data arrives.
	 */
	private RepositoryTree repositoryTree;

	/**
	 * Shows details of the selected data; it is reset with two nulls whenever the selection is not
	 * usable data.
	 */
	private DataChooserInfoPanel infoPanel;

	/**
	 * Owning wizard, asked to refresh its buttons, advance, open results or reset.
	 */
	private ModelWizardPanel modelWizardPanel;

	/**
	 * Tracks which row of resultsList the pointer is over, so the cell renderer can read it
	 * through getResultsHoveredIndex.
	 */
	private class ResultsHighlightListener extends MouseAdapter {

		@Override
		public void mouseMoved(MouseEvent me) {
			Point p = new Point(me.getX(), me.getY());
			// JList.locationToIndex returns the nearest row even below the last entry, and -1 only
			// when the list is empty.
			int index = resultsList.locationToIndex(p);
			// Repaints only when the hovered row changes, not on every mouse move.
			if (index != resultsHoveredIndex) {
				resultsHoveredIndex = index;
				resultsList.repaint();
			}
		}

		@Override
		public void mouseExited(MouseEvent me) {
			// -1 means no row is hovered; the repaint removes the highlight.
			resultsHoveredIndex = -1;
			resultsList.repaint();
		}
	}

	/**
	 * Set true only by the meta data check in updateDataInfo and cleared at the start of each
	 * check, so it always refers to the latest finished check.
	 */
	private boolean isDataValid = false;

	private RecentDataListPanel recentDataListPanel;

	private JLabel resultsListLoadingLabel;
	private JTextArea resultsEmptyListWarning;
	private JList<RepositoryLocation> resultsList;
	private DefaultListModel<RepositoryLocation> resultsListModel;
	/**
	 * Hovered row of resultsList, or -1 when none.
	 */
	private int resultsHoveredIndex = -1;

	DataChooserStep(ModelWizardPanel modelWizardPanel) {
		this.modelWizardPanel = modelWizardPanel;
		initGUI();
	}

	/**
	 * Each child of both GridBag panels uses gridwidth REMAINDER, so they stack vertically. Only
	 * the two lists and the tree row get weighty 1, so they take all extra height while titles and
	 * buttons keep their preferred size.
	 */
	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// left panel is for recent panel
		JPanel historyPanel = new JPanel(new GridBagLayout());
		historyPanel.setBackground(Color.WHITE);
		historyPanel.setBorder(BorderFactory.createEmptyBorder(0, 16, 15, 0));
		historyPanel.setPreferredSize(new Dimension(280, 600));
		historyPanel.setMinimumSize(new Dimension(280, 250));
		add(historyPanel, BorderLayout.WEST);
		GridBagConstraints historyC = new GridBagConstraints();
		historyC.fill = GridBagConstraints.BOTH;
		historyC.anchor = GridBagConstraints.NORTHWEST;
		historyC.insets = new Insets(0, 0, 0, 0);

		JLabel recentDataTitleLabel = new JLabel("<html><h1 color=\"" + ChartTools.NEUTRAL2_COLOR_HEX
				+ "\" style=\"font-size:20px\">Recent Data Sets</h1></html>");
		recentDataTitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		JPanel recentDataTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		recentDataTitlePanel.setBackground(Color.WHITE);
		recentDataTitlePanel.add(recentDataTitleLabel);
		historyC.weightx = 1d;
		historyC.weighty = 0d;
		historyC.gridwidth = GridBagConstraints.REMAINDER;
		historyPanel.add(recentDataTitlePanel, historyC);

		// This panel registers itself as the DataOpeningListener, so setRepositoryLocation and
		// openLocation below are its entry points from the recent-data list.
		recentDataListPanel = new RecentDataListPanel(this, Color.WHITE, false);
		recentDataListPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 25));
		historyC.weightx = 1d;
		historyC.weighty = 1d;
		historyC.gridwidth = GridBagConstraints.REMAINDER;
		historyPanel.add(recentDataListPanel, historyC);

		JLabel recentResultsTitleLabel = new JLabel("<html><h1 color=\"" + ChartTools.NEUTRAL2_COLOR_HEX
				+ "\" style=\"font-size:20px\">Load Results</h1></html>");
		recentResultsTitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		JPanel recentResultsTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		recentResultsTitlePanel.setBackground(Color.WHITE);
		recentResultsTitlePanel.add(recentResultsTitleLabel);
		historyC.weightx = 1d;
		historyC.weighty = 0d;
		historyC.gridwidth = GridBagConstraints.REMAINDER;
		historyPanel.add(recentResultsTitlePanel, historyC);

		JPanel recentResultsWarningPanel = new JPanel(new BorderLayout());
		recentResultsWarningPanel.setBackground(Color.WHITE);
		recentResultsWarningPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		historyC.weightx = 1d;
		historyC.weighty = 0d;
		historyC.gridwidth = GridBagConstraints.REMAINDER;
		historyPanel.add(recentResultsWarningPanel, historyC);
		// The loading label and the empty-list warning share one panel; updateRecentResultsList
		// toggles them together with the list itself.
		resultsListLoadingLabel = new JLabel("Loading list of recent results...");
		recentResultsWarningPanel.add(resultsListLoadingLabel, BorderLayout.NORTH);
		resultsListLoadingLabel.setVisible(false);
		resultsEmptyListWarning =
				new JTextArea("No results have been stored so far. Select a data set above to start a new Auto Model run or select a folder with results below.", 3, 45);
		// Styled to look like a label: same background, no border, not editable and wrapped at
		// word boundaries.
		resultsEmptyListWarning.setBackground(getBackground());
		resultsEmptyListWarning.setWrapStyleWord(true);
		resultsEmptyListWarning.setLineWrap(true);
		resultsEmptyListWarning.setEditable(false);
		resultsEmptyListWarning.setBorder(null);
		resultsEmptyListWarning.setSelectionColor(null);
		recentResultsWarningPanel.add(resultsEmptyListWarning, BorderLayout.CENTER);

		resultsList = new JList<>();
		resultsList.setBackground(getBackground());
		// Single selection, so every handler below deals with exactly one location.
		resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultsListModel = new DefaultListModel<>();
		resultsList.setModel(resultsListModel);

		// adding a mouse motion and mouse listener to track if and where mouse is hoovering the list.
		ResultsHighlightListener highlightListener = new ResultsHighlightListener();
		// The same listener is added twice because mouseMoved and mouseExited belong to different
		// listener interfaces.
		resultsList.addMouseMotionListener(highlightListener);
		resultsList.addMouseListener(highlightListener);

		// use special renderer to show if entry can be opened
		resultsList.setCellRenderer(new RecentResultsListCellRenderer(this));

		// open on double click, offer opening or removing via popup menu
		resultsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				RepositoryLocation entry = null;
				// Popup triggers arrive on press on some platforms and on release on others, so
				// both handlers route to potentiallyHandlePopup.
				int index = resultsList.locationToIndex(e.getPoint());
				if (index >= 0) {
					entry = resultsList.getModel().getElementAt(index);
				}
				if (entry != null) {
					potentiallyHandlePopup(e, entry, index);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				RepositoryLocation entry = null;
				int index = resultsList.locationToIndex(e.getPoint());
				if (index >= 0) {
					entry = resultsList.getModel().getElementAt(index);
				}
				if (entry != null) {
					// A double click opens the results unless the event is a popup trigger; the
					// popup check still runs afterwards.
					if (!e.isPopupTrigger() && e.getClickCount() > 1) {
						openSelectedRecentResult(entry);
					}
					potentiallyHandlePopup(e, entry, index);
				}
			}

			private void potentiallyHandlePopup(MouseEvent e, RepositoryLocation entry, int index) {
				// Skips events that were already consumed; consuming at the end marks this one as
				// handled.
				if (e.isPopupTrigger() && !e.isConsumed()) {
					// Selects the clicked row so the user sees which entry the menu acts on.
					resultsList.setSelectedIndex(index);

					JPopupMenu popupMenu = new JPopupMenu();
					popupMenu.setBackground(Color.WHITE);

					class OpenAction extends AbstractAction {

						private static final long serialVersionUID = 5964139777378259814L;

						OpenAction() {
							super("Load Results");
							putValue(SHORT_DESCRIPTION, "Load the results from this Auto Model run results folder.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							// Uses the entry captured at the click, not whatever is selected when
							// the menu item fires.
							openSelectedRecentResult(entry);
							popupMenu.setVisible(false);
						}
					}
					JMenuItem openItem = new JMenuItem(new OpenAction());
					openItem.setFont(openItem.getFont().deriveFont(Font.BOLD));
					openItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					popupMenu.add(openItem);

					class RemoveFromListAction extends AbstractAction {

						private static final long serialVersionUID = -8010800998950636604L;

						RemoveFromListAction() {
							super("Remove from Recent Results");
							putValue(SHORT_DESCRIPTION, "Removes this entry from the list of recent results.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							// Removes the entry from the persisted list first, so the background
							// reload that follows no longer contains it.
							ResultPersistence.removeFromRecentResults(entry);
							updateRecentResultsList();
							popupMenu.setVisible(false);
						}
					}
					JMenuItem removeFromListItem = new JMenuItem(new RemoveFromListAction());
					removeFromListItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					popupMenu.add(removeFromListItem);

					popupMenu.show(resultsList, e.getX(), e.getY());
					e.consume();
				}
			}
		});

		// The preferred size follows the current size and the minimum height is 0, so the GridBag
		// layout can shrink the list instead of growing the column to fit every entry.
		ExtendedJScrollPane recentResultsListPane = new ExtendedJScrollPane(resultsList) {

			private static final long serialVersionUID = 4411466653160181449L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(getWidth(), getHeight());
			}

			@Override
			public Dimension getMinimumSize() {
				return new Dimension(getWidth(), 0);
			}

			@Override
			public Dimension getMaximumSize() {
				return new Dimension(getWidth(), Short.MAX_VALUE);
			}
		};
		recentResultsListPane.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 25));
		// Horizontal scrolling is disabled, so the list width follows the column width.
		recentResultsListPane.setHorizontalScrollBarPolicy(ExtendedJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		recentResultsListPane.setBackground(getBackground());
		recentResultsListPane.getViewport().setBackground(getBackground());
		historyC.weightx = 1d;
		historyC.weighty = 1d;
		historyC.gridwidth = GridBagConstraints.REMAINDER;
		historyPanel.add(recentResultsListPane, historyC);

		Action loadResultsFolderAction = new AbstractAction() {

			private static final long serialVersionUID = 3993130822349452244L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Returns null when the user cancels, in which case nothing happens.
				String folderLocation = RepositoryLocationChooser.selectLocation(null, null, DataChooserStep.this, false,
						true);
				if (folderLocation != null) {
					try {
						// Only a malformed path is caught here; the folder contents are not
						// checked before being passed to openResults.
						RepositoryLocation location = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER)
								.buildFromAbsoluteLocation(folderLocation);
						openSelectedRecentResult(location);
					} catch (MalformedRepositoryLocationException e1) {
						JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "The selected entry is not a folder with Auto Model results.", "Access not possible", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		};
		loadResultsFolderAction.putValue(Action.NAME, "Select Results Folder");
		loadResultsFolderAction.putValue(Action.SHORT_DESCRIPTION, "Select a folder in which you have stored the results of a previous Auto Model run.");
		WebButton selectResultsFolderButton = new WebButton(loadResultsFolderAction);
		selectResultsFolderButton.setShowBorder(true);
		JPanel selectResultsFolderButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectResultsFolderButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		selectResultsFolderButtonPanel.setBackground(Color.WHITE);
		selectResultsFolderButtonPanel.add(selectResultsFolderButton);
		historyC.weightx = 1d;
		historyC.weighty = 0d;
		historyC.gridwidth = GridBagConstraints.REMAINDER;
		historyPanel.add(selectResultsFolderButtonPanel, historyC);

		// Right part is for start a new run
		JPanel newRunPanel = new JPanel(new GridBagLayout());
		newRunPanel.setBackground(Color.WHITE);
		newRunPanel.setBorder(BorderFactory.createEmptyBorder(0, 32, 16, 0));
		add(newRunPanel, BorderLayout.CENTER);
		GridBagConstraints newRunC = new GridBagConstraints();
		newRunC.fill = GridBagConstraints.BOTH;
		newRunC.anchor = GridBagConstraints.NORTHWEST;
		newRunC.insets = new Insets(0, 0, 0, 0);

		JLabel firstTitleLabel = new JLabel("<html><h1 color=\"" + ChartTools.NEUTRAL2_COLOR_HEX
				+ "\" style=\"font-size:20px\">Select Data for a New Model</h1></html>");
		firstTitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		JPanel firstTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		firstTitlePanel.setBackground(Color.WHITE);
		firstTitlePanel.add(firstTitleLabel);
		newRunC.weightx = 1d;
		newRunC.weighty = 0d;
		newRunC.gridwidth = GridBagConstraints.REMAINDER;
		newRunPanel.add(firstTitlePanel, newRunC);

		repositoryTree = new RepositoryTree(null, false, false, false, Color.WHITE);
		repositoryTree.setToolTipText(
				"Click on a data set in any of your repositories to see more information on the right.  Double click to load it - or press the Load Data button above.");
		repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Any selection that is not an IOObjectEntry, including no selection, clears validity and
		// the info panel at once. Data entries start the asynchronous check and sync the
		// recent-data list.
		repositoryTree.addTreeSelectionListener(e -> {
			Entry entry = repositoryTree.getSelectedEntry();
			if (!(entry instanceof IOObjectEntry)) {
				isDataValid = false;
				modelWizardPanel.checkButtons();
				infoPanel.updateRepositoryLocation(null, null);
			} else {
				updateDataInfo();
				recentDataListPanel.tryToSelectInList(entry.getLocation());
			}
		});
		repositoryTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Advances only if a finished check has already marked the data valid; a double
				// click that comes before the meta data arrives does nothing.
				if (e.getClickCount() == 2) {
					if (isDataValid) {
						modelWizardPanel.changeToNextStep();
					}
				}
			}
		});
		ExtendedJScrollPane treePane = new ExtendedJScrollPane(repositoryTree);
		treePane.setBackground(Color.WHITE);
		treePane.getViewport().setBackground(Color.WHITE);
		treePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 16),
				BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR)));
		// The tree takes 0.8 of the extra width and the info panel 0.2. RELATIVE makes the tree
		// the next-to-last cell in its row, so the info panel sits to its right.
		newRunC.weightx = 0.8d;
		newRunC.weighty = 1d;
		newRunC.gridwidth = GridBagConstraints.RELATIVE;
		newRunPanel.add(treePane, newRunC);

		infoPanel = new DataChooserInfoPanel();
		infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 24));
		newRunC.weightx = 0.2d;
		newRunC.weighty = 1d;
		newRunC.gridwidth = GridBagConstraints.REMAINDER;
		newRunPanel.add(infoPanel, newRunC);

		// Called with the location where imported data ended up; a null location is ignored, and
		// other locations are routed through the wizard's setRepositoryLocation.
		DataImportWizardCallback importWizardCallback = (wizard, location) -> {
			if (location != null) {
				modelWizardPanel.setRepositoryLocation(location);
			}
		};

		Action importDataAction = new AbstractAction() {

			private static final long serialVersionUID = 8286627244418979760L;

			@Override
			public void actionPerformed(ActionEvent e) {
				DataImportWizardBuilder builder = new DataImportWizardBuilder();
				builder.setCallback(importWizardCallback);
				JDialog wizard = builder.build(PluginInitModelSimulator.getMainApplicationFrame()).getDialog();
				SwingTools.setDialogIcon(wizard);
				wizard.setVisible(true);
				// Logged once for each opening of the import dialog.
				UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_DATA_IMPORT);
			}
		};
		importDataAction.putValue(Action.NAME, "Import New Data");
		importDataAction.putValue(Action.SHORT_DESCRIPTION, "Import a new data set to your repository in case you did not do so before.");
		WebButton importDataButton = new WebButton(importDataAction);
		importDataButton.setShowBorder(true);
		JPanel importDataButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		importDataButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		importDataButtonPanel.setBackground(Color.WHITE);
		importDataButtonPanel.add(importDataButton);
		newRunC.weightx = 1d;
		newRunC.weighty = 0d;
		newRunC.gridwidth = GridBagConstraints.REMAINDER;
		newRunPanel.add(importDataButtonPanel, newRunC);

		// Initial fill of both lists; the results list is reloaded again whenever ancestorAdded
		// fires.
		recentDataListPanel.updateRecentFileList();
		updateRecentResultsList();

		addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorAdded(AncestorEvent event) {
				// we always want to check if there's anything new in the results
				updateRecentResultsList();
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {}

			@Override
			public void ancestorMoved(AncestorEvent event) {}
		});
	}

	RecentDataListPanel getRecentDataListPanel() {
		return recentDataListPanel;
	}

	@Override
	public void setRepositoryLocation(RepositoryLocation location) {
		// Selects the location in the tree if it exists.
		repositoryTree.expandAndSelectIfExists(location);
		repositoryTree.expandAndSelectIfExists(location);
		// A tree selection listener fires only on a change, so this explicit call refreshes the
		// info even when the location was already selected.
		updateDataInfo();
	}

	@Override
	public void openLocation(RepositoryLocation location) {
		if (location != null) {
			// Advances without checking isDataValid; a null location is ignored.
			modelWizardPanel.changeToNextStep();
		}
	}

	/**
	 * Read by the results cell renderer, which receives this panel in its constructor.
	 */
	int getResultsHoveredIndex() {
		return resultsHoveredIndex;
	}

	private void openSelectedRecentResult(RepositoryLocation location) {
		modelWizardPanel.openResults(location);
	}

	/**
	 * Handles a result folder that cannot be used: tells the user, drops the folder from the
	 * persisted recent list, reloads the list, clears the selection and resets the wizard.
	 */
	void handleProblematicResultFolder(RepositoryLocation location) {
		JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "We can (no longer) access this result folder or it is no longer compatible.", "Result loading not possible", JOptionPane.INFORMATION_MESSAGE);
		ResultPersistence.removeFromRecentResults(location);
		updateRecentResultsList();
		resultsList.setSelectedIndices(new int[0]);
		resultsList.repaint();
		modelWizardPanel.reset();
	}

	private void updateRecentResultsList() {
		// Hides the list and warning and shows the loading label until the background load
		// finishes.
		resultsList.setVisible(false);
		resultsEmptyListWarning.setVisible(false);
		resultsListLoadingLabel.setVisible(true);
		MultiSwingWorker<Void, Void> loadRepoEntriesWorker = new MultiSwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() {
				// Loading runs in the background; done() then reads the loaded locations, so this
				// step must finish first.
				ResultPersistence.loadRecentResultsList();
				return null;
			}

			public void done() {
				resultsList.setVisible(true);
				resultsListLoadingLabel.setVisible(false);
				// Clears and refills the model so removed entries disappear; the warning shows
				// only when zero entries remain.
				resultsListModel.clear();
				for (RepositoryLocation recentEntry : ResultPersistence.getRecentResultsLocations()) {
					resultsListModel.addElement(recentEntry);
				}
				resultsEmptyListWarning.setVisible(resultsListModel.getSize() == 0);
			}
		};

		loadRepoEntriesWorker.execute();
	}

	boolean isDataValid() {
		return isDataValid;
	}

	private void updateDataInfo() {
		// Invalidates first and refreshes the buttons so the wizard cannot advance on stale data
		// while the new check runs.
		isDataValid = false;
		modelWizardPanel.checkButtons();
		Entry entry = getEntry();
		if (!(entry instanceof IOObjectEntry)) {
			infoPanel.updateRepositoryLocation(null, null);
			return;
		}
		String locationString = entry.getLocation().getAbsoluteLocation();
		// A missing path, or one the builder rejects below, clears the info panel and ends the
		// check before any thread starts.
		if (locationString == null) {
			infoPanel.updateRepositoryLocation(null, null);
			return;
		}
		RepositoryLocation location;
		try {
			location = new RepositoryLocationBuilder()
					.withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(locationString);
		} catch (MalformedRepositoryLocationException e1) {
			infoPanel.updateRepositoryLocation(null, null);
			return;
		}
		ProgressThread progressThread = new ProgressThread("turbo_prep.update_selection") {

			@Override
			public void run() {

				// locate data
				IOObjectEntry ioObjectEntry;
				// Runs on the progress thread, so each UI change below goes through
				// SwingUtilities.invokeLater.
				try {
					// Both a null entry and a repository failure clear the info panel; the failure
					// is also logged as severe.
					ioObjectEntry = (IOObjectEntry) location.locateData();
					if (ioObjectEntry == null) {
						SwingUtilities.invokeLater(() -> infoPanel.updateRepositoryLocation(null, null));
						return;
					}
				} catch (RepositoryException e1) {
					SwingUtilities.invokeLater(() -> infoPanel.updateRepositoryLocation(null, null));
					LogService.getRoot().log(Level.SEVERE, "Cannot read data", e1);
					return;
				}

				Class<? extends IOObject> objectClass = ioObjectEntry.getObjectClass();
				// A null class means the type is unknown, so a no-meta-data text is shown. Entries
				// that are not IODataTable are treated like no selection.
				if (objectClass == null) {
					SwingUtilities.invokeLater(() -> infoPanel.showNoMetaDataText());
					return;
				}
				if (!IODataTable.class.isAssignableFrom(objectClass)) {
					SwingUtilities.invokeLater(() -> infoPanel.updateRepositoryLocation(null, null));
					return;
				}

				// The wait text appears before the meta data is read, which may take a while.
				SwingUtilities.invokeLater(() -> infoPanel.showWaitText());

				new MultiSwingWorker<ExampleSetMetaData, Void>() {

					@Override
					protected ExampleSetMetaData doInBackground() throws Exception {
						// A null result here is treated as a failure in done().
						return BeltConversionTools.asExampleSetMetaDataOrNull(ioObjectEntry.retrieveMetaData());
					}

					public void done() {

						// recheck if data identifier has changed in the meantime
						try {
							Entry currentEntry = getEntry();
							if (currentEntry == null) {
								return;
							}
							String locationString = currentEntry.getLocation().getAbsoluteLocation();
							RepositoryLocation location = new RepositoryLocationBuilder()
									.withExpectedDataEntryType(ioObjectEntry.getLocation().getExpectedDataEntryType())
									.withFailIfDuplicateIOObjectExists(ioObjectEntry.getLocation().isFailIfDuplicateIOObjectExists())
									.buildFromAbsoluteLocation(locationString);
							if (!ioObjectEntry.getLocation().equals(location)) {
								return;
							}
						} catch (MalformedRepositoryLocationException e) {
							return;
						}

						ExampleSetMetaData metaData = null;
						try {
							// On failure the error is logged; metaData stays null, so the next
							// branch also clears the panel and returns.
							metaData = get();
						} catch (InterruptedException | ExecutionException e) {
							infoPanel.updateRepositoryLocation(null, null);
							LogService.getRoot().log(Level.SEVERE, "Cannot read meta data", e);
						}

						if (metaData == null) {
							infoPanel.updateRepositoryLocation(null, null);
							return;
						}

						// The number of examples is unboxed from an Integer here.
						int numberOfRows = metaData.getNumberOfExamples().getNumber();
						Product product = ProductConstraintManager.INSTANCE.getProduct();
						// Checks the row count against the product's data row constraint; a null
						// violation means the count is within the limit.
						LicenseConstraintViolation<Integer, Integer> violation =
								LicenseManagerRegistry.INSTANCE.get().checkConstraintViolation(product, LicenseConstants.DATA_ROW_CONSTRAINT
										, numberOfRows, false);
						// Example: 5000 rows within the license become valid, while 50 rows stay
						// invalid. A count of 0 also passes.
						if (violation == null && (numberOfRows == 0 || numberOfRows > MIN_ROWS)) {
							isDataValid = true;
							modelWizardPanel.checkButtons();
						}

						// The info panel shows the details even when the data was rejected, so the
						// user can see the row count.
						infoPanel.updateRepositoryLocation(ioObjectEntry, metaData);
					}
				}.execute();
			}
		};
		progressThread.setIndeterminate(true);
		progressThread.start();
	}

	/**
	 * Returns the tree's selected entry, or null when nothing is selected.
	 */
	Entry getEntry() {
		if (repositoryTree.getSelectedEntry() != null) {
			return repositoryTree.getSelectedEntry();
		}
		return null;
	}
}
