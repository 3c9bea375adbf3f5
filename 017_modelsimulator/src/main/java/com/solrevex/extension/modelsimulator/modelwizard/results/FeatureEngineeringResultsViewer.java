/*
 * Builds a white results panel for a feature engineering run. It shows an optional header row with
 * run counts, then a scatter plot of the Pareto front (x is error or cluster quality, y is
 * complexity) next to an HTML explanation, then a shape legend, then a table listing one feature
 * set. The constructor does all assembly through initGUI. createPopulationPlot fills the single
 * chart series and records in plottedFrontIndices which front element each point came from. That
 * list links chart item indices to Pareto front positions: the renderer's best, selected and
 * original markers use it, and so does the click listener, which swaps the table model to the
 * clicked feature set. The list is filled only in createPopulationPlot, so the renderer indices
 * can be set only after that call.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetIOObject;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetTableModel;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization.PopulationPlotDotRenderer;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedHTMLJEditorPane;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.operator.IOObjectCollection;
import com.solrevex.tools.FontTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Created only within this package. It takes the final result, the front collection, two counts
 * for the header and a flag that chooses the clustering wording and axis label.
 */
class FeatureEngineeringResultsViewer extends JPanel {

    private static final long serialVersionUID = -7248832413808481231L;

    /**
     * Shared formatter for the header counts; the static block below turns grouping on, so 12345
     * prints as 12,345 in an English default locale.
     */
    private static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance();
    /**
     * Shown when unsupervised is false; it describes square and larger dots, so it has to stay
     * consistent with the renderer's shapes and the legend built in initGUI.
     */
    private static final String SUPERVISED_HELP_TEXT = "<html>The plot on the left shows the result of the feature "
            + "engineering run.  Each point represents a different feature set, i.e. a subset of the original columns "
            + "or even including some newly generated features in case of feature generation.  A feature set could for "
            + "example have a <b>complexity</b> of 5 and achieves an <b>error rate</b> of 18% or 0.18. Please note "
            + "that this error rate is the training error rate of the feature engineering itself.  The test error "
            + "validated on a hold-out set will be higher than this and is shown in the performance tab and the model "
            + "overview.<br /><br />The <b>best</b> feature sets are in the bottom left corner with low complexity and "
            + "low error rates.  Please note that it usually is not possible to minimize the complexity without "
            + "increasing the error rate at the same.  However, in many cases the resulting feature spaces (round "
            + "dots) are less complex and still more accurate than the original feature space (square). "
            + "Using less features also means that models can be trained faster.  The feature"
            + " set which has been used to build the final model is shown bigger.<br /><br />You can <b>click on each "
            + "dot</b> to see the details about the feature space in the table below.  This will deliver additional "
            + "insights into the relative importance of features for the model and how the features interact.</html>";
    /**
     * Clustering wording, shown when unsupervised is true to match the "Cluster Quality" axis
     * label.
     */
    private static final String UNSUPERVISED_HELP_TEXT = "<html>The plot on the left shows the result of the feature "
            + "selection run.  Each point represents a different feature set, i.e. a subset of the original "
            + "columns.  A feature set could for example have a <b>complexity</b> of 5 and achieves a "
            + "<b>cluster quality</b> of 0.75. Please note that this quality measure is the Davies Bouldin Index of "
            + "the clustering and smaller values are better.<br /><br />Unlike for classification or regression, the "
            + "goal of clustering is to describe the data.  Therefore, we want to stay as close to the original data "
            + "as possible and only remove noise in the data.  Typically, the most meaningful results can be found "
            + "in the middle area of the Pareto front on the left. The original feature space is shown as square and "
            + "is typically in the top right corner. Using less features will improve the cluster quality, but may "
            + "no longer accurately describe the underlying patterns.  You will find those features toward the "
            + "bottom left corner. The feature"
            + " set which has been used to build the final model is shown bigger.<br /><br />You can <b>click on each "
            + "dot</b> to see the details about the feature space in the table below.  This will deliver additional "
            + "insights into the relative importance of features for the model and how the features interact.</html>";

    /**
     * Kept as a field because the x-axis tick format is chosen only after the data is loaded in
     * createPopulationPlot.
     */
    private NumberAxis domainAxis;
    /**
     * Holds exactly one series, added in initGUI; createPopulationPlot addresses it as series 0.
     */
    private XYSeriesCollection populationDataCollection = new XYSeriesCollection();
    /** Pareto front position of each series item, in series order. */
    private List<Integer> plottedFrontIndices = new ArrayList<>();
    /**
     * The same table instance stays in place; a click on a point only replaces its model.
     */
    private ExtendedJTable featureTable;

    static {
        INTEGER_FORMAT.setGroupingUsed(true);

    }

    /**
     * Draws one of the renderer's dot shapes, filled with the given colour and outlined in the
     * neutral colour, as a 24 by 24 icon so the legend matches the plotted points.
     */
    private static class LegendIcon implements Icon {

        private Shape shape;
        private Color color;

        LegendIcon(Shape shape, Color color) {
            this.shape = shape;
            this.color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy of the graphics context so the translation and hints do not leak
            // into the caller's painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D)g.create();

            g2.setRenderingHints(ChartTools.RENDERING_HINTS);

            // center the shape within the icon bounds
            g2.translate(-shape.getBounds2D().getX() + (this.getIconWidth() - shape.getBounds2D().getWidth()) / 2.0,
                    -shape.getBounds2D().getY() + (this.getIconHeight() - shape.getBounds2D().getHeight()) / 2.0);

            // For a shape whose bounds start at (-3, -3) and measure 6 by 6, the translation above
            // is 3 + (24 - 6) / 2 = 12 on each axis, so the shape covers pixels 9 to 15.
            g2.setColor(color);
            g2.fill(shape);
            // The outline is drawn after the fill so it stays visible on top of it.
            g2.setColor(ChartTools.NEUTRAL_COLOR);
            g2.draw(shape);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return 24;
        }

        @Override
        public int getIconHeight() {
            return 24;
        }
    }

    FeatureEngineeringResultsViewer(final FeatureSetIOObject featureEngineeringResult, final IOObjectCollection featureEngineeringParetoFront, final int numberOfFeatureSets, final int numberOfGeneratedFeatures, final boolean unsupervised) {
        initGUI(featureEngineeringResult, featureEngineeringParetoFront, numberOfFeatureSets, numberOfGeneratedFeatures, unsupervised);
    }

    /**
     * All components share one GridBagConstraints object, so weights, insets and gridwidth carry
     * over from one add to the next unless reset. RELATIVE on the chart followed by REMAINDER on
     * the description puts both in one row, each with weight 0.5.
     */
    private void initGUI(final FeatureSetIOObject featureEngineeringResult, final IOObjectCollection featureEngineeringParetoFront, final int numberOfFeatureSets, final int numberOfGeneratedFeatures, final boolean unsupervised) {
        setBackground(Color.WHITE);
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill =  GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);

        // The header row is left out entirely when the count is zero or negative; the
        // generated-features pair inside it likewise appears only for a positive count.
        if (numberOfFeatureSets > 0) {
            JPanel numberOfFeatureSetsPanel = new JPanel();
            numberOfFeatureSetsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            numberOfFeatureSetsPanel.setBackground(Color.WHITE);

            JLabel numberOfFeatureSetsText = new JLabel("Number of Evaluated Feature Sets: ");
            numberOfFeatureSetsText.setFont(numberOfFeatureSetsText.getFont().deriveFont(Font.BOLD, 18f));
            numberOfFeatureSetsText.setForeground(ChartTools.NEUTRAL2_COLOR);
            numberOfFeatureSetsPanel.add(numberOfFeatureSetsText);

            JLabel numberOfFeatureSetsLabel = new JLabel(INTEGER_FORMAT.format(numberOfFeatureSets));
            numberOfFeatureSetsLabel.setFont(numberOfFeatureSetsLabel.getFont().deriveFont(Font.BOLD, 18f));
            numberOfFeatureSetsLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
            numberOfFeatureSetsPanel.add(numberOfFeatureSetsLabel);

            if (numberOfGeneratedFeatures > 0) {
                numberOfFeatureSetsPanel.add(Box.createHorizontalStrut(20));

                JLabel numberOfGeneratedFeaturesText = new JLabel("Number of Generated Features: ");
                numberOfGeneratedFeaturesText.setFont(numberOfFeatureSetsText.getFont().deriveFont(Font.BOLD, 18f));
                numberOfGeneratedFeaturesText.setForeground(ChartTools.NEUTRAL2_COLOR);
                numberOfFeatureSetsPanel.add(numberOfGeneratedFeaturesText);

                JLabel numberOfGeneratedFeaturesLabel = new JLabel(INTEGER_FORMAT.format(numberOfGeneratedFeatures));
                numberOfGeneratedFeaturesLabel.setFont(numberOfGeneratedFeaturesLabel.getFont().deriveFont(Font.BOLD, 18f));
                numberOfGeneratedFeaturesLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
                numberOfFeatureSetsPanel.add(numberOfGeneratedFeaturesLabel);

            }

            // Zero vertical weight keeps the header at its preferred height while the chart row
            // and the table row share the extra space.
            c.weighty = 0;
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(numberOfFeatureSetsPanel, c);
        }

        // autoSort is false, so points keep their insertion order and the item index reported on a
        // click equals the position in plottedFrontIndices.
        XYSeries populationSeries = new XYSeries("Data", false);
        populationDataCollection.addSeries(populationSeries);



        // Error or cluster quality goes on the x (domain) axis and complexity on the y (range)
        // axis. The chart has no legend and has tooltips enabled; the dataset is still empty at
        // this point.
        JFreeChart populationChart = ChartFactory.createScatterPlot(null, unsupervised ? "Cluster Quality" : "Error", "Complexity", populationDataCollection, PlotOrientation.VERTICAL, false, true, false);
        ChartTools.setDefaultChartFonts(populationChart);
        // A null background paints nothing, so the panel's white shows around the plot area.
        populationChart.setBackgroundPaint(null);

        XYPlot populationPlot = (XYPlot) populationChart.getPlot();

        populationPlot.setBackgroundPaint(Color.WHITE);

        populationPlot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
        populationPlot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);

        populationPlot.setDomainGridlinesVisible(true);
        populationPlot.setDomainGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);
        populationPlot.setRangeGridlinesVisible(true);
        populationPlot.setRangeGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);

        domainAxis = (NumberAxis)populationPlot.getDomainAxis();

        PopulationPlotDotRenderer renderer = new PopulationPlotDotRenderer();
        // Both are positions in the front collection and stay -1 if no element matches; when
        // several elements match, the last one wins.
        int bestIndex = -1;
        int originalIndex = -1;
        for (int i = 0; i < featureEngineeringParetoFront.size(); i++) {
            FeatureSetIOObject featureSetIOObject = (FeatureSetIOObject)featureEngineeringParetoFront.getElement(i, false);
            // The used feature set is recognised by equality of its feature set with the final
            // result's, not by identity.
            if (featureSetIOObject.getFeatureSet().equals(featureEngineeringResult.getFeatureSet())) {
                bestIndex = i;
            }
            if (featureSetIOObject.isOriginal()) {
                originalIndex = i;
            }
        }
        // These are front positions; they are converted to series item indices at the end of
        // initGUI, after createPopulationPlot has plotted the points.
        final int bestFrontIndex = bestIndex;
        final int originalFrontIndex = originalIndex;
        populationPlot.setRenderer(renderer);

        ChartPanel populationChartPanel = ChartTools.createChartPanel(populationChart, this.getBackground(), false, true);

        c.insets = new Insets(5, 5, 0, 5);
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(new ChartHeaderPanel("Optimal Trade-offs between Complexity and Error", populationChartPanel), c);

        // Only clicks on a plotted point react; clicks on empty plot area or axes give other
        // entity types and leave the table and selection unchanged.
        populationChartPanel.addChartMouseListener(new ChartMouseListener() {

            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                ChartEntity entity = event.getEntity();
                if (entity instanceof XYItemEntity) {
                    XYItemEntity xyEntity = (XYItemEntity) entity;
                    // The clicked item's index in the series is mapped to its position in the
                    // Pareto front.
                    int itemIndex = xyEntity.getItem();
                    FeatureSetIOObject selected = (FeatureSetIOObject)featureEngineeringParetoFront.getElement(plottedFrontIndices.get(itemIndex), false);

                    // Table model and renderer selection are updated together so the highlighted
                    // dot matches the table contents.
                    updateFeatureSetTable(selected);
                    renderer.setSelectedIndex(itemIndex);
                }
            }

            @Override
            public void chartMouseMoved(ChartMouseEvent event) {}

        });

        // The text is assigned last, after the editor kit and content type, so the chosen HTML is
        // parsed with that kit's updated style sheet.
        JEditorPane paretoHelpText = new ExtendedHTMLJEditorPane("text/html", "<html></html>");
        paretoHelpText.setFont(FontTools.getFont("SansSerif", Font.PLAIN, 12));
        ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
        hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
        paretoHelpText.setEditorKit(hed);
        paretoHelpText.setBackground(Color.WHITE);
        paretoHelpText.setContentType("text/html");
        if (unsupervised) {
            paretoHelpText.setText(UNSUPERVISED_HELP_TEXT);
        } else {
            paretoHelpText.setText(SUPERVISED_HELP_TEXT);
        }
        ExtendedJScrollPane paretoDescriptionPane = new ExtendedJScrollPane(paretoHelpText);
        paretoDescriptionPane.setBackground(Color.WHITE);
        paretoDescriptionPane.getViewport().setBackground(Color.WHITE);
        paretoDescriptionPane.setBorder(null);

        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(new ChartHeaderPanel("Description", paretoDescriptionPane), c);

        // The four legend entries reuse the renderer's public shapes and colours: the best shape
        // for the used set, the normal dot for other front members, the original shape and colour
        // for the starting set, and the selected colour for the point shown in the table.
        JPanel legendPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        legendPanel.setBackground(Color.WHITE);
        legendPanel.add(Box.createHorizontalStrut(8));
        legendPanel.add(new JLabel("Used feature set", new LegendIcon(PopulationPlotDotRenderer.BEST_SHAPE, PopulationPlotDotRenderer.DOT_COLOR), SwingConstants.LEFT));
        legendPanel.add(Box.createHorizontalStrut(10));
        legendPanel.add(new JLabel("Optimal trade-offs", new LegendIcon(PopulationPlotDotRenderer.SHAPE, PopulationPlotDotRenderer.DOT_COLOR), SwingConstants.LEFT));
        legendPanel.add(Box.createHorizontalStrut(10));
        legendPanel.add(new JLabel("Original feature set", new LegendIcon(PopulationPlotDotRenderer.ORIGINAL_SHAPE, PopulationPlotDotRenderer.ORIGINAL_DOT_COLOR), SwingConstants.LEFT));
        legendPanel.add(Box.createHorizontalStrut(10));
        legendPanel.add(new JLabel("Shown below", new LegendIcon(PopulationPlotDotRenderer.SHAPE, PopulationPlotDotRenderer.SELECTED_DOT_COLOR), SwingConstants.LEFT));
        legendPanel.add(Box.createHorizontalGlue());

        c.weightx = 1.0;
        c.weighty = 0;
        // The bottom inset of 15 separates the legend from the table section below it.
        c.insets = new Insets(0, 5, 15, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(legendPanel, c);

        // The table starts with the final result's feature set, matching the initial renderer
        // selection set at the end of this method.
        featureTable = new ExtendedJTable(new FeatureSetTableModel(featureEngineeringResult.getFeatureSet()), true, false, true);
        featureTable.setBackground(Color.WHITE);
        featureTable.setRowHighlighting(true);
        featureTable.setRowHeight(32);
        ExtendedJScrollPane featurePane = new ExtendedJScrollPane(featureTable);
        featurePane.setBackground(Color.WHITE);
        featurePane.getViewport().setBackground(Color.WHITE);
        featurePane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

        c.weightx = 1.0;
        c.weighty = 0.5;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(25, 5, 0, 5);
        add(new ChartHeaderPanel("Currently Selected Feature Set", featurePane), c);

        // Must run after domainAxis is assigned, because it sets the axis number format, and
        // before the renderer indices below, because it fills plottedFrontIndices.
        createPopulationPlot(featureEngineeringParetoFront);

        // indexOf turns a front position into a series item index. It yields -1 when the set was
        // skipped during plotting or was never found, since the list holds no -1 entries.
        renderer.setBestIndex(plottedFrontIndices.indexOf(bestFrontIndex));
        // The plot starts with the used feature set selected, which matches the table filled from
        // featureEngineeringResult above.
        renderer.setSelectedIndex(plottedFrontIndices.indexOf(bestFrontIndex));
        renderer.setOriginalIndex(plottedFrontIndices.indexOf(originalFrontIndex));
    }

    /**
     * Replaces the whole model, so the table then lists only the given feature set.
     */
    private void updateFeatureSetTable(final FeatureSetIOObject featureSetIOObject) {
        featureTable.setModel(new FeatureSetTableModel(featureSetIOObject.getFeatureSet()));
    }

    /**
     * Adds one point for each front element that has a total complexity of at least 1 and a finite
     * fitness, and records its front position. Skipped elements leave gaps: if element 2 of 5 has
     * infinite fitness, the list is [0, 1, 3, 4] and clicking item 2 opens front element 3.
     */
    private void createPopulationPlot(final IOObjectCollection featureEngineeringParetoFront) {
        boolean isPercent = true;
        for (int i = 0; i < featureEngineeringParetoFront.size(); i++) {
            FeatureSetIOObject ind = (FeatureSetIOObject)featureEngineeringParetoFront.getElement(i, false);
            int complexity = ind.getFeatureSet().getTotalComplexity();
            if (complexity >= 1) {
                double error = ind.getLastKnownFitness();
                if (!Double.isInfinite(error)) {
                    // Percent labels are used only when every plotted element reports a percent
                    // measure; one non-percent element switches to plain numbers. If nothing is
                    // plotted, the flag stays true.
                    isPercent &= ind.isPercent();
                    populationDataCollection.getSeries(0).add(error, complexity);
                    plottedFrontIndices.add(i);
                }
            }
        }

        // Uses exactly two decimals, so a fitness of 0.1834 is labelled 18.34%.
        if (isPercent) {
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMinimumFractionDigits(2);
            percentFormat.setMaximumFractionDigits(2);
            domainAxis.setNumberFormatOverride(percentFormat);
        } else {
            // Plain default-locale number format for measures that are not percentages.
            domainAxis.setNumberFormatOverride(NumberFormat.getNumberInstance());
        }
    }

}
