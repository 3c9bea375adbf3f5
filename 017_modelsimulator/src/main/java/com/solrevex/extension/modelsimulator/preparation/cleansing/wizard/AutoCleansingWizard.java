/*
 * Runs a modal five-step dialog that gathers data cleansing choices for the example set of an
 * AbstractTransformationControlPanel and then applies them as a chain of operators. The Steps enum
 * orders the pages. changeToStep switches the card, progress bar and intro text together, and the
 * Back and Next actions move through the pages using currentStep, skipping the quality page when
 * nothing would be removed and the numeric page when PCA and normalization are disabled. Once the
 * summary is committed, applyAllTransformations runs low-quality removal, missing value
 * replacement, type conversion, PCA and normalization in that order. Each stage works on the data
 * left by the stage before it.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing.wizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.export.ExportDialog;
import com.solrevex.extension.modelsimulator.modelwizard.LabelSelectionWindow;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.cleansing.DiscretizationTransformation;
import com.solrevex.extension.modelsimulator.preparation.cleansing.DummyEncodingTransformation;
import com.solrevex.extension.modelsimulator.preparation.cleansing.NormalizationTransformation;
import com.solrevex.extension.modelsimulator.preparation.cleansing.PCATransformation;
import com.solrevex.extension.modelsimulator.preparation.cleansing.RemoveLowQualityTransformation;
import com.solrevex.extension.modelsimulator.preparation.cleansing.ReplaceMissingTransformation;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationListener;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.InfoBox;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard to easily cleanse data.
 *
 */
public class AutoCleansingWizard extends JDialog {

	private static final long serialVersionUID = 1904074077469019345L;
	/**
	 * Classpath folder for the wizard's images; only the static initializer below reads it.
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	/**
	 * Loaded once when the class initializes, through ExportDialog's class loader, and reused by
	 * every summary page that is built.
	 */
	private static Icon DONE_ICON;

	static {
		// Init the DONE_ICON right away so we don't have to retrieve it again each time we show the summary page
		URL imageURL = Tools.getResource(ExportDialog.class.getClassLoader(), RESOURCE_PREFIX, "done_256.png");
		DONE_ICON = new ImageIcon(imageURL);
	}

	/**
	 * These five texts are attached to Steps below and appear in the header pane above each page.
	 */
	private static final String TARGET_INTRO = "SolreVex can automatically perform common data cleansing techniques on your data to better prepare it for machine learning.  In case you want to predict a column later on, please select it below.";
	private static final String LOW_QUALITY_INTRO = "This table is just for your information.  SolreVex will automatically remove the columns highlighted below since they have a very low quality for machine learning.  We will also replace all missing values for the remaining columns.";
	private static final String TYPES_INTRO = "You might want to change all column types to numerical or categorical.  If you are not sure about this, just leave the columns as they are.";
	private static final String NUMERIC_INTRO = "Finally, SolreVex offers two choices to potentially improve the quality of numerical columns.  Principal Component Analysis is a way to reduce the number of columns by mapping the data points into a new space.  Normalization is often useful to bring all columns to roughly the same scale. Again, if you are not sure about this, just leave the settings as they are.";
	private static final String SUMMARY_INTRO = "You have made all choices.  If you proceed now, the calculations described below will be performed on your data and you will see the resulting data set afterwards.";

	/**
	 * Declaration order is the wizard's page order: changeToStep turns a constant's ordinal
	 * position into the progress bar index, and the name serves as both the progress bar label and
	 * the CardLayout key.
	 */
	enum Steps {
		STEP1_TARGET("Define Target", TARGET_INTRO),
		STEP2_LOW_QUALITY("Improve Quality", LOW_QUALITY_INTRO),
		STEP3_TYPES("Change Types", TYPES_INTRO),
		STEP4_NUMERIC("Handle Numbers", NUMERIC_INTRO),
		STEP5_SUMMARY("Summary", SUMMARY_INTRO);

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
		 * Builds the labels in declaration order, so label i matches the step at index i that
		 * changeToStep passes to the progress bar.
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

	/**
	 * The three choices offered in the type combo box; toString supplies the text the combo box
	 * shows.
	 */
	private enum ColumnTypes {
		KEEP_ORIGINAL("Keep original"),
		NUMERIC("Change all to numbers"),
		NOMINAL("Change all to categories");

		private String displayName;

		ColumnTypes(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	private MultiStepProgressBar progressBar;
	private WebButton prevButton;
	private WebButton nextButton;
	private WebButton startAutoCleanseButton;
	private CardLayout cardLayout;
	private JPanel mainPanel;
	private JEditorPane introText;
	/**
	 * Single-column table on the first page; its selection, if any, is the target column that
	 * every later stage leaves untouched.
	 */
	private SelectionDataTable dataTable;
	/**
	 * Read-only preview on the second page; NextAction sets its selection to the columns that will
	 * be removed, and PrevAction reads that selection to decide whether the second page was shown.
	 */
	private SelectionDataTable lowQualityTable;
	/**
	 * Starts at KEEP_ORIGINAL, the first constant, and decides which conversion, if any, the type
	 * stage runs.
	 */
	private JComboBox<ColumnTypes> typeSelector;
	/**
	 * Both check boxes only count when they are also enabled, which setNumericalEnablementState
	 * decides; getSummary and applyAllTransformations test isEnabled and isSelected together.
	 */
	private JCheckBox pcaBox;
	private JCheckBox normalizationBox;
	private JEditorPane summaryText;

	/**
	 * Kept in step with the visible card by changeToStep and used by the Back and Next switches to
	 * choose the neighbouring page.
	 */
	private Steps currentStep;

	/**
	 * The third super argument makes the dialog modal, so it blocks input to the owner frame while
	 * it is shown.
	 */
	public AutoCleansingWizard(JFrame owner, AbstractTransformationControlPanel controlPanel) {
		super(owner, "Auto Cleansing", true);
		initGUI(owner, controlPanel);
	}

	/**
	 * Builds the header, one card per step and the button row, then shows the first step.
	 * changeToStep must come last, because it uses progressBar, cardLayout, mainPanel and
	 * introText, which are all assigned here.
	 */
	private void initGUI(JFrame owner, AbstractTransformationControlPanel controlPanel) {
		SwingTools.setDialogIcon(this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());

		// Header panel
		JPanel headerPanel = new JPanel(new BorderLayout());
		// Progress bar
		progressBar = new MultiStepProgressBar(Steps.getNames(), ChartTools.HIGHLIGHT_COLOR);
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
		progressBarPanel.add(progressBar);
		headerPanel.add(progressBarPanel, BorderLayout.NORTH);
		// Info text panel
		introText = new JEditorPane("text/html", "<html>" + "-" + "</html>");
		introText.setEditable(false);
		// The custom editor kit carries the shared stylesheet; setEditorKit replaces the document,
		// so the content type and text are set again afterwards.
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		introText.setEditorKit(hed);
		introText.setContentType("text/html");
		introText.setText("<html>" + "" + "</html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);

		// Main panel
		// Step 1: Select Target Column
		JPanel selectTargetPanel = createSelectTargetPanel(controlPanel);
		// Step 2: Low Quality Remove
		JPanel lowQualityPanel = createLowQualityPanel(controlPanel);
		// Step 3: Types
		JPanel typePanel = createTypePanel();
		// Step 4: Numeric
		JPanel numericPanel = createNumericPanel();
		// Step 5: Summary
		JPanel summaryPanel = createSummaryPanel();
		// Card panel holding one card per step
		cardLayout = new CardLayout();
		// Each card is registered under its step's name, which is the string changeToStep passes
		// to cardLayout.show.
		mainPanel = new JPanel(cardLayout);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

		mainPanel.add(selectTargetPanel, Steps.STEP1_TARGET.name);
		mainPanel.add(lowQualityPanel, Steps.STEP2_LOW_QUALITY.name);
		mainPanel.add(typePanel, Steps.STEP3_TYPES.name);
		mainPanel.add(numericPanel, Steps.STEP4_NUMERIC.name);
		mainPanel.add(summaryPanel, Steps.STEP5_SUMMARY.name);
		add(mainPanel, BorderLayout.CENTER);

		// Control panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

		// Back starts disabled because the first step has no predecessor.
		prevButton = new WebButton(new PrevAction());
		prevButton.setEnabled(false);
		buttonPanel.add(prevButton);

		// Next stays disabled until a target column is clicked or the "No target column" button is
		// pressed on the first page.
		nextButton = new WebButton(new NextAction(controlPanel));
		nextButton.setHighlighted(true);
		nextButton.setEnabled(false);
		buttonPanel.add(nextButton);

		// Hidden until the summary page, where NextAction swaps it in for the Next button.
		startAutoCleanseButton = new WebButton(new StartAutoCleanseAction(controlPanel));
		startAutoCleanseButton.setHighlighted(true);
		startAutoCleanseButton.setEnabled(true);
		startAutoCleanseButton.setVisible(false);
		buttonPanel.add(startAutoCleanseButton);

		add(buttonPanel, BorderLayout.SOUTH);

		pack();
		// The fixed size replaces whatever size pack computed; pack still lays out the components
		// first.
		setSize(new Dimension(960, 720));
		setLocationRelativeTo(owner);

		// Start with the first step
		changeToStep(Steps.STEP1_TARGET);
	}

	/**
	 * Builds the target page and shows a prompt on the dialog's glass pane over it. The listeners
	 * here use nextButton, which is still null while this runs, but they only fire on user events
	 * after initGUI has assigned it.
	 */
	private JPanel createSelectTargetPanel(AbstractTransformationControlPanel controlPanel) {
		JPanel selectTargetPanel = new JPanel(new GridBagLayout());
		selectTargetPanel.setLayout(new BorderLayout());

		// If the user does not have a target
		JButton noSelectionButton = new JButton("No target column, thanks!");
		noSelectionButton.setFont(noSelectionButton.getFont().deriveFont(Font.ITALIC));
		// Choosing no target clears any earlier pick, so later stages get an empty selection and
		// treat every column as a normal column.
		noSelectionButton.addActionListener(e -> {
			// Close the glass pane and let the user click on the next button
			dataTable.clearSelection();
			getGlassPane().setVisible(false);
			nextButton.setEnabled(true);
		});
		JPanel targetButtonCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		targetButtonCenterPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 24, 0));
		targetButtonCenterPanel.add(noSelectionButton);
		selectTargetPanel.add(targetButtonCenterPanel, BorderLayout.NORTH);

		// Data Table
		dataTable = new SelectionDataTable(getBackground());
		// Single selection ensures getCurrentSelection returns at most one column, and the code
		// only ever reads element 0 as the target.
		dataTable.setMultiColumnSelection(false);
		dataTable.setShowDistributions(false);
		dataTable.setShowQualityBars(true);
		// Only a non-empty selection unlocks Next; an empty selection event leaves the prompt and
		// the button as they are.
		dataTable.addColumnSelectionListener(selectedColumns -> {
			if (selectedColumns.size() > 0) {
				getGlassPane().setVisible(false);
				nextButton.setEnabled(true);
			}
		});
		// This table and the quality preview both load the panel's current example set and
		// statistics, which is the data the cleansing chain starts from.
		dataTable.setExampleSet(controlPanel.getTransformationDataPanel().getCurrentExampleSet(), controlPanel.getTransformationDataPanel().getCurrentStatistics());
		ExtendedJScrollPane tableScrollPane = new ExtendedJScrollPane(dataTable);
		tableScrollPane.setBorder(null);

		selectTargetPanel.add(tableScrollPane, BorderLayout.CENTER);

		// Glue between content and end of page
		selectTargetPanel.add(Box.createVerticalGlue(), BorderLayout.SOUTH);

		// Create glass pane
		JPanel glassPane = (JPanel) getGlassPane();
		// A default GridBagConstraints centres the prompt panel inside the glass pane, which stays
		// visible over the dialog until a choice is made.
		glassPane.setLayout(new GridBagLayout());
		glassPane.setVisible(true);

		String highlightColorHex = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);
		String columnSelectionText = "<html><center><h3 style=\"margin-top:0px; padding-bottom:4px; font-weight: bold; font-size: " +
				"12px; color:" + highlightColorHex + "\">Click on the data of the column you want to predict later on. " +
				"Or hit the button above.</h3></center></html>";
		JPanel columnSelectionPanel = LabelSelectionWindow.createColumnSelectionPanel(columnSelectionText);
		glassPane.add(columnSelectionPanel, new GridBagConstraints());

		return selectTargetPanel;
	}

	/**
	 * Builds the second page: a table the user can only look at, with room for the per-column
	 * annotations NextAction adds to explain each removal.
	 */
	private JPanel createLowQualityPanel(AbstractTransformationControlPanel controlPanel) {
		JPanel lowQualityPanel = new JPanel(new BorderLayout());

		// Data Table
		lowQualityTable = new SelectionDataTable(getBackground());
		// Multi-column selection is needed so NextAction can highlight every column to be removed
		// at once, while disabling column selection keeps the user from changing that set.
		lowQualityTable.setMultiColumnSelection(true);
		lowQualityTable.setColumnSelectionEnabled(false);
		lowQualityTable.setShowColumnAnnotations(true);
		lowQualityTable.setShowDistributions(false);
		lowQualityTable.setShowQualityBars(true);
		lowQualityTable.setColumnHighlightingEnabled(false);
		lowQualityTable.setExampleSet(controlPanel.getTransformationDataPanel().getCurrentExampleSet(), controlPanel.getTransformationDataPanel().getCurrentStatistics());
		ExtendedJScrollPane lowQualityScrollPane = new ExtendedJScrollPane(lowQualityTable);
		lowQualityScrollPane.setBorder(null);
		lowQualityPanel.add(lowQualityScrollPane, BorderLayout.CENTER);

		return lowQualityPanel;
	}

	/**
	 * Builds the third page, where the combo box picks the conversion and the info box below
	 * explains the current choice.
	 */
	private JPanel createTypePanel() {
		JPanel typePanel = new JPanel(new BorderLayout());

		JPanel typeCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		String typesTooltip = "Specify if you want to keep the original column types or if all columns should be change to numbers or categories.";
		JLabel typesLabel = new JLabel("Desired column type:");
		typesLabel.setToolTipText(typesTooltip);
		typeCenterPanel.add(typesLabel);
		typeSelector = new JComboBox<>(ColumnTypes.values());
		typeSelector.setToolTipText(typesTooltip);
		typeCenterPanel.add(typeSelector);
		typePanel.add(typeCenterPanel, BorderLayout.CENTER);

		// Info box panel
		InfoBox infoBox = new InfoBox("With this selection the columns will not be changed. If you use SolreVex's Auto Model for modeling, this is the best choice since Auto Model will take care of all necessary type conversions.");
		typePanel.add(infoBox, BorderLayout.SOUTH);

		// Adapt infobox text to current selection
		typeSelector.addActionListener(e -> {
			// The NOMINAL text's two values per column with roughly equal row counts matches
			// getDiscretization's two bins with the FREQUENCY type.
			if (typeSelector.getSelectedItem() != null) {
				switch ((ColumnTypes) typeSelector.getSelectedItem()) {
					case KEEP_ORIGINAL:
						infoBox.setText("With this selection the columns will not be changed. If you use SolreVex's " +
								"Auto Model for modeling, this is the best choice since Auto Model will take care of " +
								"type conversions if this is necessary for certain machine learning algorithms.");
						break;
					case NOMINAL:
						infoBox.setText("A discretization (also known as &quot;binning&quot;) will be performed on all " +
								"numeric columns in your data. Each column will get two categorical values afterwards " +
								"so that the number of rows with each one of those values is approximately the same.");
						break;
					case NUMERIC:
						infoBox.setText("Auto Cleansing will perform a so-called dummy coding for all categorical " +
								"columns in your data. For example, if a column has three different possible " +
								"categorical values, three new columns are created. Each new column represents one of " +
								"the original categories with a value of 1 if the original value is represented by the " +
								"new column and 0 otherwise.");
						break;
					default:
						break;
				}
			}
		});

		return typePanel;
	}

	/**
	 * Builds the fourth page with two check boxes, both unchecked at first, each paired with an
	 * info box that is visible only while its box is checked.
	 */
	private JPanel createNumericPanel() {
		JPanel numericPanel = new JPanel(new BorderLayout());

		// Center panel
		JPanel numericCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		pcaBox = new JCheckBox("Perform PCA", false);
		pcaBox.setToolTipText("Indicates if a PCA should be applied to the data. This reduces the number of numerical " +
				"columns and reduces correlation between columns.");
		verticalBox.add(pcaBox);
		normalizationBox = new JCheckBox("Perform normalization", false);
		normalizationBox.setToolTipText("Indicates if a normalization should be applied to the data. All numerical " +
				"columns will be scaled to mean 0 and standard deviation 1.");
		verticalBox.add(normalizationBox);
		numericCenterPanel.add(verticalBox);
		numericPanel.add(numericCenterPanel, BorderLayout.CENTER);

		// Info panel
		Box numericInfoBox = new Box(BoxLayout.Y_AXIS);
		// Info texts for PCA and normalization
		InfoBox pcaInfoBox = new InfoBox("Principal Component Analysis (PCA) is a technique to transform data points into a new space.  The new space typically has less dimensions than the previous one.  Each dimension is a linear combination of the existing ones. Although this can be useful for reducing the number of columns, the resulting models are much harder to be interpreted. If you do not absolutely have to reduce the number of dimensions, it might be better to keep the original dimensions instead and improve model understandability.");
		// Hidden at first to match the unchecked box; the listeners below keep each info box's
		// visibility equal to its check box's state.
		pcaInfoBox.setVisible(false);
		numericInfoBox.add(pcaInfoBox);
		numericInfoBox.add(Box.createVerticalStrut(20));
		InfoBox normalizationInfoBox = new InfoBox("Normalization is a common technique which ensures that all numeric columns of your data set are roughly one the same scale. Each column is rescaled so that the average of the resulting column is 0 and the standard deviation for all columns becomes 1. By doing this, different scales won't impact machine learning models which is in particular important for distance-based methods.  However, the resulting models are somewhat harder to interpret since the scales have changes to something which does not occur in reality.  If you use Auto Model, it is usually better to let Auto Model do the normalizations only when they are necessary.");
		normalizationInfoBox.setVisible(false);
		numericInfoBox.add(normalizationInfoBox);
		numericPanel.add(numericInfoBox, BorderLayout.SOUTH);

		// Adapt infobox texts to current selections
		pcaBox.addActionListener(e -> pcaInfoBox.setVisible(pcaBox.isSelected()));
		normalizationBox.addActionListener(e -> normalizationInfoBox.setVisible(normalizationBox.isSelected()));

		return numericPanel;
	}

	/**
	 * Builds the final page: the done icon next to a framed HTML list that NextAction fills from
	 * getSummary when this page is reached.
	 */
	private JPanel createSummaryPanel() {
		JPanel summaryPanel = new JPanel(new GridBagLayout());
		JPanel summaryCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Done label
		JLabel doneLabel = new JLabel(DONE_ICON);
		summaryCenterPanel.add(doneLabel);
		summaryCenterPanel.add(Box.createHorizontalStrut(40));

		// Add the text for the summary
		summaryText = new JEditorPane("text/html", "<html>" + "-" + "</html>");
		summaryText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		summaryText.setEditorKit(hed);
		summaryText.setContentType("text/html");
		summaryText.setText("<html>" + "" + "</html>");
		summaryText.setEditable(false);
		// Unlike introText, this pane gets a highlighted background and a dashed border, so the
		// list of pending work stands out.
		summaryText.setBackground(ChartTools.HIGHLIGHTED_BACKGROUND_LIGHT_COLOR);
		summaryText.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createDashedBorder(ChartTools.HIGHLIGHTED_BACKGROUND_COLOR, 3.0f, 3.0f, 3.0f, true),
				BorderFactory.createEmptyBorder(0, 0, 6, 16)));
		summaryCenterPanel.add(summaryText);

		// Add everything to the general panel
		summaryPanel.add(summaryCenterPanel, new GridBagConstraints());

		return summaryPanel;
	}

	/**
	 * Changes the current displayed panel to show the given step.
	 */
	private void changeToStep(Steps newStep) {
		// Finds the step's position in the enum order; for example, STEP3_TYPES gives index 2, the
		// third label on the progress bar.
		int newIndex = Arrays.asList(Steps.values()).indexOf(newStep);
		progressBar.setCurrentStep(newIndex);
		cardLayout.show(mainPanel, newStep.name);
		introText.setText("<html>" + newStep.info + "</html>");
		currentStep = newStep;
	}

	/**
	 * Builds an HTML ordered list from the same widget state that applyAllTransformations later
	 * reads, so the list names the stages that will actually run.
	 */
	private String getSummary() {
		// Create a list of all work that needs to be done
		String fontColorHex = ChartTools.toHex(ChartTools.HIGHLIGHTED_BACKGROUND_COLOR);
		StringBuilder summary = new StringBuilder();
		summary.append("<html><ol style=\"font-size: 15px; font-weight: bold\" color=\"").append(fontColorHex).append("\">");
		List<SelectedColumn> selectedColumns = dataTable.getCurrentSelection();
		// The target line appears only when a column is selected.
		if (selectedColumns.size() > 0) {
			summary.append("<li>Target column: ").append(selectedColumns.get(0).getAttributeName()).append("</li>");
		}
		summary.append("<li>Remove low quality columns</li>");
		summary.append("<li>Replace missing values</li>");
		// KEEP_ORIGINAL adds no line, just as the type stage runs no operator for it.
		if (ColumnTypes.NUMERIC.equals(typeSelector.getSelectedItem())) {
			summary.append("<li>Dummy encoding</li>");
		} else if (ColumnTypes.NOMINAL.equals(typeSelector.getSelectedItem())) {
			summary.append("<li>Discretization</li>");
		}
		// A checked but disabled box is left out, matching the pca and normalization flags in
		// applyAllTransformations.
		if (pcaBox.isEnabled() && pcaBox.isSelected()) {
			summary.append("<li>PCA</li>");
		}
		if (normalizationBox.isEnabled() && normalizationBox.isSelected()) {
			summary.append("<li>Normalization</li>");
		}
		summary.append("</ol></html>");
		return summary.toString();
	}

	/**
	 * Enables PCA and normalization only when numeric columns will exist after the type stage.
	 * NUMERIC enables them because dummy encoding runs. NOMINAL leaves both disabled, so the
	 * numeric page is skipped. KEEP_ORIGINAL enables them if any non-target column is numerical:
	 * with a numeric target "price" and only categorical other columns, both stay disabled. If
	 * "price" is instead left unselected, they are enabled.
	 */
	private void setNumericalEnablementState(ExampleSet exampleSet) {
		boolean numericalInSet = false;
		if (ColumnTypes.NUMERIC.equals(typeSelector.getSelectedItem())) {
			numericalInSet = true;
		} else if (ColumnTypes.KEEP_ORIGINAL.equals(typeSelector.getSelectedItem())) {
			SelectedColumn labelColumn = null;
			List<SelectedColumn> selectedColumns = dataTable.getCurrentSelection();
			if (selectedColumns.size() > 0) {
				labelColumn = selectedColumns.get(0);
			}
			Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
			while (attributeIterator.hasNext()) {
				Attribute attribute = attributeIterator.next();
				// The target is skipped, so a numeric target alone never enables the numeric
				// options.
				if ((labelColumn == null || !labelColumn.getAttributeName().equals(attribute.getName())) && Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NUMERICAL)) {
					numericalInSet = true;
				}
			}
		}
		// NextAction and PrevAction read normalizationBox.isEnabled to decide whether the numeric
		// page is part of the path.
		pcaBox.setEnabled(numericalInSet);
		normalizationBox.setEnabled(numericalInSet);
	}

	/**
	 * Hides the dialog, captures the choices, then drives the stages through one listener. Each
	 * branch builds an operator for the panel's current example set and hands it to
	 * applyOperatorToExampleSet together with this listener and the identifier of the next stage.
	 * When a stage has no operator, the branch calls transformationDone with that identifier
	 * directly, so the chain always moves forward.
	 */
	private void applyAllTransformations(AbstractTransformationControlPanel controlPanel) {
		// Close this dialog to start the work
		setVisible(false);

		// The target and the options are read into locals here; the anonymous listener can only
		// capture effectively final values, and this fixes the choices for the whole run.
		SelectedColumn labelColumn = null;
		List<SelectedColumn> selectedColumns = dataTable.getCurrentSelection();
		if (selectedColumns.size() > 0) {
			labelColumn = selectedColumns.get(0);
		}
		SelectedColumn finalLabelColumn = labelColumn;
		ColumnTypes desiredType = (ColumnTypes) typeSelector.getSelectedItem();
		// Same enablement-and-selection test as getSummary, so a box that was disabled is never
		// applied even if it is checked.
		boolean pca = pcaBox.isEnabled() && pcaBox.isSelected();
		boolean normalization = normalizationBox.isEnabled() && normalizationBox.isSelected();

		// Create one anonymous class that reacts to finished transformations
		TransformationListener trafoListener = new TransformationListener() {

			@Override
			public void transformationDone(String identifier) {

				// A null identifier starts the chain; every later stage reads the current example
				// set again, so it sees the data left by the stage before. With PCA unchecked,
				// "pca" goes straight on to "normalization". The "done" branch disposes the
				// dialog.
				if (identifier == null) {
					// First step: Low Quality Remove
					SimpleDataPathOperator op = getLowQualityRemoval(finalLabelColumn, controlPanel.getTransformationDataPanel().getCurrentExampleSet(), controlPanel.getTransformationDataPanel().getCurrentStatistics());
					// A null operator, for instance after a logged creation error, skips this
					// stage instead of stopping the chain.
					if (op != null) {
						controlPanel.getTransformationDataPanel().applyOperatorToExampleSet(op, this, "missing");
					} else {
						transformationDone("missing");
					}
				} else if (identifier.equals("missing")) {
					// Second step: Replace missing values
					SimpleDataPathOperator op = getMissingValueHandling(finalLabelColumn, controlPanel.getTransformationDataPanel().getCurrentExampleSet(), controlPanel.getTransformationDataPanel().getCurrentStatistics());
					if (op != null) {
						controlPanel.getTransformationDataPanel().applyOperatorToExampleSet(op, this, "types");
					} else {
						transformationDone("types");
					}
				} else if (identifier.equals("types")) {
					// Third step: Type conversion
					SimpleDataPathOperator op = null;
					if (ColumnTypes.NUMERIC.equals(desiredType)) {
						op = getDummyEncoding(finalLabelColumn, controlPanel.getTransformationDataPanel().getCurrentExampleSet());
					} else if (ColumnTypes.NOMINAL.equals(desiredType)) {
						op = getDiscretization(finalLabelColumn, controlPanel.getTransformationDataPanel().getCurrentExampleSet());
					}
					if (op != null) {
						controlPanel.getTransformationDataPanel().applyOperatorToExampleSet(op, this, "pca");
					} else {
						transformationDone("pca");
					}
				} else if (identifier.equals("pca")) {
					// Fourth step: PCA
					if (!pca) {
						// The next stage is called directly on the same call stack when this one
						// does nothing.
						transformationDone("normalization");
					} else {
						// getPCA also returns null when no numeric non-target column is left, for
						// example after discretization, and that skips this stage as well.
						SimpleDataPathOperator op = getPCA(finalLabelColumn, controlPanel.getTransformationDataPanel().getCurrentExampleSet());
						if (op != null) {
							controlPanel.getTransformationDataPanel().applyOperatorToExampleSet(op, this, "normalization");
						} else {
							transformationDone("normalization");
						}
					}
				} else if (identifier.equals("normalization")) {
					// Fifth Step: Normalization
					if (!normalization) {
						// With normalization off, the chain moves straight to the "done" branch,
						// which disposes the dialog.
						transformationDone("done");
					} else {
						SimpleDataPathOperator op = getNormalization(finalLabelColumn, controlPanel.getTransformationDataPanel().getCurrentExampleSet());
						if (op != null) {
							controlPanel.getTransformationDataPanel().applyOperatorToExampleSet(op, this, "done");
						} else {
							transformationDone("done");
						}
					}
				} else if (identifier.equals("done")) {
					// Done, dispose this wizard
					dispose();
				}
			}
		};

		// Now do all the work
		trafoListener.transformationDone(null);
	}

	/**
	 * Commit button on the summary page: logs the commit and starts the transformation chain with
	 * the panel given to the wizard.
	 */
	private class StartAutoCleanseAction extends IconAction {

		private static final long serialVersionUID = -7737957053937696530L;

		private AbstractTransformationControlPanel controlPanel;

		private StartAutoCleanseAction(AbstractTransformationControlPanel controlPanel) {
			super("Apply Auto Cleansing", "magic_wand_icon_16.png", "magic_wand_highlight_icon_16.png",
					"magic_wand_disabled_icon_16.png", "magic_wand_white_icon_16.png");
			this.controlPanel = controlPanel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The commit is logged before the work starts, so it is recorded even if no stage
			// changes the data.
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_SUMMARY_COMMIT);
			applyAllTransformations(controlPanel);
		}
	}

	/**
	 * Walks back along the same route NextAction took, using the same tests to decide which pages
	 * were skipped.
	 */
	private class PrevAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super("Back", "back_icon_16.png", "back_highlight_icon_16.png", "back_disabled_icon_16.png",
					"back_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Returns to the previous step.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The buttons are first reset to their middle-page state; the cases below disable Back
			// again when they land on the first step.
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			nextButton.setVisible(true);
			startAutoCleanseButton.setVisible(false);
			// We need to go back one step, depending on the current step
			switch (currentStep) {
				case STEP2_LOW_QUALITY:
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_IMPROVE_QUALITY_BACK);
					// Copies column widths back from the preview table, the reverse of the copy
					// NextAction makes, so both tables keep the same layout.
					dataTable.setColumnWidths(lowQualityTable.getColumnWidths());
					changeToStep(Steps.STEP1_TARGET);
					prevButton.setEnabled(false);
					break;
				case STEP3_TYPES:
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_CHANGE_TYPES_BACK);
					// A non-empty preview selection means NextAction found columns to remove and
					// showed the second page; otherwise the user came straight from step one.
					if (lowQualityTable.getCurrentSelection().size() > 0) {
						changeToStep(Steps.STEP2_LOW_QUALITY);
					} else {
						changeToStep(Steps.STEP1_TARGET);
						prevButton.setEnabled(false);
					}
					break;
				case STEP4_NUMERIC:
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_HANDLE_NUMERIC_BACK);
					changeToStep(Steps.STEP3_TYPES);
					break;
				case STEP5_SUMMARY:
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_SUMMARY_BACK);
					// Normalization enablement was last set on the way forward from the type page,
					// so it tells whether the numeric page was shown.
					if (normalizationBox.isEnabled()) {
						changeToStep(Steps.STEP4_NUMERIC);
					} else {
						changeToStep(Steps.STEP3_TYPES);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Moves forward from the current step, recalculating the data-dependent decisions (columns to
	 * remove, numeric options) each time so they reflect the latest target and type choices.
	 */
	private class NextAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		private AbstractTransformationControlPanel controlPanel;

		NextAction(AbstractTransformationControlPanel controlPanel) {
			super("Next", "next_icon_16.png", "next_highlight_icon_16.png", "next_disabled_icon_16.png",
					"next_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Moves on to the next step.");
			this.controlPanel = controlPanel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Back is enabled for every later page; Next is restored here and hidden again only
			// when the summary page is reached.
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			nextButton.setVisible(true);
			startAutoCleanseButton.setVisible(false);
			// Move on to the next step, depending on the current step
			switch (currentStep) {
				case STEP1_TARGET:
					// Called here as well as on the type page so the check boxes already reflect
					// the new target before any later step reads them.
					setNumericalEnablementState(controlPanel.getTransformationDataPanel().getCurrentExampleSet());
					// Define low quality columns
					lowQualityTable.clearSelection();
					// The chosen target goes into the keep-set so it is never proposed for
					// removal, whatever its quality.
					Set<String> columnsToKeep = new HashSet<>();
					SelectedColumn labelColumn = null;
					List<SelectedColumn> selectedColumns = dataTable.getCurrentSelection();
					if (selectedColumns.size() > 0) {
						labelColumn = selectedColumns.get(0);
					}
					if (labelColumn != null) {
						columnsToKeep.add(labelColumn.getAttributeName());
					}
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_DEFINE_TARGET_NEXT, "selected=" + (labelColumn != null));
					// These thresholds and the keep-set match the arguments getLowQualityRemoval
					// passes later, so the preview shows the same columns the removal stage acts
					// on.
					List<SelectedColumn> columnsToRemove = RemoveLowQualityTransformation.getColumnsToRemove(controlPanel.getTransformationDataPanel().getCurrentExampleSet(), controlPanel.getTransformationDataPanel().getCurrentStatistics(),
							0.7, 0.99, 0.9, 0.7, 50, columnsToKeep);
					// With nothing to remove, the quality page is skipped and the wizard jumps to
					// the type page.
					if (columnsToRemove.size() > 0) {
						lowQualityTable.setCurrentSelection(columnsToRemove);
						lowQualityTable.clearColumnAnnotations();
						for (SelectedColumn column : columnsToRemove) {
							lowQualityTable.addColumnAnnotation(column.getAttributeName(), column.getColumnAnnotation());
						}
						// Copies widths from the target table so the preview looks like the table
						// the user just saw.
						lowQualityTable.setColumnWidths(dataTable.getColumnWidths());
						changeToStep(Steps.STEP2_LOW_QUALITY);
					} else {
						changeToStep(Steps.STEP3_TYPES);
					}
					break;
				case STEP2_LOW_QUALITY:
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_IMPROVE_QUALITY_NEXT);
					changeToStep(Steps.STEP3_TYPES);
					break;
				case STEP3_TYPES:
					// A null selection is logged as KEEP_ORIGINAL.
					ColumnTypes selectedType = ColumnTypes.KEEP_ORIGINAL;
					if (typeSelector.getSelectedItem() != null) {
						selectedType = ((ColumnTypes) typeSelector.getSelectedItem());
					}
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_CHANGE_TYPES_NEXT, selectedType.name());
					// Recalculated because the type choice decides whether numeric columns will
					// exist.
					setNumericalEnablementState(controlPanel.getTransformationDataPanel().getCurrentExampleSet());
					// If the numeric options are disabled, the numeric page is skipped and the
					// summary is built right away, with the commit button swapped in.
					if (normalizationBox.isEnabled()) {
						changeToStep(Steps.STEP4_NUMERIC);
					} else {
						changeToStep(Steps.STEP5_SUMMARY);
						// Adjust summary text
						summaryText.setText(getSummary());
						// Set correct button visibility
						nextButton.setVisible(false);
						startAutoCleanseButton.setVisible(true);
					}
					break;
				case STEP4_NUMERIC:
					// The raw check box states are logged; the summary and the chain still ignore
					// a box that is disabled.
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_HANDLE_NUMERIC_NEXT, "pca=" + pcaBox.isSelected() + ";normalization=" + normalizationBox.isSelected());
					changeToStep(Steps.STEP5_SUMMARY);
					// Adjust summary text
					summaryText.setText(getSummary());
					// Set correct button visibility
					nextButton.setVisible(false);
					startAutoCleanseButton.setVisible(true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds the removal operator with the same thresholds as the preview in NextAction and
	 * protects the target through the keep-set.
	 */
	private SimpleDataPathOperator getLowQualityRemoval(SelectedColumn labelColumn, ExampleSet exampleSet, PreparationStatistics stats) {
		try {
			Set<String> columnsToKeep = new HashSet<>();
			if (labelColumn != null) {
				columnsToKeep.add(labelColumn.getAttributeName());
			}
			return RemoveLowQualityTransformation.getOperator("Remove Low Quality", exampleSet,
					stats, 0.7, 0.99, 0.9, 0.7, 50, columnsToKeep, false);
		} catch (OperatorCreationException e) {
			// Creation failures are logged and reported as null, which the chain treats as a stage
			// to skip.
			LogService.getRoot().log(Level.SEVERE, "Cannot remove low quality columns for auto cleansing.", e);
			return null;
		}
	}

	/**
	 * Collects the non-target attributes that have at least one missing value, according to the
	 * statistics, and sorts each into the numerical, nominal or date list. An attribute that fits
	 * none of these types is still added to selectedColumns.
	 */
	private SimpleDataPathOperator getMissingValueHandling(SelectedColumn labelColumn, ExampleSet exampleSet,
														   PreparationStatistics statistics) {
		List<SelectedColumn> selectedColumns = new LinkedList<>();
		List<SelectedColumn> numericalColumns = new LinkedList<>();
		List<SelectedColumn> nominalColumns = new LinkedList<>();
		List<SelectedColumn> dateColumns = new LinkedList<>();
		Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			// Attributes with no missing values are left out, so only affected columns reach the
			// operator.
			if ((labelColumn == null || !labelColumn.getAttributeName().equals(attribute.getName())) && statistics.getMissingHandler().getMissing(attribute) > 0) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumns.add(selectedColumn);
				// The type checks run in order, so each column lands in at most one of the three
				// lists.
				if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NUMERICAL)) {
					numericalColumns.add(selectedColumn);
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NOMINAL)) {
					nominalColumns.add(selectedColumn);
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE_TIME)) {
					dateColumns.add(selectedColumn);
				}
			}
		}
		// Numerical gaps get the column average, nominal gaps the literal value "MISSING", and
		// date gaps the column minimum.
		try {
			return ReplaceMissingTransformation.getOperator("Replace Missing", selectedColumns,
					numericalColumns, nominalColumns, dateColumns, true,
					ReplaceMissingTransformation.NumericalReplacements.AVERAGE, 0.0,
					ReplaceMissingTransformation.NominalReplacements.SPECIFIC_VALUE, "MISSING",
					ReplaceMissingTransformation.DateReplacements.MINIMUM, null);
		} catch (OperatorCreationException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot replace missing values for auto cleansing.", e);
			return null;
		}
	}

	/**
	 * Passes every non-target attribute, of any type, plus the example set to the dummy encoding
	 * operator.
	 */
	private SimpleDataPathOperator getDummyEncoding(SelectedColumn labelColumn, ExampleSet exampleSet) {
		List<SelectedColumn> selectedColumns = new LinkedList<>();
		Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			// Only the target is excluded; the same name test appears in every stage builder
			// below.
			if (labelColumn == null || !labelColumn.getAttributeName().equals(attribute.getName())) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumns.add(selectedColumn);
			}
		}
		// On failure the error is logged and null skips the type stage.
		try {
			return DummyEncodingTransformation.getOperator("Dummy Encoding", selectedColumns, exampleSet);
		} catch (OperatorCreationException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot perform dummy encoding for auto cleansing.", e);
			return null;
		}
	}

	/**
	 * Passes every non-target attribute to a discretization into 2 bins by frequency, the result
	 * that the NOMINAL info text describes.
	 */
	private SimpleDataPathOperator getDiscretization(SelectedColumn labelColumn, ExampleSet exampleSet) {
		List<SelectedColumn> selectedColumns = new LinkedList<>();
		Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			if (labelColumn == null || !labelColumn.getAttributeName().equals(attribute.getName())) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumns.add(selectedColumn);
			}
		}
		try {
			// Both the bin count and the FREQUENCY type are fixed here; the wizard offers no
			// control for either.
			return DiscretizationTransformation.getOperator("Discretization", selectedColumns, 2,
					DiscretizationTransformation.DiscretizationTypes.FREQUENCY);
		} catch (OperatorCreationException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot perform discretization for auto cleansing.", e);
			return null;
		}
	}

	/**
	 * Uses only numerical non-target columns; returns null when there are none, and the chain then
	 * skips PCA.
	 */
	private SimpleDataPathOperator getPCA(SelectedColumn labelColumn, ExampleSet exampleSet) {
		List<SelectedColumn> selectedColumns = new LinkedList<>();
		Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			if ((labelColumn == null || !labelColumn.getAttributeName().equals(attribute.getName())) &&
					Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NUMERICAL)) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumns.add(selectedColumn);
			}
		}
		// An empty list can occur after discretization, because setNumericalEnablementState
		// disables PCA only when the wizard moves past the type page.
		if (selectedColumns.size() == 0) {
			return null;
		}
		// The KEEP_VARIANCE type with 0.99 is used, and the column count is passed as the last
		// argument.
		try {
			return PCATransformation.getOperator("PCA", selectedColumns,
					PCATransformation.PCATypes.KEEP_VARIANCE, 0.99, selectedColumns.size());
		} catch (OperatorCreationException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot perform PCA for auto cleansing.", e);
			return null;
		}
	}

	/**
	 * Uses the same column filter as getPCA, so after PCA it picks up whatever numerical columns
	 * that stage left behind.
	 */
	private SimpleDataPathOperator getNormalization(SelectedColumn labelColumn, ExampleSet exampleSet) {
		List<SelectedColumn> selectedColumns = new LinkedList<>();
		Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			if ((labelColumn == null || !labelColumn.getAttributeName().equals(attribute.getName())) &&
					Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.NUMERICAL)) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumns.add(selectedColumn);
			}
		}
		// Returns null when there are no numerical non-target columns, and the chain then goes
		// straight to "done".
		if (selectedColumns.size() == 0) {
			return null;
		}
		try {
			// Z_TRANSFORMATION matches the check box tooltip's promise of mean 0 and standard
			// deviation 1.
			return NormalizationTransformation.getOperator("Normalization", selectedColumns,
					NormalizationTransformation.NormalizationTypes.Z_TRANSFORMATION, 0.0, 1.0);
		} catch (OperatorCreationException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot perform normalization for auto cleansing.", e);
			return null;
		}
	}
}
