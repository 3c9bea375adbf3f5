package com.solrevex.extension.modelsimulator.columninfo;

import com.solrevex.extension.modelsimulator.dataviewer.ColumnDistributionPlot;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.AMBiasTools;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.BiasTools;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel that shows information on a single named column.
 * <p>
 * It allows the user to cycle through the columns by navigating with the left / right arrows.
 *
 */
public class ColumnInfoPanel extends JPanel {

    private static final long serialVersionUID = 1080921749950457841L;

    // static initializers
    private static final ImageIcon WARNING_ICON = SwingTools.createIcon("16/sign_warning.png");
    /**
     * Right-hand gap in pixels between the summary table and the distribution plot.
     */
    private static final int DIVIDER_SPACE = 50;
    private static final Icon PREV_ICON = SwingTools.createIcon("16/navigate_left.png");
    private static final Icon NEXT_ICON = SwingTools.createIcon("16/navigate_right.png");

    // identifiers
    private static final String STATISTICS_VIEW = "statistics";
    /**
     * Card names must match between statisticsPanel.add and statisticsPanelLayout.show, or the
     * wrong card stays visible.
     */
    private static final String NOMINAL_VALUES_VIEW = "nominal_values";

    // input fields
    private PreparationStatistics statistics;
    private ColumnAttributeNameProvider columnAttributeNameProvider;

    // state
    private int currentColumn;

    // ui
    private JLabel titleLabel;
    private Summary summaryTable;
    private ColumnDistributionPlot columnDistributionPlot;
    private ChartHeaderPanel distributionsHeaderPanel;
    private ValueTable numericalStatisticsTable;
    private ValueTable nominalValuesTable;
    private ChartHeaderPanel nominalValuesHeaderPanel;
    private JPanel statisticsPanel;
    private CardLayout statisticsPanelLayout;
    private JButton prevButton;
    private JButton nextButton;

    // other
    private JDialog dialog;

    /**
     * Back one column
     *
     */
    private class PreviousAction extends AbstractAction {

        private static final long serialVersionUID = -8467777103517157908L;

        private JButton button;

        PreviousAction(JButton button) {
            this.button = button;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // On the first column the index stays at 0; the view is still refreshed.
            if (currentColumn > 0) {
                currentColumn--;
            }
            updateInfo();
            button.requestFocusInWindow();
        }
    }

    /**
     * Next column
     *
     */
    private class NextAction extends AbstractAction {

        private static final long serialVersionUID = 6237784713210380373L;

        private JButton button;

        NextAction(JButton button) {
            this.button = button;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // On the last column the index stays put. With zero attributes the condition is never
            // true.
            if (currentColumn < columnAttributeNameProvider.getNumberOfAttributes() - 1) {
                currentColumn++;
            }
            updateInfo();
            button.requestFocusInWindow();
        }
    }


    /**
     * Creates a new {@link ColumnInfoPanel} for the given {@link PreparationStatistics}.
     *
     * @param statistics
     *            the statistics to display
     * @param columnAttributeNameProvider
     *            provides the attribute names for the panel to access single columns
     * @param startingColumn
     *            the index of the column to display first
     * @param createBorderLine
     *            whether a border line should be displayed above the title
     */
    public ColumnInfoPanel(PreparationStatistics statistics, ColumnAttributeNameProvider columnAttributeNameProvider,
                           int startingColumn, boolean createBorderLine) {
        this.statistics = statistics;
        this.columnAttributeNameProvider = columnAttributeNameProvider;
        // The starting column is not checked. It must lie in [0, getNumberOfAttributes()), because
        // initGUI calls updateInfo, which looks the name up at once.
        this.currentColumn = startingColumn;

        // Statistics, provider and column must be assigned before this call, since initGUI ends in
        // updateInfo, which reads them.
        initGUI(createBorderLine);
    }

    private void initGUI(boolean createBorderLine) {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        // add tab title panel to the top
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (createBorderLine) {
            titlePanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 0, 0, 0, ChartTools.NEUTRAL3_COLOR),
                    BorderFactory.createEmptyBorder(5, 0, 5, 5)));
        } else {
            titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
        }
        titlePanel.setBackground(Color.WHITE);

        // add back button for moving to the previous column in the list
        prevButton = new JButton();
        PreviousAction previousAction = new PreviousAction(prevButton);
        prevButton.setAction(previousAction);
        // setAction configures the button from the action's properties, so the text is cleared
        // afterwards to leave an icon-only button.
        prevButton.setText(null);
        prevButton.setIcon(PREV_ICON);
        prevButton.setBorderPainted(false);
        prevButton.setFocusPainted(false);
        prevButton.setContentAreaFilled(false);
        KeyStroke prevAccStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
        String prevKey = "previous";
        // With WHEN_IN_FOCUSED_WINDOW the arrow key triggers the action anywhere in the window,
        // not only when this button has focus.
        prevButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(prevAccStroke, prevKey);
        prevButton.getActionMap().put(prevKey, previousAction);
        titlePanel.add(prevButton);

        // add next button for moving to the next column in the list
        nextButton = new JButton();
        NextAction nextAction = new NextAction(nextButton);
        nextButton.setAction(nextAction);
        nextButton.setText(null);
        nextButton.setIcon(NEXT_ICON);
        nextButton.setBorderPainted(false);
        nextButton.setFocusPainted(false);
        nextButton.setContentAreaFilled(false);
        KeyStroke nextAccStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
        String nextKey = "next";
        nextButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(nextAccStroke, nextKey);
        nextButton.getActionMap().put(nextKey, nextAction);
        titlePanel.add(nextButton);

        // the title label will change to the column currently being displayed
        titleLabel = new JLabel();
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 24.0f));
        titleLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        titlePanel.add(titleLabel);

        add(titlePanel, BorderLayout.NORTH);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 18, 10, 10));
        GridBagConstraints mainC = new GridBagConstraints();
        mainC.fill = GridBagConstraints.BOTH;
        // The summary gets no extra width and keeps its preferred size; the plot takes the extra
        // width (weightx 1).
        mainC.weightx = 0;
        mainC.weighty = 0.5;
        mainC.anchor = GridBagConstraints.NORTHWEST;
        mainC.insets = new Insets(0, 0, 0, 0);

        // summary table with basic statistics (not type-dependent)
        summaryTable = new Summary();
        ChartHeaderPanel summaryHeaderPanel = new ChartHeaderPanel("Summary", summaryTable);
        summaryHeaderPanel.setHeaderColor(ChartTools.NEUTRAL2_COLOR);
        summaryHeaderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, DIVIDER_SPACE));
        // RELATIVE puts the summary next to last in the first row, and REMAINDER on the plot ends
        // that row.
        mainC.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(summaryHeaderPanel, mainC);

        // column distribution plot
        columnDistributionPlot = new ColumnDistributionPlot(ColumnDistributionPlot.PlotType.LARGE, Color.WHITE);
        distributionsHeaderPanel = new ChartHeaderPanel("Distribution", columnDistributionPlot);
        distributionsHeaderPanel.setHeaderColor(ChartTools.NEUTRAL2_COLOR);
        mainC.weightx = 1;
        mainC.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(distributionsHeaderPanel, mainC);

        // add card layout for table panels
        statisticsPanelLayout = new CardLayout();
        statisticsPanel = new JPanel(statisticsPanelLayout);
        statisticsPanel.setBackground(Color.WHITE);
        statisticsPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        mainC.weightx = 1;
        // Both rows have weighty 0.5, so extra height is split evenly between the top row and the
        // statistics cards.
        mainC.weighty = 0.5;
        mainC.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(statisticsPanel, mainC);

        // numerical statistics table
        numericalStatisticsTable = new StatisticsTable();
        ChartHeaderPanel numericalStatistisHeaderPanel = new ChartHeaderPanel("Statistics", numericalStatisticsTable);
        numericalStatistisHeaderPanel.setHeaderColor(ChartTools.NEUTRAL2_COLOR);
        statisticsPanel.add(numericalStatistisHeaderPanel, STATISTICS_VIEW);

        // nominal values table
        nominalValuesTable = new NominalValueTable();
        nominalValuesHeaderPanel = new ChartHeaderPanel("Values and Counts", nominalValuesTable);
        nominalValuesHeaderPanel.setHeaderColor(ChartTools.NEUTRAL2_COLOR);
        statisticsPanel.add(nominalValuesHeaderPanel, NOMINAL_VALUES_VIEW);

        add(mainPanel, BorderLayout.CENTER);

        // This must run last, because updateInfo writes to every component created above.
        updateInfo();
    }

    /**
     * Sets the {@link JDialog}
     *
     * @param dialog
     *            when set, it is used to update the dialog's title when switching the column that is displayed
     */
    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns the title for the nominal values {@link ChartHeaderPanel}.
     *
     * @param statistics
     *            contains the values / counts
     * @param attributeName
     *            the attribute's name
     * @return the panel title
     */
    private String getDistinctNominalValuesHeader(PreparationStatistics statistics, String attributeName) {
        // The number of map entries is the number of distinct values; 1 gets the singular header,
        // e.g. 1200 gives "1,200 Distinct Values:" as formatted by FormatTools.
        int distinct = statistics.getNominalValueCountHandler().getValueCounts(attributeName).size();
        if (distinct == 1) {
            return "1 Distinct Value:";
        } else {
            return FormatTools.formatInt(distinct) + " Distinct Values:";
        }
    }

    /**
     * Updates the info showing currently for {@link #currentColumn}.
     */
    private void updateInfo() {
        // currentColumn must be a valid index for the provider.
        String attributeName = columnAttributeNameProvider.getAttributeName(currentColumn);

        // The dialog is only set through setDialog; without it no window title is changed.
        if (dialog != null) {
            dialog.setTitle("Column Details for '" + attributeName + "'");
        }

        titleLabel.setText(attributeName);
        // The tooltip and icon are reset on every update, so a bias warning from the previous
        // column does not carry over.
        titleLabel.setToolTipText(attributeName);
        titleLabel.setIcon(null);

        // check for bias
        BiasExplanation potentialBias = AMBiasTools.checkSingleStatistics(statistics, attributeName);
        // Only when a bias is found are the tooltip and icon replaced.
        if (potentialBias != null) {
            titleLabel.setToolTipText(
                    BiasTools.generateHTMLTooltip(attributeName, potentialBias));
            titleLabel.setIcon(WARNING_ICON);
        }

        // update distribution
        columnDistributionPlot.updateChart(statistics, attributeName, ChartTools.HIGHLIGHT_LIGHT_COLOR);

        // update summary table
        summaryTable.updateInfo(statistics, attributeName);

        // update lower row with card layout
        int valueType = statistics.getKnownAttributes().get(attributeName);
        // The attribute must be in getKnownAttributes; otherwise unboxing the missing Integer
        // above throws a NullPointerException. Nominal subtypes also pass isA.
        if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
            // show nominal in another chart panel
            distributionsHeaderPanel.setHeaderText("Top Values");
            nominalValuesHeaderPanel.setHeaderText(getDistinctNominalValuesHeader(statistics, attributeName));
            nominalValuesTable.updateInfo(statistics, attributeName);
            statisticsPanelLayout.show(statisticsPanel, NOMINAL_VALUES_VIEW);
        } else {
            // show stats
            distributionsHeaderPanel.setHeaderText("Distribution");
            numericalStatisticsTable.updateInfo(statistics, attributeName);
            statisticsPanelLayout.show(statisticsPanel, STATISTICS_VIEW);
        }

        // The buttons are re-evaluated after every change; with a single attribute both end up
        // disabled.
        checkButtonStates();
    }

    /**
     * Disables the previous button if {@link #currentColumn} is at 0, or the next button if it is at the highest possible
     * value.
     */
    private void checkButtonStates() {
        // Bounds match those in PreviousAction and NextAction.
        prevButton.setEnabled(currentColumn > 0);
        nextButton.setEnabled(currentColumn < columnAttributeNameProvider.getNumberOfAttributes() - 1);
    }

}
