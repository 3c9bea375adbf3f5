/*
 * Runs a modal three-step wizard that gathers what is needed to deploy a custom model. Step one
 * takes a name and an optional description, step two takes repository locations for the training
 * data and the model plus the label column, and step three takes an optional error rate, its
 * standard deviation and a cost matrix. changeToStep moves the progress bar, the content card and
 * the intro text, and checkButtonStates sets which buttons are enabled for the step. Moving from
 * step two to step three runs checkModelCompatibility on a background worker, and only a passing
 * check stores the loaded model and data and advances. Callers show the dialog and then call
 * getCustomDeployment, which returns null unless Deploy validated the input.
 */
package com.solrevex.extension.mdm.gui.deployment.custom;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.gui.DeployModelWizard;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.CostMatrixDialog;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.GroupedModel;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Model;
import com.solrevex.operator.ModelApplier;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Wizard dialog to deploy custom models.
 *
 */
public class CustomDeploymentWizard extends JDialog {

	private static final long serialVersionUID = -740258764032364548L;

	/**
	 * Card names for mainPanel: the wait card covers everything while the compatibility check
	 * runs, and the content card is shown otherwise.
	 */
	private static final String VIEW_WAIT = "view_wait";
	private static final String VIEW_CONTENT = "view_content";

	/**
	 * Per-step intro texts; changeToStep wraps them in html tags before putting them in the header
	 * pane.
	 */
	private static final String NAME_INTRO = "Please enter a name of the new model below as well as a " +
			"description (optional).  In the next steps, you will need to provide the input data the model has been trained " +
			"on as well as the model itself.";

	private static final String ARTIFACTS_INTRO = "You need to specify the input data as well as a model below.  " +
			"The model can be a grouped model consisting of preprocessing and prediction models as long as the last model is " +
			"a prediction model. The input data must have a label column which is the one the model predicts.";

	private static final String ERROR_INTRO = "Specifying an error rate is optional but highly recommended to compare " +
			"production models with your current expectation later on.  This can serve as early indicator of model drift of if a model " +
			"is not robust enough and needs to be retrained soon.  You can also enter a cost matrix to see ongoing impact of your model.";

	/**
	 * Repository filter for the model chooser. It accepts folders, except the special connections
	 * folder, so the user can browse. It also accepts IOObject entries whose stored class is Model
	 * or a subtype. Entries whose object class is unknown (null) are rejected.
	 */
	private static final Predicate<Entry> ONLY_MODELS = (e) -> {
		if (e instanceof Folder && !((Folder)e).isSpecialConnectionsFolder()) {
			return true;
		}
		if (!(e instanceof IOObjectEntry)) {
			return false;
		}
		IOObjectEntry modelEntry = (IOObjectEntry)e;
		Class<? extends IOObject> clazz = modelEntry.getObjectClass();
		if (clazz == null) {
			return false;
		}
		return Model.class.isAssignableFrom(clazz);
	};

	/**
	 * Wizard steps in display order. The ordinal gives the progress bar index, and the display
	 * name is both the progress bar label and the card key in contentPanel, so names must stay
	 * distinct.
	 */
	enum Steps {

		STEP1_NAME("Name and Description", NAME_INTRO),

		STEP2_ARTIFACTS("Data and Model", ARTIFACTS_INTRO),

		STEP3_ERROR("Errors and Costs", ERROR_INTRO);

		private String name;
		private String info;

		Steps(String name, String info) {
			this.name = name;
			this.info = info;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * @return the names of the step (in order)
		 */
		static String[] getNames() {
			// Filled in values() order, so position i matches the index changeToStep passes to the
			// progress bar for the step with ordinal i.
			String[] names = new String[values().length];
			int counter = 0;
			for (Steps step : values()) {
				names[counter++] = step.name;
			}
			return names;
		}
	}

	/**
	 * Passed through unchanged to the CustomDeployment built by getCustomDeployment.
	 */
	private Deployment deployment;

	/**
	 * Deploy action.
	 *
	 */
	private class DeployAction extends IconAction {
		private static final long serialVersionUID = -8826283696247447401L;

		private DeployAction() {
			super("Deploy",
					"gear_16_normal.png",
					"gear_16_highlight.png",
					"gear_16_disabled.png",
					"gear_16_white.png");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// Reset first so that an input rejected below leaves the wizard unfinished, and
			// getCustomDeployment keeps returning null.
			finished = false;

			// Both values are optional, so blank text is accepted and only non-blank text must
			// parse. For example, "0.2" passes, while "20%" shows the error and keeps the dialog
			// open.
			if (errorField.getText() != null && errorField.getText().trim().length() > 0) {
				try {
					Double.parseDouble(errorField.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(CustomDeploymentWizard.this,
							"Error needs to be number, was: " + errorField.getText(),
							"Parsing Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if (stdDevField.getText() != null && stdDevField.getText().trim().length() > 0) {
				try {
					Double.parseDouble(stdDevField.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(CustomDeploymentWizard.this,
							"Standard deviation needs to be number, was: " + stdDevField.getText(),
							"Parsing Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			// Reached only when each field is blank or numeric. Hiding and disposing the modal
			// dialog returns control to whoever called setVisible(true).
			finished = true;
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Previous step navigation action.
	 *
	 */
	private class PrevAction extends IconAction {
		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super("Back",
					"back_icon_16.png",
					"back_highlight_icon_16.png",
					"back_disabled_icon_16.png",
					"back_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Returns to the previous step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Back on the first step does nothing; checkButtonStates keeps the button disabled
			// there anyway.
			switch (currentStep) {
			case STEP1_NAME:
				break;
			case STEP2_ARTIFACTS:
				changeToStep(Steps.STEP1_NAME);
				break;
			case STEP3_ERROR:
				changeToStep(Steps.STEP2_ARTIFACTS);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Next step navigation action.
	 *
	 */
	private class NextAction extends IconAction {
		private static final long serialVersionUID = -8826283696247447401L;

		NextAction() {
			super("Next",
					"next_icon_16.png",
					"next_highlight_icon_16.png",
					"next_disabled_icon_16.png",
					"next_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Moves on to the next step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			switch (currentStep) {
			case STEP1_NAME:
				changeToStep(Steps.STEP2_ARTIFACTS);
				break;
			// Step two does not switch directly: checkModelCompatibility advances to step three
			// later, and only if the check passes.
			case STEP2_ARTIFACTS:
				checkModelCompatibility();
				break;
			case STEP3_ERROR:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set to true only by DeployAction after validation; read by getCustomDeployment.
	 */
	private boolean finished = false;
	private Steps currentStep;

	private MultiStepProgressBar progressBar;
	private WebButton prevButton;
	private WebButton nextButton;
	private WebButton deployButton;

	private CardLayout mainLayout;
	private JPanel mainPanel;

	private CardLayout contentLayout;
	private JPanel contentPanel;

	private JEditorPane introText;

	private JTextField nameField;
	private JTextField descriptionField;

	/**
	 * Every repository selector, so that a location picked in one becomes the last selection in
	 * all of them.
	 */
	private List<RepositorySelectionComponent> allSelectors = new LinkedList<>();
	private RepositorySelectionComponent dataSelector;
	private RepositorySelectionComponent modelSelector;

	/**
	 * Assigned only in the worker's done() after a passing compatibility check; these loaded
	 * objects go into the CustomDeployment.
	 */
	private Model selectedModel;
	private ExampleSet selectedData;

	private JLabel labelLabel;
	private JComboBox<String> labelCombo;

	/**
	 * Metadata of the selected data entry, or null when it cannot be read. updateDataSelection
	 * refreshes it, and updateLabelSelection reads it to find the label's nominal values.
	 */
	private ExampleSetMetaData esMD = null;

	/**
	 * Rebuilt from the label's nominal values on every label change, so edits from the cost dialog
	 * do not survive a label change. A null value disables the cost button.
	 */
	private CostMatrix costMatrix = null;
	private JButton costButton;

	private JTextField errorField;
	private JTextField stdDevField;

	/**
	 * Creates a new dialog.
	 *
	 * @param owner
	 *            the owner
	 */
	public CustomDeploymentWizard(Frame owner, Deployment deployment) {
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// Deploy or close.
		super(owner, "Deploy Custom Model", true);
		this.deployment = deployment;
		initGUI(owner);
	}

	/**
	 * Build the components.
	 *
	 * @param owner
	 *            the owner of this dialog
	 */
	private void initGUI(Frame owner) {
		// The step panels are built before changeToStep runs, because it shows their cards and
		// checkButtonStates reads nameField and the selectors.
		SwingTools.setDialogIcon(this);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// set content pane
		getContentPane().setLayout(new BorderLayout());

		// add a card layout for html wait text
		mainLayout = new CardLayout();
		// The outer card layout swaps the whole wizard, buttons included, for the loading panel,
		// so no navigation happens while a check is running.
		mainPanel = new JPanel(mainLayout);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// wait panel
		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel(getBackground());
		waitPanel.setTitle("Check compatibility - please wait...");
		mainPanel.add(waitPanel, VIEW_WAIT);

		// a panel holding the real content
		JPanel headerContentPanel = new JPanel(new BorderLayout());
		mainPanel.add(headerContentPanel, VIEW_CONTENT);
		mainLayout.show(mainPanel, VIEW_CONTENT);

		// a panel holding the header part
		JPanel headerPanel = new JPanel(new BorderLayout());

		// header progress bar
		progressBar = new MultiStepProgressBar(Steps.getNames(), ChartTools.HIGHLIGHT_COLOR);
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
		progressBarPanel.add(progressBar);
		headerPanel.add(progressBarPanel, BorderLayout.NORTH);

		// header info text
		introText = new JEditorPane("text/html", "<html>-</html>");
		introText.setEditable(false);

		// Setting a new editor kit replaces the pane's document, so the content type and text are
		// set again afterwards with the shared stylesheet in effect.
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		introText.setEditorKit(hed);

		introText.setContentType("text/html");

		introText.setText("<html></html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);

		// add header panel
		headerContentPanel.add(headerPanel, BorderLayout.NORTH);

		// all step panels
		JPanel namePanel = createNamePanel();
		JPanel artifactsPanel = createArtifactsPanel();
		JPanel errorPanel = createErrorPanel();

		// center card panel
		contentLayout = new CardLayout();
		contentPanel = new JPanel(contentLayout);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		// Cards are keyed by each step's display name, the same key changeToStep passes to
		// contentLayout.show.
		contentPanel.add(namePanel, Steps.STEP1_NAME.name);
		contentPanel.add(artifactsPanel, Steps.STEP2_ARTIFACTS.name);
		contentPanel.add(errorPanel, Steps.STEP3_ERROR.name);
		headerContentPanel.add(contentPanel, BorderLayout.CENTER);

		// add control buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

		// add prev button
		prevButton = new WebButton(new PrevAction());
		buttonPanel.add(prevButton);

		// add next button
		nextButton = new WebButton(new NextAction());
		nextButton.setHighlighted(true);
		buttonPanel.add(nextButton);

		// add deploy button
		deployButton = new WebButton(new DeployAction());
		deployButton.setHighlighted(true);
		// Deploy stays hidden until step three, where checkButtonStates swaps it in for Next.
		deployButton.setVisible(false);
		buttonPanel.add(deployButton);
		headerContentPanel.add(buttonPanel, BorderLayout.SOUTH);

		// set dialog size
		pack();
		// pack() lays out the components, then a fixed 960x720 size overrides the packed size.
		setSize(new Dimension(960, 720));
		setLocationRelativeTo(owner);

		// start at first step
		changeToStep(Steps.STEP1_NAME);

		// set next button as default button
		SwingUtilities.getRootPane(nextButton).setDefaultButton(nextButton);

		// gain focus
		nameField.requestFocusInWindow();
	}

	/**
	 * If the user finished this wizard, this returns non-<code>null</code> value.
	 *
	 * @return the final deployment context
	 */
	public CustomDeployment getCustomDeployment() {
		// Null after a cancel or window close, and also when the name is blank.
		if (!finished) {
			return null;
		}

		String name = nameField.getText();
		if (name == null || name.trim().length() == 0) {
			return null;
		}

		String description = descriptionField.getText();
		// NaN means no error rate was given, while the standard deviation defaults to 0.0. A parse
		// failure is only logged and keeps these defaults.
		double errorValue = Double.NaN;
		if (errorField.getText() != null && errorField.getText().trim().length() > 0) {
			try {
				errorValue = Double.parseDouble(errorField.getText());
			} catch (NumberFormatException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot parse error rate: " + errorField.getText());
			}
		}
		double errorStdDevValue = 0.0d;
		if (stdDevField.getText() != null && stdDevField.getText().trim().length() > 0) {
			try {
				errorStdDevValue = Double.parseDouble(stdDevField.getText());
			} catch (NumberFormatException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot parse error rate: " + stdDevField.getText());
			}
		}
		// Locations and the label are read from the controls now, while model and data come from
		// the last passing compatibility check.
		return new CustomDeployment(deployment,
				name, description,
				dataSelector.getRepositoryLocation(), modelSelector.getRepositoryLocation(),
				selectedData, selectedModel,
				(String)labelCombo.getSelectedItem(),
				errorValue, errorStdDevValue, costMatrix);
	}

	/**
	 * Create GUI elements for name, etc.
	 */
	private JPanel createNamePanel() {
		// Two-column grid: labels use RELATIVE width and weight 0, fields end the row with
		// REMAINDER and weight 1, and a glue with weighty 1 pushes the rows to the top.
		JPanel namePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 0, 10);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0d;

		// name label
		JLabel nameLabel = new JLabel("Name: ");
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		nameLabel.setToolTipText("Please specify a name for this model.");
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		namePanel.add(nameLabel, c);

		// name label edit field
		nameField = new FilterTextField(60);
		nameField.setToolTipText("Enter a name for this model here.");
		SwingTools.setPrompt("Enter Name", nameField);
		nameField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Next is enabled only when the trimmed name length is at least 1 and below
				// MODEL_NAME_MAX_LENGTH. For example, "  " trims to length 0 and disables Next.
				// Enter clicks Next only when the name is valid.
				boolean entryValid = nameField.getText().trim().length() > 0 &&
						nameField.getText().trim().length() < DeployModelWizard.MODEL_NAME_MAX_LENGTH;

				nextButton.setEnabled(entryValid);
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					nextButton.doClick();
				}
			}
		});
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		namePanel.add(nameField, c);

		// description label
		JLabel descriptionLabel = new JLabel("Description: ");
		descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(Font.BOLD));
		descriptionLabel.setToolTipText("Please enter an optional description for this model.");
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		namePanel.add(descriptionLabel, c);

		// description edit field
		descriptionField = new FilterTextField(60);
		descriptionField.setToolTipText("Enter a description for this model here.");
		SwingTools.setPrompt("Enter Description (Optional)", descriptionField);
		descriptionField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the description field advances under the same name rule. This listener
				// does not change the Next button's state.
				boolean entryValid = nameField.getText().trim().length() > 0 &&
						nameField.getText().trim().length() < DeployModelWizard.MODEL_NAME_MAX_LENGTH;

				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					nextButton.doClick();
				}
			}
		});
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		namePanel.add(descriptionField, c);

		c.weighty = 1.0d;
		namePanel.add(Box.createVerticalGlue(), c);
		namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		return namePanel;
	}

	/**
	 * Create GUI elements for data and model selection.
	 */
	private JPanel createArtifactsPanel() {
		// The data selector uses the chooser's example-set filter and the model selector uses
		// ONLY_MODELS. Both are registered so artifactSelected can share the last selection
		// between them.
		dataSelector = new RepositorySelectionComponent(this, RepositoryLocationChooser.ONLY_EXAMPLESETS);
		allSelectors.add(dataSelector);
		modelSelector = new RepositorySelectionComponent(this, ONLY_MODELS);
		allSelectors.add(modelSelector);

		JPanel artifactsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 0.0d;
		c.insets = new Insets(10, 10, 10, 10);

		// data selection
		JLabel dataLabel = new JLabel("Data: ");
		dataLabel.setFont(dataLabel.getFont().deriveFont(Font.BOLD));
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		artifactsPanel.add(dataLabel, c);
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		artifactsPanel.add(dataSelector, c);

		// label name selection
		labelLabel = new JLabel("Label: ");
		labelLabel.setFont(labelLabel.getFont().deriveFont(Font.BOLD));
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		artifactsPanel.add(labelLabel, c);
		labelCombo = new JComboBox<>();
		// Only SELECTED events are handled, so the cost matrix is rebuilt once per change rather
		// than also on the DESELECTED event.
		labelCombo.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				updateLabelSelection();
			}
		});
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		artifactsPanel.add(labelCombo, c);
		// Both stay disabled until updateDataSelection finds at least one column.
		labelLabel.setEnabled(false);
		labelCombo.setEnabled(false);

		// model selection
		JLabel modelLabel = new JLabel("Model: ");
		modelLabel.setFont(modelLabel.getFont().deriveFont(Font.BOLD));
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		artifactsPanel.add(modelLabel, c);
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		artifactsPanel.add(modelSelector, c);

		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		artifactsPanel.add(Box.createVerticalGlue(), c);

		return artifactsPanel;
	}

	private void updateDataSelection() {
		// Keeps the old label choice if the new data still has that column. Otherwise it
		// preselects the column with the label role in the metadata. For example, if "churn" was
		// chosen and the new columns are [age, churn], churn stays selected.
		String previouslySelected = (String)labelCombo.getSelectedItem();
		labelCombo.removeAllItems();
		List<String> allColumns = new LinkedList<>();
		RepositoryLocation dataLoc = dataSelector.getRepositoryLocation();
		String knownLabel = null;
		// Cleared first so that a failed lookup leaves no stale metadata from earlier data.
		esMD = null;

		try {
			// A null location yields no entry, so the combo stays empty. The entry is cast to
			// IOObjectEntry.
			IOObjectEntry dataEntry = dataLoc == null ? null : (IOObjectEntry)dataLoc.locateData();
			if (dataEntry != null) {
				MetaData metaData = dataEntry.retrieveMetaData();
				// Null when the stored metadata is not example-set metadata, which leaves the
				// column list empty.
				esMD = BeltConversionTools.asExampleSetMetaDataOrNull(metaData);
				if (esMD != null) {
					for (AttributeMetaData attMD : esMD.getAllAttributes()) {
						allColumns.add(attMD.getName());
					}
					AttributeMetaData labelMD = esMD.getLabelMetaData();
					if (labelMD != null) {
						knownLabel = labelMD.getName();
					}
				}
			}
		} catch (RepositoryException e) {
			// no example set or entry not existing yet
			LogService.getRoot().log(Level.WARNING, "Cannot determine column names for label selection: " +
					e.getMessage(), e);
		}

		// Columns are listed alphabetically, not in data order.
		Collections.sort(allColumns);
		for (String c : allColumns) {
			// Adding to an empty combo can fire a selection event, which runs
			// updateLabelSelection; esMD is already set by then.
			labelCombo.addItem(c);
		}
		if (previouslySelected != null && allColumns.contains(previouslySelected)) {
			labelCombo.setSelectedItem(previouslySelected);
		} else if (knownLabel != null) {
			labelCombo.setSelectedItem(knownLabel);
		}
		// The label controls are usable only when at least one column was found.
		labelLabel.setEnabled(labelCombo.getItemCount() > 0);
		labelCombo.setEnabled(labelCombo.getItemCount() > 0);

		// Called explicitly so the cost matrix matches the final selection even when no item event
		// fired. For example, an empty combo gives a null matrix and a disabled cost button.
		updateLabelSelection();
	}

	/**
	 * Builds a cost matrix only for a nominal label with at least one value. For example, a label
	 * with values {yes, no} gives a CostMatrix over those two. A numeric label, or an empty value
	 * set, clears the matrix and disables the cost button.
	 */
	private void updateLabelSelection() {
		List<String> labelValues = null;
		String selectedLabel = (String)labelCombo.getSelectedItem();
		if (selectedLabel != null) {
			AttributeMetaData labelMD = esMD.getAttributeByName(selectedLabel);
			if (labelMD != null && Ontology.ATTRIBUTE_VALUE_TYPE.isA(labelMD.getValueType(), Ontology.NOMINAL)) {
				labelValues = new LinkedList<>(labelMD.getValueSet());
				labelMD.getValueSet();
			}
		}
		if (labelValues != null && labelValues.size() > 0) {
			costMatrix = new CostMatrix(labelValues);
		} else {
			costMatrix = null;
		}
		costButton.setEnabled(costMatrix != null);
	}

	/**
	 * Callback from the selection components, which receive this wizard in their constructor. It
	 * records the chosen location as the last selection in every selector, then refreshes the
	 * label combo and the Next button.
	 */
	void artifactSelected(RepositoryLocation repositoryLocation) {
		for (RepositorySelectionComponent component : allSelectors) {
			component.setLastSelection(repositoryLocation);
		}
		updateDataSelection();
		checkButtonStates();
	}

	/**
	 * Create GUI elements for error specification.
	 */
	private JPanel createErrorPanel() {
		errorField = new FilterTextField(60);
		errorField.setToolTipText("Enter the error rate you have achieved for this model.");
		// Values are entered as fractions, such as 0.2 for 20%, and are passed on as parsed,
		// without scaling.
		SwingTools.setPrompt("Enter error rate (use 0.2 for 20%)", errorField);

		stdDevField = new FilterTextField(60);
		stdDevField.setToolTipText("Enter the standard deviation of the error rate you have achieved for this model.");
		SwingTools.setPrompt("Enter standard deviation of error (use 0.05 for 5%)", stdDevField);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 0.0d;
		c.insets = new Insets(10, 10, 10, 10);

		JLabel errorLabel = new JLabel("Error (percent): ");
		errorLabel.setFont(errorLabel.getFont().deriveFont(Font.BOLD));
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		errorPanel.add(errorLabel, c);
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		errorPanel.add(errorField, c);

		JLabel stdDevLabel = new JLabel("Standard Deviation (percent): ");
		stdDevLabel.setFont(stdDevLabel.getFont().deriveFont(Font.BOLD));
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		errorPanel.add(stdDevLabel, c);
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		errorPanel.add(stdDevField, c);

		errorField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter triggers Deploy only if the text parses. Empty text fails parseDouble, so
				// Enter in an empty field does nothing here, even though DeployAction itself
				// accepts blanks.
				boolean entryValid = true;
				if (errorField.getText() != null) {
					try {
						Double.parseDouble(errorField.getText());
					} catch (NumberFormatException ex) {
						entryValid = false;
					}
				}

				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					deployButton.doClick();
				}
			}
		});
		stdDevField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				boolean entryValid = true;
				if (stdDevField.getText() != null) {
					try {
						Double.parseDouble(stdDevField.getText());
					} catch (NumberFormatException ex) {
						entryValid = false;
					}
				}

				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					deployButton.doClick();
				}
			}
		});

		costButton = new JButton("Define Cost Matrix");
		// Opens the dialog on the current matrix. After setVisible returns, the dialog's matrix
		// replaces the stored one.
		costButton.addActionListener(e -> {
			if (costMatrix != null) {
				CostMatrixDialog dialog = new CostMatrixDialog(PluginInitModelSimulator.getMainApplicationFrame(), costMatrix);
				dialog.setVisible(true);
				costMatrix = dialog.getCostMatrix();
			}
		});
		JPanel costButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		costButtonPanel.add(costButton);
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		errorPanel.add(costButtonPanel, c);

		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		errorPanel.add(Box.createVerticalGlue(), c);

		return errorPanel;
	}

	/**
	 * Switches to the given step and refreshes buttons and info text.
	 *
	 * @param newStep
	 *            the new step
	 */
	private void changeToStep(Steps newStep) {
		// The index is the step's position in values(), which matches the progress bar labels from
		// getNames.
		int newIndex = Arrays.asList(Steps.values()).indexOf(newStep);
		progressBar.setCurrentStep(newIndex);
		contentLayout.show(contentPanel, newStep.name);
		introText.setText("<html>" + newStep.info + "</html>");
		// currentStep must be set before checkButtonStates, which switches on it.
		currentStep = newStep;
		checkButtonStates();
	}

	private void checkModelCompatibility() {
		// Shows the wait card first; done() always switches back to the content card, whatever the
		// result.
		mainLayout.show(mainPanel, VIEW_WAIT);
		MultiSwingWorker<Void, Void> checkWorker = new MultiSwingWorker<Void, Void>() {

			private String errorMessage = null;
			private Model model = null;
			private ExampleSet data = null;

			@Override
			protected Void doInBackground() {
				// Checks run in this order and stop at the first failure, leaving a message for
				// done(): a label is chosen, both locations are set, the model loads and has the
				// right kind, the label matches, the data loads, and the model applies to it.
				String specifiedLabel = (String)labelCombo.getSelectedItem();
				if (specifiedLabel == null) {
					errorMessage = "Please specify a column which was used as label.";
					return null;
				}

				RepositoryLocation dataLoc = dataSelector.getRepositoryLocation();
				RepositoryLocation modelLoc = modelSelector.getRepositoryLocation();
				if (dataLoc == null || modelLoc == null) {
					errorMessage = "Please specify both the data location as well as the model location.";
					return null;
				}

				{
					IOObjectEntry modelEntry;
					try {
						// The entry is cast to IOObjectEntry. A null entry and a repository error
						// get different messages, and the repository error is also logged.
						modelEntry = (IOObjectEntry)modelLoc.locateData();
						if (modelEntry == null) {
							errorMessage = "Model location is not pointing to a model.";
							return null;
						}
					} catch (RepositoryException ex) {
						LogService.getRoot().log(Level.WARNING, "Cannot load model: " + ex.getMessage(), ex);
						errorMessage = "Cannot load model from repository. Please check log for details.";
						return null;
					}
					try {
						IOObject modelIOObject = modelEntry.retrieveData(null);
						if (!(modelIOObject instanceof Model)) {
							errorMessage = "Model location is not pointing to a model.";
							return null;
						}
						model = (Model)modelIOObject;
					} catch (RepositoryException ex) {
						LogService.getRoot().log(Level.WARNING, "Cannot load model: " + ex.getMessage(), ex);
						errorMessage = "Cannot load model from repository. Please check log for details.";
						return null;
					}

					// check if the last is a prediction model
					if (model instanceof GroupedModel) {
						GroupedModel groupedModel = (GroupedModel)model;
						Model lastModel = groupedModel.getModel(groupedModel.getNumberOfModels() - 1);
						if (!(lastModel instanceof PredictionModel)) {
							errorMessage = "Model must either be a prediction model or a grouped model where the " +
									"last model is a prediction model.";
							return null;
						}
					} else if (!(model instanceof PredictionModel)) {
						errorMessage = "Model must either be a prediction model or a grouped model where the " +
								"last model is a prediction model.";
						return null;
					}

					//  fetch label name from training meta data and check label name
					ExampleSet headerExampleSet = model.getTrainingHeader();
					// The label comes from the model's training header and is compared with the
					// chosen column by exact, case-sensitive name.
					Attribute trainingLabelAtt = headerExampleSet.getAttributes().getLabel();
					if (trainingLabelAtt == null) {
						errorMessage = "Model must be a supervised prediction model, but it does not " +
								"seem to know a label attribute.";
						return null;
					} else if (!trainingLabelAtt.getName().equals(specifiedLabel)) {
						errorMessage = "Training label and specified label do not match " +
								"(model: " + trainingLabelAtt.getName() + ", specified: " + specifiedLabel + ").";
						return null;
					}
				}

				{
					IOObjectEntry dataEntry;
					try {
						dataEntry = (IOObjectEntry)dataLoc.locateData();
						if (dataEntry == null) {
							errorMessage = "Data location is not pointing to an example set.";
							return null;
						}
					} catch (RepositoryException ex) {
						LogService.getRoot().log(Level.WARNING, "Cannot load data: " + ex.getMessage(), ex);
						errorMessage = "Cannot load data from repository. Please check log for details.";
						return null;
					}
					try {
						IOObject dataIOObject = dataEntry.retrieveData(null);
						// Converts the stored object to an ExampleSet, or null if it cannot be
						// converted, which is reported as not an example set.
						ExampleSet exampleSet = BeltConversionTools.asExampleSetOrNull(dataIOObject);
						if (exampleSet == null) {
							errorMessage = "Data location is not pointing to an example set.";
							return null;
						}
						data = exampleSet;
					} catch (RepositoryException ex) {
						LogService.getRoot().log(Level.WARNING, "Cannot load data: " + ex.getMessage(), ex);
						errorMessage = "Cannot load data from repository. Please check log for details.";
						return null;
					}
				}

				// check if the model can be applied
				Operator applyModelOp;
				try {
					applyModelOp = OperatorService.createOperator(ModelApplier.class);
				} catch (OperatorCreationException ex) {
					LogService.getRoot().log(Level.WARNING, "Cannot create operator for apply model check: "
							+ ex.getMessage(), ex);
					errorMessage = "Cannot create operator for apply model check. Please check log for details.";
					return null;
				}
				if (applyModelOp != null) {
					// The model goes into input port 0 and the data into port 1, then doWork
					// applies the model to the data. An OperatorException message is shown to the
					// user as is.
					applyModelOp.getInputPorts().getPortByIndex(0).receive(model);
					applyModelOp.getInputPorts().getPortByIndex(1).receive(data);
					try {
						applyModelOp.doWork();
					} catch (OperatorException ex) {
						LogService.getRoot().log(Level.WARNING, "Cannot apply specified model on training data: "
								+ ex.getMessage(), ex);
						errorMessage = ex.getMessage();
						return null;
					}
				}

				return null;
			}

			@Override
			public void done() {
				// On success, the loaded objects become the wizard's selection, so
				// getCustomDeployment uses exactly what was checked. On failure, the user stays on
				// step two.
				mainLayout.show(mainPanel, VIEW_CONTENT);
				if (errorMessage == null) {
					selectedModel = model;
					selectedData = data;
					changeToStep(Steps.STEP3_ERROR);
				} else {
					JOptionPane.showMessageDialog(CustomDeploymentWizard.this,
							"Model and data are not compatible:\n" + errorMessage,
							"Not Compatible", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		checkWorker.execute();
	}

	/**
	 * Checks the button states for the current step.
	 */
	private void checkButtonStates() {
		// Guard against calls made before every button has been created.
		if (prevButton == null || nextButton == null || deployButton == null) {
			return;
		}

		// Starts from a baseline: Back and Next disabled, Next visible, Deploy hidden. Each step
		// then turns on what it allows.
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);
		nextButton.setVisible(true);
		deployButton.setVisible(false);

		switch (currentStep) {
		case STEP1_NAME:
			nextButton.setEnabled(nameField.getText() != null && nameField.getText().trim().length() > 0 &&
					nameField.getText().trim().length() < DeployModelWizard.MODEL_NAME_MAX_LENGTH);
			break;

		case STEP2_ARTIFACTS:
			prevButton.setEnabled(true);
			nextButton.setEnabled(false);
			// Next in step two needs only both locations. The label and the compatibility are
			// checked when Next is clicked.
			nextButton.setEnabled(dataSelector.getRepositoryLocation() != null &&
					modelSelector.getRepositoryLocation() != null);
			break;

		case STEP3_ERROR:
			prevButton.setEnabled(true);
			nextButton.setVisible(false);
			deployButton.setVisible(true);
			break;

		default:
			break;
		}

		// set default button
		if(nextButton.isEnabled()) {
			SwingUtilities.getRootPane(nextButton).setDefaultButton(nextButton);
			if(!Steps.STEP1_NAME.equals(currentStep)) {
				nextButton.requestFocusInWindow();
			}
		} else if (Steps.STEP3_ERROR.equals(currentStep) && deployButton.isEnabled()) {
			SwingUtilities.getRootPane(deployButton).setDefaultButton(deployButton);
			deployButton.requestFocusInWindow();
		}

	}
}
