/*
 * Shows a bar chart of how many examples fall in each class of a nominal label. Below it are
 * controls for costs and benefits, the class of highest interest and an optional renaming of
 * classes. updateProcessModel must run first: it resets costs and the mapping switch, refreshes
 * the label statistics, redraws the chart (which also rebuilds valueList) and then rebuilds the
 * mapping text fields from that list. The chart is redrawn whenever the switch or a mapping field
 * changes, and with the switch on, classes mapped to the same new name merge into one bar. The
 * getters report the resulting settings to PrepareTargetStep.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.tools.PositiveClassHeuristic;
import com.solrevex.extension.modelsimulator.ui.CostMatrixDialog;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.tools.container.ValueAndCount;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.TextAnchor;

/**
 * This class shows panels for model type specific target preparation for classification tasks.
 */
class PrepareTargetStepClassification extends JPanel {

	private static final long serialVersionUID = 6752805723951394966L;

	/**
	 * Preferred pixel size of the chart panel; the flow panel around it keeps it at the left.
	 */
	private static final int CHART_WIDTH = 900;
    private static final int CHART_HEIGHT = 300;
    /**
     * Passed together with the counts to ChartTools.createBarDataset.
     */
    private static final int MAX_NOMINAL_COUNT = 10;
    /**
     * When all class names together are longer than this many characters, the category labels are
     * drawn at 45 degrees.
     */
    private static final int NUMBER_OF_CHARACTERS_WITHOUT_ROTATED_LABELS = 160;

    private JFreeChart classificationChart;
    private JLabel costsLabel;
    private JLabel classOfInterestClassificationLabel;
    private JComboBox<String> classOfInterestClassification;
    private SwitchButton mappingSwitch;
    /**
     * Built with this panel so its text fields can read the switch state and trigger chart
     * redraws. Its map is applied to the counts only while the switch is on.
     */
    private NominalValueMapping nominalValueMapping = new NominalValueMapping(this);
    /**
     * Original class values of the label, sorted. Rebuilt on each chart update and handed to the
     * mapping panel, which reads it later on the event thread.
     */
    private List<String> valueList = new LinkedList<>();
    /**
     * Null means no custom matrix for the current label; updateProcessModel resets it to null.
     */
    private CostMatrix costMatrix;
    /**
     * Null until updateProcessModel is called, and updateClassificationChart does nothing while it
     * is null.
     */
    private ModelWizardProcessModel processModel;

    /**
     * This constructor creates the view. The panel will be empty until {@link #updateProcessModel(ModelWizardProcessModel, ExampleSet, Attribute)} is called.
     */
    PrepareTargetStepClassification() {
        initGUI();
    }

    /**
     * Creates the chart and settings panel.
     */
    private void initGUI(){
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(Color.WHITE);
        // create empty chart
        classificationChart = ChartFactory.createBarChart(null, null, null, null,
                PlotOrientation.VERTICAL, false, false, false);
        mappingSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground());
        classOfInterestClassificationLabel = new JLabel("   Class of Highest Interest: ");
        ChartTools.setDefaultChartFonts(classificationChart);
        // With no background paint the white panel behind the chart shows through.
        classificationChart.setBackgroundPaint(null);
        CategoryPlot classificationPlot = (CategoryPlot) classificationChart.getPlot();
        classificationPlot.setRangeGridlinesVisible(false);
        classificationPlot.setDomainGridlinesVisible(false);
        classificationPlot.setOutlineVisible(false);
        classificationPlot.setRangeZeroBaselineVisible(false);
        classificationPlot.setDomainGridlinesVisible(false);
        classificationPlot.setBackgroundPaint(getBackground());
        BarRenderer classificationRenderer = (BarRenderer) classificationPlot.getRenderer();
        classificationRenderer.setBarPainter(new StandardBarPainter());
        classificationRenderer.setSeriesPaint(0, ChartTools.NORMAL_COLOR);
        classificationRenderer.setDrawBarOutline(true);
        classificationRenderer.setShadowVisible(false);
        // The "{2}" pattern makes each bar's label its value, formatted with the default locale
        // number format.
        classificationRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}",
                NumberFormat.getNumberInstance()));
        classificationRenderer.setBaseItemLabelsVisible(true);
        // Labels sit inside each bar at its bottom centre, in white bold, so each count reads
        // against the bar colour.
        ItemLabelPosition position =
                new ItemLabelPosition(ItemLabelAnchor.INSIDE6, TextAnchor.BOTTOM_CENTER,
                        TextAnchor.CENTER, 0.0);
        classificationRenderer.setBasePositiveItemLabelPosition(position);
        classificationRenderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
        classificationRenderer.setBaseItemLabelPaint(Color.WHITE);
        classificationPlot.setRenderer(classificationRenderer);
        // add chart panel
        ChartPanel classificationChartPanel =
                ChartTools.createChartPanel(classificationChart, Color.WHITE, false, false);
        classificationChartPanel.setPreferredSize(new Dimension(CHART_WIDTH, CHART_HEIGHT));
        JPanel classificationChartFlowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        classificationChartFlowPanel.setBackground(Color.WHITE);
        classificationChartFlowPanel.add(classificationChartPanel);
        classificationChartFlowPanel.add(Box.createHorizontalGlue());
        add(classificationChartFlowPanel);
        // add settings panel
        JPanel classificationSettingsPanel = new JPanel(new GridBagLayout());
        classificationSettingsPanel.setBackground(Color.WHITE);
        GridBagConstraints classificationC = new GridBagConstraints();
        classificationC.fill = GridBagConstraints.BOTH;
        classificationC.weightx = 0;
        classificationC.weighty = 0;
        classificationC.anchor = GridBagConstraints.WEST;
        classificationC.insets = new Insets(10, 10, 10, 10);
        classificationC.gridwidth = GridBagConstraints.REMAINDER;
        classificationC.weightx = 1.0;
        classificationSettingsPanel.add(Box.createHorizontalGlue(), classificationC);
        // add cost matrix button
        costsLabel = new JLabel();
        costsLabel.setText("   Equal settings for all costs and benefits. ");
        // Each settings row is a cell with gridwidth 1, a control with RELATIVE and a glue with
        // REMAINDER and weightx 1. The glue takes the extra width, so the controls keep their
        // preferred size at the left.
        classificationC.weightx = 0;
        classificationC.gridwidth = 1;
        classificationSettingsPanel.add(costsLabel, classificationC);
        JButton changeCostsButton = new JButton("Define Costs / Benefits...");
        changeCostsButton.addActionListener(e -> askForNewCostMatrix());
        classificationC.weightx = 0;
        classificationC.gridwidth = GridBagConstraints.RELATIVE;
        classificationSettingsPanel.add(changeCostsButton, classificationC);
        classificationC.gridwidth = GridBagConstraints.REMAINDER;
        classificationC.weightx = 1.0;
        classificationSettingsPanel.add(Box.createHorizontalGlue(), classificationC);
        // add class of interest components
        classOfInterestClassificationLabel.setEnabled(false);
        classificationC.weightx = 0;
        classificationC.gridwidth = 1;
        classificationSettingsPanel.add(classOfInterestClassificationLabel, classificationC);
        classOfInterestClassification = new JComboBox<>();
        classOfInterestClassification.setEnabled(false);
        classificationC.weightx = 0;
        classificationC.gridwidth = GridBagConstraints.RELATIVE;
        classificationSettingsPanel.add(classOfInterestClassification, classificationC);
        classificationC.gridwidth = GridBagConstraints.REMAINDER;
        classificationC.weightx = 1.0;
        classificationSettingsPanel.add(Box.createHorizontalGlue(), classificationC);
        // add mapping components
        JPanel mappingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        mappingPanel.setBackground(Color.WHITE);
        mappingPanel.setBorder(BorderFactory.createEmptyBorder( 0, 3, 0, 0));
        mappingPanel.add(mappingSwitch);
        JLabel mappingLabel = new JLabel("Map Classes to New Values");
        // Clicking the text also toggles the switch and repeats the enable and redraw steps of the
        // switch's own listener, but without the usage log call.
        mappingLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                mappingSwitch.setSelected(!mappingSwitch.isSelected());
                nominalValueMapping.setComponentsEnabled(mappingSwitch.isSelected());
                updateClassificationChart();
            }
        });
        mappingLabel.setBorder(BorderFactory.createEmptyBorder( 0, 4, 0, 0));
        mappingPanel.add(mappingLabel);
        classificationC.gridwidth = GridBagConstraints.RELATIVE;
        classificationC.weightx = 0;
        classificationSettingsPanel.add(mappingPanel, classificationC);
        classificationC.gridwidth = GridBagConstraints.REMAINDER;
        classificationC.weightx = 1.0;
        classificationSettingsPanel.add(Box.createHorizontalGlue(), classificationC);
        // add panel with one text field for each nominal value
        classificationC.gridwidth = GridBagConstraints.RELATIVE;
        classificationC.weightx = 0;
        classificationSettingsPanel.add(nominalValueMapping, classificationC);
        classificationC.gridwidth = GridBagConstraints.REMAINDER;
        classificationC.weightx = 1.0;
        classificationSettingsPanel.add(Box.createHorizontalGlue(), classificationC);
        // add vertical glue to keep components together
        classificationC.weightx = 1.0;
        // weighty 1 on this last glue takes all spare height, so the rows above stay packed at the
        // top.
        classificationC.weighty = 1.0;
        classificationC.gridwidth = GridBagConstraints.REMAINDER;
        classificationSettingsPanel.add(Box.createVerticalGlue(), classificationC);
        // Turning the switch on or off enables or disables the text fields, logs the new state for
        // usage statistics and redraws the chart with or without the mapping.
        mappingSwitch.addActionListener(e -> {
            nominalValueMapping.setComponentsEnabled(mappingSwitch.isSelected());
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_PREPARE_TARGET_MAP_CLASSES,
                    mappingSwitch.isSelected() + "");
            updateClassificationChart();
        });
        add(classificationSettingsPanel);
    }

    /**
     * Updates the panel for the given process model and resets the cost matrix and the mapping.
     *
     * @param processModel
     *              The process model.
     * @param exampleSet
     *              The example set.
     * @param label
     *              The label of the model.
     */
    void updateProcessModel(ModelWizardProcessModel processModel, ExampleSet exampleSet, Attribute label) {
        // Costs and the switch from a previous label are discarded before anything is drawn, so
        // the chart below is computed without a mapping.
        costMatrix = null;
        costsLabel.setText("   Equal settings for all costs and benefits. ");
        mappingSwitch.setSelected(false);
        this.processModel = processModel;
        // The per-value counts read in addToCounts come from these statistics, so they are
        // recalculated before the chart is drawn.
        exampleSet.recalculateAttributeStatistics(label);
        // Must come before updateValues, because the chart update is what fills valueList with the
        // new label's values.
        updateClassificationChart();
        // Clearing first drops keys of the previous label; updateValues then adds an identity
        // entry for each new value.
        nominalValueMapping.clearMapping();
        nominalValueMapping.updateValues(valueList);
    }

    /**
     * Updates class distribution chart.
     */
    void updateClassificationChart(){
        if (processModel != null) {
            ExampleSet exampleSet = processModel.getExampleSet();
            String labelName = processModel.getLabelName();
            Attribute label = exampleSet.getAttributes().get(labelName);
            // only update when the label has nominal values
            if (label != null && label.isNominal()) {
                // Refilled from the label's original values on every call, whatever the mapping
                // says.
                valueList.clear();
                Map<String, String> mapping = null;
                if (mappingSwitch.isSelected()) {
                    mapping = nominalValueMapping.getMapping();
                }
                List<ValueAndCount> nominalValues = new LinkedList<>();
                // Each original value is counted under its mapped name when the switch is on and
                // the map has an entry, otherwise under itself. Example: counts yes=5, y=3 and
                // no=4, with y mapped to yes, give two bars, yes=8 and no=4. With the switch off
                // they give three bars.
                for (String value : label.getMapping().getValues()) {
                    valueList.add(value);
                    String mappedValue = null;
                    if (mapping != null) {
                        mappedValue = mapping.get(value);
                    }
                    if (mappedValue != null) {
                        addToCounts(nominalValues, mappedValue, value, exampleSet, label);
                    } else {
                        addToCounts(nominalValues, value, value, exampleSet, label);
                    }
                }
                // valueList becomes alphabetical; the bars follow the ordering defined by
                // ValueAndCount's own comparison.
                Collections.sort(valueList);
                Collections.sort(nominalValues);
                // The usage listener is detached while the combo box is refilled, so selection
                // changes caused by removing, adding and preselecting items are not logged as user
                // choices.
                classOfInterestClassification.removeItemListener(PrepareTargetStep.USAGE_STATS_CLASS_OF_INTEREST_ITEM_LISTENER);
                classOfInterestClassification.removeAllItems();
                // Sums the lengths of all bar names to decide label rotation. Example: twenty
                // names of ten characters total 200, which is above 160, so the labels are tilted.
                int totalNumberOfCharacters = 0;
                List<String> comboBoxValueList = new LinkedList<>();
                for (ValueAndCount valueAndCount : nominalValues) {
                    String value = valueAndCount.getValue();
                    comboBoxValueList.add(value);
                    classOfInterestClassification.addItem(value);
                    totalNumberOfCharacters += value.length();
                }
                // The heuristic works on the same ordered names as the combo box items. A negative
                // result keeps the selection the combo box made while it was being filled.
                int positiveIndex = PositiveClassHeuristic.getPositiveClassIndex(comboBoxValueList);
                if (positiveIndex >= 0) {
                    classOfInterestClassification.setSelectedIndex(positiveIndex);
                }
                classOfInterestClassification
                        .addItemListener(PrepareTargetStep.USAGE_STATS_CLASS_OF_INTEREST_ITEM_LISTENER);
                CategoryAxis axis = classificationChart.getCategoryPlot().getDomainAxis();
                if (totalNumberOfCharacters > NUMBER_OF_CHARACTERS_WITHOUT_ROTATED_LABELS) {
                    axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
                } else {
                    axis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
                }
                CategoryDataset barData = ChartTools.createBarDataset(nominalValues, MAX_NOMINAL_COUNT);
                classificationChart.getCategoryPlot().setDataset(barData);
                // The class of interest can be chosen only when exactly two classes remain after
                // mapping; isDefiningPositiveClass reports this enabled state.
                if (nominalValues.size() == 2) {
                    classOfInterestClassificationLabel.setEnabled(true);
                    classOfInterestClassification.setEnabled(true);
                } else {
                    classOfInterestClassificationLabel.setEnabled(false);
                    classOfInterestClassification.setEnabled(false);
                }
            }
        }
    }

    /**
     * Creates the initial cost matrix.
     *
     * @return the new initial cost matrix
     */
    private CostMatrix getInitialCostMatrix() {
        // Classes are the distinct mapped values, and the HashSet removes duplicates. Example: yes
        // to yes, y to yes and no to no give the two classes yes and no, in the set's iteration
        // order.
        if (nominalValueMapping.getMapping() != null) {
            return new CostMatrix(new LinkedList<>(new HashSet<>(nominalValueMapping.getMapping().values())));
        }
        return new CostMatrix(valueList);
    }

    /**
     * Checks whether the current cost matrix is applicable to the currently selected mapping/classes.
     * @return {@code true} if compatible, {@code false} otherwise
     */
    private boolean isCostMatrixCompatible() {
        if (costMatrix == null) {
            return false;
        }
        // create list of new values
        Map<String, String> mapping = nominalValueMapping.getMapping();
        Collection<String> currentClasses;
        if (mapping != null) {
            currentClasses = new HashSet<>(mapping.values());
        } else {
            currentClasses = valueList;
        }
        if (currentClasses.size() != costMatrix.getClasses().size()) {
            return false;
        }
        for (String label : currentClasses) {
            if (!costMatrix.getClasses().contains(label)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Updates list of values and their counts. Takes nominal mapping into account.
     *
     * @param nominalValues
     * @param valueToCheck
     * @param value
     * @param exampleSet
     * @param label
     */
    private void addToCounts(List<ValueAndCount> nominalValues, String valueToCheck, String value, ExampleSet exampleSet, Attribute label) {
        // add or update count for mapped value
        boolean alreadyInList = false;
        int oldCount = 0;
        // Linear search for an entry already named valueToCheck. A match is removed and re-added
        // with its old count plus this value's count, so several originals mapped to one name add
        // up. The entry moves to the end, which is harmless because the caller sorts afterwards.
        Iterator<ValueAndCount> iterator = nominalValues.iterator();
        while (iterator.hasNext()) {
            ValueAndCount valueAndCount = iterator.next();
            if (valueAndCount.getValue().equals(valueToCheck)) {
                oldCount = valueAndCount.getCount();
                iterator.remove();
                alreadyInList = true;
                break;
            }
        }
        if (alreadyInList) {
            // The count is looked up for the original value, since the statistics know only the
            // label's real values, not the mapped names.
            nominalValues.add(new ValueAndCount(valueToCheck,
                    (int) exampleSet.getStatistics(label, "count", value) + oldCount));
        } else {
            nominalValues.add(new ValueAndCount(valueToCheck,
                    (int) exampleSet.getStatistics(label, "count", value)));
        }
    }

    /**
     * Opens a new {@link CostMatrixDialog} dialog.
     */
    private void askForNewCostMatrix() {
        // An existing matrix is kept only while its classes still match the current ones.
        // Otherwise any custom values are replaced by a fresh initial matrix.
        if (costMatrix == null || !isCostMatrixCompatible()) {
            costMatrix = getInitialCostMatrix();
        }
        CostMatrixDialog dialog =
                new CostMatrixDialog(PluginInitModelSimulator.getMainApplicationFrame(), costMatrix);
        dialog.setVisible(true);
        // The matrix is read back as soon as setVisible returns, and the label text shows whether
        // it still holds the initial costs.
        costMatrix = dialog.getCostMatrix();
        if (costMatrix.isInitialCosts()) {
            costsLabel.setText("   Equal settings for all costs and benefits. ");
        } else {
            costsLabel.setText("   Custom settings for costs and benefits. ");
        }
    }

    /**
     * Checks whether the nominal value mapping is switched on.
     *
     * @return {@code true} if the mapping switch is selected
     */
    boolean isNominalMappingEnabled() {
        return mappingSwitch.isSelected();
    }

    /**
     * Checks, if the matching label should be mapped in a new model.
     *
     * @return {@code true} if label is selected for mapping; {@code false} if no mapping should be applied
     */
    boolean isMapLabel() {
        // Same switch state as isNominalMappingEnabled. The map from getClassMapping holds entries
        // whether the switch is on or not.
        return mappingSwitch.isSelected();
    }

    /**
     * Gets the new class mapping.
     *
     * @return the new class mapping
     */
    Map<String, String> getClassMapping() {
        // Returns the mapping panel's live map, where values whose fields were not edited map to
        // themselves.
        return nominalValueMapping.getMapping();
    }

    /**
     * Gets whether positive class should be defined.
     *
     * @return <code>true</code> if positive class should be defined.
     */
    boolean isDefiningPositiveClass(){
        // Follows the enabled state, which updateClassificationChart sets to true only for exactly
        // two classes.
        return classOfInterestClassification.isEnabled();
    }

    /**
     * Returns the value chosen as <i>positive</i> class for the classification.
     *
     * @return the <i>positive</i> nominal or discretized class
     */
    String getPositiveClass() {
        // Null when the combo box holds no items.
        return (String) classOfInterestClassification.getSelectedItem();
    }

    /**
     * Returns the value chosen as <i>negative</i> class for the classification.
     *
     * @return the <i>negative</i> nominal or discretized class
     */
    String getNegativeClass() {
        // With two items, the negative class is the one not selected. Index 0 gives item 1, and
        // any other index, including -1 for no selection, gives item 0.
        int selectedIndex = classOfInterestClassification.getSelectedIndex();
        if (selectedIndex == 0) {
            return classOfInterestClassification.getItemAt(1);
        }
        return classOfInterestClassification.getItemAt(0);
    }

    /**
     * Gets the cost matrix.
     *
     * @return the cost matrix, or the initial cost matrix if none was defined
     */
    CostMatrix getCostMatrix() {
        // The initial matrix is built anew on each call and not stored, so costMatrix stays null
        // and the equal-costs text remains.
        if (costMatrix == null) {
            return getInitialCostMatrix();
        }
        return costMatrix;
    }
}
