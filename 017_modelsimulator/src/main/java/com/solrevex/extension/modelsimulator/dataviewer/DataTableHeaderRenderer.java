/*
 * Draws each column header of a SelectionDataTable as a stack of three rows: an annotation bar, a
 * distribution plot, and a header panel with quality bars, the column name with its sorting
 * indicator, and the value type. One set of components is built once in initGUI and reused for
 * every column. getTableCellRendererComponent sets them up again from the table's selection,
 * statistics, sorter and display flags each time a header is painted, and returns the same main
 * panel. It also builds one HTML tooltip from the bias warning, type, sorting state, annotation,
 * value statistics and quality measurements. Columns without a matching attribute get generic
 * quality indicators and no type or distribution plot.
 */
package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.example.Attribute;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.AMBiasTools;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.OntologyDisplayNames;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.BiasTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the data table header in a data table view (see {@link SelectionDataTable}).
 * It adds features such as column annotations or sorting symbols to the header in addition to
 * the column name.
 */
class DataTableHeaderRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 682888864155352944L;

    /**
     * Shared by all renderers and shown on the name label whenever the bias check reports
     * something for the column.
     */
    private static final ImageIcon WARNING_ICON = SwingTools.createIcon("16/sign_warning.png");

    private SelectionDataTable dataTable;
    private Color headerBackgroundColor;

    // GUI components
    private JPanel mainPanel;
    /**
     * These components are shared across all columns, so each render call must set every visible
     * property again. Otherwise the state of the previously painted column would show through.
     */
    private JPanel headerPanel;
    private JLabel nameLabel;
    private JLabel typeLabel;
    private SortingIndicator sortingIndicator;
    private QualityIndicatorBar qualityIndicatorBar;
    private ColumnDistributionPlot distributionPlot;
    private ColumnAnnotationRenderer columnAnnotationRenderer;

    /**
     * Constructor
     * @param dataTable the underlying data table
     * @param headerBackgroundColor the table header background color
     */
    DataTableHeaderRenderer(SelectionDataTable dataTable, Color headerBackgroundColor) {
        this.dataTable = dataTable;
        this.headerBackgroundColor = headerBackgroundColor;
        initGUI();
    }

    /**
     * Each child of the main panel uses gridwidth REMAINDER, which gives it its own row:
     * annotations, then the distribution plot, then the header panel. Only the annotation row has
     * weighty 1, so it takes any extra header height.
     */
    private void initGUI() {

        // main panel

        mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(headerBackgroundColor);
        GridBagConstraints mainC = new GridBagConstraints();
        mainC.fill = GridBagConstraints.BOTH;
        mainC.anchor = GridBagConstraints.NORTHWEST;
        mainC.weightx = 1;
        mainC.gridwidth = GridBagConstraints.REMAINDER;

        // column annotations bar
        mainC.weighty = 1;
        mainC.insets = new Insets(0,6,6,6);
        columnAnnotationRenderer = new ColumnAnnotationRenderer();
        mainPanel.add(columnAnnotationRenderer, mainC);

        // distribution chart bar
        mainC.weighty = 0;
        mainC.insets = new Insets(0,6,0,6);
        distributionPlot = new ColumnDistributionPlot(headerBackgroundColor);
        mainPanel.add(distributionPlot, mainC);

        // header panel consisting of quality indicators, column type and name
        headerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints headerC = new GridBagConstraints();
        headerC.fill = GridBagConstraints.BOTH;
        headerC.weightx = 1;
        headerC.weighty = 0;
        headerC.anchor = GridBagConstraints.NORTHWEST;
        headerC.gridwidth = GridBagConstraints.REMAINDER;
        headerC.insets = new Insets(0,0,0,0);
        qualityIndicatorBar = new QualityIndicatorBar(headerPanel);
        headerPanel.add(qualityIndicatorBar, headerC);
        headerC.insets = new Insets(0,3,0,3);
        headerPanel.add(Box.createVerticalStrut(1), headerC);

        nameLabel = new JLabel();
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize()+1f));
        nameLabel.setForeground(Color.WHITE);
        nameLabel.setOpaque(false);
        headerC.weightx = 1;
        // RELATIVE lets the sorting indicator share the name's row. Its weightx of 0 keeps it at
        // its preferred width while the name stretches.
        headerC.gridwidth = GridBagConstraints.RELATIVE;

        headerPanel.add(nameLabel, headerC);

        sortingIndicator = new SortingIndicator();
        headerC.weightx = 0;
        headerC.gridwidth = GridBagConstraints.REMAINDER;
        headerPanel.add(sortingIndicator, headerC);

        typeLabel = new JLabel();
        typeLabel.setFont(typeLabel.getFont().deriveFont(Font.ITALIC, typeLabel.getFont().getSize()-2f));
        typeLabel.setForeground(Color.WHITE);
        typeLabel.setOpaque(false);
        headerC.weightx = 1;
        headerC.gridwidth = GridBagConstraints.REMAINDER;
        headerPanel.add(typeLabel, headerC);
        headerPanel.add(Box.createVerticalStrut(4), headerC);

        mainC.insets = new Insets(0,0,0,0);
        mainPanel.add(headerPanel, mainC);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        // The last column gets no border, so there is no white line at the right edge of the
        // table. Every other column gets a 1-pixel white right border as a divider.
        if (column == dataTable.getColumnCount()-1) {
            headerPanel.setBorder(null);
        } else {
            headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));
        }

        // The header value is used as the attribute name through toString, so it must not be null.
        String attributeName = value.toString();
        boolean selected = dataTable.checkIfSelected(attributeName);
        if (selected) {
            // Both colours pass through getHighlightedColor with the column index, so column
            // highlighting can still change the final colour.
            headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.HIGHLIGHT_COLOR));
        } else {
            headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_HEADER_COLOR));
        }

        nameLabel.setText(attributeName);
        // The icon is cleared here because the label may still carry the warning from the previous
        // column.
        nameLabel.setIcon(null);

        // check for potential bias and add tooltip if necessary
        BiasExplanation potentialBias = null;
        // The bias check runs only when statistics exist. Without them no warning icon or
        // explanation is shown.
        if (dataTable.getStatistics() != null)
            potentialBias = AMBiasTools.checkSingleStatistics(dataTable.getStatistics(), attributeName);
        if (potentialBias != null) {
            nameLabel.setIcon(WARNING_ICON);
        }
        // The tooltip starts with the bold column name. Every later section is appended with line
        // breaks, and the HTML is closed just before the tooltip is set.
        StringBuilder toolTipText = new StringBuilder("<html><b>");
        toolTipText.append(attributeName).append("</b>");
        if (potentialBias != null)
            toolTipText.append("<br /><br /><i>"+ BiasTools.getHTMLExplanation(potentialBias)+"</i><br />");

        Attribute attribute = dataTable.getExampleSet().getAttributes().get(attributeName);
        if (attribute != null) {
            String valueTypeText = OntologyDisplayNames.getDisplayName(attribute.getValueType());
            typeLabel.setText(valueTypeText);
            toolTipText.append("<br />Type: ").append(valueTypeText);
        } else {
            // A single space keeps the type row's height, so headers without an attribute line up
            // with the others.
            typeLabel.setText(" ");
        }

        // Only the values -1, 0 and 1 are handled. These are the same values the popup menu passes
        // to sortTable. Without a sorter the indicator shows no sorting.
        if (dataTable.getTableSorter()!=null) {
            int sortingStatus = dataTable.getTableSorter().getSortingStatus(column);

            switch (sortingStatus) {
                case -1:
                    sortingIndicator.setSortingDirection(SortingIndicator.Direction.DESCENDING);
                    toolTipText.append("<br />Sorting: descending");
                    break;
                case 0:
                    sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
                    break;
                case 1:
                    sortingIndicator.setSortingDirection(SortingIndicator.Direction.ASCENDING);
                    toolTipText.append("<br />Sorting: ascending");
            }
        } else {
            sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
        }

        // for note columns, no further attribute is available so show quality indicators in a generic way
        if (attribute == null ) {
            columnAnnotationRenderer.setVisible(dataTable.isShowColumnAnnotations());
            columnAnnotationRenderer.setColumnAnnotation(null, headerBackgroundColor, dataTable.isColumnHighlightingEnabled() && dataTable.isColumnHighlighted(column));
            if (dataTable.isShowQualityBars() && dataTable.getStatistics()!=null) {
                qualityIndicatorBar.setVisible(true);
                qualityIndicatorBar.setQualityIndicators(dataTable.getStatistics(), null);
            } else {
                qualityIndicatorBar.setVisible(false);
            }
        } else {

            // update column annotations
            if (dataTable.isShowColumnAnnotations()) {
                columnAnnotationRenderer.setVisible(true);
                ColumnAnnotation columnAnnotation = dataTable.getColumnAnnotation(attribute);
                columnAnnotationRenderer.setColumnAnnotation(columnAnnotation, headerBackgroundColor, dataTable.isColumnHighlightingEnabled() && dataTable.isColumnHighlighted(column));
                if (columnAnnotation!=null)
                    toolTipText.append("<br /><b>Note: ").append(columnAnnotation.getText()).append("</b>");
            } else {
                columnAnnotationRenderer.setVisible(false);
            }

            // update quality indicators
            if (dataTable.isShowQualityBars() && dataTable.getStatistics()!=null) {
                qualityIndicatorBar.setVisible(true);
                qualityIndicatorBar.setQualityIndicators(dataTable.getStatistics(), attribute.getName());
                PreparationStatistics statistics = dataTable.getStatistics();
                // For nominal attributes the tooltip shows the most and least frequent value with
                // their counts, or "?" when the handler returns no value.
                if (attribute.isNominal()) {
                    String modeValue = statistics.getNominalValueCountHandler().getMode(attribute);
                    if (modeValue!=null) {
                        int modeCount = statistics.getNominalValueCountHandler().getModeCount(attribute);
                        toolTipText.append("<br /><br />Most frequent: ").append(modeValue).append(" (").append(Tools.formatIntegerIfPossible(modeCount)).append(")");
                    } else {
                        toolTipText.append("<br /><br />Most frequent: ?");
                    }

                    String leastValue = statistics.getNominalValueCountHandler().getLeast(attribute);
                    if (leastValue!=null) {
                        int leastCount = statistics.getNominalValueCountHandler().getLeastCount(attribute);
                        toolTipText.append("<br />Least frequent: ").append(leastValue).append(" (").append(Tools.formatIntegerIfPossible(leastCount)).append(")");
                    } else {
                        toolTipText.append("<br />Least frequent: ?");
                    }
                } else if (attribute.isNumerical()) {
                    // The map must contain AVG, MIN and MAX, because each value is unboxed to a
                    // double straight away.
                    Map<NumericalStatisticsHandler.Type, Double> statValues = statistics.getNumericalStatisticsHandler().getStatistics(attribute);
                    double avgValue = statValues.get(NumericalStatisticsHandler.Type.AVG);
                    double minValue = statValues.get(NumericalStatisticsHandler.Type.MIN);
                    double maxValue = statValues.get(NumericalStatisticsHandler.Type.MAX);
                    toolTipText.append("<br /><br />Average: ").append(Tools.formatIntegerIfPossible(avgValue));
                    toolTipText.append("<br />Minimum: ").append(Tools.formatIntegerIfPossible(minValue));
                    toolTipText.append("<br />Maximum: ").append(Tools.formatIntegerIfPossible(maxValue));
                }
            } else {
                qualityIndicatorBar.setVisible(false);
            }
        }

        // add information about quality measurements to tooltip
        if (dataTable.isShowQualityBars() && dataTable.getStatistics()!=null) {
            toolTipText.append(dataTable.getStatistics().getQualityMeasurementsHandler().generateTooltipHTML(attribute));
        }

        toolTipText.append("</html>");

        // set tooltip for all components
        nameLabel.setToolTipText(toolTipText.toString());
        typeLabel.setToolTipText(toolTipText.toString());
        sortingIndicator.setToolTipText(toolTipText.toString());
        qualityIndicatorBar.setToolTipText(toolTipText.toString());
        distributionPlot.setToolTipText(toolTipText.toString());
        columnAnnotationRenderer.setToolTipText(toolTipText.toString());
        headerPanel.setToolTipText(toolTipText.toString());
        mainPanel.setToolTipText(toolTipText.toString());

        // add distribution plot (not available for note columns without an attribute)
        Color distributionChartColor = selected? ChartTools.HIGHLIGHT_LIGHT_COLOR : ChartTools.TABLE_HEADER_DISTRIBUTION_COLOR;
        // The plot needs the display flag, statistics and a real attribute. Note columns therefore
        // never show one.
        if (dataTable.isShowDistributions() && dataTable.getStatistics()!=null && attribute != null) {
            distributionPlot.setVisible(true);
            distributionPlot.updateChart(dataTable.getStatistics(), attribute.getName(), dataTable.getHighlightedColor(column, distributionChartColor));
        } else {
            distributionPlot.setVisible(false);
        }

        // The same panel is returned for every column. It is only used to paint the header, so
        // everything above must be set for this column before returning.
        return mainPanel;
    }

}
