/*
 * Runs a modal two-step dialog in which the user picks a repository data set and marks one column
 * as the ID and one as the actual outcome for a deployment's active model. The constructor builds
 * every card and then loads the active model's label name and training data in the background.
 * Selecting a tree entry runs a background compatibility check that sets isDataValid. Next then
 * loads the data, scores every column and pre-marks candidates, and a right-click popup lets the
 * user reassign the two roles. Background workers write fields that their done() methods read on
 * the event thread, and checkButtonStates derives every button state from currentStep,
 * isDataValid, idColumn and labelColumn.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnAnnotation;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.tools.ValueTypeCheck;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.InfoBox;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeSelectionModel;

/**
 * Callers construct the dialog, which blocks while visible because it is modal, and then call
 * getActualsDefinition to learn whether the user confirmed a selection.
 */
class DefineActualsWizard extends JDialog {

	private static final long serialVersionUID = 835516625387822442L;

	/**
	 * Shown as the header text for step 1; changeToStep wraps it in html tags, so it must stay a
	 * plain HTML body fragment.
	 */
	private static final String SELECT_INTRO = "Please select a data set which contains IDs you have been or will be using for data rows to be scored. "
			+ "The data needs to contain at least two columns: the ID column and a column with the actual outcomes.  The latter needs to have the same"
			+ " value type as the original training targer and also the same set of values in case of a classification model.";

	private static final String COLUMNS_INTRO = "You see the data you have selected below.  We have suggested the two columns SolreVex thinks are most likely to "
			+ "be the columns which should be used as ID columns and the one containing the actual outcomes.  Please check those columns and make corrections "
			+ "if necessary by right-clicking on the desired columns and use them either as ID or target.";

	/**
	 * Card names for preparePanel: the wait card covers every background task, the error card is
	 * reached only when loading the model fails, and the wizard card holds the steps.
	 */
	private static final String VIEW_WAIT = "wait";

	private static final String VIEW_ERROR = "error";

	private static final String VIEW_WIZARD = "wizard";

	// General stuff
	private GeneralLoadingPanel waitPanel;

	/**
	 * Every background task shows the wait card before it starts and switches back to the wizard
	 * card, or to the error card, in its done method.
	 */
	private CardLayout prepareLayout;

	private JPanel preparePanel;

	private MultiStepProgressBar progressBar;

	private WebButton prevButton;

	private WebButton nextButton;

	/**
	 * Stays hidden in step 1 and takes the place of the Next button in step 2.
	 */
	private WebButton defineActualsButton;

	/**
	 * Its cards are keyed by each step's name, so changeToStep can show them without a separate
	 * lookup.
	 */
	private CardLayout contentLayout;

	private JPanel contentPanel;

	private JEditorPane introText;

	// Step 1 (Select)
	private RepositoryTree repositoryTree;

	/**
	 * Shows the message returned by the compatibility check and is hidden whenever that message is
	 * null.
	 */
	private InfoBox selectDataInfo;

	// Step 2 (Columns)
	private SelectionDataTable columnsTable;

	/**
	 * Declaration order sets the progress bar indices used in changeToStep, name is both the
	 * progress label and the content card key, and info is the HTML body of the header text.
	 */
	enum Steps {

		STEP1_SELECT("Select Data", SELECT_INTRO), STEP2_COLUMNS("Define Columns", COLUMNS_INTRO);

		private String name;

		private String info;

		private Steps(String name, String info) {
			this.name = name;
			this.info = info;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Names come out in declaration order, so index i in the progress bar matches
		 * Steps.values()[i].
		 */
		static String[] getNames() {
			String[] names = new String[Steps.values().length];
			int counter = 0;
			for (Steps step : Steps.values()) {
				names[counter++] = step.name;
			}
			return names;
		}

	}

	private class DefineActualsAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		private DefineActualsAction() {
			super("Define Actuals", "export_16_normal.png", "export_16_highlight.png", "export_16_disabled.png",
					"export_16_white.png");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The flag must be set before dispose, because getActualsDefinition returns null
			// unless it is true.
			finished = true;
			setVisible(false);
			dispose();
		}

	}

	private class PrevAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super("Back", "back_icon_16.png", "back_highlight_icon_16.png", "back_disabled_icon_16.png",
					"back_white_icon_16.png");
			putValue(javax.swing.Action.SHORT_DESCRIPTION, "Returns to the previous step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only step 2 has a predecessor; in step 1 checkButtonStates keeps this button
			// disabled anyway.
			switch (currentStep) {
			case STEP2_COLUMNS:
				changeToStep(Steps.STEP1_SELECT);
				break;

			default:
				break;
			}
		}

	}

	private class NextAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		NextAction() {
			super("Next", "next_icon_16.png", "next_highlight_icon_16.png", "next_disabled_icon_16.png",
					"next_white_icon_16.png");
			putValue(javax.swing.Action.SHORT_DESCRIPTION, "Moves on to the next step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The step changes before the column check starts, so when the worker's done method
			// calls checkButtonStates, currentStep is already STEP2_COLUMNS and the Define Actuals
			// button is shown.
			switch (currentStep) {
			case STEP1_SELECT:
				changeToStep(Steps.STEP2_COLUMNS);
				checkForColumnCandidates();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Set only by DefineActualsAction; the failure path of the column check clears it again before
	 * closing.
	 */
	private boolean finished = false;

	/**
	 * Written only in the compatibility worker's done method from its mayProceed flag; it is reset
	 * to false at the start of each check.
	 */
	private boolean isDataValid = false;

	private Deployment deployment;

	private ExampleSet trainingData;

	/**
	 * Filled by prepareWizard's worker; a null value makes every compatibility check fail the
	 * label test.
	 */
	private String labelName;

	private ExampleSet exampleSet;

	/**
	 * Keyed by attribute name and rebuilt on each column check; the popup looks up the clicked
	 * column here and updateColumnAnnotations reads the role markers from these objects.
	 */
	private Map<String, SelectedColumn> allColumns = new HashMap<>();

	/**
	 * The current target and ID choices; they never name the same column because each popup action
	 * clears the other role when it would overlap, and both must be non-null to enable Define
	 * Actuals.
	 */
	private SelectedColumn labelColumn;

	private SelectedColumn idColumn;

	/**
	 * Label score for each attribute name from the last column check; a score of zero disables
	 * "Use as Target" for that column.
	 */
	private Map<String, Double> labelScores = new HashMap<>();

	private Steps currentStep;

	/**
	 * initGUI must come first because prepareWizard uses waitPanel and prepareLayout, which
	 * initGUI creates.
	 */
	DefineActualsWizard(Frame owner, final Deployment deployment) {
		super(owner, "Define Actuals", true);
		this.deployment = deployment;
		initGUI(owner);
		prepareWizard();
	}

	private void initGUI(Frame owner) {
		SwingTools.setDialogIcon(this);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		prepareLayout = new CardLayout();
		preparePanel = new JPanel(prepareLayout);
		getContentPane().add(preparePanel, BorderLayout.CENTER);

		waitPanel = new GeneralLoadingPanel(getBackground());
		preparePanel.add(waitPanel, VIEW_WAIT);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(getBackground());
		JLabel errorLabel = new JLabel("Cannot load active model.  Please see log for details.");
		errorPanel.add(errorLabel);
		preparePanel.add(errorPanel, VIEW_ERROR);

		JPanel mainPanel = new JPanel(new BorderLayout());
		preparePanel.add(mainPanel, VIEW_WIZARD);

		// this part (header) stays the same
		JPanel headerPanel = new JPanel(new BorderLayout());
		progressBar = new MultiStepProgressBar(Steps.getNames(), ChartTools.HIGHLIGHT_COLOR);
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
		progressBarPanel.add(progressBar);
		headerPanel.add(progressBarPanel, BorderLayout.NORTH);
		introText = new JEditorPane("text/html", "<html>-</html>");
		introText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		introText.setEditorKit(hed);
		introText.setContentType("text/html");
		introText.setText("<html></html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);
		mainPanel.add(headerPanel, BorderLayout.NORTH);

		// this part (content) is changed according to progress bar
		JPanel selectPanel = createSelectPanel();
		JPanel columnsPanel = createColumnsPanel();

		contentLayout = new CardLayout();
		contentPanel = new JPanel(contentLayout);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		contentPanel.add(selectPanel, Steps.STEP1_SELECT.name);
		contentPanel.add(columnsPanel, Steps.STEP2_COLUMNS.name);
		mainPanel.add(contentPanel, BorderLayout.CENTER);

		// this part (buttons) stays the same
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		prevButton = new WebButton(new PrevAction());
		buttonPanel.add(prevButton);
		nextButton = new WebButton(new NextAction());
		nextButton.setHighlighted(true);
		buttonPanel.add(nextButton);
		defineActualsButton = new WebButton(new DefineActualsAction());
		defineActualsButton.setHighlighted(true);
		defineActualsButton.setVisible(false);
		buttonPanel.add(defineActualsButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// pack lays out the components, and the fixed 960 by 720 size then replaces the packed
		// size before the dialog is centred on the owner.
		pack();
		setSize(new Dimension(960, 720));
		setLocationRelativeTo(owner);

		// Setting step 1 here makes the progress bar, header text and buttons consistent before
		// any data has been loaded.
		changeToStep(Steps.STEP1_SELECT);

	}

	/**
	 * Loads the active model's label name and its training input data off the event thread; on any
	 * throwable the error card is shown and the wizard card is never reached, so the user can only
	 * close the dialog.
	 */
	private void prepareWizard() {
		waitPanel.setTitle("Prepare Definition of Actual Values - please wait...");
		prepareLayout.show(preparePanel, VIEW_WAIT);
		final MultiSwingWorker<Void, Void> loadTrainingData = new MultiSwingWorker<Void, Void>() {

			private Throwable exception;

			@Override
			protected Void doInBackground() {
				try {
					Model activeModel = deployment.getActiveModel();
					labelName = activeModel.getLabelName();
					trainingData = activeModel.loadInputData();
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot load active model and training data: " + e.getMessage(),
							e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				if (exception != null) {
					prepareLayout.show(preparePanel, VIEW_ERROR);
				} else {
					prepareLayout.show(preparePanel, VIEW_WIZARD);
				}
			}

		};
		loadTrainingData.execute();
	}

	/**
	 * Returns null unless Define Actuals was pressed; otherwise it wraps the example set and the
	 * two columns as they were left in step 2.
	 */
	ActualsDefinition getActualsDefinition() {
		if (finished) {
			return new ActualsDefinition(deployment, exampleSet, labelColumn, idColumn);
		} else {
			return null;
		}
	}

	/**
	 * The index comes from enum order, and currentStep is assigned before checkButtonStates
	 * because that method branches on it.
	 */
	private void changeToStep(Steps newStep) {
		int newIndex = Arrays.asList(Steps.values()).indexOf(newStep);
		progressBar.setCurrentStep(newIndex);
		contentLayout.show(contentPanel, newStep.name);
		introText.setText("<html>" + newStep.info + "</html>");
		currentStep = newStep;
		checkButtonStates();
	}

	// STEP 1 (Select)

	private JPanel createSelectPanel() {
		JPanel selectDataPanel = new JPanel(new BorderLayout());

		// Single selection keeps getSelectedEntry unambiguous; a plain selection runs the check
		// without advancing, and a double-click runs it with clickNext set so a valid choice moves
		// straight to step 2.
		repositoryTree = new RepositoryTree(null, false, false, false, Color.WHITE);
		repositoryTree
				.setToolTipText("Click on a data set in any of your repositories to see more information on the right."
						+ "  Double click to load it - or press the Load Data button above.");
		repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		repositoryTree.addTreeSelectionListener(e -> {
			Entry entry = repositoryTree.getSelectedEntry();
			if (entry != null) {
				checkDataCompatibility(entry.getLocation().getAbsoluteLocation(), false);
			}
		});
		repositoryTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					Entry entry = repositoryTree.getSelectedEntry();
					if (entry != null) {
						checkDataCompatibility(entry.getLocation().getAbsoluteLocation(), true);
					}
				}

			}

		});
		ExtendedJScrollPane treePane = new ExtendedJScrollPane(repositoryTree);
		treePane.setBackground(Color.WHITE);
		treePane.getViewport().setBackground(Color.WHITE);
		treePane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR));
		selectDataPanel.add(treePane, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
		selectDataInfo = new InfoBox("Please select a data set above.");
		selectDataInfo.setVisible(false);
		southPanel.add(selectDataInfo);
		selectDataPanel.add(southPanel, BorderLayout.SOUTH);

		return selectDataPanel;
	}

	/**
	 * The worker returns the info message to show, or null for none, while mayProceed decides
	 * validity on its own; a missing-metadata warning is shown yet still allows proceeding. Fewer
	 * than two columns, a non-table object, or no column whose value type is compatible with the
	 * training label's value type all block Next.
	 */
	private void checkDataCompatibility(String locationString, boolean clickNext) {
		isDataValid = false;
		waitPanel.setTitle("Check for compatibility - please wait...");
		prepareLayout.show(preparePanel, VIEW_WAIT);
		new MultiSwingWorker<String, Void>() {

			private boolean mayProceed = false;

			@Override
			protected String doInBackground() {
				RepositoryLocation location;
				try {
					location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
							.buildFromAbsoluteLocation(locationString);
				} catch (MalformedRepositoryLocationException e) {
					// A malformed location yields no message but leaves mayProceed false, so the
					// info box hides and Next stays disabled.
					return null;
				}
				IOObjectEntry ioObjectEntry;
				try {
					ioObjectEntry = location.locateData();
				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot read data", e);
					return "Cannot read repository entry for selection...";
				}
				if (ioObjectEntry == null) {
					return "Please select a data set above.";
				}

				Class<? extends IOObject> objectClass = ioObjectEntry.getObjectClass();
				// Without an object class the contents cannot be checked, so the user may continue
				// at their own risk.
				if (objectClass == null) {
					// cannot get object class - no meta data!
					mayProceed = true;
					return "No meta data available.  You can proceed but scoring may fail later.";
				} else {
					mayProceed = false;
					if (!IODataTable.class.isAssignableFrom(objectClass)) {
						return "Please select a data set above.";
					}
				}

				ExampleSetMetaData metaData;
				try {
					metaData = BeltConversionTools.asExampleSetMetaDataOrNull(ioObjectEntry.retrieveMetaData());
				} catch (RepositoryException e) {
					// cannot retrieve meta data
					mayProceed = true;
					return "No meta data available.  You can proceed but scoring may fail later.";
				}
				if (metaData == null) {
					// no example set meta data available
					mayProceed = true;
					return "No meta data available.  You can proceed but scoring may fail later.";
				}
				// For example, a data set holding only an ID column has one attribute and is
				// rejected here before the label test.
				if (metaData.getAllAttributes().size() < 2) {
					return "Selected data does not contain at least two columns.";
				}
				// check label
				boolean foundMatchingLabel = false;
				// Only value types are compared at this stage; whether the values themselves match
				// the training target is judged later through the label scores.
				if (labelName != null) {
					Attribute trainingLabel = trainingData.getAttributes().get(labelName);
					for (AttributeMetaData attMD : metaData.getAllAttributes()) {
						if (ValueTypeCheck.isValueTypeCompatible(trainingLabel.getValueType(), attMD.getValueType())) {
							foundMatchingLabel = true;
							break;
						}
					}
				}
				if (foundMatchingLabel) {
					mayProceed = true;
					return null;
				} else {
					mayProceed = false;
					return "Selected data does not contain a column which is compatible with the target.";
				}
			}

			@Override
			public void done() {
				String infoMessage = null;
				try {
					infoMessage = get();
				} catch (InterruptedException | ExecutionException e) {
					LogService.getRoot().log(Level.WARNING,
							"Cannot derive info message for data compatibility check: " + e.getMessage(), e);
				}
				if (infoMessage != null) {
					selectDataInfo.setText(infoMessage);
					selectDataInfo.setVisible(true);
				} else {
					selectDataInfo.setVisible(false);
				}
				// Validity is taken from the worker rather than from the message, so a non-null
				// warning can still leave Next enabled.
				isDataValid = mayProceed;
				checkButtonStates();
				prepareLayout.show(preparePanel, VIEW_WIZARD);
				// Auto-advance fires only for a double-click whose check passed, and doClick runs
				// NextAction exactly as a user click would.
				if (clickNext && isDataValid && nextButton.isEnabled()) {
					nextButton.doClick();
				}
			}

		}.execute();

	}

	// STEP 2 (Columns)

	private JPanel createColumnsPanel() {
		JPanel columnsPanel = new JPanel(new BorderLayout());
		// Overrides the table's popup hook: on an unconsumed popup trigger it looks up the clicked
		// column by attribute name and shows the role menu, consuming the event so it is handled
		// only once.
		columnsTable = new SelectionDataTable(getBackground()) {

			private static final long serialVersionUID = -7062612588424150642L;

			@Override
			protected boolean potentiallyShowPopup(MouseEvent e, Attribute selectedAttribute, final String attributeName,
					int clickCount) {
				if (e.isPopupTrigger() && !e.isConsumed()) {
					final SelectedColumn column = allColumns.get(attributeName);
					createPopupMenuForSelection(e, column);
					e.consume();
					return true;
				} else {
					return false;
				}
			}

			// Builds a menu with two items, one toggling the ID role and one toggling the target
			// role; each item's text depends on whether the clicked column currently holds that
			// role.
			private void createPopupMenuForSelection(MouseEvent e, SelectedColumn column) {
				JPopupMenu popupMenu = new JPopupMenu();
				popupMenu.setBackground(Color.WHITE);
				JMenuItem showInfoItem;

				if (column.equals(idColumn)) {
					/* Remove ID */

					class MakeNotIDAction extends AbstractAction {

						private static final long serialVersionUID = -7475385510523557301L;

						MakeNotIDAction() {
							super("Remove ID");
							putValue(javax.swing.Action.SHORT_DESCRIPTION, "Deselects this column as ID column.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							// Only the marker and the field are cleared; updateColumnAnnotations
							// then rebuilds the table's markers and checkButtonStates disables
							// Define Actuals.
							idColumn.setColumnAnnotation(null);
							idColumn = null;
							updateColumnAnnotations();
							checkButtonStates();
						}

					}

					MakeNotIDAction makeNotIDAction = new MakeNotIDAction();
					showInfoItem = new JMenuItem(makeNotIDAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					showInfoItem.setEnabled(true);
					popupMenu.add(showInfoItem);

				} else {
					/* Use as ID */

					class MakeIDAction extends AbstractAction {

						private static final long serialVersionUID = -7475385510523557301L;

						MakeIDAction() {
							super("Use as ID");
							putValue(javax.swing.Action.SHORT_DESCRIPTION, "Selects this column as ID column.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							// The old ID loses its marker first; if this column is the current
							// target it also loses that role, so one column never holds both.
							if (idColumn != null) {
								idColumn.setColumnAnnotation(null);
							}
							if (labelColumn != null && labelColumn.getAttributeName().equals(column.getAttributeName())) {
								labelColumn.setColumnAnnotation(null);
								labelColumn = null;
							}
							column.setColumnAnnotation(new ColumnAnnotation("ID Column", ColumnAnnotation.Style.NORMAL));
							idColumn = column;
							updateColumnAnnotations();
							checkButtonStates();
						}

					}

					MakeIDAction makeIDAction = new MakeIDAction();
					showInfoItem = new JMenuItem(makeIDAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					showInfoItem.setEnabled(true);
					popupMenu.add(showInfoItem);

				}

				if (column.equals(labelColumn)) {
					/* Remove Target */

					class MakeNotLabelAction extends AbstractAction {

						private static final long serialVersionUID = -7475385510523557301L;

						MakeNotLabelAction() {
							super("Remove Target");
							putValue(javax.swing.Action.SHORT_DESCRIPTION,
									"Deselects this column as a column containing the actual target values.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							labelColumn.setColumnAnnotation(null);
							labelColumn = null;
							updateColumnAnnotations();
							checkButtonStates();
						}

					}

					MakeNotLabelAction makeNotLabelAction = new MakeNotLabelAction();
					showInfoItem = new JMenuItem(makeNotLabelAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					showInfoItem.setEnabled(true);
					popupMenu.add(showInfoItem);

				} else {
					/* Use as Target */

					class MakeLabelAction extends AbstractAction {

						private static final long serialVersionUID = -7475385510523557301L;

						MakeLabelAction() {
							super("Use as Target");
							putValue(javax.swing.Action.SHORT_DESCRIPTION,
									"Selects this column as target column containing the actual outcomes.");
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							// The mirror of MakeIDAction: the old target loses its marker, and the
							// ID role is dropped if it sits on this same column.
							if (labelColumn != null) {
								labelColumn.setColumnAnnotation(null);
							}
							if (idColumn != null && idColumn.getAttributeName().equals(column.getAttributeName())) {
								idColumn.setColumnAnnotation(null);
								idColumn = null;
							}
							column.setColumnAnnotation(
									new ColumnAnnotation("Target Column", ColumnAnnotation.Style.NORMAL));
							labelColumn = column;
							updateColumnAnnotations();
							checkButtonStates();
						}

					}

					MakeLabelAction makeLabelAction = new MakeLabelAction();
					showInfoItem = new JMenuItem(makeLabelAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					// A column whose label score is zero cannot be chosen as target, for example a
					// column whose type or values do not fit the training label.
					showInfoItem.setEnabled(!Tools.isZero(labelScores.get(column.getAttributeName())));
					popupMenu.add(showInfoItem);

				}

				Component invoker = (Component) e.getSource();
				popupMenu.show(invoker, e.getX(), e.getY());
			}

		};
		columnsTable.setMultiColumnSelection(true);
		columnsTable.setColumnSelectionEnabled(false);
		columnsTable.setShowColumnAnnotations(true);
		columnsTable.setShowDistributions(false);
		columnsTable.setShowQualityBars(true);
		columnsTable.setColumnHighlightingEnabled(true);
		ExtendedJScrollPane columnsPane = new ExtendedJScrollPane(columnsTable);
		columnsPane.setBorder(null);
		columnsPanel.add(columnsPane, BorderLayout.CENTER);
		return columnsPanel;
	}

	/**
	 * Loads the selected data, computes statistics for it and for the training data, and
	 * pre-selects the target and ID columns. The first pass records every label score and picks
	 * the best candidates, and the second pass builds the SelectedColumn objects kept in
	 * allColumns, marking those equal to the candidates.
	 */
	private void checkForColumnCandidates() {
		waitPanel.setTitle("Check for inconsistencies - please wait...");
		prepareLayout.show(preparePanel, VIEW_WAIT);
		new MultiSwingWorker<Void, Void>() {

			private PreparationStatistics statistics;

			private Throwable exception;

			@Override
			protected Void doInBackground() {
				// Earlier choices are discarded so that returning to step 1 and picking other data
				// starts fresh; this runs while the wait card hides the table.
				allColumns.clear();
				labelScores.clear();
				idColumn = null;
				labelColumn = null;
				Entry entry = repositoryTree.getSelectedEntry();
				// The cast relies on Next having been enabled only after the compatibility check
				// located an IOObjectEntry.
				IOObjectEntry ioObjectEntry = (IOObjectEntry) entry;
				try {
					IOObject ioObject = ioObjectEntry.retrieveData(null);
					// If the object cannot be converted, exampleSet stays null: no statistics are
					// built, allColumns stays empty and Define Actuals stays disabled.
					exampleSet = BeltConversionTools.asExampleSetOrNull(ioObject);
				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot read selected data set: " + e.getMessage(), e);
					exception = e;
					return null;
				}
				try {
					if (exampleSet != null) {
						statistics = new PreparationStatistics();
						statistics.updateStatistics(exampleSet);
						PreparationStatistics trainingStatistics = new PreparationStatistics();
						trainingStatistics.updateStatistics(trainingData);
						Attribute trainingLabel = trainingData.getAttributes().get(labelName);
						SelectedColumn idCandidate = null;
						double maxIdNess = 0;
						SelectedColumn labelCandidate = null;
						double maxLabelScore = 0;
						Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
						while (attributeIterator.hasNext()) {
							Attribute attribute = attributeIterator.next();
							SelectedColumn currentColumn = new SelectedColumn(attribute.getName(),
									attribute.getValueType());
							// check label
							double labelScore = ScoringWizard.getLabelScore(attribute, trainingLabel, statistics,
									trainingStatistics);
							labelScores.put(attribute.getName(), labelScore);
							// Only scores above 0.9 qualify, and the strict comparison keeps the
							// first of equal scores; with scores 0.92 then 0.95, the second column
							// wins.
							if (labelScore > 0.9 && labelScore > maxLabelScore) {
								labelCandidate = currentColumn;
								maxLabelScore = labelScore;
							}

							// check ID
							double idNess = statistics.getQualityMeasurementsHandler().getIDNess(attribute);
							// Nominal columns qualify as ID above 0.7 and integer columns only
							// above 0.99, while other types are never suggested. Example: nominal
							// 0.95 then integer 1.0 picks the integer column, and in the reverse
							// order 0.95 is not above 1.0, so the integer column is still kept.
							if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NOMINAL)) {
								if (idNess > 0.7 && idNess > maxIdNess) {
									idCandidate = currentColumn;
									maxIdNess = idNess;
								}
							} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
								// only definite 100% match
								if (idNess > 0.99 && idNess > maxIdNess) {
									idCandidate = currentColumn;
									maxIdNess = idNess;
								}
							}
						}

						// collect all columns
						attributeIterator = exampleSet.getAttributes().allAttributes();
						while (attributeIterator.hasNext()) {
							Attribute attribute = attributeIterator.next();
							SelectedColumn currentColumn = new SelectedColumn(attribute.getName(),
									attribute.getValueType());
							allColumns.put(attribute.getName(), currentColumn);
							// mark label candidate
							if (labelCandidate != null) {
								if (currentColumn.equals(labelCandidate)) {
									labelColumn = currentColumn;
									labelColumn.setColumnAnnotation(
											new ColumnAnnotation("Target Column", ColumnAnnotation.Style.NORMAL));
								}
							}
							// mark id candidate
							if (idCandidate != null) {
								// When the best ID and target candidates are the same column, the
								// target role wins and no ID is pre-selected.
								if (currentColumn.equals(idCandidate) && !currentColumn.equals(labelCandidate)) {
									idColumn = currentColumn;
									idColumn.setColumnAnnotation(
											new ColumnAnnotation("ID Column", ColumnAnnotation.Style.NORMAL));
								}
							}
						}

					}
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING,
							"Problem during column candidates check: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {

				// Markers and selection from earlier data are cleared before the table is
				// refilled.
				columnsTable.clearColumnAnnotations();
				columnsTable.clearSelection();
				if (exception != null) {
					// A load failure ends the dialog with finished false, so getActualsDefinition
					// returns null.
					JOptionPane.showMessageDialog(DefineActualsWizard.this,
							"Cannot load data: " + exception.getMessage(), "Error while Loading",
							JOptionPane.ERROR_MESSAGE);
					finished = false;
					setVisible(false);
					dispose();
					return;
				} else if (exampleSet != null) {
					columnsTable.setExampleSet(exampleSet, statistics);
					updateColumnAnnotations();
				}
				checkButtonStates();
				prepareLayout.show(preparePanel, VIEW_WIZARD);
			}

		}.execute();
	}

	/**
	 * The table holds its own copy of the markers, so this must run after every role change to
	 * rebuild them from the markers stored on the columns in allColumns.
	 */
	private void updateColumnAnnotations() {
		columnsTable.clearColumnAnnotations();
		for (SelectedColumn column : allColumns.values()) {
			if (column.getColumnAnnotation() != null) {
				columnsTable.addColumnAnnotation(column.getAttributeName(), column.getColumnAnnotation());
			}
		}
	}

	/**
	 * The guard covers calls made before initGUI has created the buttons. Defaults are reset first
	 * and then narrowed per step: step 1 disables Back and ties Next to isDataValid, and step 2
	 * swaps Next for Define Actuals, which is enabled only when both an ID and a target are set.
	 */
	private void checkButtonStates() {
		if (prevButton == null || nextButton == null || defineActualsButton == null) {
			return;
		}
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
		nextButton.setVisible(true);
		defineActualsButton.setVisible(false);
		if (Steps.STEP1_SELECT.equals(currentStep)) {
			prevButton.setEnabled(false);
			nextButton.setEnabled(isDataValid);
		}
		if (Steps.STEP2_COLUMNS.equals(currentStep)) {
			nextButton.setVisible(false);
			defineActualsButton.setVisible(true);
			defineActualsButton.setEnabled((idColumn != null && labelColumn != null));
		}
	}

}
