/*
 * Shows the outcome of several model runs side by side: a line of counters, a bar chart of one
 * performance criterion with standard-deviation error bars, a runtime chart, and a sortable table
 * for which the panel is its own TableModel. Per-row state sits in maps keyed by model type, where
 * null or negative infinity means pending and the ERROR_* constants mean failed. addModelType
 * registers a row, then addProcessResults or addProcessError fills it, and the Swing-side refresh
 * runs in the order updateBestModelTypes, fireNumberOfModelsChanged, fireTableStructureChanged,
 * firePerformanceChartChanged. The criterion picked in the combo box drives the table, the chart,
 * the tooltips, the best-model badges and the example-set export. clear resets everything for a
 * new run.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ExtendedJTableSorterModel;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Ellipse2D;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.category.StatisticalBarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.ui.TextAnchor;

/**
 * Shows a table with the results performance: the values and the performance chart.
 * 
 */
public class ModelComparisonPanel extends JPanel implements TableModel {

    private static final long serialVersionUID = -1087040479913143204L;
    /**
     * Shared formatters. Their digit and grouping settings are applied once in the static
     * initializer below, and the formatting methods and the performance axis reuse them.
     */
    private static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();
    private static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance();
    private static final NumberFormat REAL_FORMAT = NumberFormat.getNumberInstance();
    /**
     * Empty vector stored for a failed process. The renderer, the tooltips and the export
     * recognise it by identity (==), so it must be this exact instance and not an equal copy.
     */
    private static final PerformanceVector ERROR_PERFORMANCE = new PerformanceVector();
    /**
     * Gain marker for a failed process. Cells and tooltips detect it by identity and show the
     * error label instead of a number.
     */
    private static final GainValue ERROR_GAIN = new GainValue(null, Double.NaN, Double.NaN, 1l);
    /**
     * Returned by getValueAt for column 2 when the process failed or lacks the selected criterion.
     * Its value of -1 sorts ahead of any non-negative deviation in the column comparator.
     */
    private static final StandardDeviationValue ERROR_STD_DEV = new StandardDeviationValue(-1, false);
    /**
     * Runtime marker for a failed process, stored in all three runtime maps and detected with
     * Tools.isEqual. It is finite, so every reader must check it before treating a value as a real
     * time; otherwise a failed row would show a negative duration.
     */
    private static final double ERROR_RUNTIME = -99999;
    /**
     * The three axis names also serve as the headers of table columns 4 to 6, so changing them
     * renames both the chart axes and the columns.
     */
    private static final String TOTAL_AXIS_NAME = "Total Time";
    private static final String TRAINING_AXIS_NAME = "Training Time (1,000 Rows)";
    public static final String SCORING_AXIS_NAME = "Scoring Time (1,000 Rows)";

    /**
     * Cell value for the standard-deviation column. It pairs the raw deviation with the
     * criterion's percent flag so the renderer can format it the same way as the performance
     * value.
     */
    private static class StandardDeviationValue {

        private double stdDev;
        private boolean isPercent;

        private StandardDeviationValue(double stdDev, boolean isPercent) {
            this.stdDev = stdDev;
            this.isPercent = isPercent;
        }

        public double getValue() {
            return stdDev;
        }

        boolean isPercent() {
            return isPercent;
        }

    }

    static {
        // One fixed decimal for percentages, e.g. 0.8734 formats as 87.3% in an English locale.
        PERCENT_FORMAT.setMinimumFractionDigits(1);
        PERCENT_FORMAT.setMaximumFractionDigits(1);
        // Grouping separators make 12345 appear as 12,345 in an English locale.
        INTEGER_FORMAT.setGroupingUsed(true);
        REAL_FORMAT.setGroupingUsed(true);
        // Real numbers keep up to three decimals and drop trailing zeros, e.g. 1234.56789 becomes
        // 1,234.568 and 2.5 stays 2.5.
        REAL_FORMAT.setMinimumFractionDigits(0);
        REAL_FORMAT.setMaximumFractionDigits(3);
    }

    /**
     * Turns raw criterion names into display text: names starting with "relative" collapse to
     * relative_error, underscores become spaces, and each word is capitalized, e.g.
     * root_mean_squared_error becomes Root Mean Squared Error. firePerformanceChartChanged and
     * getColumnName repeat the same transform, so they must stay in step.
     */
    private class PerformanceCriterionComboboxRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 970230139181814286L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The base renderer fills the label text from the item, which is empty when the combo
            // box has no item, so the startsWith check below does not hit a null.
            JLabel superComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String text = superComponent.getText();
            if (text.startsWith("relative")) {
                text = "relative_error";
            }
            superComponent.setText(org.apache.commons.lang.WordUtils.capitalize(text.replace('_', ' ')));
            return superComponent;
        }
    }

    /**
     * The result table. It adds per-type sorting, tooltips and click actions that map view rows
     * back to positions in modelTypes.
     */
    private class PerformanceTable extends ExtendedJTable {

        private static final long serialVersionUID = -1063441142923539925L;

        /**
         * The panel is passed twice: as the owner whose wizardResultsPanel receives click actions,
         * and as the TableModel.
         */
        PerformanceTable(ModelComparisonPanel modelComparisonPanel, TableModel model) {
            super(model, true, false, true, true, true);
            PerformanceTableRenderer performanceTableRenderer = new PerformanceTableRenderer(modelComparisonPanel);
            setColoredTableCellRenderer(performanceTableRenderer);
            setRowHighlighting(true);
            //row sorting
            ExtendedJTableSorterModel sorterModel = getTableSorter();
            // Comparators are registered by the classes that getColumnClass reports, so changing a
            // column class also changes how that column sorts.
            sorterModel.setColumnComparator(String.class, Comparator.naturalOrder());
            // Sorts performance cells by the macro average of the criterion selected right now. A
            // null vector or a missing criterion becomes NaN, and Double.compare ranks NaN above
            // every number, so pending rows sort after finished ones in ascending order.
            sorterModel.setColumnComparator(PerformanceVector.class, (p1, p2) -> {
                PerformanceCriterion performanceCriterion1 = p1 == null ? null : p1.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                double value1 = performanceCriterion1 == null ? Double.NaN : performanceCriterion1.getMakroAverage();
                PerformanceCriterion performanceCriterion2 = p2 == null ? null : p2.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                double value2 = performanceCriterion2 == null ? Double.NaN : performanceCriterion2.getMakroAverage();
                return Double.compare(value1, value2);
            });
            // Compares raw deviations only. The percent flag is ignored, and the error marker's -1
            // sorts first in ascending order.
            sorterModel.setColumnComparator(StandardDeviationValue.class, (p1, p2) -> Double.compare(p1.getValue(), p2.getValue()));
            // Runtime columns sort by the stored double, so ascending order puts pending rows
            // (negative infinity) first, then failed rows (-99999), then real times.
            sorterModel.setColumnComparator(Double.class, Comparator.naturalOrder());
            setShowPopupMenu(false);
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Clicks act on release. The view row is turned into a model index, because sorting
            // reorders rows and modelTypes is indexed by model position.
            addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    int r = rowAtPoint(e.getPoint());
                    // rowAtPoint returns -1 below the last row, so the -1 is carried through and
                    // the click is ignored.
                    int row = r < 0 ? -1 : getModelIndex(r);
                    if (row >= 0) {
                        ModelWizardProcessModel.ModelType modelType = modelTypes.get(row);
                        if (modelType != null) {
                            // Popup-trigger releases (right-clicks on some platforms) are skipped,
                            // so they never deploy or select a model.
                            if ((!e.isPopupTrigger())) {
                                // The column numbers tested below are view positions from
                                // columnAtPoint, and they line up with model columns 0 to 7 only
                                // while the columns keep their order.
                                int column = columnAtPoint(e.getPoint());
                                if (column == 7) { //deployable
                                    // Deploying is offered once the row's process has succeeded.
                                    // The same condition decides whether the renderer shows the
                                    // "Deploy" text.
                                    if (isModelExistingAndSuccessful(modelType)) { //deploy
                                        modelComparisonPanel.wizardResultsPanel.deployModel(modelType);
                                    }
                                } else if (column >= 1 && column <= 3) { //select process in perf chart
                                    // Clicking the performance, deviation or gain cell selects the
                                    // model in the performance context; any other column except
                                    // Deploy only selects it.
                                    modelComparisonPanel.wizardResultsPanel.selectModelPerformance(modelType);
                                } else { //select only
                                    modelComparisonPanel.wizardResultsPanel.selectModel(modelType);
                                }
                                // Consuming the event keeps later mouse handlers from acting on
                                // the same release.
                                e.consume();
                            }
                        }
                    }
                }

            });
        }

        /**
         * Tooltips are built per column. Each branch maps the view row to a model row first, then
         * reads the same maps the cells show, so a tooltip always agrees with its cell.
         */
        @Override
        protected String getToolTipText(int colIndex, int rowIndex) {
            if (colIndex == 0) { //model icon
                int row = getModelIndex(rowIndex);
                ModelWizardProcessModel.ModelType modelType = modelTypes.get(row);
                if (modelType == null) {
                    return "Unknown";
                }
                // The model-name tooltip is HTML: the name in bold plus one coloured line per
                // badge this row holds. The badges come from updateBestModelTypes and are null
                // until a row qualifies, so no badge shows before then.
                StringBuilder tt = new StringBuilder("<html>");
                tt.append("<b>").append(modelType).append("</b>");
                if (modelType.equals(getBestPerformanceModelType())) {
                    tt.append("<br /><span style=\"color: ").append(ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR)).append("\">Best Performance</style>");
                }
                if (modelType.equals(getBestGainModelType())) {
                    tt.append("<br /><span style=\"color: ").append(ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR)).append("\">Best Gain</style>");
                }
                if (modelType.equals(getFastestScoringModelType())) {
                    tt.append("<br /><span style=\"color: ").append(ChartTools.toHex(ChartTools.TABLE_ALTERNATIVE3_COLOR))
                            .append("\">Fastest Scoring Time</style>");
                }
                if (modelType.equals(getFastestTotalModelType())) {
                    tt.append("<br /><span style=\"color: ").append(ChartTools.toHex(ChartTools.NORMAL_DIMMED_COLOR))
                            .append("\">Fastest Total Time</style>");
                }
                tt.append("</html>");
                return tt.toString();
            } else if (colIndex == 1) { //performance
                int row = getModelIndex(rowIndex);
                PerformanceVector performanceVector = performances.get(modelTypes.get(row));
                if (performanceVector != null) {
                    if (performanceVector == ERROR_PERFORMANCE) {
                        return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                    }
                    PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                    if (performanceCriterion == null) {
                        return "?";
                    }
                    return ModelComparisonPanel.getPerformanceString(performanceCriterion);
                } else if (stopped) {
                    return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                } else {
                    return I18N.getGUILabel("result.model_comparison.wait.label");
                }
            } else if (colIndex == 2) { //standard deviation
                int row = getModelIndex(rowIndex);
                PerformanceVector performanceVector = performances.get(modelTypes.get(row));
                if (performanceVector != null) {
                    if (performanceVector == ERROR_PERFORMANCE) {
                        return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                    }
                    PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                    if (performanceCriterion == null) {
                        return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                    }
                    return ModelComparisonPanel.getStandardDeviationString(performanceCriterion);
                } else if (stopped) {
                    return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                } else {
                    return I18N.getGUILabel("result.model_comparison.wait.label");
                }
            } else if (colIndex == 3) { //gains
                int row = getModelIndex(rowIndex);
                GainValue gainValue = gainValues.get(modelTypes.get(row));
                if (gainValue != null) {
                    if (gainValue == ERROR_GAIN) {
                        return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                    }
                    return formatPerformanceNumber(gainValue.getGain(), false, false) + " (over best: " + gainValue.getBestClass() + ")";
                } else if (stopped) {
                    return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                } else {
                    return I18N.getGUILabel("result.model_comparison.wait.label");
                }
            } else if (colIndex == 4) { //runtime
                int row = getModelIndex(rowIndex);
                double runTimeDouble = totalRuntimes.get(modelTypes.get(row));
                if (Double.isNaN(runTimeDouble)) {
                    return "?";
                } else if (Tools.isEqual(ERROR_RUNTIME, runTimeDouble)) {
                    return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                } else if (Double.isInfinite(runTimeDouble)) {
                    if (stopped) {
                        return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                    } else {
                        return I18N.getGUILabel("result.model_comparison.wait.label");
                    }
                } else {
                    // The time is rounded to whole milliseconds before formatting, e.g. 1499.6
                    // becomes 1500 and shows as 2 s.
                    long runTime = Math.round(runTimeDouble);
                    return ModelComparisonPanel.getTimeString(runTime, stopped);
                }
            } else if (colIndex == 5) { //training time
                int row = getModelIndex(rowIndex);
                double trainingTimeDouble = trainingRuntimes.get(modelTypes.get(row));
                if (Double.isNaN(trainingTimeDouble)) {
                    return "?";
                } else if (Tools.isEqual(ERROR_RUNTIME, trainingTimeDouble)) {
                    return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                } else if (Double.isInfinite(trainingTimeDouble)) {
                    if (stopped) {
                        return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                    } else {
                        return I18N.getGUILabel("result.model_comparison.wait.label");
                    }
                } else {
                    long trainingTime = Math.round(trainingTimeDouble);
                    return ModelComparisonPanel.getTimeString(trainingTime, stopped);
                }
            } else if (colIndex == 6) { //scoring time
                int row = getModelIndex(rowIndex);
                double scoringTimeDouble = scoringRuntimes.get(modelTypes.get(row));
                if (Double.isNaN(scoringTimeDouble)) {
                    return "?";
                } else if (Tools.isEqual(ERROR_RUNTIME, scoringTimeDouble)) {
                    return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                } else if (Double.isInfinite(scoringTimeDouble)) {
                    if (stopped) {
                        return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                    } else {
                        return I18N.getGUILabel("result.model_comparison.wait.label");
                    }
                } else {
                    long scoringTime = Math.round(scoringTimeDouble);
                    return ModelComparisonPanel.getTimeString(scoringTime, stopped);
                }
            } else if (colIndex == 7) { //deployable
                int row = getModelIndex(rowIndex);
                double scoringTimeDouble = scoringRuntimes.get(modelTypes.get(row));
                if (Double.isNaN(scoringTimeDouble)) {
                    return "?";
                } else if (Tools.isEqual(ERROR_RUNTIME, scoringTimeDouble)) {
                    return I18N.getGUILabel("result.model_comparison.error_tooltip.label");
                } else if (Double.isInfinite(scoringTimeDouble)) {
                    if (stopped) {
                        return I18N.getGUILabel("result.model_comparison.stopped_tooltip.label");
                    } else {
                        return I18N.getGUILabel("result.model_comparison.wait.label");
                    }
                } else {
                    return "Deploy this model.";
                }
            } else {
                return super.getToolTipText(colIndex, rowIndex);
            }
        }

    }

    /**
     * Renderer for every column. Columns 0 and 7 return shared custom panels, so each call must
     * reset all of their state, because one component paints every row in turn.
     */
    private class PerformanceTableRenderer extends ColoredTableCellRenderer {

        private JLabel modelTypeLabel;
        private ModelComparisonTableIcon modelTypeIcon;
        private JPanel modelTypeComponent;
        private JLabel modelTypeDeployLabel;
        private JPanel modelTypeDeployComponent;

        /**
         * Builds both shared panels once. Column 0 holds a bold underlined model name with a
         * status icon at the far right, and column 7 holds a bold underlined deploy link.
         */
        PerformanceTableRenderer(ModelComparisonPanel modelComparisonPanel) {
            modelTypeLabel = new JLabel();
            modelTypeLabel.setForeground(ChartTools.TABLE_ALTERNATIVE1_COLOR);
            Font font = modelTypeLabel.getFont();
            // Font attributes are edited as a map and turned back into a font, which adds
            // underline and bold while keeping the label's base font and size.
            Map attributes = font.getAttributes();
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            //create label
            modelTypeLabel.setFont(font.deriveFont(attributes));
            //create icon
            modelTypeIcon = new ModelComparisonTableIcon(modelComparisonPanel);
            //panel
            modelTypeComponent = new JPanel(new GridBagLayout());
            modelTypeComponent.setBackground(Color.WHITE);
            // Layout of the name cell: the label keeps its natural width, the glue with weightx 1
            // takes all spare width, and the icon is pushed to the right edge.
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 4, 0, 4);
            c.weighty = 1;
            c.weightx = 0;
            modelTypeComponent.add(modelTypeLabel, c);
            c.weighty = 1;
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.RELATIVE;
            modelTypeComponent.add(Box.createHorizontalGlue(), c);
            c.weighty = 1;
            c.weightx = 0;
            c.gridwidth = GridBagConstraints.RELATIVE;
            // The icon is wrapped in a label so the grid layout can place it and centre it
            // vertically in the 32-pixel rows.
            JLabel iconLabel = new JLabel(modelTypeIcon);
            iconLabel.setVerticalTextPosition(SwingConstants.CENTER);
            iconLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            modelTypeComponent.add(iconLabel, c);

            //deploy
            modelTypeDeployLabel = new JLabel();
            modelTypeDeployLabel.setForeground(WebButton.HIGHLIGHTED_BACKGROUND_COLOR);
            font = modelTypeDeployLabel.getFont();
            attributes = font.getAttributes();
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            modelTypeDeployLabel.setFont(font.deriveFont(attributes));

            modelTypeDeployComponent = new JPanel(new GridBagLayout());
            modelTypeDeployComponent.setBackground(Color.WHITE);
            c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 4, 0, 4);
            c.weighty = 1;
            c.weightx = 1; //fill
            modelTypeDeployComponent.add(modelTypeDeployLabel, c);
        }

        /**
         * super is called first so the base label carries the selection and highlight colours for
         * this row. The custom panels copy that background before they are returned.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel cellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = null;
            switch (column) {
            case 0: { //model icon
                // Column 0's value is the model type itself, so its toString is the displayed
                // name.
                text = value.toString();
                modelTypeLabel.setText(text);
                ExtendedJTable extendedJTable = (ExtendedJTable) table;
                // The row argument is a view index, so it is turned into a model index before
                // looking up the model type for the icon.
                int rowIndex = extendedJTable.getModelIndex(row);
                ModelWizardProcessModel.ModelType modelType = modelTypes.get(rowIndex);
                // The shared icon is pointed at this row's model type before it paints, so it
                // draws this row's state and not the previous one.
                modelTypeIcon.setCurrentModelType(modelType);
                modelTypeComponent.setBackground(cellRendererComponent.getBackground());
                return modelTypeComponent;

            }
            case 1: //perf
                if (value != null) {
                    PerformanceVector performanceVector = (PerformanceVector) value;
                    // Failed rows are recognised by identity with the shared empty vector. If the
                    // vector lacks the selected criterion, text stays null and the cell shows
                    // nothing.
                    if (performanceVector == ERROR_PERFORMANCE) {
                        text = I18N.getGUILabel("result.model_comparison.error.label");
                        break;
                    }
                    PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                    if (performanceCriterion != null) {
                        text = ModelComparisonPanel.getPerformanceString(performanceCriterion);
                    }
                } else {
                    // A null value means no result yet: stopped runs show the stopped label,
                    // running ones show the calculating label.
                    if (stopped) {
                        text = I18N.getGUILabel("result.model_comparison.stopped.label");
                    } else {
                        text = I18N.getGUILabel("result.model_comparison.calculating.label"); //thread running
                    }
                }
                break;
            case 2: { //std dev
                if (value != null) {
                    StandardDeviationValue stdDevValue = (StandardDeviationValue) value;
                    if (stdDevValue == ERROR_STD_DEV) {
                        text = I18N.getGUILabel("result.model_comparison.error.label");
                        break;
                    }
                    // The deviation uses the criterion's own percent flag and a ± prefix, e.g.
                    // 0.021 with percent formatting shows as ± 2.1%.
                    text = ModelComparisonPanel.formatPerformanceNumber(stdDevValue.getValue(), stdDevValue.isPercent(), true);
                } else {
                    if (stopped) {
                        text = I18N.getGUILabel("result.model_comparison.stopped.label");
                    } else {
                        text = I18N.getGUILabel("result.model_comparison.calculating.label"); //thread running
                    }
                }
                break;
            }
            case 3: { //gain
                if (value != null) {
                    GainValue gainValue = (GainValue) value;
                    if (gainValue == ERROR_GAIN) {
                        text = I18N.getGUILabel("result.model_comparison.error.label");
                        break;
                    }
                    // The gain is shown as a plain real number, never as a percentage, whatever
                    // the selected criterion is.
                    text = ModelComparisonPanel.formatPerformanceNumber(gainValue.getGain(), false, false);
                } else {
                    if (stopped) {
                        text = I18N.getGUILabel("result.model_comparison.stopped.label");
                    } else {
                        text = I18N.getGUILabel("result.model_comparison.calculating.label"); //thread running
                    }
                }
                break;
            }
            // All three runtime columns pass the raw double to getTimeString, which handles the
            // pending, failed and unknown values itself.
            case 4: //runtime
                if (value != null) {
                    double runTimeDouble = (Double) value;
                    text = ModelComparisonPanel.getTimeString(runTimeDouble, stopped);
                }
                break;
            case 5: //training time
                if (value != null) {
                    double trainingTimeDouble = (Double) value;
                    text = ModelComparisonPanel.getTimeString(trainingTimeDouble, stopped);
                }
                break;
            case 6: //scoring time
                if (value != null) {
                    double scoringTimeDouble = (Double) value;
                    text = ModelComparisonPanel.getTimeString(scoringTimeDouble, stopped);
                }
                break;
            case 7: { //deploy
                // Column 7 ignores its value. It looks up the model type again and asks
                // isModelExistingAndSuccessful, so only rows that finished without error show the
                // link.
                ExtendedJTable extendedJTable = (ExtendedJTable) table;
                int rowIndex = extendedJTable.getModelIndex(row);
                ModelWizardProcessModel.ModelType modelType = modelTypes.get(rowIndex);
                // Pending and failed rows get empty text. Without it, the shared label would keep the text of
                // the last row painted.
                if (isModelExistingAndSuccessful(modelType)) {
                    text = "Deploy";
                } else {
                    text = "";
                }
                modelTypeDeployLabel.setText(text);
                modelTypeDeployComponent.setBackground(cellRendererComponent.getBackground());
                return modelTypeDeployComponent;
            }
            default:
                // Any column outside 0 to 7 shows "?".
                text = "?";
                break;
            }

            // Text columns reuse the base renderer label, so its colours and highlighting stay in
            // effect.
            cellRendererComponent.setText(text);
            return cellRendererComponent;
        }

    }

    /**
     * Row order of the table model. A row's model index is its position here, and every map below
     * is keyed by the same model types. Adding one type twice gives two rows that share one set of
     * map entries.
     */
    private List<ModelWizardProcessModel.ModelType> modelTypes = new LinkedList<>();
    /**
     * null while the process runs, ERROR_PERFORMANCE after a failure, otherwise the vector the
     * process reported.
     */
    private Map<ModelWizardProcessModel.ModelType, PerformanceVector> performances = new HashMap<>();
    /**
     * Times in milliseconds, as the chart title shows. Negative infinity marks pending,
     * ERROR_RUNTIME marks failed, and NaN shows as "?".
     */
    private Map<ModelWizardProcessModel.ModelType, Double> totalRuntimes = new HashMap<>();
    private Map<ModelWizardProcessModel.ModelType, Double> trainingRuntimes = new HashMap<>();
    private Map<ModelWizardProcessModel.ModelType, Double> scoringRuntimes = new HashMap<>();
    /**
     * null while pending, ERROR_GAIN after a failure.
     */
    private Map<ModelWizardProcessModel.ModelType, GainValue> gainValues = new HashMap<>();
    /**
     * Badge holders, recomputed from scratch by updateBestModelTypes. Each one stays null while no
     * row qualifies.
     */
    private ModelWizardProcessModel.ModelType bestPerformanceModelType = null;
    private ModelWizardProcessModel.ModelType bestGainModelType = null;
    private ModelWizardProcessModel.ModelType fastestScoringModelType = null;
    private ModelWizardProcessModel.ModelType fastestTotalModelType = null;
    /**
     * Set by executionStopped and reset by clear. It only changes the label pending cells show,
     * from calculating to stopped.
     */
    private boolean stopped = false;
    /**
     * The combo box is filled from the first result's criteria only. clear resets this so the next
     * run fills it again.
     */
    private boolean firstResult = true;

    /**
     * Its selected item is the criterion name read by the table, the sort comparator, the
     * tooltips, the chart, the badges and the export.
     */
    private JComboBox<String> performanceCriteriaNames;
    private ExtendedJTable performanceTable;
    /**
     * Listeners registered by the JTable through addTableModelListener. Only structure-change
     * events are sent to them, from fireTableStructureChanged.
     */
    private List<TableModelListener> tableModelListeners = new LinkedList<>();

    /**
     * The performance renderer and range axis are kept so firePerformanceChartChanged can swap the
     * label format and set the axis range by hand.
     */
    private StatisticalBarRenderer performanceRenderer;
    private NumberAxis performanceRangeAxis;
    private ChartHeaderPanel performanceChartHeaderPanel;
    /**
     * One category per model type, with mean and standard deviation. It is rebuilt from scratch on
     * each chart refresh.
     */
    private DefaultStatisticalCategoryDataset performanceChartDataset = new DefaultStatisticalCategoryDataset();
    /**
     * The total time dataset feeds the bars on the left axis, and the scoring time dataset feeds
     * the dots on the second axis. Rows are added in addModelType and replaced when a result
     * arrives.
     */
    private DefaultCategoryDataset totalTimeChartDataset = new DefaultCategoryDataset();
    private DefaultCategoryDataset scoringTimeChartDataset = new DefaultCategoryDataset();

    /**
     * Counters summed over all reported results. They drive the header labels and are reset only
     * by clear.
     */
    private int numberOfCreatedModels = 0;
    private int numberOfFeatureSets = 0;
    private int numberOfGenFeatures = 0;

    private JLabel numberOfModelsLabel;
    private JLabel numberOfFeatureSetsText;
    private JLabel numberOfFeatureSetsLabel;
    private JLabel numberOfGenFeaturesText;
    private JLabel numberOfGenFeaturesLabel;

    /**
     * Receives the deploy and select actions from table clicks.
     */
    private WizardResultsPanel wizardResultsPanel;

    /**
     * Constructs a panel
     * 
     * @param wizardResultsPanel
     *            the main results panel
     */
    ModelComparisonPanel(final WizardResultsPanel wizardResultsPanel) {
        super();
        // The combo box is created before initGUI, because initGUI installs its renderer and
        // listener and the table's comparators and renderer read its selection.
        performanceCriteriaNames = new JComboBox<String>();
        this.wizardResultsPanel = wizardResultsPanel;
        initGUI();
    }

    /**
     * Inits the GUI
     */
    private void initGUI() {
        // Builds three grid rows: the counters across the full width, the two charts side by side
        // (the first ends with RELATIVE, the second with REMAINDER), then the combo box and table.
        // The vertical weights give the charts 0.45 and the table 0.55.
        setBackground(Color.WHITE);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 0, 10);

        //number of created models
        JPanel numberOfModelsPanel = new JPanel();
        numberOfModelsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        numberOfModelsPanel.setBackground(Color.WHITE);
        JLabel numberOfModelsText = new JLabel("Number of Models: ");
        numberOfModelsText.setFont(numberOfModelsText.getFont().deriveFont(Font.BOLD, 18f));
        numberOfModelsText.setForeground(ChartTools.NEUTRAL2_COLOR);
        numberOfModelsPanel.add(numberOfModelsText);
        numberOfModelsLabel = new JLabel();
        numberOfModelsLabel.setFont(numberOfModelsLabel.getFont().deriveFont(Font.BOLD, 18f));
        numberOfModelsLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
        numberOfModelsPanel.add(numberOfModelsLabel);
        numberOfFeatureSetsText = new JLabel("Number of Feature Sets: ");
        numberOfFeatureSetsText.setFont(numberOfFeatureSetsText.getFont().deriveFont(Font.BOLD, 18f));
        numberOfFeatureSetsText.setForeground(ChartTools.NEUTRAL2_COLOR);
        numberOfFeatureSetsText.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
        numberOfModelsPanel.add(numberOfFeatureSetsText);
        numberOfFeatureSetsLabel = new JLabel();
        numberOfFeatureSetsLabel.setFont(numberOfFeatureSetsLabel.getFont().deriveFont(Font.BOLD, 18f));
        numberOfFeatureSetsLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
        numberOfModelsPanel.add(numberOfFeatureSetsLabel);
        numberOfGenFeaturesText = new JLabel("Number of Generated: ");
        numberOfGenFeaturesText.setFont(numberOfGenFeaturesText.getFont().deriveFont(Font.BOLD, 18f));
        numberOfGenFeaturesText.setForeground(ChartTools.NEUTRAL2_COLOR);
        numberOfGenFeaturesText.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
        numberOfModelsPanel.add(numberOfGenFeaturesText);
        numberOfGenFeaturesLabel = new JLabel();
        numberOfGenFeaturesLabel.setFont(numberOfGenFeaturesLabel.getFont().deriveFont(Font.BOLD, 18f));
        numberOfGenFeaturesLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
        numberOfModelsPanel.add(numberOfGenFeaturesLabel);
        // The feature-set and generated-feature counters start hidden. fireNumberOfModelsChanged
        // shows them once their counts are above zero.
        numberOfFeatureSetsText.setVisible(false);
        numberOfFeatureSetsLabel.setVisible(false);
        numberOfGenFeaturesText.setVisible(false);
        numberOfGenFeaturesLabel.setVisible(false);
        c.weighty = 0;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(numberOfModelsPanel, c);

        // A vertical bar chart with no title, axis labels, legend, tooltips or URLs. ChartFactory
        // uses the statistical dataset as it is, and the renderer is replaced below.
        JFreeChart performanceChart = ChartFactory.createBarChart(null, null, null, performanceChartDataset, PlotOrientation.VERTICAL, false, false, false);
        ChartTools.setDefaultChartFonts(performanceChart);
        performanceChart.setBackgroundPaint(null);
        performanceChart.setBackgroundImageAlpha(0);
        CategoryAxis performanceAxis = performanceChart.getCategoryPlot().getDomainAxis();
        performanceAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        CategoryPlot performancePlot = (CategoryPlot) performanceChart.getPlot();
        performancePlot.setRangeGridlinesVisible(false);
        performancePlot.setDomainGridlinesVisible(false);
        performancePlot.setOutlineVisible(false);
        performancePlot.setRangeZeroBaselineVisible(false);
        performancePlot.setDomainGridlinesVisible(false);
        performancePlot.setBackgroundPaint(Color.WHITE);
        performancePlot.setBackgroundImageAlpha(0);

        performanceRangeAxis = (NumberAxis) performancePlot.getRangeAxis();
        performanceRangeAxis.setAutoRangeIncludesZero(true);
        // Auto range is turned off because firePerformanceChartChanged sets the range itself, so
        // the error bars and zero stay in view.
        performanceRangeAxis.setAutoRange(false);
        performanceRangeAxis.setAutoRangeStickyZero(true);
        // The statistical bar renderer draws the deviation stored with each mean as an error bar
        // in the neutral colour.
        performanceRenderer = new StatisticalBarRenderer();
        performanceRenderer.setBarPainter(new StandardBarPainter());
        performanceRenderer.setSeriesPaint(0, ChartTools.HIGHLIGHT_COLOR);
        performanceRenderer.setErrorIndicatorPaint(ChartTools.NEUTRAL3_COLOR);
        performanceRenderer.setDrawBarOutline(true);
        performanceRenderer.setShadowVisible(false);
        //values
        performanceRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getNumberInstance()));
        performanceRenderer.setBaseItemLabelsVisible(true);
        // Value labels sit inside the bar near its base, in white bold text, so they stay readable
        // on the coloured bars.
        ItemLabelPosition performancePosition = new ItemLabelPosition(ItemLabelAnchor.INSIDE6, TextAnchor.BOTTOM_CENTER, TextAnchor.CENTER, 0);
        performanceRenderer.setBasePositiveItemLabelPosition(performancePosition);
        performanceRenderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
        performanceRenderer.setBaseItemLabelPaint(Color.WHITE);

        performancePlot.setRenderer(performanceRenderer);

        ChartPanel performanceChartPanel = ChartTools.createChartPanel(performanceChart, Color.WHITE, true, false);
        performanceChartPanel.setPreferredSize(new Dimension(500, 450));
        performanceChartHeaderPanel = new ChartHeaderPanel("Performance", performanceChartPanel);
        c.insets = new Insets(10, 10, 10, 10);
        c.weighty = 0.45;
        c.gridwidth = GridBagConstraints.RELATIVE; ///first half of the panel
        add(performanceChartHeaderPanel, c);

        //runtime chart
        JFreeChart runtimeChart = ChartFactory.createBarChart(null, null, TOTAL_AXIS_NAME, totalTimeChartDataset, PlotOrientation.VERTICAL, false, false, false);
        ChartTools.setDefaultChartFonts(runtimeChart);
        runtimeChart.setBackgroundPaint(null);
        runtimeChart.setBackgroundImageAlpha(0);

        CategoryAxis domainAxis = runtimeChart.getCategoryPlot().getDomainAxis();
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        CategoryPlot runtimePlot = (CategoryPlot) runtimeChart.getPlot();
        runtimePlot.setRangeGridlinesVisible(false);
        runtimePlot.setDomainGridlinesVisible(false);
        runtimePlot.setOutlineVisible(false);
        runtimePlot.setRangeZeroBaselineVisible(false);
        runtimePlot.setDomainGridlinesVisible(false);
        runtimePlot.setBackgroundPaint(Color.WHITE);
        runtimePlot.setBackgroundImageAlpha(0);

        //scoring time axis
        runtimePlot.setDataset(1, scoringTimeChartDataset);
        runtimePlot.mapDatasetToRangeAxis(1, 1);
        ValueAxis scoringAxis = new NumberAxis(SCORING_AXIS_NAME);
        scoringAxis.setLabelPaint(ChartTools.TABLE_ALTERNATIVE3_COLOR);
        scoringAxis.setLabelFont(ChartTools.CHART_FONT_BOLD);
        runtimePlot.setRangeAxis(1, scoringAxis);
        LineAndShapeRenderer scoringRenderer = new LineAndShapeRenderer();
        // The scoring renderer draws only 10-pixel circles centred on each value, with no
        // connecting lines.
        scoringRenderer.setBaseLinesVisible(false);
        scoringRenderer.setSeriesShape(0, new Ellipse2D.Double(-5.0, -5.0, 10.0, 10.0));
        scoringRenderer.setSeriesPaint(0, ChartTools.TABLE_ALTERNATIVE3_COLOR);
        runtimePlot.setRenderer(1, scoringRenderer);
        // FORWARD rendering paints dataset 0 first, so the scoring dots are drawn on top of the
        // total time bars.
        runtimePlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        ValueAxis totalAxis = runtimePlot.getRangeAxis(0);
        totalAxis.setLabelPaint(ChartTools.NORMAL_DIMMED_COLOR);
        totalAxis.setLabelFont(ChartTools.CHART_FONT_BOLD);

        // createBarChart installs a BarRenderer for dataset 0, which is why this cast holds. It
        // gets the same styling as the performance bars, with integer labels.
        BarRenderer runtimeRenderer = (BarRenderer) runtimePlot.getRenderer();
        runtimeRenderer.setBarPainter(new StandardBarPainter());
        runtimeRenderer.setSeriesPaint(0, ChartTools.NORMAL_COLOR);
        runtimeRenderer.setDrawBarOutline(true);
        runtimeRenderer.setShadowVisible(false);

        runtimeRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getIntegerInstance()));
        runtimeRenderer.setBaseItemLabelsVisible(true);
        ItemLabelPosition runtimePosition = new ItemLabelPosition(ItemLabelAnchor.INSIDE6, TextAnchor.BOTTOM_CENTER, TextAnchor.CENTER, 0);
        runtimeRenderer.setBasePositiveItemLabelPosition(runtimePosition);
        runtimeRenderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
        runtimeRenderer.setBaseItemLabelPaint(Color.WHITE);

        runtimePlot.setRenderer(runtimeRenderer);

        ChartPanel runtimeChartPanel = ChartTools.createChartPanel(runtimeChart, Color.WHITE, true, false);
        runtimeChartPanel.setPreferredSize(new Dimension(500, 450));
        ChartHeaderPanel runtimeChartHeaderPanel = new ChartHeaderPanel("Runtimes (ms)", runtimeChartPanel);
        c.weighty = 0.45;
        c.gridwidth = GridBagConstraints.REMAINDER; ///second half of the panel
        add(runtimeChartHeaderPanel, c);

        //performance table
        performanceTable = new PerformanceTable(this, this);
        performanceTable.setBackground(Color.WHITE);
        performanceTable.setRowHeight(32);
        performanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        ExtendedJScrollPane performancePane = new ExtendedJScrollPane(performanceTable);
        performancePane.setBackground(Color.WHITE);
        performancePane.setBorder(null);
        // Child components get a white background so the table area matches the panel.
        for (Component comp : performanceTable.getComponents()) {
            comp.setBackground(Color.WHITE);
        }
        for (Component comp : performancePane.getComponents()) {
            comp.setBackground(Color.WHITE);
        }

        //add bottom panel for combobox
        JPanel selectorTablePanel = new JPanel(new BorderLayout());
        selectorTablePanel.setBackground(Color.WHITE);
        //performance combobox
        performanceCriteriaNames.setRenderer(new PerformanceCriterionComboboxRenderer());
        // On a criterion change the badges are recomputed first, because the renderer and the
        // tooltips read them. Then the table is rebuilt, which also renames column 1's header, and
        // then the chart.
        performanceCriteriaNames.addActionListener((e) -> {
            updateBestModelTypes();
            fireTableStructureChanged();
            firePerformanceChartChanged();
        });
        //add combo to panel
        JPanel bottomWestPanel = new JPanel(new GridBagLayout());
        bottomWestPanel.setBackground(Color.WHITE);
        GridBagConstraints bottomC = new GridBagConstraints();
        bottomC.fill = GridBagConstraints.BOTH;
        bottomC.weightx = 0;
        bottomC.weighty = 0;
        bottomC.anchor = GridBagConstraints.NORTHWEST;
        bottomC.insets = new Insets(0, 0, 0, 10);
        bottomC.weighty = 0;
        bottomC.gridwidth = GridBagConstraints.REMAINDER;
        bottomWestPanel.add(performanceCriteriaNames, bottomC);
        bottomC.weighty = 1; //rest
        bottomC.gridwidth = GridBagConstraints.REMAINDER;
        bottomWestPanel.add(Box.createVerticalGlue(), bottomC);
        //add to panel
        selectorTablePanel.add(bottomWestPanel, BorderLayout.WEST);
        //add table to panel
        selectorTablePanel.add(performancePane, BorderLayout.CENTER);
        c.weighty = 0.55;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(selectorTablePanel, c);

        // Sets the model counter to 0 and hides the optional counters before any result arrives.
        fireNumberOfModelsChanged();
    }

    /**
     * Fired when the chart changes
     */
    private void firePerformanceChartChanged() {
        performanceChartDataset.clear();

        //set performance title
        String displayName = (String) performanceCriteriaNames.getSelectedItem();
        // The header is set only when a criterion is selected, using the same name transform as
        // the combo box and column 1.
        if (displayName != null) {
            if (displayName.startsWith("relative")) {
                displayName = "relative_error";
            }
            displayName = org.apache.commons.lang.WordUtils.capitalize(displayName.replace('_', ' '));
            performanceChartHeaderPanel.setHeaderText(displayName);
        }
        // formatPercent takes the flag of the last row that has the criterion, so it decides the
        // format for the whole chart.
        boolean formatPercent = false;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (ModelWizardProcessModel.ModelType modelType : modelTypes) {
            double value = Double.NaN;
            double stdDev = Double.NaN;
            PerformanceVector performanceVector = performances.get(modelType);
            if (performanceVector != null && performanceVector != ERROR_PERFORMANCE) {
                PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                if (performanceCriterion != null) {
                    value = performanceCriterion.getMakroAverage();
                    stdDev = performanceCriterion.getMakroStandardDeviation();
                    formatPercent = performanceCriterion.formatPercent();
                }
            }
            //remember min max
            if (!Double.isNaN(value) && !Double.isNaN(stdDev)) {
                min = Math.min(min, value - stdDev);
                max = Math.max(max, value + stdDev);
            }
            // Pending rows are added as NaN too, which keeps the categories in row order and
            // aligned with the runtime chart.
            performanceChartDataset.add(value, stdDev, "", modelType);
        }
        //formats
        if (formatPercent) {
            performanceRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getPercentInstance()));
            performanceRangeAxis.setNumberFormatOverride(PERCENT_FORMAT);
        } else {
            performanceRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getNumberInstance()));
            performanceRangeAxis.setNumberFormatOverride(REAL_FORMAT);
        }
        // If min or max is still infinite, no row had a usable value, so the previous range is
        // kept.
        if (Double.isInfinite(min) || Double.isInfinite(max)) { //only errors
            //do nothing
        } else {
            // Zero is always brought into range: all-positive data lowers min to 0 and
            // all-negative data raises max to 0. Continuing the example, min becomes 0.
            if (min > 0) {
                min = 0;
            } else if (max < 0) {
                max = 0;
            }
            // Padding is 5 % of the span when the span is above 0.01, and 0.05 in absolute terms
            // otherwise. The example span of 0.92 gives padding 0.046 and a range of -0.046 to
            // 0.966. All-zero data gives -0.05 to 0.05.
            double additionalRange = 0.05;
            if (Math.abs(max - min) > 0.01) {
                additionalRange *= Math.abs(max - min);
            }
            performanceRangeAxis.setRange(min - additionalRange, max + additionalRange);
        }
    }

    /**
     * Fired when the label with the number of created models changes
     */
    private void fireNumberOfModelsChanged() {
        // The model count is always shown. The other two counters appear only when their totals
        // are above zero.
        numberOfModelsLabel.setText(INTEGER_FORMAT.format(numberOfCreatedModels));

        if (numberOfFeatureSets > 0) {
            numberOfFeatureSetsText.setVisible(true);
            numberOfFeatureSetsLabel.setVisible(true);
            numberOfFeatureSetsLabel.setText(INTEGER_FORMAT.format(numberOfFeatureSets));
        } else {
            numberOfFeatureSetsText.setVisible(false);
            numberOfFeatureSetsLabel.setVisible(false);
        }

        if (numberOfGenFeatures > 0) {
            numberOfGenFeaturesText.setVisible(true);
            numberOfGenFeaturesLabel.setVisible(true);
            numberOfGenFeaturesLabel.setText(INTEGER_FORMAT.format(numberOfGenFeatures));
        } else {
            numberOfGenFeaturesText.setVisible(false);
            numberOfGenFeaturesLabel.setVisible(false);
        }
    }

    /**
     * Fired to change the table structure.
     */
    private void fireTableStructureChanged() {
        // A HEADER_ROW event tells the JTable that the whole structure changed. It is sent
        // straight to each listener on the calling thread, which makes the table reread columns
        // and rows, so criterion and data changes both go through here.
        TableModelEvent e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
        for (TableModelListener l : tableModelListeners) {
            l.tableChanged(e);
        }

        //column size
        performanceTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        performanceTable.getColumnModel().getColumn(1).setPreferredWidth(150);
        performanceTable.getColumnModel().getColumn(2).setPreferredWidth(150);
        performanceTable.getColumnModel().getColumn(3).setPreferredWidth(150);
        performanceTable.getColumnModel().getColumn(4).setPreferredWidth(150);
        performanceTable.getColumnModel().getColumn(5).setPreferredWidth(150);
        performanceTable.getColumnModel().getColumn(6).setPreferredWidth(150);
        performanceTable.getColumnModel().getColumn(7).setPreferredWidth(150);
    }

    /**
     * Clears the performances
     */
    public void clear() {
        // Empties all row state and datasets and returns the flags to their starting values. The
        // badges are recomputed afterwards so they fall back to null, then the counters and the
        // table refresh.
        modelTypes.clear();
        performances.clear();
        gainValues.clear();
        totalRuntimes.clear();
        trainingRuntimes.clear();
        scoringRuntimes.clear();
        stopped = false;
        firstResult = true;
        // The criteria list is emptied and hidden until the next run's first result fills it
        // again.
        performanceCriteriaNames.removeAllItems();
        performanceCriteriaNames.setVisible(false);
        performanceChartDataset.clear();
        totalTimeChartDataset.clear();
        scoringTimeChartDataset.clear();
        numberOfCreatedModels = 0;
        numberOfFeatureSets = 0;
        numberOfGenFeatures = 0;

        updateBestModelTypes();
        fireNumberOfModelsChanged();
        fireTableStructureChanged();
    }

    /**
     * Fired when the execution was stopped
     */
    void executionStopped() {
        // Pending cells now show the stopped label instead of calculating. Badges are recomputed
        // and the table refreshes, while finished rows keep their values.
        stopped = true;
        updateBestModelTypes();
        fireTableStructureChanged();
    }

    /**
     * The method adds the modelType, which should be simulated to this table.
     * 
     * @param modelType
     *            the modelType, for which the table entry should be inserted
     */
    void addModelType(ModelWizardProcessModel.ModelType modelType) {
        // Registers a pending row: null performance and gain, negative infinity for the three
        // runtimes. The table and chart then refresh at once, so the row appears with calculating
        // labels and an empty bar.
        modelTypes.add(modelType);
        performances.put(modelType, null);
        gainValues.put(modelType, null);
        totalRuntimes.put(modelType, Double.NEGATIVE_INFINITY);
        trainingRuntimes.put(modelType, Double.NEGATIVE_INFINITY);
        scoringRuntimes.put(modelType, Double.NEGATIVE_INFINITY);
        fireTableStructureChanged();
        firePerformanceChartChanged();
        // NaN placeholders keep the model's category in the runtime chart in row order.
        // addProcessResults later replaces them under the same key.
        totalTimeChartDataset.addValue(Double.NaN, "", modelType);
        scoringTimeChartDataset.addValue(Double.NaN, "", modelType);
    }

    /**
     * Inserts an error flag for this model type
     * 
     * @param process
     *            the process
     */
    void addProcessError(AnalyticsProcess process) {
        // Marks every value of the model type as failed. The table refresh is deferred to the
        // Swing event thread, while the badges and the performance chart are not refreshed here,
        // and the runtime chart keeps its NaN placeholder.
        ModelWizardProcessModel.ModelType modelType = process.getModelType();
        performances.put(modelType, ERROR_PERFORMANCE);
        gainValues.put(modelType, ERROR_GAIN);
        totalRuntimes.put(modelType, ERROR_RUNTIME);
        trainingRuntimes.put(modelType, ERROR_RUNTIME);
        scoringRuntimes.put(modelType, ERROR_RUNTIME);
        SwingUtilities.invokeLater(this::fireTableStructureChanged);
    }

    /**
     * Add the PerformanceVector created during the process execution to the result list of this
     * table.
     *
     * @param process
     *            the process
     * @param performanceVector
     *            the performanceVector, which was created for the modelType
     * @param gainValue
     *            the gain value
     * @param totalRuntime
     *            the runtime
     * @param numberOfModels
     *            number of created models
     * @param numberOfFS
     *            number of feature sets
     * @param numberOfGenFeat
     *            number of generated features
     */
    synchronized void addProcessResults(AnalyticsProcess process, final PerformanceVector performanceVector, GainValue gainValue, double totalRuntime,
            double trainingTime, double scoringTime, int numberOfModels, int numberOfFS, int numberOfGenFeat) {
        // The maps are written on the calling thread inside the synchronized method. All chart,
        // label and combo box work is deferred to the Swing event thread, in the same order as a
        // criterion change.
        ModelWizardProcessModel.ModelType modelType = process.getModelType();
        performances.put(modelType, performanceVector);
        gainValues.put(modelType, gainValue);
        totalRuntimes.put(modelType, totalRuntime);
        trainingRuntimes.put(modelType, trainingTime);
        scoringRuntimes.put(modelType, scoringTime);

        SwingUtilities.invokeLater(() -> {

            performanceCriteriaNames.setVisible(true);

            if (firstResult) {
                // Only the first result's criteria fill the combo box, and its main criterion
                // becomes the selection. A later vector without the selected criterion shows "?"
                // or the error label in its cells.
                String[] criteriaNames = performanceVector.getCriteriaNames();
                for (String criterion : criteriaNames) {
                    performanceCriteriaNames.addItem(criterion);
                }
                performanceCriteriaNames.setSelectedItem(performanceVector.getMainCriterion().getName());
                firstResult = false;
            }
            //update runtime
            totalTimeChartDataset.addValue(totalRuntime, "", modelType);
            //update scoring time
            scoringTimeChartDataset.addValue(scoringTime, "", modelType);
            //created models
            numberOfCreatedModels += numberOfModels;
            numberOfFeatureSets += numberOfFS;
            numberOfGenFeatures += numberOfGenFeat;
            //update labels
            updateBestModelTypes();
            fireNumberOfModelsChanged();
            fireTableStructureChanged();
            firePerformanceChartChanged();
        });
    }

    /**
     * Returns true if the process finished successfully
     * 
     * @param modelType
     *            the model type
     * @return true if the process finished successfully
     */
    boolean isModelExistingAndSuccessful(ModelWizardProcessModel.ModelType modelType) {
        // True only when a vector other than the failure marker is stored. Pending (null) and
        // unknown types give false, which hides the deploy link and blocks deploy clicks.
        PerformanceVector modelPerformance = performances.get(modelType);
        if (modelPerformance != null) {
            if (ERROR_PERFORMANCE.equals(modelPerformance)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Updates the best model types (gain, performance, scoring and total time)
     */
    private void updateBestModelTypes() {
        // Rescans every row from scratch. A row can earn any of the four badges only if it has a
        // non-NaN fitness for the selected criterion. Gains must be finite, and runtimes must not
        // be NaN, infinite or the error marker.
        bestPerformanceModelType = null;
        bestGainModelType = null;
        fastestScoringModelType = null;
        fastestTotalModelType = null;
        double bestFitness = Double.NEGATIVE_INFINITY;
        double bestGain = Double.NEGATIVE_INFINITY;
        double fastestScoring = Double.POSITIVE_INFINITY;
        double fastestTotal = Double.POSITIVE_INFINITY;
        for (ModelWizardProcessModel.ModelType modelType : modelTypes) {
            PerformanceVector performanceVector = performances.get(modelType);
            if (performanceVector != null && performanceVector != ERROR_PERFORMANCE) {
                PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                if (performanceCriterion != null) {
                    double fitness = performanceCriterion.getFitness();
                    if (!Double.isNaN(fitness)) {
                        // Strict comparisons leave ties with the earlier row. For example, two
                        // rows with fitness 0.8 give the badge to the one added first. Higher
                        // fitness wins, while for times the lower value wins.
                        if (fitness > bestFitness) {
                            bestFitness = fitness;
                            bestPerformanceModelType = modelType;
                        }
                        //gains
                        GainValue gain = gainValues.get(modelType);
                        if (gain != null && !ERROR_GAIN.equals(gain)) {
                            double gainValue = gain.getGain();
                            if (!Double.isNaN(gainValue) && !Double.isInfinite(gainValue)) {
                                if (gainValue > bestGain) {
                                    bestGain = gainValue;
                                    bestGainModelType = modelType;
                                }
                            }
                        }
                        //scoring time
                        double scoringRuntime = scoringRuntimes.get(modelType);
                        if (!Double.isNaN(scoringRuntime) && !Tools.isEqual(ERROR_RUNTIME, scoringRuntime) && !Double.isInfinite(scoringRuntime)) {
                            if (scoringRuntime < fastestScoring) {
                                fastestScoring = scoringRuntime;
                                fastestScoringModelType = modelType;
                            }
                        }
                        //total time
                        double totalRuntime = totalRuntimes.get(modelType);
                        if (!Double.isNaN(totalRuntime) && !Tools.isEqual(ERROR_RUNTIME, totalRuntime) && !Double.isInfinite(totalRuntime)) {
                            if (totalRuntime < fastestTotal) {
                                fastestTotal = totalRuntime;
                                fastestTotalModelType = modelType;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the model type with the best result
     * 
     * @return the model type with the best result
     */
    ModelWizardProcessModel.ModelType getBestPerformanceModelType() {
        return bestPerformanceModelType;
    }

    /**
     * Returns the model type with the best gain
     * 
     * @return the model type with the best gain
     */
    ModelWizardProcessModel.ModelType getBestGainModelType() {
        return bestGainModelType;
    }

    /**
     * Returns the model type with the fastest scoring time
     * 
     * @return the model type with the fastest scoring time
     */
    ModelWizardProcessModel.ModelType getFastestScoringModelType() {
        return fastestScoringModelType;
    }

    /**
     * Returns the model type with the fastest total time
     * 
     * @return the model type with the fastest total time
     */
    ModelWizardProcessModel.ModelType getFastestTotalModelType() {
        return fastestTotalModelType;
    }

    @Override
    public int getRowCount() {
        return modelTypes.size();
    }

    @Override
    public int getColumnCount() {
        // A fixed count of eight, which matches the renderer switch, the tooltip branches and the
        // eight column widths set in fireTableStructureChanged.
        return 8;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return "Model";
        case 1:
            String originalName = (String) performanceCriteriaNames.getSelectedItem();
            if (originalName != null) {
                if (originalName.startsWith("relative")) {
                    originalName = "relative_error";
                }
                String transformedName = originalName.replace('_', ' ');
                transformedName = org.apache.commons.lang.WordUtils.capitalize(transformedName);
                return transformedName;
            } else {
                return "Unknown";
            }
        case 2:
            return "Standard Deviation";
        case 3:
            return "Gains";
        case 4:
            return TOTAL_AXIS_NAME;
        case 5:
            return TRAINING_AXIS_NAME;
        case 6:
            return SCORING_AXIS_NAME;
        case 7:
            return "Deploy";
        default:
            return "Unknown";
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // These classes choose the sort comparators registered in PerformanceTable, and column 7's
        // class is also the type of the value getValueAt returns for it.
        switch (columnIndex) {
        case 0:
            return String.class;
        case 1:
            return PerformanceVector.class;
        case 2:
            return StandardDeviationValue.class;
        case 3:
            return GainValue.class;
        case 4:
            return Double.class;
        case 5:
            return Double.class;
        case 6:
            return Double.class;
        case 7:
            return Boolean.class;
        default:
            return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is a model index. Column 2 builds a new deviation value on each call from the
        // selected criterion, and uses the shared marker for failed rows or a missing criterion.
        ModelWizardProcessModel.ModelType modelType = modelTypes.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return modelType;
        case 1:
            return performances.get(modelType);
        case 2:
            PerformanceVector performanceVector = performances.get(modelType);
            if (performanceVector == null) { //process not finished yet
                return null;
            } else if (performanceVector == ERROR_PERFORMANCE) {
                return ERROR_STD_DEV;
            } else {
                PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                if (performanceCriterion != null) {
                    return new StandardDeviationValue(performanceCriterion.getMakroStandardDeviation(), performanceCriterion.formatPercent());
                } else {
                    return ERROR_STD_DEV;
                }
            }
        case 3:
            return gainValues.get(modelType);
        case 4:
            return totalRuntimes.get(modelType);
        case 5:
            return trainingRuntimes.get(modelType);
        case 6:
            return scoringRuntimes.get(modelType);
        case 7:
            // This is true for each row registered through addModelType, since those rows always
            // have a scoring entry. The renderer and the click handler do not use this value.
            return scoringRuntimes.get(modelType) != null;
        default:
            return "Unknown";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // do nothing
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        tableModelListeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        tableModelListeners.remove(l);
    }

    /**
     * Get time to String
     * 
     * @param runTimeDouble
     *            the time
     * @param stopped
     *            whether stopped
     * @return the time string
     */
    public static String getTimeString(double runTimeDouble, boolean stopped) {
        String text;
        if (Double.isNaN(runTimeDouble)) {
            text = "?";
        } else if (Tools.isEqual(ERROR_RUNTIME, runTimeDouble)) {
            text = I18N.getGUILabel("result.model_comparison.error.label");
        } else if (Double.isInfinite(runTimeDouble)) {
            if (stopped) {
                text = I18N.getGUILabel("result.model_comparison.stopped.label");
            } else {
                text = I18N.getGUILabel("result.model_comparison.calculating.label");
            }
        } else {
            long runTime = Math.round(runTimeDouble);
            if (Tools.isEqual(runTime, 0)) {
                text = "~0 ms";
            } else if (runTime < 1000) {
                text = runTime + " ms";
            } else if (runTime < 60000) { //seconds
                // Under a minute the seconds are rounded, so 59,600 ms becomes 60 s and not 1 min.
                text = Tools.formatIntegerIfPossible(Math.round((double) runTime / 1000.0)) + " s";
            } else if (runTime < 3600000) { //min
                // Minutes and seconds are floored, so 125,999 ms shows 2 min 5 s and the leftover
                // 999 ms is dropped.
                int minutes = (int) Math.floor(runTime / 60000.0);
                long residual = runTime - minutes * 60000;
                int seconds = (int) Math.floor(residual / 1000.0);
                text = Tools.formatIntegerIfPossible(minutes) + " min " + Tools.formatIntegerIfPossible(seconds) + " s";
            } else { //hours
                int hours = (int) Math.floor(runTime / 3600000.0);
                // Subtracts whole hours, then whole minutes, so each unit holds only its
                // remainder, e.g. 3,725,000 leaves 125,000 after 1 hour and 5,000 after 2 minutes.
                long residual = runTime - hours * 60 * 60000;
                int minutes = (int) Math.floor(residual / 60000.0);
                residual -= minutes * 60000;
                int seconds = (int) Math.floor(residual / 1000.0);
                text = Tools.formatIntegerIfPossible(hours) + " hours " + Tools.formatIntegerIfPossible(minutes) + " min "
                        + Tools.formatIntegerIfPossible(seconds) + " s";
            }
        }
        return text;
    }

    /**
     * Get performance to String
     * 
     * @param performanceCriterion
     *            criterion
     * @return the performance string
     */
    private static String getPerformanceString(PerformanceCriterion performanceCriterion) {
        // Shows the macro average, using the criterion's own percent flag and no ± sign.
        return formatPerformanceNumber(performanceCriterion.getMakroAverage(), performanceCriterion.formatPercent(), false);
    }

    /**
     * Get std dev to String
     * 
     * @param performanceCriterion
     *            criterion
     * @return the performance string
     */
    private static String getStandardDeviationString(PerformanceCriterion performanceCriterion) {
        // Shows the macro standard deviation with a ± prefix, formatted like its mean.
        return formatPerformanceNumber(performanceCriterion.getMakroStandardDeviation(), performanceCriterion.formatPercent(), true);
    }

    /**
     * Formats a perf number
     * 
     * @param number
     *            the number
     * @param formatPercent
     *            whether to format percent
     * @param addPlusMinus
     *            adds a +- sign
     * @return the number for display
     */
    public static String formatPerformanceNumber(double number, boolean formatPercent, boolean addPlusMinus) {
        // NaN always gives "?". Otherwise the shared formats apply, e.g. 0.8734 with percent gives
        // 87.3%, 0.021 with percent and ± gives ± 2.1%, and 0.123456 as a real number gives 0.123,
        // all in an English locale.
        if (formatPercent) {
            if (Double.isNaN(number)) {
                return "?";
            } else {
                return (addPlusMinus ? "± " : "") + PERCENT_FORMAT.format(number);
            }
        } else {
            if (Double.isNaN(number)) {
                return "?";
            } else {
                return (addPlusMinus ? "± " : "") + REAL_FORMAT.format(number);
            }
        }
    }

    /**
     * Returns an example set with the results.
     *
     * @return the results as example set
     *
     */
    ExampleSet getCurrentResultsAsExampleSet() {
        // create attributes
        List<Attribute> allAttributes = new LinkedList<>();

        // Seven attributes, the deploy column excluded. Their names come from getColumnName, so
        // the performance attribute is named after the currently selected criterion.
        Attribute modelTypeAtt = AttributeFactory.createAttribute(getColumnName(0), Ontology.NOMINAL);
        allAttributes.add(modelTypeAtt);
        Attribute performanceAtt = AttributeFactory.createAttribute(getColumnName(1), Ontology.NUMERICAL);
        allAttributes.add(performanceAtt);
        Attribute stdDevAtt = AttributeFactory.createAttribute(getColumnName(2), Ontology.NUMERICAL);
        allAttributes.add(stdDevAtt);
        Attribute gainAtt = AttributeFactory.createAttribute(getColumnName(3), Ontology.NUMERICAL);
        allAttributes.add(gainAtt);
        Attribute runtimeAtt = AttributeFactory.createAttribute(getColumnName(4), Ontology.NUMERICAL);
        allAttributes.add(runtimeAtt);
        Attribute trainingAtt = AttributeFactory.createAttribute(getColumnName(5), Ontology.NUMERICAL);
        allAttributes.add(trainingAtt);
        Attribute scoringAtt = AttributeFactory.createAttribute(getColumnName(6), Ontology.NUMERICAL);
        allAttributes.add(scoringAtt);

        ExampleSetBuilder builder = ExampleSets.from(allAttributes);

        //add data rows
        for (int r = 0; r < getRowCount(); r++) {
            double[] dataRow = new double[allAttributes.size()];

            //model name
            ModelWizardProcessModel.ModelType modelType = modelTypes.get(r);
            // The nominal column stores the index the attribute's mapping gives for the model
            // name.
            dataRow[0] = modelTypeAtt.getMapping().mapString(modelType.toString());

            //add performance values
            PerformanceVector performanceVector = performances.get(modelType);
            if (performanceVector == ERROR_PERFORMANCE) {
                dataRow[1] = Double.NaN;
                dataRow[2] = Double.NaN;
            } else if (performanceVector != null) {
                PerformanceCriterion performanceCriterion = performanceVector.getCriterion((String) performanceCriteriaNames.getSelectedItem());
                if (performanceCriterion != null) {
                    dataRow[1] = performanceCriterion.getMakroAverage();
                    dataRow[2] = performanceCriterion.getMakroStandardDeviation();
                } else {
                    dataRow[1] = Double.NaN;
                    dataRow[2] = Double.NaN;
                }
            } else { //process not finished yet
                dataRow[1] = Double.NaN;
                dataRow[2] = Double.NaN;
            }
            //add gain value
            GainValue gainValue = gainValues.get(modelType);
            if (gainValue == ERROR_GAIN) {
                dataRow[3] = Double.NaN;
            } else if (gainValue != null) {
                dataRow[3] = gainValue.getGain();
            } else { //process not finished yet
                dataRow[3] = Double.NaN;
            }
            //add total runtime value
            double runtimeValue = totalRuntimes.getOrDefault(modelType, Double.NEGATIVE_INFINITY);
            if (Tools.isEqual(runtimeValue, ERROR_RUNTIME)) { //process failed
                dataRow[4] = Double.NaN;
            } else {
                dataRow[4] = (Double.isInfinite(runtimeValue) ? Double.NaN : runtimeValue);
            }
            //add training runtime value
            double trainingValue = trainingRuntimes.getOrDefault(modelType, Double.NEGATIVE_INFINITY);
            if (Tools.isEqual(trainingValue, ERROR_RUNTIME)) { //process failed
                dataRow[5] = Double.NaN;
            } else {
                dataRow[5] = (Double.isInfinite(trainingValue) ? Double.NaN : trainingValue);
            }
            //add scoring runtime value
            double scoringValue = scoringRuntimes.getOrDefault(modelType, Double.NEGATIVE_INFINITY);
            if (Tools.isEqual(scoringValue, ERROR_RUNTIME)) { //process failed
                dataRow[6] = Double.NaN;
            } else {
                dataRow[6] = (Double.isInfinite(scoringValue) ? Double.NaN : scoringValue);
            }

            //add to builder
            builder.addRow(dataRow);
        }

        // Returns an example set holding one row per registered model type.
        return builder.build();
    }
}
