/*
 * Shows a repository tree, an HTML information pane and an action bar with Load Data, Import Data
 * and Cancel actions, and passes a chosen data set to the main view. A tree selection calls
 * updateDataInfo, which resets the shared state (isDataValid, currentRepositoryLocation,
 * requestedLocationString). It then reads the entry on a ProgressThread and fetches table meta
 * data in a MultiSwingWorker. The worker's done() drops results for a selection that is no longer
 * current, renders the information HTML and enables Load Data only if the row count passes the
 * license check. Load Data, a double click and openLocation all record the location as recent and
 * hand it to mainDataView.addDataPath.
 */
package com.solrevex.extension.modelsimulator.preparation.dataimport;

import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.core.io.gui.ImportWizard;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.ViewProvider;
import com.solrevex.extension.modelsimulator.preparation.actions.CancelAction;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.extension.modelsimulator.ui.recent.DataOpeningListener;
import com.solrevex.extension.modelsimulator.ui.recent.RecentDataListPanel;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.license.violation.LicenseConstraintViolation;
import com.solrevex.operator.Annotations;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDNumber;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.studio.io.gui.internal.DataImportWizardBuilder;
import com.solrevex.studio.io.gui.internal.DataImportWizardCallback;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel in the add data tab which provides the repository tree and information on the data.
 *
 */
public class AddDataPanel extends JPanel implements ViewProvider, DataOpeningListener {

	private static final long serialVersionUID = -7059457640359164359L;

	/**
	 * These keys are both the button labels and the lookup keys for setActionEnabled,
	 * isActionEnabled, performAction and getWebButton on the action bar, so renaming one changes
	 * every lookup.
	 */
	private static final String ADD_DATA_ACTION_KEY = "Load Data";
	private static final String IMPORT_DATA_ACTION_KEY = "Import Data";

	/**
	 * Preferred size of the scroll pane that holds the information editor, which sits in the EAST
	 * region.
	 */
	private static final int PREFERRED_WIDTH = 350;
	private static final int PREFERRED_HEIGHT = 500;

	private static final int MIN_WIDTH = 300;
	private static final int MIN_HEIGHT = 300;

	/**
	 * True only after done() has loaded meta data for the current request and the license row
	 * check found no violation; it gates both the Load Data action and the double-click shortcut.
	 */
	private boolean isDataValid = false;

	private AddDataControlPanel addDataControlPanel;
	private MainView mainDataView;

	/**
	 * Location that Load Data acts on; null until a selection's meta data is loaded and passes the
	 * license check, or until openLocation sets it directly.
	 */
	private RepositoryLocation currentRepositoryLocation;

	/** The location string of the most recently requested data info update. */
	private String requestedLocationString;

	private ActionBar actionBar;
	private RepositoryTree repositoryTree;

	// Data Information
	private JEditorPane editor;

	/**
	 * The constructor
	 *
	 * @param mainDataView
	 *            the main view
	 */
	public AddDataPanel(MainView mainDataView) {
		// Must be assigned before initGUI, because CancelAction and the selection listener use
		// mainDataView.
		this.mainDataView = mainDataView;
		initGUI();
	}

	/**
	 * Initializes the GUI components.
	 */
	private void initGUI() {
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());
		// The empty border leaves 15 pixels above and 10 below the panel's content.
		this.setBorder(BorderFactory.createEmptyBorder(15, 0, 10, 0));

		// This control panel is what getLeftBarComponent returns and owns the recent-data list
		// that the listeners here keep in sync.
		this.addDataControlPanel = new AddDataControlPanel(this);

		this.actionBar = new ActionBar();

		// Initialize the ActionBar
		this.actionBar.addAction(ADD_DATA_ACTION_KEY, new AddDataAction(), true);
		this.actionBar.addAction(IMPORT_DATA_ACTION_KEY, new ImportDataAction());
		this.actionBar.addAction("Cancel", new CancelAction(this.mainDataView));
		// Load Data starts disabled and only checkAddDataButtonEnabled turns it on, after a valid
		// selection.
		this.actionBar.setActionEnabled(ADD_DATA_ACTION_KEY, false);

		// initialize the repository tree
		repositoryTree = new RepositoryTree(null, false, false, false, Color.WHITE);
		this.repositoryTree.setToolTipText("Click on a data set in any of your repositories to see more information on the right.  "
				+ "Double click to load it - or press the Load Data button above.");
		// Single selection means getSelectedEntry always refers to the one entry whose information
		// is displayed.
		this.repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Any selection that is not an IOObjectEntry, such as a folder or an empty selection,
		// clears all selection state and shows the prompt. A data entry is reloaded only if it
		// differs from currentRepositoryLocation, which is set only after a successful load, so
		// reselecting a pending or rejected entry starts the lookup again.
		this.repositoryTree.addTreeSelectionListener(e -> {

			Entry entry = repositoryTree.getSelectedEntry();
			if (!(entry instanceof IOObjectEntry)) {
				mainDataView.setTitle("No Data Selected");
				isDataValid = false;
				currentRepositoryLocation = null;
				requestedLocationString = null;
				checkAddDataButtonEnabled();
				updateRepositoryLocation(null, null);
				return;
			}
			if (!entry.getLocation().equals(currentRepositoryLocation)) {
				updateDataInfo(entry.getLocation().getAbsoluteLocation());
				// Mirrors the tree selection in the recent-data list so both views show the same
				// data set.
				addDataControlPanel.getRecentDataListPanel().tryToSelectInList(entry.getLocation());
			}
		});

		this.repositoryTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click only forwards to the Load Data action when a valid selection
				// exists and the action is enabled, so it cannot bypass the license check.
				if (e.getClickCount() == 2 && isDataValid && actionBar.isActionEnabled(ADD_DATA_ACTION_KEY)) {
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA, "double_click_in_repo");
					actionBar.performAction(ADD_DATA_ACTION_KEY);
				}
			}
		});

		ExtendedJScrollPane treePane = new ExtendedJScrollPane(this.repositoryTree);
		treePane.setBackground(Color.WHITE);
		treePane.getViewport().setBackground(Color.WHITE);
		// The 30-pixel empty right border separates the tree from the information pane before the
		// thin matte outline.
		treePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30),
				BorderFactory.createMatteBorder(1, 1, 1, 1,
						ChartTools.NEUTRAL_LIGHT_COLOR)));
		this.add(treePane, BorderLayout.CENTER);

		// initialize information panel
		this.editor = new JEditorPane("text/html", "<html>-</html>");
		this.editor.setEditable(false);

		final ExtendedHTMLEditorKit htmlEditorKit = new ExtendedHTMLEditorKit();
		final StyleSheet editorStyleSheet = htmlEditorKit.getStyleSheet();
		// The stylesheet is adjusted before the kit is installed so that the HTML set later picks
		// up the lighter styles.
		htmlEditorKit.setStyleSheet(StylesheetProvider.updateLighterStyleSheet(editorStyleSheet));
		this.editor.setEditorKit(htmlEditorKit);
		this.editor.setBackground(getBackground());
		this.editor.setContentType("text/html");
		this.editor.setBorder(null);
		ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(this.editor);
		scrollPane.setBackground(getBackground());
		scrollPane.setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
		scrollPane.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		scrollPane.setBorder(new RoundedCornerBorder(ChartTools.HIGHLIGHT_COLOR,
				Color.WHITE));

		this.add(scrollPane, BorderLayout.EAST);

		// Fills the information pane with the initial prompt text.
		updateRepositoryLocation(null, null);
	}

	@Override
	public ActionBar getActionBar() {
		return this.actionBar;
	}

	@Override
	public Component getLeftBarComponent() {
		return this.addDataControlPanel;
	}

	@Override
	public Component getMainComponent() {
		return this;
	}

	/**
	 * Does nothing; background lookups started by updateDataInfo keep running and are only
	 * filtered out by their own staleness check.
	 */
	@Override
	public void cleanUp() {
	}

	@Override
	public void setRepositoryLocation(RepositoryLocation location) {
		// Selecting the location in the tree can fire the selection listener, while the explicit
		// updateDataInfo below still fills the pane when the location is not found in the tree.
		this.repositoryTree.expandAndSelectIfExists(location);
		this.repositoryTree.expandAndSelectIfExists(location);
		// get the information directly
		updateDataInfo(location.getAbsoluteLocation());
		// Moves the caret to the start so the information pane is scrolled to the top.
		this.editor.setCaretPosition(0);
	}

	/**
	 * Updates the information panel.
	 */
	private void updateRepositoryLocation(IOObjectEntry entry, ExampleSetMetaData metaData) {
		// A null entry shows the prompt and ignores metaData; a non-null entry needs non-null
		// metaData, because getTextForEntry dereferences it at once.
		if (entry == null) {
			this.editor.setText("<html><h1>Information</h1><p>" + "Please select a data set from your repositories or "
					+ "from the list of recent data sets.  " + "Press <span color=\""
					+ ChartTools.toHex(ChartTools.POSITIVE_COLOR)
					+ "\"><b>Load Data</b></span> afterwards.</p></html>");
		} else {
			this.editor.setText(getTextForEntry(entry, metaData));
		}
	}

	/**
	 * Called for data opened from the recent-data list. A null location is ignored, and unlike
	 * Load Data this path sets currentRepositoryLocation without fetching meta data or running the
	 * license row check.
	 */
	@Override
	public void openLocation(RepositoryLocation location) {
		if (location != null) {
			// add location
			RecentDataListPanel.addToRecentDataSets(location);
			this.addDataControlPanel.getRecentDataListPanel().updateRecentFileList();
			// display data
			this.currentRepositoryLocation = location;
			this.mainDataView.addDataPath(this.currentRepositoryLocation, null);
		}
	}

	/**
	 * Returns the content of the information panel
	 */
	private String getTextForEntry(IOObjectEntry entry, ExampleSetMetaData metaData) {
		// Builds the information HTML in this order: an optional license warning box, name and
		// counts, annotations, the label section, other special attributes, then up to 100 regular
		// attribute names.
		StringBuilder builder = new StringBuilder();
		builder.append("<html><h1>Information</h1>");

		// row constraint
		int numberOfRows = metaData.getNumberOfExamples().getNumber();
		Product product = ProductConstraintManager.INSTANCE.getProduct();
		// A non-null violation means the row count exceeds the licensed row limit. For example, a
		// 5000-row limit and a 12000-row data set produce a warning box quoting both formatted
		// numbers.
		LicenseConstraintViolation<Integer, Integer> violation = LicenseManagerRegistry.INSTANCE.get()
				.checkConstraintViolation(product, LicenseConstants.DATA_ROW_CONSTRAINT, numberOfRows, false);

		if(violation != null){
			Integer licenseLimit = violation.getConstraintValue();
			builder.append("<div style=\"color: #554444; ")
					.append("background:#ffecec; border:1px solid #f5aca6; font-weight:bold; ")
					.append("border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">")
					.append("The row limit of your license is ")
					.append(FormatTools.formatInt(licenseLimit))
					.append("! This data set has ")
					.append(FormatTools.formatInt(numberOfRows))
					.append(" rows.");
			builder.append("</div>");
			builder.append("<br />");
		}

		builder.append("<p>");
		builder.append("Name: <b>").append(entry.getName()).append("</b><br />");
		// A row count of zero is shown as "?" rather than as 0.
		if(numberOfRows == 0) {
			builder.append("Number of rows: <b>?</b><br />");
		} else {
			builder.append("Number of rows: <b>").append(FormatTools.formatInt(numberOfRows)).append("</b><br />");
		}
		builder.append("Number of columns: <b>").append(FormatTools.formatInt(metaData.getNumberOfRegularAttributes())).append("</b><br />");
		// Special attributes are counted as all attributes minus regular ones; for example, 12
		// attributes with 10 regular gives 2 specials and shows the specials line.
		int specialNo = metaData.getAllAttributes().size() - metaData.getNumberOfRegularAttributes();
		if (specialNo > 0) {
			builder.append("Number of specials: <b>").append(FormatTools.formatInt(specialNo)).append("</b><br />");
		}
		Annotations annotations = metaData.getAnnotations();
		// Each annotation becomes a "key: value" line inserted into the HTML as is.
		if (annotations != null && !annotations.isEmpty()) {
			for (String key : annotations.getKeys()) {
				builder.append(key).append(": ").append(annotations.get(key)).append("<br />");
			}
		}
		builder.append("</p>");

		String labelName = null;
		AttributeMetaData labelMetaData = metaData.getLabelMetaData();
		// The label section appears only when label meta data exists. Numerical types show the
		// mean, when its relation is known, and a numeric range; all other types show the mode, if
		// any, and the set of values.
		if (labelMetaData != null) {
			labelName = labelMetaData.getName();
			builder.append("<br /><h3>Label / Target</h3>");
			builder.append("<p>");
			builder.append("Name: ").append(labelName).append("<br />");
			builder.append("Type: ").append(labelMetaData.getValueTypeName()).append("<br />");

			int valueType = labelMetaData.getValueType();
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
				if (labelMetaData.getMean().getRelation() != MDNumber.Relation.UNKNOWN) {
					builder.append("Mean: ")
							.append(Tools.formatIntegerIfPossible(labelMetaData.getMean().getNumber()))
							.append("<br />");
				}
				builder.append("Range: ").append(labelMetaData.getValueRange().toString()).append("<br />");
			} else {
				String modeValue = labelMetaData.getMode();
				if (modeValue != null) {
					builder.append("Mode: ").append(labelMetaData.getMode()).append("<br />");
				}
				builder.append("Range: ").append(labelMetaData.getValueSet().toString()).append("<br />");
			}
			builder.append("Missing: ")
					.append(Tools.formatIntegerIfPossible(labelMetaData.getNumberOfMissingValues().getNumber()));
			builder.append("</p>");
		}
		// Needs at least two specials, and the label is skipped by name. With a label and an id
		// attribute, for example, this lists only "id".
		if (specialNo > 1 && metaData.getAllAttributes().size() > 0) {
			builder.append("<br /><h3>Other Specials</h3>");
			builder.append("<p>");
			boolean first = true;
			for (AttributeMetaData amd : metaData.getAllAttributes()) {
				if (!amd.isSpecial() || (labelName != null && labelName.equals(amd.getName()))) {
					continue;
				}
				if (first) {
					first = false;
				} else {
					builder.append(", ");
				}
				builder.append(amd.getName());
			}
			builder.append("</p>");
		}
		if (metaData.getAllAttributes().size() > 0) {
			builder.append("<br /><h3>Attributes / Columns</h3>");
			builder.append("<p>");
			int counter = 0;
			boolean first = true;
			for (AttributeMetaData amd : metaData.getAllAttributes()) {
				// The counter counts only written regular names. Once 100 are written, "..." is
				// appended if any further attribute follows, even a special one.
				if (counter >= 100) {
					builder.append("...");
					break;
				}
				if (amd.isSpecial()) {
					continue;
				}
				if (first) {
					first = false;
				} else {
					builder.append(", ");
				}
				builder.append(amd.getName());
				counter++;
			}
			builder.append("</p>");
		}

		builder.append("</html>");

		return builder.toString();
	}

	/**
	 * Shows wait text in information panel during the meta data retrieval
	 */
	private void showWaitText() {
		this.editor.setText("<html><h1>Information</h1><p>Retrieving meta data - please wait...</p></html>");
	}

	/**
	 * Shows text in information panel when no meta data is available
	 */
	private void showNoMetaDataText() {
		this.editor.setText("<html><h1>Information</h1><p>"
				+ "No meta data available. Please make sure to only use non-corrupted example sets."
				+ "</p></html>");
	}

	/**
	 * Helper function for enabling/disabling add data button
	 */
	private void checkAddDataButtonEnabled() {
		// The Load Data button's enabled state always follows isDataValid, so callers change the
		// flag first and then call this.
		this.actionBar.setActionEnabled(ADD_DATA_ACTION_KEY, isDataValid);
	}


	/**
	 * Updates all data information.
	 */
	private void updateDataInfo(String locationString) {
		// reset title, data object, repo location and enable state of the add data button
		this.mainDataView.setTitle("No Data Selected");
		// Everything is reset before any lookup starts, so Load Data stays disabled and targets
		// nothing while the new meta data is pending.
		this.isDataValid = false;
		this.currentRepositoryLocation = null;
		// Records which request is the latest. If A is selected and then B, A's worker later sees
		// "A" differ from the requested "B" and discards its result.
		this.requestedLocationString = locationString;
		checkAddDataButtonEnabled();

		if (locationString == null) {
			updateRepositoryLocation(null, null);
			return;
		}

		// build the repository location
		RepositoryLocation location;
		// The location is built with IOObjectEntry as the expected type, which the cast in run
		// relies on; a string that cannot be parsed just shows the prompt.
		try {
			location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(locationString);
		} catch (MalformedRepositoryLocationException e) {
			updateRepositoryLocation(null, null);
			return;
		}

		// Repository access runs on this background thread, and every panel update from it is
		// passed back to the Swing event thread through invokeLater.
		ProgressThread progressThread = new ProgressThread("turbo_prep.update_selection") {

			@Override
			public void run() {
				// read entry from repository
				IOObjectEntry ioObjectEntry;
				try {
					ioObjectEntry = (IOObjectEntry) location.locateData();
				} catch (RepositoryException e) {
					SwingUtilities.invokeLater(() -> updateRepositoryLocation(null, null));
					LogService.getRoot().log(Level.SEVERE, "Cannot read data", e);
					return;
				}
				// A location that resolves to no entry shows the prompt instead of information.
				if (ioObjectEntry == null) {
					SwingUtilities.invokeLater(() -> updateRepositoryLocation(null, null));
					return;
				}

				// get class of selected data
				Class<? extends IOObject> objectClass = ioObjectEntry.getObjectClass();
				// Without an object class there is no type to check, so only the no-meta-data
				// notice is shown.
				if (objectClass == null) {
					SwingUtilities.invokeLater(() -> showNoMetaDataText());
					return;
				}

				// Only object classes assignable to IODataTable can be shown here; any other type
				// falls back to the prompt and leaves the title at "No Data Selected".
				if (!IODataTable.class.isAssignableFrom(objectClass)) {

					// data selection is not supported -> do not update main view
					SwingUtilities.invokeLater(() -> updateRepositoryLocation(null, null));

				} else {

					// data selection is supported -> update main view
					SwingUtilities.invokeLater(() -> {
                        mainDataView.setTitle(location.getName());
                        showWaitText();
                    });
					// A second worker retrieves the meta data, so the slow retrieval does not hold
					// the progress thread's UI updates back.
					new MultiSwingWorker<ExampleSetMetaData, Void>() {
						@Override
						protected ExampleSetMetaData doInBackground() throws Exception {
							// Converts the retrieved meta data to example set form, or yields null
							// when it cannot be converted, which done() treats as failure.
							return BeltConversionTools.asExampleSetMetaDataOrNull(ioObjectEntry.retrieveMetaData());
						}

						@Override
						public void done() {

							// check if selection has not changed in the meantime
                            RepositoryLocation location;
                            try {
								// Rebuilding with the entry's own expected type and duplicate flag
								// makes the equals check below compare locations built with the
								// same settings.
								location = new RepositoryLocationBuilder().withExpectedDataEntryType(ioObjectEntry.getLocation().getExpectedDataEntryType())
										.withFailIfDuplicateIOObjectExists(ioObjectEntry.getLocation().isFailIfDuplicateIOObjectExists()).buildFromAbsoluteLocation(locationString);

								// Returns without touching the panel when the entry's location
								// differs from the one rebuilt from locationString with the
								// entry's own type and duplicate settings, when another location
								// has been requested since, or when the string no longer parses.
								if (!ioObjectEntry.getLocation().equals(location)
										|| !locationString.equals(requestedLocationString)) {
									return;
								}
							} catch (MalformedRepositoryLocationException e) {
								return;
							}
							// If get() fails, the error is logged and metaData stays null, so the
							// null check below aborts as well.
							ExampleSetMetaData metaData = null;
							try {
								metaData = get();
							} catch (InterruptedException | ExecutionException e) {
								updateRepositoryLocation(null, null);
								LogService.getRoot().log(Level.SEVERE, "Cannot read meta data", e);
							}
							// something went wrong -> abort
							if (metaData == null) {
								updateRepositoryLocation(null, null);
								return;
							}

							// enable add data button
							int numberOfRows = metaData.getNumberOfExamples().getNumber();
							Product product = ProductConstraintManager.INSTANCE.getProduct();
							LicenseConstraintViolation<Integer, Integer> violation = LicenseManagerRegistry.INSTANCE.get()
									.checkConstraintViolation(product, LicenseConstants.DATA_ROW_CONSTRAINT, numberOfRows, false);

							if (violation == null) {
								isDataValid = true;
								// Uses the location rebuilt in this method, which has just been
								// checked to equal the entry's location.
								currentRepositoryLocation = location;
								checkAddDataButtonEnabled();
							}
							updateRepositoryLocation(ioObjectEntry, metaData);

							// need to change default button of this root pane manually to add data
							// button
							WebButton addDataButton = AddDataPanel.this.actionBar.getWebButton(ADD_DATA_ACTION_KEY);
							// Making Load Data the root pane's default button lets the Enter key
							// trigger it; nothing happens if the button or its root pane is
							// missing.
							if (addDataButton != null) {
								JRootPane rootPane = SwingUtilities.getRootPane(addDataButton);
								if (rootPane != null) {
									rootPane.setDefaultButton(addDataButton);
								}
							}
						}
					}.execute();
				}
			}
		};
		// Retrieval time is unknown, so the progress thread reports indeterminate progress.
		progressThread.setIndeterminate(true);
		progressThread.start();
	}

	/**
	 * Shares the recent-list and addDataPath steps with openLocation, but acts only when
	 * currentRepositoryLocation is set, which requires a loaded, license-valid selection.
	 */
	class AddDataAction extends IconAction {

		private static final long serialVersionUID = 4457915804320241127L;

		AddDataAction() {
			// The four icon names cover the action's normal, highlighted, disabled and white
			// states.
			super(ADD_DATA_ACTION_KEY, "add_data_icon_16.png", "add_data_highlight_icon_16.png",
					"add_data_disabled_icon_16.png", "add_data_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Loads the selected data from your repository and adds it to this list.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (currentRepositoryLocation != null) {
				UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA, "button");
				// add location
				RecentDataListPanel.addToRecentDataSets(currentRepositoryLocation);
				addDataControlPanel.getRecentDataListPanel().updateRecentFileList();
				// display data
				mainDataView.addDataPath(currentRepositoryLocation, null);
			}
		}
	}

	/**
	 * Opens the data import wizard owned by the main application frame and, through its callback,
	 * passes any non-null resulting location to mainDataView.addDataFromLocation instead of
	 * addDataPath.
	 */
	private class ImportDataAction extends AbstractAction {

		private static final long serialVersionUID = -8586716866658970607L;

		ImportDataAction() {
			super(IMPORT_DATA_ACTION_KEY);
			putValue(SHORT_DESCRIPTION, "Imports a new data set from a file or a database"
					+ " and store it in your repository.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA, "import");
			// add the imported data to the main view
			DataImportWizardCallback importWizardCallback = (dialog, location) -> {
				if (location != null) {
					mainDataView.addDataFromLocation(location);
				}
			};
			DataImportWizardBuilder builder = new DataImportWizardBuilder();
			builder.setCallback(importWizardCallback);
			ImportWizard build = builder.build(PluginInitModelSimulator.getMainApplicationFrame());
			JDialog wizard = build.getDialog();
			SwingTools.setDialogIcon(wizard);
			wizard.setVisible(true);
		}

	}
}
