/*
 * Builds a white, vertically scrolling results page for one performance vector: an optional
 * profits section, a read-only table of every criterion, and an optional confusion matrix. Both
 * optional sections appear only when the criterion named accuracy is a
 * MultiClassificationPerformance, and they share that one cast object. The profits section takes
 * its figures from getGainValue, which weighs the confusion counts with the cost matrix. The table
 * asks the vector for each criterion's name, average and standard deviation whenever it reads a
 * cell.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.CostMatrixDialog;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.viewer.ConfusionMatrixViewerTable;
import com.solrevex.operator.performance.MultiClassificationPerformance;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.lang.WordUtils;

class PerformanceVisualizationPanel extends JPanel {

    private static final long serialVersionUID = -7241865763802709431L;
    /**
     * Shared formatter for the profit labels: whole numbers get no decimals, others at most three,
     * with grouping, so in an English default locale 12345.6789 prints as 12,345.679 and 20.0 as
     * 20.
     */
    private static final NumberFormat FORMAT = NumberFormat.getNumberInstance();

    static {
        FORMAT.setMinimumFractionDigits(0);
        FORMAT.setMaximumFractionDigits(3);
        FORMAT.setGroupingUsed(true);
    }

    /**
     * Renders the three table columns: criterion names become readable bold text, value and
     * deviation go through ModelComparisonPanel.formatPerformanceNumber with different last flags,
     * and any other column shows ?.
     */
    private class PerformanceTableRenderer extends ColoredTableCellRenderer {

        PerformanceTableRenderer() {

        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel cellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Resets the font to plain before the switch so that, if the same label is returned
            // for the next cell, the bold set for column 0 does not stay on a value or deviation
            // cell.
            cellRendererComponent.setFont(cellRendererComponent.getFont().deriveFont(Font.PLAIN));

            String text;
            switch (column) {
                case 0:
                    // Underscores become spaces and each word's first letter is upper-cased, so
                    // root_mean_squared_error shows as Root Mean Squared Error; the cast relies on
                    // column 0 holding the String that getValueAt returns.
                    text = WordUtils.capitalize(((String) value).replace('_', ' '));
                    cellRendererComponent.setFont(cellRendererComponent.getFont().deriveFont(Font.BOLD));
                    break;
                case 1:
                    text = ModelComparisonPanel.formatPerformanceNumber((Double) value, true, false);
                    break;
                case 2:
                    text = ModelComparisonPanel.formatPerformanceNumber((Double) value, true, true);
                    break;
                default:
                    text = "?";
                    break;
            }

            cellRendererComponent.setText(text);

            return cellRendererComponent;
        }
    }


    PerformanceVisualizationPanel(PerformanceVector performances, CostMatrix costMatrix) {
        initGUI(performances, costMatrix);
    }

    private void initGUI(PerformanceVector performances, CostMatrix costMatrix) {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        // All sections stack top to bottom in this box, and the scroll pane lets the page scroll
        // when they are taller than the panel; the empty border adds 10 pixels below and to the
        // right.
        Box contentPanel = new Box(BoxLayout.Y_AXIS);
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
        ExtendedJScrollPane contentPane = new ExtendedJScrollPane(contentPanel);
        contentPane.setBackground(Color.WHITE);
        contentPane.getViewport().setBackground(Color.WHITE);

        contentPane.setBorder(null);
        add(contentPane, BorderLayout.CENTER);

        contentPanel.add(Box.createVerticalStrut(20));

        // # profits, costs
        PerformanceCriterion accPerformanceCriterion = performances.getCriterion("accuracy");
        // When there is no classification accuracy criterion, instanceof is false, and it is also
        // false for null, so neither the profits nor the confusion matrix section is built and
        // only the table shows.
        if (accPerformanceCriterion instanceof MultiClassificationPerformance) {
            // only plot profit / costs for classification
            MultiClassificationPerformance accPC = (MultiClassificationPerformance) accPerformanceCriterion;
            // Three bold labels and a button sit left to right with 30-pixel gaps; the labels
            // start empty and get their text once the gain has been computed below.
            JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            labelPanel.setBackground(Color.WHITE);

            JLabel totalCostLabel = new JLabel();
            totalCostLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
            totalCostLabel.setFont(totalCostLabel.getFont().deriveFont(Font.BOLD));
            labelPanel.add(totalCostLabel);
            labelPanel.add(Box.createHorizontalStrut(30));
            JLabel costForBestConstantPredictionLabel = new JLabel();
            costForBestConstantPredictionLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
            costForBestConstantPredictionLabel.setFont(costForBestConstantPredictionLabel.getFont().deriveFont(Font.BOLD));
            labelPanel.add(costForBestConstantPredictionLabel);
            labelPanel.add(Box.createHorizontalStrut(30));
            JLabel gainLabel = new JLabel();
            gainLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
            gainLabel.setFont(gainLabel.getFont().deriveFont(Font.BOLD));
            labelPanel.add(gainLabel);
            labelPanel.add(Box.createHorizontalStrut(30));
            JButton showCostMatrixButton = new JButton("Show Costs / Benefits...");
            labelPanel.add(showCostMatrixButton);
            // Each click opens a new dialog on the main application frame showing the same cost
            // matrix that was used for the profit figures.
            showCostMatrixButton.addActionListener(e -> {
                CostMatrixDialog costMatrixDialog = new CostMatrixDialog(PluginInitModelSimulator.getMainApplicationFrame(), costMatrix, false);
                costMatrixDialog.setVisible(true);
            });


            // Worked example: two classes A and B, with 60 actual A and 40 actual B. Costs are 1
            // for predicting A on A, -2 for A on B, -1 for B on A and 2 for B on B. Always
            // predicting A yields 60 - 80 = -20 and always predicting B yields -60 + 80 = 20, so B
            // is the best option with 20.
            GainValue gainValue = getGainValue(accPC, costMatrix);
            // A model outcome that Tools.isZero treats as zero is shown as ? rather than as a
            // number.
            if (!Tools.isZero(gainValue.getModelOutcome())) {
                totalCostLabel.setText("Profits from Model: " + FORMAT.format(gainValue.getModelOutcome()));
            } else {
                totalCostLabel.setText("Profits from Model: ?");
            }

            // The best-option outcome stays at negative infinity only when no class beat the start
            // value, for example with no classes or with only NaN sums, leaving the best class
            // null; then both the best option and the gain show ?.
            if (!Double.isInfinite(gainValue.getOutcomeForBestClass())) {
                costForBestConstantPredictionLabel.setText("Profits for Best Option (" + gainValue.getBestClass() + "): " + FORMAT.format(gainValue.getOutcomeForBestClass()));
                gainLabel.setText("Gain: " + FORMAT.format(gainValue.getGain()));
            } else {
                costForBestConstantPredictionLabel.setText("Profits for Best Option: ?");
                gainLabel.setText("Gain: ?");
            }

            // The labels are wrapped in a titled section, followed by a 40-pixel gap before the
            // performance table.
            ChartHeaderPanel costHeaderPanel = new ChartHeaderPanel("Profits", labelPanel);
            contentPanel.add(costHeaderPanel);
            contentPanel.add(Box.createVerticalStrut(40));
        }

        // # performance criteria
        TableModel performanceModel = new TableModel() {
            @Override
            public int getRowCount() {
                // Rows map by position onto the vector's criteria, so row i shows getCriterion(i);
                // the count is read afresh on each call.
                return performances.getSize();
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public String getColumnName(int columnIndex) {
                if (columnIndex == 0) {
                    return "Criterion";
                } else if (columnIndex == 1) {
                    return "Value";
                } else if (columnIndex == 2) {
                    return "Standard Deviation";
                } else {
                    return "Unknown";
                }
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return String.class;
                } else if (columnIndex == 1) {
                    return Double.class;
                } else if (columnIndex == 2) {
                    return Double.class;
                } else {
                    return String.class;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Each call looks the criterion up by row index; columns 1 and 2 return the macro
                // average and macro standard deviation as boxed doubles, which matches the Double
                // column classes and the renderer's casts.
                PerformanceCriterion pc = performances.getCriterion(rowIndex);
                if (columnIndex == 0) {
                    return pc.getName();
                } else if (columnIndex == 1) {
                    return pc.getMakroAverage();
                } else if (columnIndex == 2) {
                    return pc.getMakroStandardDeviation();
                } else {
                    return "?";
                }
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                // we do nothing here
            }

            // Listeners are dropped and the model never fires events, so the table sees data only
            // by querying it, and later changes to the vector are not announced.
            @Override
            public void addTableModelListener(TableModelListener l) {
                // we do nothing here
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
                // we do nothing here
            }
        };

        ExtendedJTable performanceTable = new ExtendedJTable(performanceModel, true, false, true);
        performanceTable.setRowHeight(32);
        performanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Every cell is formatted by PerformanceTableRenderer above instead of the table's default
        // renderer.
        performanceTable.setColoredTableCellRenderer(new PerformanceTableRenderer());
        performanceTable.setRowHighlighting(true);
        performanceTable.setBackground(Color.WHITE);

        JPanel performanceTablePanel = new JPanel(new BorderLayout());
        performanceTablePanel.setBackground(Color.WHITE);

        // The table is not inside its own scroll pane, which is what normally shows a JTable's
        // header, so the header is added by hand above it.
        performanceTablePanel.add(performanceTable.getTableHeader(), BorderLayout.NORTH);
        performanceTablePanel.add(performanceTable);

        ChartHeaderPanel performancesHeaderPanel = new ChartHeaderPanel("Performances", performanceTablePanel);
        contentPanel.add(performancesHeaderPanel);


        // Repeats the classification check from the profits section so the confusion matrix is
        // placed last, after the table.
        if (accPerformanceCriterion instanceof MultiClassificationPerformance) {
            // only plot confusion matrix for classification
            MultiClassificationPerformance accPC = (MultiClassificationPerformance) accPerformanceCriterion;
            // The viewer gets the class names and the raw count matrix from the accuracy
            // criterion; below, its header row is removed and a line border is drawn around it.
            ConfusionMatrixViewerTable confusionMatrix = new ConfusionMatrixViewerTable(accPC.getClassNames(), accPC.getCounter());
            confusionMatrix.setBorder(BorderFactory.createLineBorder(Colors.TABLE_CELL_BORDER));
            confusionMatrix.setBackground(Color.WHITE);
            confusionMatrix.setTableHeader(null);

            ChartHeaderPanel confusionMatrixHeaderPanel = new ChartHeaderPanel("Confusion Matrix", confusionMatrix);
            contentPanel.add(Box.createVerticalStrut(40));
            contentPanel.add(confusionMatrixHeaderPanel);
        }
    }


    /**
     * Computes the gain values for a given confusion matrix and cost matrix.
     *
     * @param accPC      the confusion matrix
     * @param costMatrix the cost matrix
     * @return value
     */
    static GainValue getGainValue(MultiClassificationPerformance accPC, CostMatrix costMatrix) {
        String[] confusionClasses = accPC.getClassNames();
        double[][] confusionCounter = accPC.getCounter();

        String bestClass = null;
        double best = Double.NEGATIVE_INFINITY;
        // First pass: actualCounts[l] sums row l of the counter over every second index p, giving
        // how many examples fall under class l on the first index; the best-constant figures use
        // these unrounded sums.
        double[] actualCounts = new double[confusionClasses.length];
        for (int l = 0; l < confusionClasses.length; l++) {
            for (int p = 0; p < confusionClasses.length; p++) {
                actualCounts[l] += confusionCounter[l][p];
            }
        }
        // Second pass: for each class p, cumulatedForClass is what predicting p for every example
        // would earn, the sum of actualCounts[l] times getCost(class p, class l); the strict
        // greater-than keeps the earlier class on a tie.
        for (int p = 0; p < confusionClasses.length; p++) {
            String className = confusionClasses[p];
            double cumulatedForClass = 0;
            for (int l = 0; l < confusionClasses.length; l++) {
                String trueClass = confusionClasses[l];
                double current = actualCounts[l] * costMatrix.getCost(className, trueClass);
                cumulatedForClass += current;
            }
            if (cumulatedForClass > best) {
                best = cumulatedForClass;
                bestClass = className;
            }
        }

        // Third pass: each cell count is rounded before weighting, so 2.6 counts as 3; total sums
        // count times getCost(class p, class l) over all cells, and counter sums the rounded
        // counts.
        long counter = 0;
        double total = 0;
        for (int p = 0; p < confusionClasses.length; p++) {
            String className = confusionClasses[p];
            for (int l = 0; l < confusionClasses.length; l++) {
                String trueClass = confusionClasses[l];
                long count = Math.round(confusionCounter[l][p]);
                double current = count * costMatrix.getCost(className, trueClass);
                total += current;
                counter += count;
            }
        }

        // Passes the best class, its outcome, the model's total and the rounded example count to
        // GainValue; the panel's gain label reads getGain from that object.
        return new GainValue(bestClass, best, total, counter);
    }
}
