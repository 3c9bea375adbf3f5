package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.optimizer.OptimizerDialog;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler.Type;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.AMBiasTools;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.NameWeightLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.ToolTipWindow;
import com.solrevex.operator.Model;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;
import com.solrevex.tools.container.ValueAndCount;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Model Simulator UI Component.
 *
 * This component shows the left part of the Model Simulator user interface,
 * that is principally everything except the plots and explanations.
 * It contains sliders and warnings etc. for the inputs.
 * On the GUI, this element looks similar to a data editor.
 */
public class ModelSimulatorInputs extends JPanel {

    private static final long serialVersionUID = 8506711391997332331L;

    private static final int MAX_NOMINAL_COUNT = 5;
    /**
     * Applies only while a slider is being dragged. With this many or more known attributes, drag
     * updates pass false as the last flag to updateInputSettings. Released sliders, typed values
     * and drop-downs always pass true.
     */
    private static final int MAX_ATTRIBUTES_FOR_REALTIME_LIME_UPDATES = 1000;

    /**
     * This is the preferred size of every tooltip chart, for both bar charts and histograms.
     */
    public static final int TOOLTIP_CHART_WIDTH = 300;
    public static final int TOOLTIP_CHART_HEIGHT = 200;
    /**
     * This is the horizontal gap, in chart units, between the marker line and its label.
     */
    public static final double MARKER_TEXT_MARGIN = 8;

    /**
     * A non-integer attribute whose range is narrower than this gets a 0..100 percentage slider,
     * because whole-number steps would be too coarse for it.
     */
    private static final double INTEGER_MIN_RANGE = 50.0;

    // Lookup for the editor components, i.e. one editor per input feature
    private Map<String, JComponent> editorMap = new HashMap<>();
    /**
     * While true, editor listeners still write values into the prediction example but skip the
     * output refresh. setPredictionData then refreshes once at the end. The document listener on
     * the numeric fields acts only while this is true.
     */
    private boolean updatingFromOptimization = false;

    /**
     * Constructs the Model Simulator Inputs to display the left hand side of the UI.
     *
     * @param model
     *            The model to use for scoring
     * @param statistics
     *            The statistics of the prepared data as used for training the model.
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param globalWeights
     *            Global weights of the model (needed to display in the tooltips).
     * @param modelSimulatorOutputPanel
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     */
    ModelSimulatorInputs(Model model, PreparationStatistics statistics, ExampleSet testData, ExampleSet predictionData,
                         AttributeWeights globalWeights, ModelSimulatorOutput modelSimulatorOutputPanel) {
        initGUI(model, statistics, testData, predictionData, globalWeights, modelSimulatorOutputPanel);
    }

    /**
     * Helper to initialize the UI of the component, called from the constructor.
     *
     * @param model
     *            The model to use for scoring
     * @param statistics
     *            The statistics of the prepared data as used for training the model.
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param globalWeights
     *            Global weights of the model (needed to display in the tooltips).
     * @param modelSimulatorOutputPanel
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     */
    private void initGUI(Model model, PreparationStatistics statistics, ExampleSet testData, ExampleSet predictionData,
                         AttributeWeights globalWeights, ModelSimulatorOutput modelSimulatorOutputPanel) {
        // border layout for whole extension
        this.setLayout(new BorderLayout());
        this.setBackground(Color.WHITE);

        // create a subpanel in the middle for the model settings
        JPanel inputSettingsPanel = new JPanel();
        inputSettingsPanel.setBackground(Color.WHITE);

        // use grid bag layout
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 10);
        inputSettingsPanel.setLayout(gbl);

        // we want to add slider and label for each input
        // use sorted order

        SortedSet<String> sortedNames = new TreeSet<String>(statistics.getKnownAttributes().keySet());
        Map<String, String> knownRoles = statistics.getKnownRoles();
        for (String attributeName : sortedNames) {
            // do no allow non-regular roles
            if (knownRoles.get(attributeName) != null) {
                continue;
            }
            // check biases
            BiasExplanation potentialBias = AMBiasTools.checkSingleStatistics(statistics, attributeName);
            // create a new NameWeightLabel for each attribute
            NameWeightLabel nameLabel = new NameWeightLabel(attributeName,
                    globalWeights.getWeight(attributeName), 1.0, potentialBias);
            c.weightx = 1;
            // RELATIVE places the label as the second-to-last cell, and the REMAINDER below ends
            // the row with the editor. Each attribute therefore takes one row.
            c.gridwidth = GridBagConstraints.RELATIVE;
            inputSettingsPanel.add(nameLabel, c);

            // create custom component for the data type
            JComponent inputComponent = createInputComponent(attributeName, statistics, testData, predictionData, model, globalWeights, modelSimulatorOutputPanel);
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            inputSettingsPanel.add(inputComponent, c);
        }

        // add vertical glue to keep components top-aligned
        c.gridwidth = GridBagConstraints.REMAINDER;
        // With weighty 1 only on the glue, all spare height goes below the last row.
        c.weighty = 1;
        inputSettingsPanel.add(Box.createVerticalGlue(), c);

        this.add(inputSettingsPanel, BorderLayout.CENTER);
    }

    /**
     * Factory method to create an input component for a feature (i.e. attribute).
     * It depends on the data type of the attribute (nominal, numeric, date-like)
     *
     * @param attributeName
     *            The name of the attribute.
     * @param statistics
     *            The statistics of the prepared data as used for training the model.
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param model
     *            The model to use for scoring
     * @param globalWeights
     *            Global weights of the model (needed to display in the tooltips).
     * @param modelSimulatorOutputPanel
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     * @return the input component for the attribute
     */
    private JComponent createInputComponent(String attributeName, PreparationStatistics statistics, ExampleSet testData, ExampleSet predictionData, Model model, AttributeWeights globalWeights, ModelSimulatorOutput modelSimulatorOutputPanel) {
        // need to check the feature type
        int valueType = statistics.getKnownAttributes().get(attributeName);

        // creat slider for numeric types, dropdown for nominal types
        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
            return createInputComponentDate(attributeName);
        } else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
            return createInputComponentNominal(attributeName, statistics, testData, predictionData, model, globalWeights, modelSimulatorOutputPanel);
        } else {
            return createInputComponentNumerical(attributeName, statistics, testData, predictionData, model, globalWeights, modelSimulatorOutputPanel);
        }
    }

    /**
     * Creates a input component for a date-like feature.
     *
     * The component will only show a warning label that data times are not supported.
     *
     * @param attributeName
     *            The name of the feature to show on the component.
     * @return the warning label
     */
    private JComponent createInputComponentDate(String attributeName) {
        JLabel warningLabel = new JLabel(attributeName + ": dates / times not supported.");
        warningLabel.setForeground(Color.GRAY);
        // The height is fixed at 34 pixels.
        warningLabel.setPreferredSize(new Dimension(warningLabel.getWidth(), 34));
        return warningLabel;
    }

    /**
     * Creates a input component for a nominal feature.
     *
     * The component will be a drop-down box showing all possible values from the training data.
     * It will update the plot in real-time.
     *
     * @param attributeName
     *            The name of the feature to show on the component.
     * @param statistics
     *            The statistics of the prepared data as used for training the model.
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param model
     *            The model to use for scoring
     * @param globalWeights
     *            Global weights of the model (needed to display in the tooltips).
     * @param modelSimulatorOutputPanel
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     * @return the panel holding the drop-down box and the help icon
     */
    private JComponent createInputComponentNominal(String attributeName, PreparationStatistics statistics, ExampleSet testData, ExampleSet predictionData, Model model, AttributeWeights globalWeights, ModelSimulatorOutput modelSimulatorOutputPanel) {
        // get mode
        String modeValue = statistics.getNominalValueCountHandler().getMode(attributeName);

        // drop-down box
        JComboBox<String> possibleValuesComboBox = new JComboBox<>();

        // collect possible values
        List<String> valueList = new LinkedList<>();
        List<ValueAndCount> nominalValues = new LinkedList<>();
        Set<Entry<String, Integer>> entrySet = statistics.getNominalValueCountHandler().getValueCounts(attributeName).entrySet();
        for (Entry<String, Integer> entry : entrySet) {
            String key = entry.getKey();
            valueList.add(key);
            Integer valueCount = entry.getValue();
            ValueAndCount valueAndCount = new ValueAndCount(key, valueCount.intValue());
            nominalValues.add(valueAndCount);
        }

        // The combo lists values alphabetically. The bar chart uses nominalValues in
        // ValueAndCount's own ordering.
        Collections.sort(valueList);
        Collections.sort(nominalValues);
        for (String value : valueList) {
            possibleValuesComboBox.addItem(value);
        }

        // select mode value
        possibleValuesComboBox.setSelectedItem(modeValue);

        // add listener to update values on input change
        possibleValuesComboBox.addActionListener(e -> {
            // update the value of the prediction example
            String selectedValue = (String) possibleValuesComboBox.getSelectedItem();
            Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
            // update value
            predictionData.getExample(0).setValue(predictionAttribute, selectedValue);
            // update other components
            modelSimulatorOutputPanel.updateInputSettings(predictionData, testData, model, true);

            // log an usage statistics
            UsageStatistics.logSimulatorAction(UsageStatistics.SIMULATOR_COMBOBOX_CHANGED);
        });

        // add to editor lookup
        editorMap.put(attributeName, possibleValuesComboBox);

        // Add help tooltip without description (but with distribution plot and information)
        JPanel inputHelpPanel = new JPanel(new BorderLayout());
        inputHelpPanel.setBackground(Color.WHITE);

        JPanel spacingPanel = new JPanel(new FlowLayout());
        spacingPanel.setBackground(Color.WHITE);
        spacingPanel.add(Box.createHorizontalStrut(16));
        spacingPanel.add(possibleValuesComboBox);
        inputHelpPanel.add(spacingPanel, BorderLayout.WEST);

        JLabel inputHelpLabel = new JLabel();
        inputHelpLabel.setIcon(SwingTools.createIcon("13/" + I18N.getGUIMessage("gui.label.operator_pararameters.help_icon")));
        inputHelpLabel.setFocusable(false);

        inputHelpPanel.add(inputHelpLabel, BorderLayout.EAST);

        // Tooltip setup runs later on the event dispatch thread, after the panel has been returned
        // and added.
        SwingUtilities.invokeLater(() -> {
            ToolTipWindow.TipProvider tipProvider = new ToolTipWindow.TipProvider() {

                @Override
                public String getTip(Object o) {
                    if (o == null) {
                        return null;
                    }

                    // create a tooltip for the labels
                    StringBuilder builder = new StringBuilder();
                    builder.append("<h3 style=\"padding-bottom:4px\">").append(attributeName).append("</h3>");
                    builder.append("<p style=\"padding-bottom:4px\">").append("<font size='10pt'>").append("Type: Nominal").append("</font>").append("</p>");
                    builder.append("<p style=\"padding-bottom:4px\">").append("<font size='10pt'>").append("Mode: ").append(modeValue).append("</font>").append("</p>");
                    builder.append("<p style=\"padding-bottom:4px\">").append("<font size='10pt'>").append("Weight: ").append(Tools.formatIntegerIfPossible(globalWeights.getWeight(attributeName))).append("</font>").append("</p>");
                    return builder.toString();
                }

                @Override
                public Object getIdUnder(Point point) {
                    // The label is returned for every point, so the whole icon shows the same
                    // tooltip.
                    return inputHelpLabel;
                }

                @Override
                public Component getCustomComponent(Object id) {
                    // create a bar chart of the value counts as tooltip for the drop-down box
                    CategoryDataset barData = ChartTools.createBarDataset(nominalValues, MAX_NOMINAL_COUNT);
                    JFreeChart chart = ChartFactory.createBarChart(null, null, null, barData, PlotOrientation.VERTICAL, false, false, false);
                    ChartTools.setDefaultChartFonts(chart);
                    chart.setBackgroundPaint(null);

                    final CategoryPlot plot = (CategoryPlot) chart.getPlot();
                    plot.setRangeGridlinesVisible(false);
                    plot.setDomainGridlinesVisible(false);
                    plot.setOutlineVisible(false);
                    plot.setRangeZeroBaselineVisible(false);
                    plot.setDomainGridlinesVisible(false);
                    plot.setBackgroundPaint(Color.WHITE);

                    plot.setRenderer(new BarRenderer() {

                        private static final long serialVersionUID = -3137443238178602946L;

                        @Override
                        public Paint getItemPaint(int row, int column) {
                            Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
                            // The highlight compares the column key with the current value of the
                            // single prediction example when painting, not with the value at
                            // creation.
                            if (predictionData.getExample(0).getValueAsString(predictionAttribute).equals(barData.getColumnKey(column))) {
                                return ChartTools.HIGHLIGHT_COLOR;
                            } else {
                                return ChartTools.NORMAL_COLOR;
                            }
                        }
                    });

                    // The anonymous renderer set above is fetched back so the painter and labels
                    // are configured on it.
                    BarRenderer renderer = (BarRenderer) plot.getRenderer();
                    renderer.setBarPainter(new StandardBarPainter());
                    renderer.setDrawBarOutline(true);
                    renderer.setShadowVisible(false);
                    // The "{2}" pattern labels each bar with its value, that is the count of that
                    // nominal value.
                    renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getNumberInstance()));
                    renderer.setBaseItemLabelsVisible(true);
                    // Anchoring INSIDE12 with TOP_CENTER draws the count just inside the top of
                    // the bar, which is why the label paint is white.
                    ItemLabelPosition position = new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.TOP_CENTER);
                    renderer.setBasePositiveItemLabelPosition(position);
                    renderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);

                    renderer.setBaseItemLabelPaint(Color.WHITE);

                    plot.setRenderer(renderer);

                    ChartPanel chartPanel = ChartTools.createChartPanel(chart);
                    chartPanel.setPreferredSize(new Dimension(TOOLTIP_CHART_WIDTH, TOOLTIP_CHART_HEIGHT));

                    return chartPanel;
                }
            };

            SwingTools.setupTooltip(tipProvider, null, inputHelpLabel);
        });
        // return
        return inputHelpPanel;
    }

    /**
     * Creates a input component for a numeric feature.
     *
     * The component will be a combination of a slider and text-box showing all possible values from the training data.
     * It will update the plot in real-time.
     *
     * @param attributeName
     *            The name of the feature to show on the component.
     * @param statistics
     *            The statistics of the prepared data as used for training the model.
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param model
     *            The model to use for scoring
     * @param globalWeights
     *            Global weights of the model (needed to display in the tooltips).
     * @param modelSimulatorOutputPanel
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     * @return the panel holding the slider, the text field and the help icon
     */
    private JComponent createInputComponentNumerical(String attributeName, PreparationStatistics statistics, ExampleSet testData, ExampleSet predictionData, Model model, AttributeWeights globalWeights, ModelSimulatorOutput modelSimulatorOutputPanel) {
        // get stats
        double min = statistics.getNumericalStatisticsHandler().getStatistics(attributeName).get(Type.MIN);
        double max = statistics.getNumericalStatisticsHandler().getStatistics(attributeName).get(Type.MAX);
        double average = statistics.getNumericalStatisticsHandler().getStatistics(attributeName).get(Type.AVG);

        JPanel inputHelpPanel = new JPanel(new BorderLayout());
        inputHelpPanel.setBackground(Color.WHITE);

        JPanel sliderFieldPanel = new JPanel(new FlowLayout());
        sliderFieldPanel.setBackground(Color.WHITE);

        JSlider slider = new JSlider();

        // for regular numeric values, use a slider of 0..100 config. settings for min/max
        boolean decimalSlider = false;
        // Integer attributes, and any attribute whose range is at least INTEGER_MIN_RANGE, get a
        // slider on the raw values. Floor and ceil keep the data range inside the slider: min 2.3,
        // max 97.8 and average 40.6 give a slider of 2..98 at 41.
        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(statistics.getKnownAttributes().get(attributeName), Ontology.INTEGER) ||
                max - min >= INTEGER_MIN_RANGE) {
            slider.setMinimum((int) Math.floor(min));
            slider.setMaximum((int) Math.ceil(max));
            slider.setValue((int) Math.round(average));
        } else {
            slider.setMinimum(0);
            slider.setMaximum(100);
            // This maps the average to a 0..100 percentage of the range. For example, min 0.2, max
            // 1.2 and average 0.45 give 0.25, so the slider sits at 25. If max equals min the
            // division yields NaN, Math.round(NaN) is 0, and the slider starts at 0.
            double percentage = (average - min) / (max - min);
            slider.setValue(Math.min(100, Math.max(0, (int) Math.round(percentage * 100))));
            decimalSlider = true;
        }

        JTextField inputField = new JTextField(8);
        slider.setPaintLabels(false);
        slider.setPaintTicks(false);

        // register a listener on the slider to also change the text field
        boolean[] changeFromTextField = {false};

        NumericalHistogramWindow[] toolTipWindow = {null};

        final boolean finalDecimalSlider = decimalSlider;

        slider.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(MouseEvent e) {
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (slider.getValueIsAdjusting()) {
                    // The first drag event only opens the histogram window at the pointer. Later
                    // events convert the slider value, update the window and score the model live.
                    if (toolTipWindow[0] == null) {
                        // Create new tool-tip window
                        Point mousePosition = MouseInfo.getPointerInfo().getLocation();
                        toolTipWindow[0] = new NumericalHistogramWindow((int) mousePosition.getX(),
                                (int) mousePosition.getY(), statistics, predictionData, attributeName, min, max, average, globalWeights.getWeight(attributeName), finalDecimalSlider);
                        toolTipWindow[0].setVisible(true);
                    } else {
                        // Update existing tool-tip window
                        double value = slider.getValue();
                        if (finalDecimalSlider) {
                            // This converts a percentage back to a data value. Slider 25 with min
                            // 0.2 and max 1.2 gives 0.2 + 0.25 * 1.0 = 0.45.
                            value = min + ((value / 100) * (max - min));
                        }
                        toolTipWindow[0].updateValue(value);

                        Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
                        predictionData.getExample(0).setValue(predictionAttribute, value);

                        if (!updatingFromOptimization) {
                            // LIME update only for low number of features
                            modelSimulatorOutputPanel.updateInputSettings(predictionData, testData, model, statistics.getKnownAttributes().size() < MAX_ATTRIBUTES_FOR_REALTIME_LIME_UPDATES);
                        }
                    }
                }
            }
        });
        slider.addChangeListener(event -> {

            // Slider moves caused by the text field still close any open drag window and are
            // logged. The value itself was already written by the handler.
            if (changeFromTextField[0]) {
                // close tool tip
                if (toolTipWindow[0] != null) {
                    toolTipWindow[0].setVisible(false);
                    toolTipWindow[0] = null;
                }
                // log an usage statistics
                UsageStatistics.logSimulatorAction(UsageStatistics.SIMULATOR_SLIDER_CHANGED);
            }
            // This block runs only once the drag is released and only when the change did not come
            // from the text field. Otherwise every drag step, and every slider move made by
            // handleNumericalInputFieldChange, would overwrite the typed text and score the model
            // again.
            if (!slider.getValueIsAdjusting() && !changeFromTextField[0]) {
                double value = slider.getValue();
                if (finalDecimalSlider) {
                    value = min + ((value / 100) * (max - min));
                }
                inputField.setText(Tools.formatIntegerIfPossible(value));

                Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
                predictionData.getExample(0).setValue(predictionAttribute, value);

                if (!updatingFromOptimization) {
                    modelSimulatorOutputPanel.updateInputSettings(predictionData, testData, model, true);
                }

                // With a raw slider, its ends can lie outside the data range because of floor and
                // ceil. Dragging to 2 when min is 2.3 therefore shows the warning colour.
                if (value < min || value > max) {
                    inputField.setForeground(ChartTools.WARNING_COLOR);
                } else {
                    inputField.setForeground(ChartTools.NEUTRAL_COLOR);
                }
                // close tool tip
                if (toolTipWindow[0] != null) {
                    toolTipWindow[0].setVisible(false);
                    toolTipWindow[0] = null;
                }
                // log an usage statistics
                UsageStatistics.logSimulatorAction(UsageStatistics.SIMULATOR_SLIDER_CHANGED);
            }
        });

        // add to editor lookup
        editorMap.put(attributeName, inputField);
        // The initial text is set before any listener is attached, so it neither triggers the
        // handler nor scores the model.
        inputField.setText(Tools.formatIntegerIfPossible(average));
        // Both Enter and focus loss run the handler, so an edit confirmed with Enter and then left
        // is parsed and scored twice.
        inputField.addActionListener(event -> handleNumericalInputFieldChange(inputField, slider, finalDecimalSlider, attributeName, testData, predictionData, model, modelSimulatorOutputPanel, min, max, changeFromTextField));
        inputField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // update on focus lost
                handleNumericalInputFieldChange(inputField, slider, finalDecimalSlider, attributeName, testData, predictionData, model, modelSimulatorOutputPanel, min, max, changeFromTextField);
            }
        });

        // for existing fields, simply add a document listener to catch external updates,
        // only used for the values coming from an optimization result
        inputField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (updatingFromOptimization) {
                    handleNumericalInputFieldChange(inputField, slider, finalDecimalSlider, attributeName, testData, predictionData, model, modelSimulatorOutputPanel, min, max, changeFromTextField);
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // nothing
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // nothing
            }
        });
        sliderFieldPanel.add(slider);
        sliderFieldPanel.add(inputField);

        inputHelpPanel.add(sliderFieldPanel, BorderLayout.CENTER);

        // add help tool-tip icon
        JLabel inputHelpLabel = new JLabel();
        inputHelpLabel.setIcon(SwingTools.createIcon("13/" + I18N.getGUIMessage("gui.label.operator_pararameters.help_icon")));
        inputHelpLabel.setFocusable(false);
        inputHelpPanel.add(inputHelpLabel, BorderLayout.EAST);

        // initialize tool-tip window
        createNumericalTooltipWindow(attributeName, min, max, average, globalWeights, statistics, predictionData, finalDecimalSlider, inputHelpLabel);

        return inputHelpPanel;
    }

    /**
     * Creates the tool-tip window for a numeric feature slider.
     *
     * @param attributeName
     *            The name of the feature to show on the component.
     * @param min
     *            The minimum of the feature.
     * @param max
     *            The maximum of the feature.
     * @param average
     *            The average of the feature.
     * @param globalWeights
     *            Global weights of the model (needed to display in the tooltips).
     * @param statistics
     *            The statistics of the prepared data as used for training the model.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param decimalSlider
     *            Flag whether to use a decimal slider (0..100).
     * @param inputHelpLabel
     *            The label that triggers the tool-tip.
     */
    private void createNumericalTooltipWindow(String attributeName, double min, double max, double average, AttributeWeights globalWeights, PreparationStatistics statistics, ExampleSet predictionData, final boolean decimalSlider, JLabel inputHelpLabel) {
        SwingUtilities.invokeLater(() -> {
            ToolTipWindow.TipProvider tipProvider = new ToolTipWindow.TipProvider() {

                @Override
                public String getTip(Object o) {
                    if (o == null) {
                        return null;
                    }

                    // create a tooltip for the labels
                    StringBuilder builder = new StringBuilder();
                    builder.append("<h3 style=\"padding-bottom:4px\">").append(attributeName).append("</h3>");
                    builder.append("<p style=\"padding-bottom:4px\">").append("<font size='10pt'>").append("Type: Numerical").append("</font>").append("</p>");
                    builder.append("<p style=\"padding-bottom:4px\">").append("<font size='10pt'>").append("Min: ").append(Tools.formatIntegerIfPossible(min)).append("<br>").append("Max: ").append(Tools.formatIntegerIfPossible(max)).append("<br>").append("Avg: ").append(Tools.formatIntegerIfPossible(average)).append("</font>").append("</p>");
                    builder.append("<p style=\"padding-bottom:4px\">").append("<font size='10pt'>").append("Weight: ").append(Tools.formatIntegerIfPossible(globalWeights.getWeight(attributeName))).append("</font>").append("</p>");
                    return builder.toString();
                }

                @Override
                public Object getIdUnder(Point point) {
                    return inputHelpLabel;
                }

                @Override
                public Component getCustomComponent(Object id) {
                    // create a distribution histogram as tooltip for the numeric sliders
                    JFreeChart chart = ChartFactory.createHistogram(null, null, null,
                            statistics.getDistributionHandler().getNumericalDistribution(attributeName), PlotOrientation.VERTICAL, false, false, false);
                    ChartTools.setDefaultChartFonts(chart);
                    chart.setBackgroundPaint(null);

                    final XYPlot plot = (XYPlot) chart.getPlot();
                    plot.setRangeGridlinesVisible(false);
                    plot.setDomainGridlinesVisible(false);
                    plot.setOutlineVisible(false);
                    plot.setRangeZeroBaselineVisible(false);
                    plot.setDomainZeroBaselineVisible(false);
                    plot.setBackgroundPaint(Color.WHITE);

                    XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
                    renderer.setSeriesPaint(0, ChartTools.NORMAL_COLOR);
                    renderer.setBarPainter(new StandardXYBarPainter());
                    renderer.setDrawBarOutline(true);
                    renderer.setShadowVisible(false);

                    // Only a raw slider has the same scale as the data, so only then is the
                    // histogram axis matched to the slider range. A percentage slider leaves the
                    // axis on its automatic range.
                    if (!decimalSlider) {
                        // for a regular slider, align the axis with the slider range
                        plot.getDomainAxis().setRange(Math.floor(min), Math.ceil(max));
                    }

                    Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
                    // The marker shows the value of the prediction example at the moment the
                    // tooltip is built.
                    double value = predictionData.getExample(0).getValue(predictionAttribute);
                    ValueMarker marker = new ValueMarker(value);
                    marker.setPaint(ChartTools.HIGHLIGHT_COLOR);
                    marker.setLabel(Tools.formatIntegerIfPossible(value));
                    marker.setStroke(new BasicStroke(2f));
                    marker.setLabelFont(ChartTools.CHART_FONT_BOLD);
                    marker.setLabelPaint(ChartTools.HIGHLIGHT_COLOR);

                    // Layout the marker text starting at center.
                    double center = min + ((max - min) / 2.0);
                    if (value < center) {
                        marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
                        marker.setLabelOffset(new RectangleInsets(40, -MARKER_TEXT_MARGIN, 0, 0));
                    } else {
                        marker.setLabelTextAnchor(TextAnchor.CENTER_RIGHT);
                        marker.setLabelOffset(new RectangleInsets(40, MARKER_TEXT_MARGIN, 0, 0));
                    }
                    plot.addDomainMarker(marker, Layer.FOREGROUND);

                    ChartPanel chartPanel = ChartTools.createChartPanel(chart, Color.WHITE);
                    chartPanel.setPreferredSize(new Dimension(TOOLTIP_CHART_WIDTH, TOOLTIP_CHART_HEIGHT));

                    return chartPanel;
                }
            };

            SwingTools.setupTooltip(tipProvider, null, inputHelpLabel);
        });
    }

    /**
     * Helper function to react to changes in the text field.
     *
     * @param inputField
     *            The text-box to read the value.
     * @param slider
     *            The slider to update.
     * @param decimalSlider
     *            Flag whether the slider uses decimal numbers (0..100).
     * @param attributeName
     *            The attribute name to update.
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param model
     *            The model to use for scoring
     * @param modelSimulatorOutputPanel
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     * @param min
     *            The minimum of the feature.
     * @param max
     *            The maximum of the feature.
     * @param changeFromTextField
     *            Array to track internal changes to prevent recursion.
     */
    private void handleNumericalInputFieldChange(JTextField inputField, JSlider slider, final boolean decimalSlider, String attributeName, ExampleSet testData, ExampleSet predictionData, Model model, ModelSimulatorOutput modelSimulatorOutputPanel, double min, double max, boolean[] changeFromTextField) {
        try {
            double value = Double.parseDouble(inputField.getText());
            Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
            predictionData.getExample(0).setValue(predictionAttribute, value);

            if (!updatingFromOptimization) {
                // LIME update always on
                modelSimulatorOutputPanel.updateInputSettings(predictionData, testData, model, true);
            }

            // This must be set before any slider.setValue below and cleared after, so the change
            // listener does not treat the move as a user change. The parse above is the only thing
            // that throws, and it runs before the flag is set, so the flag cannot be left true.
            changeFromTextField[0] = true;

            // Out-of-range values are kept in the prediction example as typed and are only marked
            // in the warning colour. The slider is pinned to its matching end, because it cannot
            // show the value.
            if (value < min) {
                inputField.setForeground(ChartTools.WARNING_COLOR);
                if (decimalSlider) {
                    slider.setValue(0);
                } else {
                    slider.setValue(slider.getMinimum());
                }
            } else if (value > max) {
                inputField.setForeground(ChartTools.WARNING_COLOR);
                if (decimalSlider) {
                    slider.setValue(100);
                } else {
                    slider.setValue(slider.getMaximum());
                }
            } else {
                inputField.setForeground(ChartTools.NEUTRAL_COLOR);
                if (decimalSlider) {
                    // For example, min 0.2, max 1.2 and a typed 0.7 give 0.5, so the slider moves
                    // to 50. The result is clamped to 0..100 against rounding at the ends.
                    double percentage = (value - min) / (max - min);
                    slider.setValue(Math.min(100, Math.max(0, (int) Math.round(100.0 * percentage))));
                } else {
                    // A raw slider holds only whole numbers, so a typed 41.6 moves it to 42 while
                    // the prediction keeps 41.6.
                    slider.setValue((int) Math.round(value));
                }
            }
            changeFromTextField[0] = false;
        } catch (NumberFormatException nfe) {
            // wrong input, revert to current value
            Attribute predictionAttribute = predictionData.getAttributes().get(attributeName);
            double oldValue = predictionData.getExample(0).getValue(predictionAttribute);
            inputField.setText(oldValue + "");
            changeFromTextField[0] = true;
            if (decimalSlider) {
                double percentage = (oldValue - min) / (max - min);
                slider.setValue(Math.min(100, Math.max(0, (int) Math.round(100.0 * percentage))));
            } else {
                slider.setValue((int) Math.round(oldValue));
            }
            changeFromTextField[0] = false;
        }
    }

    /**
     * Replaces all input values with the values set in the given example set.
     *
     * @param predictionData
     *            Pseudo-data created from the initial input values. This will be the point at which the model will be
     *            scored ("local model").
     * @param testData
     *            The original test data (unseen) which was used during model training.
     * @param model
     *            The model to use for scoring
     * @param modelSimulatorOutput
     *            The panel to show the right hand side of the UI, i.e. the output plots.
     * @param callback
     *            A callback object to fire if the copying is done
     */
    public void setPredictionData(ExampleSet predictionData, ExampleSet testData, Model model, ModelSimulatorOutput modelSimulatorOutput, OptimizerDialog callback) {
        // set flag to update only once and not continuously upon set operation
        updatingFromOptimization = true;
        for (Attribute attribute : predictionData.getAttributes()) {
            JComponent editorComponent = editorMap.get(attribute.getName());
            // Attributes without an editor are skipped. These are those with a special role and
            // date or time attributes, which never enter editorMap.
            if (editorComponent != null) {
                // Nominal attributes are always backed by a combo box and all others by a text
                // field, matching what the create methods put into editorMap.
                if (attribute.isNominal()) {
                    JComboBox<String> editorBox = (JComboBox<String>) editorComponent;
                    editorBox.setSelectedItem(predictionData.getExample(0).getValueAsString(attribute));
                } else {
                    JTextField numericalEditor = (JTextField) editorComponent;
                    // Setting the text fires the document listener, which runs
                    // handleNumericalInputFieldChange while the flag suppresses its refresh. That
                    // call writes the value and moves the slider.
                    numericalEditor.setText(Tools.formatIntegerIfPossible(predictionData.getExample(0).getValue(attribute)));
                }
            }
        }
        // done, reset flag to update views etc.
        updatingFromOptimization = false;
        modelSimulatorOutput.updateInputSettings(predictionData, testData, model, true);
        callback.copyingDone();
    }

}
