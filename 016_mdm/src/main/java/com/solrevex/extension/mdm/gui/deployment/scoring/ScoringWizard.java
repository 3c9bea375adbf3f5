/*
 * Runs a modal three-step wizard that picks a repository data set, lets the user check its columns
 * and assign target and ID roles, and then confirms; getScorer turns these choices into an
 * OriginalScorer. The constructor builds the UI and starts a worker that loads the active model's
 * training data, label name and training header. Each step then starts its own worker: a selection
 * in the tree runs checkDataCompatibility, Next from step one runs checkColumnInconsistencies, and
 * Next from step two runs updateSummaryText. The workers fill shared fields (example set, column
 * lists, label and ID columns) in doInBackground, while their done methods update the widgets and
 * switch the outer card layout between the wait, error and wizard views. getScorer returns a
 * scorer only after Score Data has been pressed, which sets the finished flag and closes the
 * dialog.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.HeaderExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnAnnotation;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnAnnotation.Style;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.statistics.MatchCalculator;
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
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeSelectionModel;

/**
 * Modal dialog: because setVisible(true) blocks until the dialog is disposed, a caller can show it
 * and then call getScorer to read the outcome.
 */
class ScoringWizard extends JDialog {

	private static final long serialVersionUID = 835516625387822442L;

	/**
	 * Steps of the scoring wizard.
	 */
	enum Steps {
		
		/**
		 * Each constant's name is both the progress-bar label and the card key in contentPanel,
		 * and the declaration order is the step order that changeToStep turns into a progress
		 * index. The intro strings are compile-time constants, so they can be used here before
		 * they are declared.
		 */
		STEP1_SELECT("Select Data", SELECT_INTRO),
		
		STEP2_COLUMNS("Define Columns", COLUMNS_INTRO),
		
		STEP3_APPLY("Apply Model", APPLY_INTRO);
		
		/**
		 * Stores the display and card name together with the HTML intro text that changeToStep
		 * shows above the step.
		 */
		private Steps(String name, String info) {
			this.name = name;
			this.info = info;
		}
		
		private String name;
		private String info;
		
		@Override
		public String toString() {
			return name;
		}
		
		/**
		 * Builds the labels for MultiStepProgressBar in declaration order, one entry per constant,
		 * so index 0 is the select step and index 2 is the apply step.
		 */
		static String[] getNames() {
			String[] names = new String[values().length];
			int counter = 0;
			for (Steps step : values()) {
				names[counter++] = step.name;
			}
			return names;
		}
		
	}
	
	
	/**
	 * Info text for the select data step.
	 */
	private static final String SELECT_INTRO = "Please select a data set on which the active model in this deployment will"
			+ "be applied.  The data set should be of the same structure as the original training data you have"
			+ " provided, i.e. should have the same columns and column types.  If columns are missing, they "
			+ "will be created with all values missing.  Additional columns will be ignored.  You can, however,"
			+ " define a column containing the true labels (if available) as well as an ID column (if available) "
			+ "in the next step.";
	
	
	/**
	 * Info text for the columns step.
	 */
	private static final String COLUMNS_INTRO = "You see the data you have selected below.  Columns which have been "
			+ "an input factor in the training data are shown in orange.  If one of the columns should "
			+ "be treated as one containing the actual outcomes or as an ID column, you can specify those columns "
			+ "by selecting those roles in the context menu shown at a right-click on those columns.  "
			+ "In certain cases, SolreVex will suggest those columns for you as well.  Please make "
			+ "sure that those suggestions are correct then.";

	/**
	 * Text for the apply step.
	 */
	private static final String APPLY_INTRO = "Below is a summary of your choices.  If everything is as desired, press the Score Data button and "
			+ "SolreVex will calculate the predictions for the provided data using the active model in this deployment."
			+ "  This may take a while.";
	
	/**
	 * Id of the wait view.
	 */
	private static final String VIEW_WAIT = "wait";
	
	/**
	 * Id of the error view.
	 */
	private static final String VIEW_ERROR = "error";
	
	/**
	 * Id of the wizard view.
	 */
	private static final String VIEW_WIZARD = "wizard";

	/**
	 * Loading panel used while loading data for various steps.
	 */
	private GeneralLoadingPanel waitPanel;
	
	/**
	 * Layout for the main view.
	 */
	private CardLayout prepareLayout;
	
	/**
	 * Prepare panel for displaying the others.
	 */
	private JPanel preparePanel;
	
	/**
	 * Progressbar on top showing the current step.
	 */
	private MultiStepProgressBar progressBar;
	
	/**
	 * Button to go back
	 */
	private WebButton prevButton;
	
	/**
	 * Button to go to next step
	 */
	private WebButton nextButton;
	
	/**
	 * Button to start scoring.
	 */
	private WebButton scoreButton;
	
	/**
	 * Card layout used for the various steps.
	 */
	private CardLayout contentLayout;
	
	/**
	 * Main panel showing only one step.
	 */
	private JPanel contentPanel;
	
	/**
	 * Panel with introduction text.
	 */
	private JEditorPane introText;
	
	/**
	 * Repository tree for selection of data.
	 */
	private RepositoryTree repositoryTree;
	
	/**
	 * Warning showing if selected data is compatible.
	 */
	private InfoBox selectDataInfo;
	
	/**
	 * Table for showing the various columns.
	 */
	private SelectionDataTable columnsTable;
	
	/**
	 * Info box indicating training columns missing in the scoring data.
	 */
	private InfoBox missingInfo;
	
	/**
	 * Summary of selections at the end.
	 */
	private JEditorPane summaryText;
	
	/**
	 * Check box to adjust time zones.
	 */
	private JCheckBox distributeDatesBox;
	
	/**
	 * Current step shown.
	 */
	private Steps currentStep;

	
	/**
	 * Success flag.
	 */
	private boolean finished = false;
	
	/**
	 * Flag indicating if the selected data is valid and can be scored.
	 */
	private boolean isDataValid = false;

	/**
	 * Deployment to score.
	 */
	private Deployment deployment;
	
	/**
	 * Header of model training.
	 */
	private ExampleSet modelTrainingHeader;
	
	/**
	 * Training data.
	 */
	private ExampleSet trainingData;
	
	/**
	 * Name of label column.
	 */
	private String labelName;
	
	/**
	 * Scoring data.
	 */
	private ExampleSet exampleSet;

	/**
	 * All columns in the scoring data.
	 */
	private Map<String, SelectedColumn> allColumns = new HashMap<>();
	
	/**
	 * Columns in the scoring data that are part of the model.
	 */
	private List<SelectedColumn> columnsToKeep = new LinkedList<>();
	
	/**
	 * Columns to remove (because not used or incompatible).
	 */
	private List<SelectedColumn> columnsToRemove = new LinkedList<>();
	
	/**
	 * Columns in the training data which are missing in the scoring data.
	 */
	private List<SelectedColumn> missingColumns = new LinkedList<>();

	/**
	 * Original annotations for all columns.
	 */
	private Map<String, ColumnAnnotation> originalAnnotations = new HashMap<>();
	
	/**
	 * Label scores for all columns.
	 */
	private Map<String, Double> labelScores = new HashMap<>();
	
	/**
	 * Label column for scoring.
	 */
	private SelectedColumn labelColumn;
	
	/**
	 * ID column for scoring.
	 */
	private SelectedColumn idColumn;

	
	/**
	 * Creates a new instance of wizard.
	 * 
	 *
	 * @param owner
	 * @param deployment
	 */
	ScoringWizard(Frame owner, Deployment deployment) {
		// The true argument makes the dialog modal, which getScorer's caller relies on.
		super(owner, "Score Data", true);
		this.deployment = deployment;
		// initGUI must run before prepareWizard because prepareWizard uses waitPanel and
		// prepareLayout, which initGUI creates.
		initGUI(owner);
		prepareWizard();
	}

	/**
	 * Builds two nested card layouts. prepareLayout swaps the whole dialog between the wait, error
	 * and wizard views, and contentLayout swaps the step panels inside the wizard view. The header
	 * holds the progress bar and intro text, and the footer holds the buttons.
	 */
	private void initGUI(Frame owner) {
		SwingTools.setDialogIcon(this);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());
		
		prepareLayout = new CardLayout();
		preparePanel = new JPanel(prepareLayout);
		this.getContentPane().add(preparePanel, BorderLayout.CENTER);
		
		// wait view
		waitPanel = new GeneralLoadingPanel(getBackground());
		preparePanel.add(waitPanel, VIEW_WAIT);
		
		// error view
		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(getBackground());
		// The error view has no buttons, so once it is shown the user can only close the dialog,
		// and getScorer then returns null.
		JLabel errorLabel = new JLabel("Cannot load active model.  Please see log for details.");
		errorPanel.add(errorLabel);
		preparePanel.add(errorPanel, VIEW_ERROR);
		
		// wizard steps view
		JPanel mainPanel = new JPanel(new BorderLayout());
		preparePanel.add(mainPanel, VIEW_WIZARD);
		
		JPanel headerPanel = new JPanel(new BorderLayout());
		
		progressBar = new MultiStepProgressBar(Steps.getNames(), ChartTools.HIGHLIGHT_COLOR);
		
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
		progressBarPanel.add(progressBar);
		headerPanel.add(progressBarPanel, BorderLayout.NORTH);
		
		// The pane starts as an empty HTML document that uses the shared stylesheet; changeToStep
		// later fills it with each step's info text.
		introText = new JEditorPane("text/html", "<html>" + "-" + "</html>");
		introText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		introText.setEditorKit(hed);
		introText.setContentType("text/html");
		introText.setText("<html>" + "</html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		headerPanel.add(introText, BorderLayout.CENTER);
		
		mainPanel.add(headerPanel, BorderLayout.NORTH);

		// All three step panels are built here, so fields such as repositoryTree, columnsTable and
		// summaryText exist before any worker or action reads them.
		JPanel selectPanel = createSelectPanel();
		JPanel columnsPanel = createColumnsPanel();
		JPanel applyPanel = createSummaryPanel();
		
		contentLayout = new CardLayout();
		contentPanel = new JPanel(contentLayout);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

		// The card keys must match Steps.name, because changeToStep shows cards by that name.
		contentPanel.add(selectPanel, Steps.STEP1_SELECT.name);
		contentPanel.add(columnsPanel, Steps.STEP2_COLUMNS.name);
		contentPanel.add(applyPanel, Steps.STEP3_APPLY.name);
		
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		
		// buttons
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		prevButton = new WebButton(new PrevAction());
		buttonPanel.add(prevButton);
		nextButton = new WebButton(new NextAction());
		nextButton.setHighlighted(true);
		buttonPanel.add(nextButton);
		
		
		// Score Data stays hidden until checkButtonStates reaches the apply step, where it takes
		// the place of Next.
		scoreButton = new WebButton(new ScoreAction());
		scoreButton.setHighlighted(true);
		scoreButton.setVisible(false);
		buttonPanel.add(scoreButton);
		
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.pack();
		// The fixed size overrides the packed size; the dialog is then centered on its owner.
		this.setSize(new Dimension(960, 720));
		this.setLocationRelativeTo(owner);
		
		// Shows step one so that the progress bar, intro text and button states are consistent
		// before the first worker finishes.
		changeToStep(Steps.STEP1_SELECT);
	}

	/**
	 * Preloads the necessary stuff for the wizard, such as active model and training data.
	 */
	private void prepareWizard() {
		// The wait view covers the wizard until the model has loaded, so no step can be used
		// without labelName, trainingData and modelTrainingHeader.
		waitPanel.setTitle("Prepare Scoring - please wait...");
		prepareLayout.show(preparePanel, VIEW_WAIT);
		
		MultiSwingWorker<Void, Void> loadTrainingData = new MultiSwingWorker<Void, Void>() {
			
			private Throwable exception;
			
			@Override
			protected Void doInBackground() {
				try {
					Model activeModel = deployment.getActiveModel();
					// These fields are written inside the worker and read later by
					// checkDataCompatibility, checkColumnInconsistencies and updateSummaryText.
					labelName = activeModel.getLabelName();
					trainingData = activeModel.loadInputData();
					
					// For the "Custom" model class the header comes from the training data itself;
					// for any other class it comes from the loaded production model's training
					// header.
					if ("Custom".equals(activeModel.getModelClass())) {
						modelTrainingHeader = new HeaderExampleSet(trainingData);
						
					} else {
						com.solrevex.operator.Model prodModel = activeModel.loadProductionModel();
						modelTrainingHeader = prodModel.getTrainingHeader();
					}

				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot load active model and training data: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}
			
			@Override
			public void done() {
				// done decides the view only from the stored exception, because doInBackground
				// always returns null.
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
	 * Creates a fully configured scorer based on user selections in this wizard.
	 * 
	 *
	 * @return
	 * 		the scorer or {@code null} if scoring did not properly finish
	 */
	OriginalScorer getScorer() {
		// finished is true only after ScoreAction runs. Until then this returns null, for example
		// when the dialog is closed with the window button or after a load error.
		if (finished) {
			Attributes attributes = exampleSet.getAttributes();
			
			// rename ignore columns
			int ignoreCounter = 1;
			for (SelectedColumn selectedColumn : columnsToRemove) {
				if ((labelColumn != null && labelColumn.getAttributeName().equals(selectedColumn.getAttributeName())
						|| (idColumn != null && idColumn.getAttributeName().equals(selectedColumn.getAttributeName())))) {
					continue;
				}
				Attribute att = attributes.get(selectedColumn.getAttributeName());
				// Names in columnsToRemove came from this example set, so a null lookup only
				// guards against a change between steps.
				if (att != null) {
					AttributeRole role = attributes.getRole(att);
					role.setSpecial("ignore_" + (ignoreCounter++));
				}
			}
			
			// The label and ID were skipped above, so here they get their proper special roles
			// instead of an ignore role.
			if (labelColumn != null) {
				Attribute att = exampleSet.getAttributes().get(labelColumn.getAttributeName());
				if (att != null) {
					exampleSet.getAttributes().getRole(att).setSpecial(Attributes.LABEL_NAME);
				}
			}
			
			if (idColumn != null) {
				Attribute att = exampleSet.getAttributes().get(idColumn.getAttributeName());
				if (att != null) {
					exampleSet.getAttributes().getRole(att).setSpecial(Attributes.ID_NAME);
				}
			}
			
			// The example set's roles have been changed in place before it is handed to the scorer
			// together with the chosen label and ID columns and the time-zone flag.
			return new OriginalScorer(deployment, exampleSet, labelColumn, idColumn, distributeDatesBox.isSelected());
		}
		
		return null;
	}
	
	/**
	 * Changes to the given step.
	 * 
	 *
	 * @param newStep
	 */
	private void changeToStep(Steps newStep) {
		// Turns the step into its declaration index (select 0, columns 1, apply 2) for the
		// progress bar.
		int newIndex = Arrays.asList(Steps.values()).indexOf(newStep);
		progressBar.setCurrentStep(newIndex);
		
		contentLayout.show(contentPanel, newStep.name);
		introText.setText("<html>" + newStep.info + "</html>");
		
		// currentStep must be set before checkButtonStates, which decides the button state from
		// it.
		currentStep = newStep;
		checkButtonStates();
	}
	
	/**
	 * Creates the panel for selecting the data set from the repository.
	 */
	private JPanel createSelectPanel() {
		JPanel selectDataPanel = new JPanel(new BorderLayout());
		// The tree is the only source of the scoring data; checkColumnInconsistencies later reads
		// its selected entry.
		repositoryTree = new RepositoryTree(null, false, false, false, Color.WHITE);
		repositoryTree.setToolTipText("Click on a data set in any of your repositories to see more information on the right.  Double click to load it - or press the Load Data button above.");
		// Single selection keeps getSelectedEntry tied to one data set.
		repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A plain selection only validates the entry, without moving to the next step.
		repositoryTree.addTreeSelectionListener(e -> {
			Entry entry = repositoryTree.getSelectedEntry();
			if (entry != null) {					
				checkDataCompatibility(entry.getLocation().getAbsoluteLocation(), false);
			}
		});
		repositoryTree.addMouseListener(new java.awt.event.MouseAdapter() {
			
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// A double click validates with clickNext set, so a compatible data set moves
				// straight to the columns step.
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
		// Stays hidden until a compatibility check returns a message.
		selectDataInfo = new InfoBox("Please select a data set above.");
		selectDataInfo.setVisible(false);
		southPanel.add(selectDataInfo);
		
		selectDataPanel.add(southPanel, BorderLayout.SOUTH);

		return selectDataPanel;
	}
	
	/**
	 * Checks data compatibility and enables next button if possible.
	 * 
	 *
	 * @param locationString
	 * @param clickNext 
	 */
	private void checkDataCompatibility(String locationString, boolean clickNext) {
		// Validity is cleared at once; the worker's done method sets the final value from
		// mayProceed.
		isDataValid = false;
		waitPanel.setTitle("Check for compatibility - please wait...");
		prepareLayout.show(preparePanel, VIEW_WAIT);
		
		new MultiSwingWorker<String, Void>() {
			
			private boolean mayProceed = false;
			
			// Returns the message to show (null hides the box), while mayProceed separately
			// decides whether Next may be enabled. A malformed location therefore gives no message
			// and no permission to proceed.
			@Override
			protected String doInBackground() {
				RepositoryLocation location;
				try {
					location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(locationString);
				} catch (MalformedRepositoryLocationException e) {
					return null;
				}
				IOObjectEntry ioObjectEntry;
				try {
					ioObjectEntry = (IOObjectEntry) location.locateData();
				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot read data", e);
					
					return "Cannot read repository entry for selection...";
				}
				
				// No entry at the location counts as no selection.
				if (ioObjectEntry == null) {
					return "Please select a data set above.";
				}
				
				// An unknown object class is allowed with a warning, because its type cannot be
				// checked beforehand.
				Class<? extends IOObject> objectClass = ioObjectEntry.getObjectClass();
				if (objectClass == null) {
					mayProceed = true;
					return "No meta data available.  You can proceed but scoring may fail later.";
				}
				
				mayProceed = false;
				// Only entries holding a data table pass; folders, models and other objects get
				// the select prompt again.
				if (!IODataTable.class.isAssignableFrom(objectClass)) {
					return "Please select a data set above.";
				}
				
				ExampleSetMetaData metaData;
				try {
					// Metadata that cannot be read or converted is not a hard stop: the user may
					// continue with a warning.
					metaData = BeltConversionTools.asExampleSetMetaDataOrNull(ioObjectEntry.retrieveMetaData());
				} catch (RepositoryException e) {
					mayProceed = true;
					return "No meta data available.  You can proceed but scoring may fail later.";
				}

				if (metaData == null) {
					mayProceed = true;
					return "No meta data available.  You can proceed but scoring may fail later.";
				}
				
				// checking compatibility
				boolean foundOne = false;
				for (AttributeMetaData attMD : metaData.getAllAttributes()) {
					
					// skip label column 
					if (labelName != null && labelName.equals(attMD.getName())) {
						continue;
					}
					
					Attribute trainingAtt = modelTrainingHeader.getAttributes().get(attMD.getName());
					
					if (trainingAtt != null && trainingAtt.getName().equals(attMD.getName())) {
						if (ValueTypeCheck.isValueTypeCompatible(trainingAtt.getValueType(), attMD.getValueType())) {
							foundOne = true;
							break; // one matching column is enough - we fill in missing values
						}
					}
				}
				
				if (foundOne) {
					mayProceed = true;
					return null;
					
				} else {
					mayProceed = false;
					return "Selected data is not compatible with training data for the active model.";
				}
			}
			
			
			@Override
			public void done() {
				String infoMessage = null;
				try {
					// If the result cannot be read, the failure is logged and the info box is
					// hidden, while isDataValid still takes whatever mayProceed was set to.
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
				
				isDataValid = mayProceed;
				checkButtonStates();
				// The wizard view must be back before doClick, so the automatic move happens on
				// the visible step.
				prepareLayout.show(preparePanel, VIEW_WIZARD);
				// nextButton.isEnabled reflects the checkButtonStates call just made, so a double
				// click on invalid data never moves forward.
				if (clickNext && isDataValid && nextButton.isEnabled()) {
					nextButton.doClick();
				}
			}
			
		}.execute();
	}

	
	
	
	/**
	 * Creates the columns panel showing the columns to be selected for target and id column.
	 * 
	 *
	 * @return
	 */
	private JPanel createColumnsPanel() {
		JPanel columnsPanel = new JPanel(new BorderLayout());
		
		// Anonymous table subclass that replaces the default popup with a menu for assigning the
		// ID and target roles.
		columnsTable = new SelectionDataTable(getBackground()) {

			private static final long serialVersionUID = -7062612588424150642L;

			@Override
			protected boolean potentiallyShowPopup(MouseEvent e, Attribute selectedAttribute,
					String attributeName, int columnIndex) {
				
				// Reacts only to an unconsumed popup trigger and consumes it, so the table's own
				// handling does not show a second menu.
				if (e.isPopupTrigger() && !e.isConsumed()) {
					// Columns are looked up by name in allColumns, which
					// checkColumnInconsistencies fills for every column of the loaded data.
					SelectedColumn column = allColumns.get(attributeName);
					
					createPopupMenuForSelection(e, column);
					e.consume();
					return true;
				}
				return false;
			}
			
			// Builds one ID item and one target item; each offers either to set or to remove the
			// role, depending on whether the clicked column holds it now.
			private void createPopupMenuForSelection(MouseEvent e, SelectedColumn column) {
				JPopupMenu popupMenu = new JPopupMenu();
				popupMenu.setBackground(Color.WHITE);
				
				// --- ID Column
				if (column.equals(idColumn)) {
					// Removing the ID restores the annotation kept in originalAnnotations, such as
					// "Unused by Model". A column without one gets null, and
					// updateColumnAnnotations then shows no annotation for it.
					class MakeNotIDAction extends AbstractAction {
						
						private static final long serialVersionUID = -7475385510523557301L;

						MakeNotIDAction() {
							super("Remove ID");
							putValue(AbstractAction.SHORT_DESCRIPTION, "Deselects this column as ID column.");
						}
						
						@Override
						public void actionPerformed(ActionEvent e) {
							
							ColumnAnnotation original = originalAnnotations.get(column.getAttributeName());
							idColumn.setColumnAnnotation(original);
							idColumn = null;
							updateColumnAnnotations();
							checkButtonStates();
						}
					}
					MakeNotIDAction makeNotIDAction = new MakeNotIDAction();
					JMenuItem showInfoItem = new JMenuItem(makeNotIDAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					showInfoItem.setEnabled(true);
					
					popupMenu.add(showInfoItem);
					
				} else {
					class MakeIDAction extends AbstractAction {
						
						private static final long serialVersionUID = -7475385510523557301L;

						MakeIDAction() {
							super("Use as ID");
							putValue(AbstractAction.SHORT_DESCRIPTION, "Selects this column as ID column.");
						}
						
						@Override
						public void actionPerformed(ActionEvent e) {
							// Gives the previous ID column back its original annotation before the
							// role moves to the clicked column.
							if (idColumn != null) {
								ColumnAnnotation original = originalAnnotations.get(idColumn.getAttributeName());
								idColumn.setColumnAnnotation(original);
							}
							
							// A column cannot be both target and ID, so choosing the current
							// target as ID clears the target role.
							if (labelColumn != null && labelColumn.getAttributeName().equals(column.getAttributeName())) {
								ColumnAnnotation original = originalAnnotations.get(labelColumn.getAttributeName());
								labelColumn.setColumnAnnotation(original);
								labelColumn = null;
							}
							
							column.setColumnAnnotation(new ColumnAnnotation("ID Column", Style.NORMAL));
							idColumn = column;
							updateColumnAnnotations();
							checkButtonStates();
						}
					}
					MakeIDAction makeIDAction = new MakeIDAction();
					JMenuItem showInfoItem = new JMenuItem(makeIDAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));

					// Only columns absent from the model's training header can be the ID, so the
					// model never loses an input column.
					if (modelTrainingHeader.getAttributes().get(column.getAttributeName()) != null) {
						showInfoItem.setEnabled(false);
						showInfoItem.setToolTipText("Selects this column as ID column - not possible since this column is used by the model!");
						
					} else {
						showInfoItem.setEnabled(true);
						showInfoItem.setToolTipText("Selects this column as ID column.");
					}

					popupMenu.add(showInfoItem);
				}
				
				// --- Label Column
				
				if (column.equals(labelColumn)) {
					class MakeNotLabelAction extends AbstractAction {
						
						private static final long serialVersionUID = -7475385510523557301L;

						MakeNotLabelAction() {
							super("Remove Target");
							putValue(AbstractAction.SHORT_DESCRIPTION, "Deselects this column as a column containing the actual target values.");
						}
						
						@Override
						public void actionPerformed(ActionEvent e) {
							
							// Mirrors removing the ID: the target's original annotation, or null,
							// is restored and the role is cleared.
							ColumnAnnotation original = originalAnnotations.get(labelColumn.getAttributeName());
							labelColumn.setColumnAnnotation(original);
							labelColumn = null;
							updateColumnAnnotations();
							checkButtonStates();
						}
					}
					MakeNotLabelAction makeNotLabelAction = new MakeNotLabelAction();
					JMenuItem showInfoItem = new JMenuItem(makeNotLabelAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					showInfoItem.setEnabled(true);
					
					popupMenu.add(showInfoItem);
					
				} else {
					class MakeLabelAction extends AbstractAction {
						
						private static final long serialVersionUID = -7475385510523557301L;

						MakeLabelAction() {
							super("Use as Target");
							putValue(AbstractAction.SHORT_DESCRIPTION, "Selects this column as target column containing the actual outcomes.");
						}
						
						@Override
						public void actionPerformed(ActionEvent e) {
							// Mirrors MakeIDAction: the old target is restored first, and the ID
							// role is cleared if it was on this column.
							if (labelColumn != null) {
								ColumnAnnotation original = originalAnnotations.get(labelColumn.getAttributeName());
								labelColumn.setColumnAnnotation(original);
							}
							
							if (idColumn != null && idColumn.getAttributeName().equals(column.getAttributeName())) {
								ColumnAnnotation original = originalAnnotations.get(idColumn.getAttributeName());
								idColumn.setColumnAnnotation(original);
								idColumn = null;
							}
							
							column.setColumnAnnotation(new ColumnAnnotation("Target Column", Style.NORMAL));
							labelColumn = column;
							updateColumnAnnotations();
							checkButtonStates();
						}
					}
					MakeLabelAction makeLabelAction = new MakeLabelAction();
					JMenuItem showInfoItem = new JMenuItem(makeLabelAction);
					showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
					showInfoItem.addActionListener(e1 -> popupMenu.setVisible(false));
					
					// A zero label score disables the target choice. If there is no training
					// label, getLabelScore returns 0.0 for every column, so no column can be
					// picked.
					if (Tools.isZero(labelScores.get(column.getAttributeName()))) {
						showInfoItem.setEnabled(false);
						showInfoItem.setToolTipText("Selects this column as target column containing the actual outcomes - not similar enough to training target!");
						
					} else {
						showInfoItem.setEnabled(true);
						showInfoItem.setToolTipText("Selects this column as target column containing the actual outcomes.");
					}
					
					popupMenu.add(showInfoItem);
				}
				
				// The menu opens at the mouse position relative to the component that got the
				// event.
				Component invoker = (Component)e.getSource();
				
				popupMenu.show(invoker, e.getX(), e.getY());
			}
		};
		// Selection is shown as whole columns, with annotations and quality bars visible and
		// distributions hidden.
		columnsTable.setMultiColumnSelection(true);
		columnsTable.setColumnSelectionEnabled(false);
		columnsTable.setShowColumnAnnotations(true);
		columnsTable.setShowDistributions(false);
		columnsTable.setShowQualityBars(true);
		columnsTable.setColumnHighlightingEnabled(true);
		ExtendedJScrollPane columnsPane = new ExtendedJScrollPane(columnsTable);
		columnsPane.setBorder(null);
		columnsPanel.add(columnsPane, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
		// Shown by checkColumnInconsistencies only when missingColumns is not empty.
		missingInfo = new InfoBox("Some training columns are missing in this data - those will be augmented.");
		missingInfo.setVisible(false);
		southPanel.add(missingInfo);
		columnsPanel.add(southPanel, BorderLayout.SOUTH);
		
		return columnsPanel;
	}
	
	/**
	 * Checks the columns for inconsistencies.
	 */
	private void checkColumnInconsistencies() {
		// Runs when Next leaves step one. It loads the selected data set, builds the column lists
		// and suggests a target and an ID, all behind the wait view.
		waitPanel.setTitle("Check for inconsistencies - please wait...");
		prepareLayout.show(preparePanel, VIEW_WAIT);
		
		new MultiSwingWorker<Void, Void>() {

			private PreparationStatistics statistics;
			private Throwable exception;
			
			@Override
			protected Void doInBackground() {
				// All state for a data set is reset, including manual role choices, so returning
				// to step one and choosing again starts fresh.
				allColumns.clear();
				columnsToKeep.clear();
				columnsToRemove.clear();
				missingColumns.clear();
				originalAnnotations.clear();
				labelScores.clear();
				idColumn = null;
				labelColumn = null;
				
				Entry entry = repositoryTree.getSelectedEntry();
				// The entry is the step-one selection that passed the compatibility check, which
				// is what enabled Next.
				IOObjectEntry ioObjectEntry = (IOObjectEntry)entry;
				try {
					IOObject ioObject = ioObjectEntry.retrieveData(null);
					// Data that cannot be converted gives null; the analysis below is skipped and
					// done leaves the table unchanged.
					exampleSet = BeltConversionTools.asExampleSetOrNull(ioObject);
				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot read selected data set: " + e.getMessage(), e);
					// Storing the exception makes done show an error and close the wizard without
					// a result.
					exception = e;
					return null;
				}
				
				try {
					if (exampleSet != null) {
						// Statistics of both data sets feed getLabelScore; the scoring statistics
						// also feed the table and the IDness values.
						statistics = new PreparationStatistics();
						statistics.updateStatistics(exampleSet);

						PreparationStatistics trainingStatistics = new PreparationStatistics();
						trainingStatistics.updateStatistics(trainingData);

						// Null when the training data has no column with labelName, which makes
						// every label score 0.
						Attribute trainingLabel = trainingData.getAttributes().get(labelName);

						// create all selected columns and compatible info
						SelectedColumn idCandidate = null;
						double maxIdNess = 0.0d;
						SelectedColumn labelCandidate = null;
						double maxLabelScore = 0.0d;
						{
							Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
							while (attributeIterator.hasNext()) {
								Attribute attribute = attributeIterator.next();
								SelectedColumn currentColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
								
								// calculate label score
								double labelScore = getLabelScore(attribute, trainingLabel, statistics, trainingStatistics);
								labelScores.put(attribute.getName(), labelScore);
								// A target is suggested only above 0.9, and only a strictly higher
								// score replaces it. Scores 0.95, 0.97 and 0.97 therefore pick the
								// first 0.97 column.
								if (labelScore > 0.9d && labelScore > maxLabelScore) {
									labelCandidate = currentColumn;
									maxLabelScore = labelScore;
								}
								
								
								// ID suggestions come only from columns the model does not use.
								if (modelTrainingHeader.getAttributes().get(currentColumn.getAttributeName()) == null) {

									// calculate IDness
									double idNess = statistics.getQualityMeasurementsHandler().getIDNess(attribute);

									// check usefullness
									if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NOMINAL)) {
										// nominal values should not be similar to other nominal values, therefore
										// we check for high IDness if this is our ID column
										if (idNess > 0.7 && idNess > maxIdNess) {
											idCandidate = currentColumn;
											maxIdNess = idNess;
										}
										
									} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
										// integer values only qualify as ID if they are almost unique
										if (idNess > 0.99 && idNess > maxIdNess) {
											idCandidate = currentColumn;
											maxIdNess = idNess;
										}
									}
								}
							}
						}
						
						// calculate info for columns
						{
							Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
							while (attributeIterator.hasNext()) {
								Attribute attribute = attributeIterator.next();
								// A second set of column objects is built here; these, not the
								// ones from the first pass, go into allColumns and carry the
								// annotations.
								SelectedColumn currentColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
								allColumns.put(attribute.getName(), currentColumn);
								
								Attribute trainingAttribute = modelTrainingHeader.getAttributes().get(attribute.getName());
								if (trainingAttribute != null) {
									// Header columns with a compatible type are model inputs.
									// Incompatible ones are removed, and their error annotation is
									// kept as the original so it returns after a role is removed.
									if (ValueTypeCheck.isValueTypeCompatible(attribute.getValueType(), trainingAttribute.getValueType())) {
										columnsToKeep.add(currentColumn);
									} else {
										// incompatible value type
										ColumnAnnotation annotation = new ColumnAnnotation("Incompatible Type", Style.ERROR);
										originalAnnotations.put(currentColumn.getAttributeName(), annotation);
										currentColumn.setColumnAnnotation(annotation);
										columnsToRemove.add(currentColumn);
									}
									
								} else {
									// not part of the model training header, remove
									ColumnAnnotation annotation = new ColumnAnnotation("Unused by Model", Style.ERROR);
									originalAnnotations.put(currentColumn.getAttributeName(), annotation);
									currentColumn.setColumnAnnotation(annotation);
									columnsToRemove.add(currentColumn);
								}
								
								// The suggested target is taken out of the model inputs and put in
								// the removed list once. getScorer then skips it when numbering
								// ignore roles and gives it the label role.
								if (labelCandidate != null && currentColumn.equals(labelCandidate)) {
									labelColumn = currentColumn;
									labelColumn.setColumnAnnotation(new ColumnAnnotation("Target Column", Style.NORMAL));
									columnsToKeep.remove(labelColumn);
									if (!columnsToRemove.contains(labelColumn)) {
										columnsToRemove.add(labelColumn);
									}
								}
								
								// The suggested ID always comes from the removed list with "Unused
								// by Model" as its original, so removing the role brings that
								// back.
								if (idCandidate != null && currentColumn.equals(idCandidate)) {
									idColumn = currentColumn;
									idColumn.setColumnAnnotation(new ColumnAnnotation("ID Column", Style.NORMAL));
								}
							}
						}

						// calculate missing columns
						{
							// Lists training columns that are absent from the scoring data, except
							// the training label. Training {age, city, churn} with label churn and
							// scoring {age, id} gives missing {city}.
							Iterator<Attribute> attributeIterator = trainingData.getAttributes().allAttributes();
							while (attributeIterator.hasNext()) {
								Attribute trainingAttribute = attributeIterator.next();
								Attribute newAttribute = exampleSet.getAttributes().get(trainingAttribute.getName());
								if (newAttribute == null && !trainingAttribute.getName().equals(labelName)) {
									missingColumns.add(new SelectedColumn(trainingAttribute.getName(), trainingAttribute.getValueType()));
								}
							}
						}
					}
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Problem during compatibility check: " + e.getMessage(), e);
				}
				
				return null;
			}
			
			@Override
			public void done() {
				// Old annotations and selection are cleared first, so nothing from a previous data
				// set stays on the table.
				columnsTable.clearColumnAnnotations();
				columnsTable.clearSelection();
				if (exception != null) {
					JOptionPane.showMessageDialog(ScoringWizard.this, "Cannot load data: " + exception.getMessage(),
							"Error while Loading", JOptionPane.ERROR_MESSAGE);
					
					finished = false;
					// Closing with finished false makes getScorer return null.
					setVisible(false);
					dispose();
					return;
				}
				
				if (exampleSet != null) {
					columnsTable.setExampleSet(exampleSet, statistics);
					
					// Preselects the model input columns, which the columns step shows
					// highlighted.
					if (columnsToKeep.size() > 0) {						
						columnsTable.setCurrentSelection(columnsToKeep);
					}
					updateColumnAnnotations();
				}
				missingInfo.setVisible(missingColumns.size() > 0);
				
				// Buttons are re-evaluated because step two's Next depends on columnsToKeep.
				checkButtonStates();
				prepareLayout.show(preparePanel, VIEW_WIZARD);
			}
		}.execute();
	}
	
	/**
	 * Updates all column annotations at the data table depending on current selections.
	 */
	private void updateColumnAnnotations() {
		// Rebuilds all annotations from the columns, so it must run after each role change;
		// columns with a null annotation show none.
		columnsTable.clearColumnAnnotations();
		for (SelectedColumn column : allColumns.values()) {
			if (column.getColumnAnnotation() != null) {
				columnsTable.addColumnAnnotation(column.getAttributeName(), column.getColumnAnnotation());
			}
		}
	}
	
	/**
	 * Calculates a score how well the attribute matches the label of the training data.
	 * 
	 *
	 * @param attribute
	 * @param trainingLabel
	 * @param statistics
	 * @param trainingStatistics
	 * @return
	 */
	static double getLabelScore(Attribute attribute, Attribute trainingLabel,
			PreparationStatistics statistics, PreparationStatistics trainingStatistics) {
		
		// Without a training label every column scores 0, which disables the target option in the
		// popup.
		if (trainingLabel != null) {
			double match = MatchCalculator.calculateMatch(attribute, trainingLabel, statistics,
					trainingStatistics, false);
			
			// name and value type equal -> probably it is the label -> we should select it!
			if (attribute.getName().equals(trainingLabel.getName())
					&& ValueTypeCheck.isValueTypeCompatible(attribute.getValueType(), trainingLabel.getValueType())) {
				if (match > 0.7d) {
					return 1.0d;

				} else {
					return match;
				}
			} else {
				return match;
			}
		} else {
			return 0.0d;
		}
	}
	
	/**
	 * Creates the summary panel which contains the checkbox to adjust timezone and the textarea.
	 * 
	 *
	 * @return
	 */
	private JPanel createSummaryPanel() {
		JPanel summaryPanel = new JPanel(new BorderLayout());
		summaryPanel.setBackground(Color.WHITE);
		
		summaryText = new JEditorPane("text/html", "<html>" + "-" + "</html>");
		summaryText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		summaryText.setEditorKit(hed);
		summaryText.setContentType("text/html");
		summaryText.setText("<html>" + "</html>");
		summaryText.setEditable(false);
		summaryText.setBackground(Color.WHITE);

		ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(summaryText);
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR));
		summaryPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel distributeDatesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The panel holding the time-zone box is hidden, so the box keeps its false default unless
		// it is shown elsewhere.
		summaryPanel.add(distributeDatesPanel, BorderLayout.SOUTH);

		distributeDatesBox = new JCheckBox("Adjust time zones");
		distributeDatesBox.setSelected(false);
		distributeDatesPanel.add(distributeDatesBox);

		distributeDatesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		distributeDatesPanel.setVisible(false);
		
		return summaryPanel;
	}

	
	/**
	 * Updates the summary text.
	 */
	private void updateSummaryText() {
		// The wait view keeps the title from the previous worker, since none is set here.
		prepareLayout.show(preparePanel, VIEW_WAIT);
		
		MultiSwingWorker<Void, Void> updateSummaryWorker = new MultiSwingWorker<Void, Void>() {
			
			private String summary;

			@Override
			protected Void doInBackground() {
				StringBuilder text = new StringBuilder();
				text.append("<html>");
				
				text.append("<h1>Basics</h1>");
				
				text.append("<p>");
				
				Model activeModel = null;
				// A failure to get the model only leaves its name out of the summary.
				try {
					activeModel = deployment.getActiveModel();
					
				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.WARNING, "Cannot load active model for summary information: "
							+ e.getMessage(), e);
				}
				if (activeModel != null) {
					text.append("<b>Active Model: </b>")
						.append(activeModel.getName()).append("<br />");
				}
				
				text.append("<b>Target in Training Data: </b>")
					.append(labelName).append("<br />");
				
				text.append("<b>Data: </b>")
				.append(repositoryTree.getSelectedEntry().getLocation().getName()).append("<br />");
				
				text.append("</p>");
				
				// columns
				
				text.append("<h1>Columns</h1>");
				
				if (idColumn != null || labelColumn != null) {
					text.append("<h3>Special Columns</h3>");
					text.append("<p>If you have identified a column containing the actual outcomes for the original target column "
							+ "or which should be used to identify the cases, they will be shown below:</p>");
					text.append("<ul>");
					if (labelColumn != null) {
						text.append("<li><b>Actual Outcomes for Target: </b>")
						.append(labelColumn.getAttributeName()).append("</li>");
					}
					if (idColumn != null) {
						text.append("<li><b>ID Column: </b>")
						.append(idColumn.getAttributeName()).append("</li>");
					}
					text.append("</ul>");
				}
				
				text.append("<h3>Used Columns</h3>");
				text.append("<p>These columns are matching columns from the training data and will be used as they are:</p>");
				text.append("<ul>");
				for (SelectedColumn c : columnsToKeep) {
					// Target and ID are listed under Special Columns, so they are skipped here,
					// even if chosen by hand while still in columnsToKeep.
					if (labelColumn != null && labelColumn.getAttributeName().equals(c.getAttributeName())
							|| idColumn != null && idColumn.getAttributeName().equals(c.getAttributeName())) {
						continue;
					}
					
					text.append("<li>").append(c.getAttributeName()).append("</li>");
				}
				text.append("</ul>");
				
				// A section appears only if something remains after removing target and ID. For
				// example, columnsToRemove holding only the target and the ID counts 0, so Ignored
				// Columns is omitted.
				if (getSizeWithoutIDandLabel(missingColumns) > 0) {
					text.append("<h3>Missing Columns</h3>");
					text.append("<p>These columns have been in the training data but not in the scoring data.  They will be augmented by using their mean"
							+ " or mode values:</p>");
					text.append("<ul>");
					for (SelectedColumn c : missingColumns) {
						if (idColumn != null && idColumn.getAttributeName().equals(c.getAttributeName())
								|| labelColumn != null && labelColumn.getAttributeName().equals(c.getAttributeName())) {
							continue;
						}
						
						text.append("<li>").append(c.getAttributeName()).append("</li>");
					}
					text.append("</ul>");
				}
				
				if (getSizeWithoutIDandLabel(columnsToRemove) > 0) {
					text.append("<h3>Ignored Columns</h3>");
					text.append("<p>These columns have not been part of the input factors in the training data or their type in the scoring data "
							+ "is incompatible with the training data type.  They will be ignored by the model (but kept in the data so you will still be able"
							+ " to see them):</p>");
					text.append("<ul>");
					for (SelectedColumn c : columnsToRemove) {
						if (labelColumn != null && labelColumn.getAttributeName().equals(c.getAttributeName())
								|| idColumn != null && idColumn.getAttributeName().equals(c.getAttributeName())) {
							continue;
						}
						
						text.append("<li>").append(c.getAttributeName()).append("</li>");
					}
					text.append("</ul>");
				}
				text.append("</html>");
				summary = text.toString();
				return null;
			}
			
			@Override
			public void done() {
				summaryText.setText(summary);
				// Moves the caret to the start so the summary opens scrolled to the top.
				summaryText.setCaretPosition(0);
				prepareLayout.show(preparePanel, VIEW_WIZARD);
			}
		};
		
		updateSummaryWorker.execute();
	}
	
	/**
	 * Counts the number of entries in the given collection ignoring ID and label column.
	 * 
	 *
	 * @param collection
	 * @return
	 */
	private int getSizeWithoutIDandLabel(Collection<SelectedColumn> collection) {
		// Starts from the full size and subtracts one for each entry named like the ID and one for
		// each named like the target. Three kept columns, one of them the target, give 2.
		int size = collection.size();
		for (SelectedColumn c : collection) {
			if (idColumn != null && c.getAttributeName().equals(idColumn.getAttributeName())) {
				size--;
			}
			if (labelColumn != null && c.getAttributeName().equals(labelColumn.getAttributeName())) {
				size--;
			}
		}
		
		return size;
	}
	
	/**
	 * Checks that buttons have proper enable value
	 * 
	 */
	private void checkButtonStates() {
		// Runs only once all three buttons exist. It first resets to the default state (both
		// enabled, Next visible, Score hidden) and then applies the rule for the current step.
		if (prevButton != null && nextButton != null && scoreButton != null) {
			
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			nextButton.setVisible(true);
			scoreButton.setVisible(false);
			
			if (Steps.STEP1_SELECT.equals(currentStep)) {
				prevButton.setEnabled(false);
				// Step one can move on only after a compatibility check allowed it.
				nextButton.setEnabled(isDataValid);
				
			}
			if (Steps.STEP2_COLUMNS.equals(currentStep)) {
				// Step two needs at least one model input besides target and ID; if the only kept
				// column is the target, Next stays disabled.
				int size = getSizeWithoutIDandLabel(columnsToKeep);
				nextButton.setEnabled(size > 0);
			}
			if (Steps.STEP3_APPLY.equals(currentStep)) {
				// On the last step Score Data replaces Next, so NextAction's apply case is never
				// reached through the button.
				nextButton.setVisible(false);
				scoreButton.setVisible(true);
				scoreButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * An action moving one step back.
	 * 
	 */
	private class PrevAction extends IconAction {
		
		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super("Back", "back_icon_16.png", "back_highlight_icon_16.png", "back_disabled_icon_16.png", "back_white_icon_16.png");
			putValue(AbstractAction.SHORT_DESCRIPTION, "Returns to the previous step.");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Going back from the apply step keeps all column choices. Going back to step one
			// keeps them only until Next is pressed again, which reloads and resets everything.
			switch (currentStep) {
			case STEP1_SELECT:
				break;

			case STEP2_COLUMNS:
				changeToStep(Steps.STEP1_SELECT);
				break;
				
			case STEP3_APPLY:
				changeToStep(Steps.STEP2_COLUMNS);
				break;
			}
		}
		
	}
	
	/**
	 * An action moving one step forward.
	 *
	 */
	private class NextAction extends IconAction {
		
		private static final long serialVersionUID = -8826283696247447401L;

		NextAction() {
			super("Next", "next_icon_16.png", "next_highlight_icon_16.png", "next_disabled_icon_16.png", "next_white_icon_16.png");
			putValue(AbstractAction.SHORT_DESCRIPTION, "Moves on to the next step.");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The step is switched before the worker starts, so the wait view covers the new step
			// until its data is ready.
			switch (currentStep) {
			case STEP1_SELECT:
				changeToStep(Steps.STEP2_COLUMNS);
				checkColumnInconsistencies();
				break;

			case STEP2_COLUMNS:
				changeToStep(Steps.STEP3_APPLY);
				updateSummaryText();
				break;
				
			case STEP3_APPLY:
				break;
			}
		}
		
	}
	
	/**
	 * An action moving on to scoring.
	 * 
	 *
	 */
	private class ScoreAction extends IconAction {
		
		private static final long serialVersionUID = -8826283696247447401L;

		private ScoreAction() {
			super("Score Data", "gear_16_normal.png", "gear_16_highlight.png", "gear_16_disabled.png", "gear_16_white.png");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// finished must be set before dispose; disposing ends the modal wait, and the caller's
			// getScorer then sees the flag.
			finished = true;
			setVisible(false);
			dispose();
		}
		
	}
	
}
