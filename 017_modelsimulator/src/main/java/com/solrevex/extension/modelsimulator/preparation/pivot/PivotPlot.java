/*
 * A Swing panel that shows pivot or aggregation results as a JFreeChart bar chart, or one of two
 * warning messages, switching between them with a CardLayout. setPivotTableModel and
 * setAggregationData each clear and refill one shared DefaultCategoryDataset. The joined grouping
 * values become the category on the x axis, and each value column becomes a series. Each then
 * rotates the axis labels if the keys are long, and shows the chart only if the bar count is
 * within the limit. setBarType swaps between plain and percentage-stacked renderers, which colour
 * bars by series index and build legend items through the shared static getLegendItem.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Tools;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

class PivotPlot extends JPanel {
  private static final long serialVersionUID = -7694560928787200308L;
  /**
   * Compared with the summed grouping-key lengths, where each row adds its key once per value
   * column. For example, 3 rows with the 14-character key "Region = North" and 2 value columns add
   * up to 84, so labels stay horizontal.
   */
  private static final int MAX_LENGTH_BEFORE_ROTATION = 120;
  /**
   * Compared with the series count times the category count, which is the number of bars. For
   * example, 6 series across 9 groups gives 54, so the warning card is shown instead of the chart.
   */
  private static final int MAX_CATEGORIES = 50;
  /**
   * Card names passed to cardLayout.show must match the names used in add() in initGUI.
   */
  private static final String EMPTY_WARNING_VIEW = "empty_warning_view";
  private static final String TOO_MANY_WARNING_VIEW = "too_many_warning_view";
  private static final String PLOT_VIEW = "plot_view";
  /**
   * Attached to the plot once in initGUI, so clearing and refilling it updates the chart without
   * re-setting the dataset.
   */
  private DefaultCategoryDataset data = new DefaultCategoryDataset();
  private ChartPanel barChartPanel;
  private CardLayout cardLayout;
  private CategoryPlot barPlot;

  /**
   * Row keys built by setPivotTableModel have the form "<aggregation> for <index> = <value>".
   * These are split into a column group and a value label. Keys without " for " are shown whole,
   * with the label "Value".
   */
  private class PivotPlotTooltipGenerator implements CategoryToolTipGenerator {
    @Override
    public String generateToolTip(CategoryDataset dataset, int row, int column) {
      StringBuilder result = new StringBuilder("<html>");
      result.append("<b>Group:</b> ").append(dataset.getColumnKey(column)).append("<br />");
      String rowKey = dataset.getRowKey(row).toString();
      // The last occurrence is used, so any earlier " for " stays in the value name. For example,
      // "sum(Price) for Year = 2020" gives the column group "Year = 2020" and the label
      // "sum(Price)".
      int forIndex = rowKey.lastIndexOf(" for ");
      if (forIndex >= 0) {
        String indexGroup = rowKey.substring(forIndex + " for ".length());
        String valueName = rowKey.substring(0, forIndex);
        result.append("<b>Column Group:</b> ").append(indexGroup).append("<br />");
        result.append("<b>").append(valueName).append(":</b> ")
            .append(Tools.formatIntegerIfPossible(dataset.getValue(row, column).doubleValue()));
      } else {
        result.append("<b>Column Group:</b> ").append(rowKey).append("<br />");
        result.append("<b>").append("Value")
            .append(":</b> ").append(Tools.formatIntegerIfPossible(dataset.getValue(row, column).doubleValue()));
      }
      result.append("</html>");
      return result.toString();
    }
  }

  enum BarType {
    REGULAR, STACKED
  }

  PivotPlot() {
    initGUI();
  }

  /**
   * Sets up the components in the GUI.
   */
  private void initGUI() {
    setBackground(Color.WHITE); // NOPMD
    cardLayout = new CardLayout();
    setLayout(cardLayout);

    // Plot Empty panel
    JPanel emptyWarningPanel = new JPanel(new GridBagLayout());
    emptyWarningPanel.setBackground(Color.WHITE);
    // Shown when grouping or aggregation columns are missing, and after clear().
    JLabel emptyWarningLabel = new JLabel("Please drag in columns from the left to define this chart.");
    emptyWarningLabel.setForeground(ChartTools.WARNING_COLOR); // NOPMD
    emptyWarningPanel.add(emptyWarningLabel);
    add(emptyWarningPanel, EMPTY_WARNING_VIEW);

    // Plot Too Many panel
    JPanel tooManyWarningPanel = new JPanel(new GridBagLayout());
    tooManyWarningPanel.setBackground(Color.WHITE);
    // Shown when the bar count exceeds MAX_CATEGORIES.
    JLabel tooManyWarningLabel = new JLabel("Too many categories - plotting not possible.");
    tooManyWarningLabel.setForeground(ChartTools.WARNING_COLOR); // NOPMD
    tooManyWarningPanel.add(tooManyWarningLabel);
    add(tooManyWarningPanel, TOO_MANY_WARNING_VIEW);

    // create bar chart
    JFreeChart barChart = ChartFactory.createBarChart(null,
        null,
        null,
        null,
        PlotOrientation.VERTICAL,
        true,
        false,
        false);
    // The chart was created without titles or dataset. The legend flag is true, so getLegend()
    // below returns a legend. Tooltips come from the renderer's generator set in
    // applyRendererSettings.
    ChartTools.setDefaultChartFonts(barChart); // NOPMD
    barChart.setBackgroundPaint(null); // NOPMD
    barChart.setBackgroundImageAlpha(0f);
    barChart.getLegend().setFrame(new BlockBorder(10, 0, 0, 0, Color.WHITE)); // NOPMD
    barChart.getLegend().setPosition(RectangleEdge.BOTTOM);
    barChart.getLegend().setItemLabelPadding(new RectangleInsets(0, 2, 0, 12));

    // tweak plot - labels
    barPlot = (CategoryPlot) barChart.getPlot();
    barPlot.setRangeGridlinesVisible(true);
    barPlot.setDomainGridlinesVisible(false);
    barPlot.setOutlineVisible(true);
    barPlot.setRangeZeroBaselineVisible(false);
    barPlot.setRangeGridlinePaint(ChartTools.NEUTRAL2_COLOR); // NOPMD
    barPlot.setBackgroundPaint(Color.WHITE); // NOPMD
    // Must run after barPlot is assigned, because setBarType installs the renderer on it.
    setBarType(BarType.REGULAR);
    barPlot.setDataset(data);

    // add
    barChartPanel = ChartTools.createChartPanel(barChart, Color.WHITE, true, true);
    add(barChartPanel, PLOT_VIEW);
  }

  /**
   * Builds a new renderer on every call and replaces the plot's current one. A null barType throws
   * a NullPointerException at the switch.
   */
  void setBarType(BarType barType) {
    BarRenderer barRenderer = null;
    switch (barType) {
      case REGULAR:
        barRenderer = getBarRenderer();
        break;
      case STACKED:
        barRenderer = getStackedBarRenderer();
        break;
    }
    barPlot.setRenderer(barRenderer);
  }

  private BarRenderer getBarRenderer() {
    BarRenderer barRenderer = new BarRenderer() {
      private static final long serialVersionUID = -2955738947432132591L;

      // Colour depends only on the series index and the current series count, so a series has the
      // same colour in every group. The count is read at paint time.
      public Paint getItemPaint(int row, int column) {
        return ChartTools.getCategoryColor(row, barPlot.getDataset().getRowCount());
      }

      // Delegates to the shared builder so the legend swatch uses the same colour as getItemPaint.
      public LegendItem getLegendItem(int datasetIndex, int series) {
        return PivotPlot.getLegendItem(this, barPlot, datasetIndex, series);
      }
    };
    applyRendererSettings(barRenderer);
    return barRenderer;
  }

  private BarRenderer getStackedBarRenderer() {
    StackedBarRenderer barRenderer = new StackedBarRenderer() {
      private static final long serialVersionUID = -2955738947432132591L;

      public Paint getItemPaint(int row, int column) {
        return ChartTools.getCategoryColor(row, barPlot.getDataset().getRowCount());
      }

      public LegendItem getLegendItem(int datasetIndex, int series) {
        return PivotPlot.getLegendItem(this, barPlot, datasetIndex, series);
      }
    };
    applyRendererSettings(barRenderer);
    // Each group's bar is scaled to 100%, while the "{2}" item labels still show raw values.
    barRenderer.setRenderAsPercentages(true);
    return barRenderer;
  }

  /**
   * Settings shared by both renderer variants, so switching bar type keeps labels, outlines and
   * tooltips.
   */
  private void applyRendererSettings(BarRenderer barRenderer) {
    barRenderer.setBarPainter(new StandardBarPainter());
    barRenderer.setItemMargin(0.02);
    barRenderer.setDrawBarOutline(true);
    barRenderer.setBaseOutlinePaint(ChartTools.NEUTRAL3_COLOR);
    barRenderer.setShadowVisible(false);

    // set the labels
    barRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getNumberInstance()));
    barRenderer.setBaseItemLabelsVisible(true);
    // Labels are anchored just inside the top of each bar, hence the white bold text. Only the
    // positive position is set.
    ItemLabelPosition position = new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.TOP_CENTER);
    barRenderer.setBasePositiveItemLabelPosition(position);
    barRenderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
    barRenderer.setBaseItemLabelPaint(Color.WHITE);

    barRenderer.setBaseToolTipGenerator(new PivotPlotTooltipGenerator());
  }

  /**
   * Expects the first groupingColumns.size() table columns to hold grouping values, with the
   * remaining columns holding aggregates per index value. Each table row becomes one category and
   * each later column one series.
   */
  void setPivotTableModel(final PivotTableModel pivotTableModel,
                          final List<SelectedColumn> groupingColumns,
                          final SelectedColumn indexColumn,
                          final List<AggregationAttribute> aggregateColumns) {
    // Returns without touching the dataset, so earlier data stays in it, but it is hidden behind
    // the empty warning.
    if (groupingColumns == null || groupingColumns.size() == 0 ||
        indexColumn == null ||
        aggregateColumns == null || aggregateColumns.size() == 0) {
      cardLayout.show(this, EMPTY_WARNING_VIEW);
    } else {
      int totalCategoryLength = 0;
      data.clear();
      for (int r = 0; r < pivotTableModel.getRowCount(); r++) {
        StringBuilder groupingKey = new StringBuilder();
        boolean firstRowKey = true;
        for (int c = 0; c < pivotTableModel.getColumnCount(); c++) {
          if (c < groupingColumns.size()) { // group columns
            if (!firstRowKey) {
              groupingKey.append(" / ");
            }
            groupingKey.append(groupingColumns.get(c).getAttributeName())
                .append(" = ").append(pivotTableModel.getValueAt(r, c).toString());
            firstRowKey = false;
          } else { // index column and aggregation columns
            String groupingKeyString = groupingKey.toString();
            // Added once per value column, not once per row, so wide tables reach the rotation
            // threshold sooner.
            totalCategoryLength += groupingKeyString.length();

            AggregationAttribute aggregationAttribute = pivotTableModel.getAggregationAttribute(c);
            StringBuilder indexKey = new StringBuilder(aggregationAttribute.toString());
            indexKey.append(" for ");
            indexKey.append(indexColumn.getAttributeName());
            indexKey.append(" = ");
            // The index value is taken from the column name. For example, a column named
            // "sum_2020" contributes "2020".
            indexKey.append(getIndexValueName(pivotTableModel.getColumnName(c)));

            Object value = pivotTableModel.getValueAt(r, c);
            // Non-numeric cells add no bar. Repeating a row and column key pair overwrites the
            // earlier value.
            if (value instanceof Number) {
              data.addValue(((Number) value), indexKey.toString(), groupingKeyString);
            }
          }
        }
      }
      CategoryAxis domainAxis = barPlot.getDomainAxis();
      // UP_45 tilts long category labels so they overlap less.
      if (totalCategoryLength > MAX_LENGTH_BEFORE_ROTATION) {
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
      } else { // NOPMD
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
      }
      if (data.getRowCount() * data.getColumnCount() > MAX_CATEGORIES) {
        cardLayout.show(this, TOO_MANY_WARNING_VIEW);
      } else {
        // Repaint is triggered before the card is shown so the chart reflects the new dataset.
        barChartPanel.repaint();
        cardLayout.show(this, PLOT_VIEW);
      }
    }
  }

  /**
   * The aggregated ExampleSet variant: it needs no index column, and each aggregation attribute's
   * toString() becomes the series key. Attributes are read in allAttributes() order, which must
   * list the grouping attributes first and then one attribute per aggregate.
   */
  void setAggregationData(final ExampleSet aggregationData,
                          final List<SelectedColumn> groupingColumns,
                          final List<AggregationAttribute> aggregateColumns) {

    if (groupingColumns == null || groupingColumns.size() == 0 || aggregateColumns == null
        || aggregateColumns.size() == 0) {
      cardLayout.show(this, EMPTY_WARNING_VIEW);
    } else {
      int totalCategoryLength = 0;
      data.clear();
      for (Example example : aggregationData) {
        final StringBuilder groupingKey = new StringBuilder();
        boolean firstRowKey = true;
        // c counts attributes across the whole iteration, so it indexes both groupingColumns and,
        // offset by their count, aggregateColumns.
        int c = 0;
        Iterator<Attribute> attributeIterator = aggregationData.getAttributes().allAttributes();
        while (attributeIterator.hasNext()) {
          Attribute attribute = attributeIterator.next();
          if (c < groupingColumns.size()) { // group columns
            if (!firstRowKey) {
              groupingKey.append(" / ");
            }
            groupingKey.append(groupingColumns.get(c).getAttributeName())
                .append(" = ").append(example.getValueAsString(attribute));
            firstRowKey = false;
          } else {
            String groupingKeyString = groupingKey.toString();
            totalCategoryLength += groupingKeyString.length();
            if (attribute.isNumerical()) {
              // The offset maps the attribute position to the aggregate list. With 2 grouping
              // columns, the attribute at c = 3 uses aggregateColumns.get(1).
              AggregationAttribute aggregationAttribute = aggregateColumns.get(c - groupingColumns.size());
              double value = example.getValue(attribute);
              // NaN marks a missing aggregate value, and such a value gets no bar rather than a
              // zero bar.
              if (!Double.isNaN(value)) {
                data.addValue(value, aggregationAttribute.toString(), groupingKeyString);
              }
            }
          }
          c++;
        }
      }

      CategoryAxis domainAxis = barPlot.getDomainAxis();
      if (totalCategoryLength > MAX_LENGTH_BEFORE_ROTATION) {
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
      } else { // NOPMD
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
      }
      if (data.getRowCount() * data.getColumnCount() > MAX_CATEGORIES) {
        cardLayout.show(this, TOO_MANY_WARNING_VIEW);
      } else {
        barChartPanel.repaint();
        cardLayout.show(this, PLOT_VIEW);
      }
    }
  }

  /**
   * Empties the dataset and returns to the empty warning card.
   */
  void clear() {
    data.clear();
    cardLayout.show(this, EMPTY_WARNING_VIEW);
  }

  /**
   * Returns the text after the last underscore, or the whole name if there is none.
   */
  private String getIndexValueName(String indexColumnName) {
    int underscoreIndex = indexColumnName.lastIndexOf('_');
    if (underscoreIndex != -1) {
      return indexColumnName.substring(underscoreIndex + 1);
    }
    return indexColumnName;
  }

  /**
   * Builds a legend item by hand so its fill uses the same ChartTools colour as the bars, which
   * the renderer's default legend would not use.
   */
  private static LegendItem getLegendItem(BarRenderer barRenderer, CategoryPlot barPlot, int datasetIndex, int series) {
    CategoryDataset dataset = barPlot.getDataset();
    String label = barRenderer.getLegendItemLabelGenerator().generateLabel(dataset, series);
    Shape shape = barRenderer.lookupLegendShape(series);
    Paint paint = ChartTools.getCategoryColor(series, dataset.getRowCount());
    Paint outlinePaint = barRenderer.lookupSeriesOutlinePaint(series);
    Stroke outlineStroke = barRenderer.lookupSeriesOutlineStroke(series);

    // The shape is shown, filled, and outlined only when the renderer draws bar outlines. The line
    // is not drawn, so its shape and stroke have no visible effect.
    LegendItem result = new LegendItem(label, label, null, null, true,
        shape, true,
        paint, barRenderer.isDrawBarOutline(),
        outlinePaint, outlineStroke,
        false, new Line2D.Float(),
        new BasicStroke(1f), Color.black);

    result.setLabelFont(barRenderer.lookupLegendTextFont(series));
    Paint labelPaint = barRenderer.lookupLegendTextPaint(series);
    // The label paint is overridden only when the renderer defines one for this series.
    if (labelPaint != null) {
      result.setLabelPaint(labelPaint);
    }

    // Links the item back to its dataset and series so chart events can identify the series.
    result.setDataset(dataset);
    result.setDatasetIndex(datasetIndex);
    result.setSeriesKey(dataset.getRowKey(series));
    result.setSeriesIndex(series);

    return result;
  }
}
