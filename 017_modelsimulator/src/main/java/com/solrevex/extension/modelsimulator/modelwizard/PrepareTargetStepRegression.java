/*
 * Swing panel for the wizard step used when the target attribute is numeric: it shows a histogram
 * of the label values and lets the user bin them into classes so the task becomes classification.
 * updateProcessModel must run before the switch is turned on, because updateDiscretizationChart
 * and getInitialCostMatrix read the example set and label name from processModel. Every change to
 * the switch, the class count or the algorithm runs checkClassOfInterestEnablement and then
 * updateDiscretizationChart. That method recomputes the bins, redraws the boundary markers,
 * refills the class-of-interest box and drops the stored cost matrix. The cost matrix is built
 * from the bin names on demand and edited in a dialog, and the package-private getters hand the
 * chosen settings to the wizard.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.tools.DiscretizationTools;
import com.solrevex.extension.modelsimulator.ui.CostMatrixDialog;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.discretization.DiscretizationModel;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.container.Tupel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * This is the configuration step when the label is a numerical value: Set discretization option.
 */
class PrepareTargetStepRegression extends JPanel {

	private static final long serialVersionUID = -6454697488233466413L;

	private static final int CHART_WIDTH = 900;
	private static final int CHART_HEIGHT = 300;

	/**
	 * The spinner range is 2 to 20 in steps of 1 and starts at 2, so the class-of-interest box is
	 * enabled as soon as the switch is turned on.
	 */
	private static final int CLASSES_MIN = 2;
	private static final int CLASSES_MAX = 20;
	private static final int CLASSES_STEP_SIZE = 1;
	private static final int CLASSES_DEFAULT_VALUE = 2;

	// UI
	private JFreeChart regressionChart;
	private JLabel errorLabel;
	private JLabel costsLabel;
	private JLabel classOfInterestRegressionLabel;
	private JComboBox<String> classOfInterestRegression;
	private SwitchButton discretizeSwitch;
	private JSpinner numberOfClasses;
	private JComboBox discretizationAlgorithm;

	private ModelWizardPanel modelWizardPanel;
	private ModelWizardProcessModel processModel;
	/**
	 * Becomes false only when the discretization throws, and is reset to true at the start of
	 * every chart update; modelWizardPanel.checkButtons is called after each change so the wizard
	 * can react.
	 */
	private boolean isTargetValid = true;
	/**
	 * Null means the matrix has not been built yet or was invalidated; every data or
	 * discretization change sets it back to null.
	 */
	private CostMatrix costMatrix;

	PrepareTargetStepRegression(ModelWizardPanel modelWizardPanel) {
		this.modelWizardPanel = modelWizardPanel;
		initGUI();
	}

	private void initGUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);

		// Regression Chart (Preview)
		regressionChart = ChartFactory.createHistogram(null, null, null, null, PlotOrientation.VERTICAL, false, false,
				false);

		// Error/Info Label
		errorLabel = new JLabel();

		// discretization options
		discretizeSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground());
		// The number model keeps the value an Integer between 2 and 20, which is what the (int)
		// casts in the listeners and getters unbox.
		numberOfClasses = new JSpinner(
				new SpinnerNumberModel(CLASSES_DEFAULT_VALUE, CLASSES_MIN, CLASSES_MAX, CLASSES_STEP_SIZE));
		// The box holds the enum constants themselves, so getSelectedItem is cast straight back to
		// DiscretizationType elsewhere.
		discretizationAlgorithm = new JComboBox<>(ModelWizardProcessModel.DiscretizationType.values());

		// Style
		ChartTools.setDefaultChartFonts(regressionChart);
		// A null background paint lets the white panel show through behind the chart.
		regressionChart.setBackgroundPaint(null);

		XYPlot regressionPlot = (XYPlot) regressionChart.getPlot();
		regressionPlot.setRangeGridlinesVisible(false);
		regressionPlot.setDomainGridlinesVisible(false);
		regressionPlot.setOutlineVisible(false);
		regressionPlot.setRangeZeroBaselineVisible(false);
		regressionPlot.setDomainZeroBaselineVisible(false);
		regressionPlot.setBackgroundPaint(getBackground());

		// Render
		XYBarRenderer regressionRenderer = (XYBarRenderer) regressionPlot.getRenderer();
		regressionRenderer.setSeriesPaint(0, ChartTools.NORMAL_COLOR);
		regressionRenderer.setBarPainter(new StandardXYBarPainter());
		regressionRenderer.setDrawBarOutline(true);
		regressionRenderer.setShadowVisible(false);

		ChartPanel regressionChartPanel = ChartTools.createChartPanel(regressionChart, Color.WHITE, false, false);
		regressionChartPanel.setPreferredSize(new Dimension(CHART_WIDTH, CHART_HEIGHT));

		JPanel regressionChartFlowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		regressionChartFlowPanel.setBackground(Color.WHITE);
		regressionChartFlowPanel.add(regressionChartPanel);
		regressionChartFlowPanel.add(Box.createHorizontalGlue());
		add(regressionChartFlowPanel);

		JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		errorPanel.setBackground(Color.WHITE);
		errorPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		errorPanel.add(errorLabel);
		add(errorPanel);

		JPanel regressionSettingsPanel = new JPanel(new GridBagLayout());
		regressionSettingsPanel.setBackground(Color.WHITE);

		GridBagConstraints regressionC = new GridBagConstraints();
		regressionC.fill = GridBagConstraints.BOTH;
		regressionC.weightx = 0.0;
		regressionC.weighty = 0.0;
		regressionC.anchor = GridBagConstraints.WEST;
		regressionC.insets = new Insets(10, 10, 10, 10);

		// Discretize
		JPanel discretizationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		discretizationPanel.setBackground(Color.WHITE);
		discretizationPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		discretizationPanel.add(discretizeSwitch);
		JLabel discretizeLabel = new JLabel("Turn into Classification");
		// Clicking the text toggles the switch, so the label acts like part of the switch and the
		// switch's item listener does the rest.
		discretizeLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				discretizeSwitch.setSelected(!discretizeSwitch.isSelected());
			}
		});
		discretizeLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		discretizationPanel.add(discretizeLabel);
		// Each row follows the same pattern: the control with RELATIVE width and weightx 0, then
		// glue with REMAINDER and weightx 1 that takes all extra width, keeping the controls
		// pinned to the left.
		regressionC.gridwidth = GridBagConstraints.RELATIVE;
		regressionC.weightx = 0;
		regressionSettingsPanel.add(discretizationPanel, regressionC);
		regressionC.gridwidth = GridBagConstraints.REMAINDER;
		regressionC.weightx = 1;
		regressionSettingsPanel.add(Box.createHorizontalGlue(), regressionC);

		// Number of classes
		JLabel numberOfClassesLabel = new JLabel("   Number of Classes: ");
		// The discretization controls start disabled and are enabled only while the switch is on.
		numberOfClassesLabel.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = 1;
		regressionSettingsPanel.add(numberOfClassesLabel, regressionC);
		numberOfClasses.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = GridBagConstraints.RELATIVE;
		regressionSettingsPanel.add(numberOfClasses, regressionC);
		regressionC.gridwidth = GridBagConstraints.REMAINDER;
		regressionC.weightx = 1;
		regressionSettingsPanel.add(Box.createHorizontalGlue(), regressionC);

		// Type of binning
		JLabel discretizationAlgorithmLabel = new JLabel("   Type of Class Building: ");
		discretizationAlgorithmLabel.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = 1;
		regressionSettingsPanel.add(discretizationAlgorithmLabel, regressionC);
		discretizationAlgorithm.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = GridBagConstraints.RELATIVE;
		regressionSettingsPanel.add(discretizationAlgorithm, regressionC);
		regressionC.gridwidth = GridBagConstraints.REMAINDER;
		regressionC.weightx = 1;
		regressionSettingsPanel.add(Box.createHorizontalGlue(), regressionC);

		// Costs
		costsLabel = new JLabel();
		costsLabel.setText("   Equal settings for all costs and benefits. ");
		costsLabel.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = 1;
		regressionSettingsPanel.add(costsLabel, regressionC);

		JButton changeCostsButton = new JButton("Define Costs / Benefits...");
		changeCostsButton.setEnabled(false);
		// The button stays disabled until the switch is on, so the cost dialog opens only when
		// discretization is chosen.
		changeCostsButton.addActionListener(e -> askForNewCostMatrix());
		regressionC.weightx = 0;
		regressionC.gridwidth = GridBagConstraints.RELATIVE;
		regressionSettingsPanel.add(changeCostsButton, regressionC);
		regressionC.gridwidth = GridBagConstraints.REMAINDER;
		regressionC.weightx = 1;
		regressionSettingsPanel.add(Box.createHorizontalGlue(), regressionC);

		// Class Of Interest
		classOfInterestRegressionLabel = new JLabel("   Class of Highest Interest: ");
		classOfInterestRegressionLabel.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = 1;
		regressionSettingsPanel.add(classOfInterestRegressionLabel, regressionC);
		classOfInterestRegression = new JComboBox<>();
		classOfInterestRegression.setEnabled(false);
		regressionC.weightx = 0;
		regressionC.gridwidth = GridBagConstraints.RELATIVE;
		regressionSettingsPanel.add(classOfInterestRegression, regressionC);
		regressionC.gridwidth = GridBagConstraints.REMAINDER;
		regressionC.weightx = 1;
		regressionSettingsPanel.add(Box.createHorizontalGlue(), regressionC);

		// Line break
		regressionC.weightx = 1;
		regressionC.weighty = 1;
		regressionC.gridwidth = GridBagConstraints.REMAINDER;
		regressionSettingsPanel.add(Box.createVerticalGlue(), regressionC);
		// The switch listener enables or disables the dependent controls, logs the new state and
		// rebuilds the bins or clears them. The spinner value is read before
		// checkClassOfInterestEnablement because the class-of-interest box depends on it.
		discretizeSwitch.addItemListener(e -> {

			numberOfClassesLabel.setEnabled(discretizeSwitch.isSelected());
			numberOfClasses.setEnabled(discretizeSwitch.isSelected());
			discretizationAlgorithmLabel.setEnabled(discretizeSwitch.isSelected());
			discretizationAlgorithm.setEnabled(discretizeSwitch.isSelected());
			int noOfClasses = (int) numberOfClasses.getValue();
			costsLabel.setEnabled(discretizeSwitch.isSelected());
			changeCostsButton.setEnabled(discretizeSwitch.isSelected());
			checkClassOfInterestEnablement(noOfClasses);
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_PREPARE_TARGET_DISCRETIZE,
					"" + discretizeSwitch.isSelected());
			updateDiscretizationChart(discretizeSwitch.isSelected(), noOfClasses,
					(ModelWizardProcessModel.DiscretizationType) discretizationAlgorithm.getSelectedItem());
		});
		// A change in class count only affects the class-of-interest enablement and the chart; the
		// other controls keep the state the switch gave them.
		numberOfClasses.addChangeListener(e -> {
			int noOfClasses = (int) numberOfClasses.getValue();
			checkClassOfInterestEnablement(noOfClasses);
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_PREPARE_TARGET_NUMBER_OF_BINS,
					"" + numberOfClasses.getValue());
			updateDiscretizationChart(discretizeSwitch.isSelected(), noOfClasses,
					(ModelWizardProcessModel.DiscretizationType) discretizationAlgorithm.getSelectedItem());
		});
		// Same path as the spinner listener, but nothing is logged for usage statistics.
		discretizationAlgorithm.addActionListener(e -> {
			int noOfClasses = (int) numberOfClasses.getValue();
			checkClassOfInterestEnablement(noOfClasses);
			updateDiscretizationChart(discretizeSwitch.isSelected(), noOfClasses,
					(ModelWizardProcessModel.DiscretizationType) discretizationAlgorithm.getSelectedItem());
		});
		add(regressionSettingsPanel);
	}

	/**
	 * A class of interest only makes sense for exactly two bins. For example, the switch on with 3
	 * classes disables the box, and isDefiningPositiveClass then reports false.
	 */
	private void checkClassOfInterestEnablement(int noOfClasses) {
		if (discretizeSwitch.isSelected()) {
			classOfInterestRegressionLabel.setEnabled(noOfClasses == 2);
			classOfInterestRegression.setEnabled(noOfClasses == 2);
		} else {
			classOfInterestRegressionLabel.setEnabled(false);
			classOfInterestRegression.setEnabled(false);
		}
	}

	/**
	 * Puts the step back into the non-discretized state for new data: switch off, cost matrix
	 * dropped, cost label reset, and the histogram filled from the given label.
	 */
	void updateProcessModel(ModelWizardProcessModel processModel, ExampleSet exampleSet, Attribute label) {
		discretizeSwitch.setSelected(false);
		this.processModel = processModel;
		costMatrix = null;
		costsLabel.setText("   Equal settings for all costs and benefits. ");

		if (regressionChart != null) {
			regressionChart.getXYPlot().setDataset(ChartTools.createHistogramDataset(exampleSet, label));
		}
	}

	boolean isTargetValid() {
		return isTargetValid;
	}

	/**
	 * All state from the previous run is cleared first, so a turned-off switch or a failed
	 * discretization leaves no stale markers, classes or cost matrix behind.
	 */
	private void updateDiscretizationChart(boolean discretize, int numberOfClasses,
			ModelWizardProcessModel.DiscretizationType discretizationType) {

		// remove old range markers
		regressionChart.getXYPlot().clearDomainMarkers();
		// The usage listener is detached while items are removed and added, because those calls
		// change the selection and fire item events that are not user choices. It is attached
		// again at the end on every path.
		classOfInterestRegression.removeItemListener(PrepareTargetStep.USAGE_STATS_CLASS_OF_INTEREST_ITEM_LISTENER);
		classOfInterestRegression.removeAllItems();
		errorLabel.setText("");
		costMatrix = null;
		costsLabel.setText("   Equal settings for all costs and benefits. ");
		isTargetValid = true;
		modelWizardPanel.checkButtons();

		if (discretize) {
			ExampleSet exampleSet = processModel.getExampleSet();
			String labelName = processModel.getLabelName();

			// When the discretization throws, the model stays null, so no markers are drawn and
			// the class box stays empty. The message is shown in the error label and the target is
			// marked invalid.
			DiscretizationModel discretizationModel = null;
			try {
				discretizationModel = DiscretizationTools.getDiscretizationModel(exampleSet, labelName,
						discretizationType, numberOfClasses);
			} catch (OperatorException e) {
				LogService.getRoot().log(Level.WARNING, "Error during discretization.", e);
				errorLabel.setForeground(ChartTools.WARNING_COLOR);
				errorLabel.setText(e.getMessage());
				isTargetValid = false;
				modelWizardPanel.checkButtons();
			}

			// add range marker
			if (discretizationModel != null) {
				// The ranges are keyed by attribute name. For the label, each entry pairs a bound
				// with the name of its range, and the name becomes an item in the
				// class-of-interest box.
				Map<String, SortedSet<Tupel<Double, String>>> allRanges = discretizationModel.getRanges();
				SortedSet<Tupel<Double, String>> labelRanges = allRanges.get(labelName);
				for (Tupel<Double, String> currentRange : labelRanges) {
					String rangeName = currentRange.getSecond();
					classOfInterestRegression.addItem(rangeName);
					double value = currentRange.getFirst();
					// An infinite bound cannot be placed on the value axis, so it gets a box entry
					// but no marker. A finite bound such as 12.0 gets a vertical line labelled
					// with the formatted value.
					if (!Double.isInfinite(value)) {
						ValueMarker marker = new ValueMarker(value);
						marker.setPaint(ChartTools.HIGHLIGHT_COLOR);
						marker.setLabel(Tools.formatIntegerIfPossible(value));
						marker.setStroke(new BasicStroke(2f));
						marker.setLabelFont(ChartTools.CHART_FONT_BOLD);
						marker.setLabelPaint(ChartTools.HIGHLIGHT_COLOR);
						marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
						marker.setLabelOffset(new RectangleInsets(90, -8, 0, 0));
						regressionChart.getXYPlot().addDomainMarker(marker, Layer.FOREGROUND);
					}
				}
			}
		}
		classOfInterestRegression.addItemListener(PrepareTargetStep.USAGE_STATS_CLASS_OF_INTEREST_ITEM_LISTENER);
	}

	/**
	 * Runs the same discretization as the chart from the current control values. It returns null
	 * when the switch is off or when discretization throws; the error is only logged here.
	 */
	private CostMatrix getInitialCostMatrix() {
		if (discretizeSwitch.isSelected()) {
			ExampleSet exampleSet = processModel.getExampleSet();
			String labelName = processModel.getLabelName();
			ModelWizardProcessModel.DiscretizationType discretizationType = (ModelWizardProcessModel.DiscretizationType) discretizationAlgorithm
					.getSelectedItem();
			int noOfClasses = (int) numberOfClasses.getValue();

			DiscretizationModel discretizationModel = null;
			try {
				discretizationModel = DiscretizationTools.getDiscretizationModel(exampleSet, labelName,
						discretizationType, noOfClasses);
			} catch (OperatorException e) {
				LogService.getRoot()
						.log(Level.WARNING,
								"Creation of discretization method for cost matrix is not possible: " + e.getMessage(),
								e);
				return null;
			}

			if (discretizationModel != null) {
				List<String> classNames = new LinkedList<>();
				Map<String, SortedSet<Tupel<Double, String>>> allRanges = discretizationModel.getRanges();
				SortedSet<Tupel<Double, String>> labelRanges = allRanges.get(labelName);
				for (Tupel<Double, String> currentRange : labelRanges) {
					String rangeName = currentRange.getSecond();
					classNames.add(rangeName);
				}
				// the list-hashset-list transformation removes any duplicate class names
				return new CostMatrix(new LinkedList<>(new HashSet<>(classNames)));
			}
		}

		return null; // cannot do anything without discretization
	}

	private void askForNewCostMatrix() {
		// The matrix is built only on first use. Later calls hand the stored matrix to the dialog
		// until the data or the discretization settings change.
		if (costMatrix == null) {
			costMatrix = getInitialCostMatrix();
		}
		if (costMatrix == null) {
			JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					"Creation of cost matrix is not possible, see log for details.", "Cost Matrix Failed",
					JOptionPane.ERROR_MESSAGE);
		} else {
			// The dialog is given the stored matrix, and whatever getCostMatrix returns after
			// setVisible is stored in its place.
			CostMatrixDialog dialog = new CostMatrixDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					costMatrix);
			dialog.setVisible(true);
			costMatrix = dialog.getCostMatrix();

			// The label tells whether the returned matrix still holds the initial equal costs or
			// was customised.
			if (costMatrix.isInitialCosts()) {
				costsLabel.setText("   Equal settings for all costs and benefits. ");
			} else {
				costsLabel.setText("   Custom settings for costs and benefits. ");
			}
		}
	}

	boolean isDiscretizeLabel() {
		return discretizeSwitch.isSelected();
	}

	ModelWizardProcessModel.DiscretizationType getDiscretizationType() {
		return (ModelWizardProcessModel.DiscretizationType) discretizationAlgorithm.getSelectedItem();
	}

	int getNumberOfDiscretizedClasses() {
		return (int) numberOfClasses.getValue();
	}

	/**
	 * Follows the enabled state set by checkClassOfInterestEnablement, so it is true only while
	 * the switch is on and exactly two classes are chosen.
	 */
	boolean isDefiningPositiveClass() {
		return classOfInterestRegression.isEnabled();
	}

	String getPositiveClass() {
		return (String) classOfInterestRegression.getSelectedItem();
	}

	/**
	 * Returns the item that is not selected. With two items, selected index 0 gives item 1, and
	 * index 1 gives item 0. With nothing selected (index -1), it also gives item 0.
	 */
	String getNegativeClass() {
		int selectedIndex = classOfInterestRegression.getSelectedIndex();
		if (selectedIndex == 0) {
			return classOfInterestRegression.getItemAt(1);
		} else {
			return classOfInterestRegression.getItemAt(0);
		}
	}

	/**
	 * Without a stored matrix, it builds a default one from the current settings but does not
	 * store it, so each call builds a new one. It returns null while the switch is off.
	 */
	CostMatrix getCostMatrix() {
		if (costMatrix == null) {
			return getInitialCostMatrix();
		} else {
			return costMatrix;
		}
	}
}
