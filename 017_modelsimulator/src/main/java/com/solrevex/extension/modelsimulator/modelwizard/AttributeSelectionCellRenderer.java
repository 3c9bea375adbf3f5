package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Used for rendering the table cells of the attribute selection table.
 * 
 */
public class AttributeSelectionCellRenderer implements TableCellRenderer {

    /** Warning icon shown when statistically something looks like biased */
    private static final ImageIcon WARNING_ICON = SwingTools.createIcon("16/sign_warning.png");

    /** A simple enumeration for handling the traffic icon colors. */
    public static enum TrafficColor {
        GREEN, YELLOW, RED;
    }

    /** Preferred sizes of the rendered components */
    private static final Dimension TRAFFIC_ICON_PREFERRED_SIZE = new Dimension(16, 16);
    /**
     * Width 100 matches the 12 pixel letter column plus the 88 pixel bars drawn in
     * QualityComponent.
     */
    private static final Dimension QUALITY_COMPONENT_PREFERRED_SIZE = new Dimension(100, 70);

    /** The table model is used for getting the statistics */
    private AttributeSelectionTableModel tableModel;
    /** The step is used for accessing the highlighted rows */
    private SelectInputsStep selectInputsStep;

    /** Panel containing the checkbox for selecting or deselecting the column as model input. */
    private JPanel selectionBoxPanel = new JPanel();
    /** The actual selection box. */
    private JCheckBox selectionBox = new JCheckBox();
    /** The traffic-like attribute quality icon. */
    private TrafficIcon trafficIcon = new TrafficIcon();
    /** The quality component with the labels and bars. */
    private QualityComponent qualityComponent = new QualityComponent();
    /** The name of the attribute, which is shown in the table. */
    private JLabel nameLabel = new JLabel();
    /** A label that will be used for showing formatted numbers in the table. */
    private JLabel numberLabel = new JLabel();

    /**
     * A shapely component for showing the attribute statistics visually. Includes the correlation,
     * ID-ness, stability, missing-ness, and text-ness.
     * 
     */
    private class QualityComponent extends JLabel {

        private static final long serialVersionUID = 511321332871895730L;

        /** Some antialiasing. */
        private RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        /** The correlation with the label. */
        private double correlation;
        /** How much the attribute looks like an ID. */
        private double idNess;
        /** How much the attribute looks like a stable column with a constant value. */
        private double stableNess;
        /** How many missing values there are in the column. */
        private double missingNess;
        /** How much the attribute "looks like a text". */
        private double textNess;

        /** Sets the quality measures, which are then used for painting the component. */
        void setQualityMeasures(double correlation, double idNess, double stableNess, double missingNess, double textNess) {
            this.correlation = correlation;
            this.idNess = idNess;
            this.stableNess = stableNess;
            this.missingNess = missingNess;
            this.textNess = textNess;

            // A NaN correlation leaves this empty, so the tooltip omits the line. paintComponent
            // skips the bar in the same case.
            String correlationString = "";
            if (!Double.isNaN(correlation)) {
                correlationString = "<b>Correlation:</b> " + Tools.formatPercent(this.correlation) + "<br />";
            }

            String toolTipText = "<html>" + correlationString + "<b>ID-ness:</b> " + Tools.formatPercent(idNess) + "<br />"
                    + "<b>Stability</b>: " + Tools.formatPercent(stableNess) + "<br />" + "<b>Missing:</b> "
                    + Tools.formatPercent(missingNess) + "<br />" + "<b>Text-ness:</b> " + Tools.formatPercent(textNess)
                    + "</html>";
            setToolTipText(toolTipText);
        }

        @Override
        public Dimension getPreferredSize() {
            return QUALITY_COMPONENT_PREFERRED_SIZE;
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;

            g2.setRenderingHints(hints);
            g2.setColor(getBackground());
            // The background is painted by hand from getBackground(), which is where the
            // renderer's highlight colour comes in.
            g2.fillRect(0, 0, getWidth(), getHeight());

            // Without a correlation row the four remaining rows start lower, at 12, 24, 36 and 48,
            // which keeps them roughly centred.
            int yPos = 12;
            int width;

            if (!Double.isNaN(correlation)) {
                // With a correlation row there are five rows of 12 pixels starting at 6, so the
                // last bar ends at 54 + 2 + 7 = 63, inside the 70 pixel height.
                yPos = 6;
                // first the background
                g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
                g2.drawString("C", 2, yPos + 10);
                // Every bar track starts at x = 12 and is 88 pixels wide, so it ends exactly at
                // the preferred width of 100.
                g2.fillRect(12, yPos + 2, 88, 7);
                // then the correlation bar
                g2.setColor(ChartTools.HIGHLIGHT_COLOR);
                // Values are expected in [0, 1]; e.g. 0.5 gives 44 pixels. Values above 1 overrun
                // the track. A negative width makes fillRect draw nothing.
                width = (int) Math.round(this.correlation * 88);
                g2.fillRect(12, yPos + 2, width, 7);
                yPos += 12;
            }

            // first the background
            g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
            // "I" is drawn at x = 5 instead of 2, a narrower glyph set further right.
            g2.drawString("I", 5, yPos + 10);
            g2.fillRect(12, yPos + 2, 88, 7);
            // then the ID-ness bar
            g2.setColor(ChartTools.NORMAL_COLOR);
            width = (int) Math.round(this.idNess * 88);
            g2.fillRect(12, yPos + 2, width, 7);
            yPos += 12;

            // first the background
            g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
            g2.drawString("S", 2, yPos + 10);
            g2.fillRect(12, yPos + 2, 88, 7);
            // then the stableness bar
            g2.setColor(ChartTools.NEUTRAL2_COLOR);
            width = (int) Math.round(this.stableNess * 88);
            g2.fillRect(12, yPos + 2, width, 7);
            yPos += 12;

            // first the background
            g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
            g2.drawString("M", 2, yPos + 10);
            g2.fillRect(12, yPos + 2, 88, 7);
            // then the missingness bar
            g2.setColor(ChartTools.WARNING_COLOR);
            width = (int) Math.round(this.missingNess * 88);
            g2.fillRect(12, yPos + 2, width, 7);
            yPos += 12;

            // first the background
            g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
            g2.drawString("T", 2, yPos + 10);
            g2.fillRect(12, yPos + 2, 88, 7);
            // finally the text-ness bar
            g2.setColor(ChartTools.TABLE_ALTERNATIVE3_COLOR);
            width = (int) Math.round(this.textNess * 88);
            g2.fillRect(12, yPos + 2, width, 7);
        }
    }

    /**
     * Creates the cell renderer based on the given table model and selection step.
     * 
     * @param tableModel
     *            The table model.
     * @param selectInputsStep
     *            The selection step of the wizard.
     */
    AttributeSelectionCellRenderer(AttributeSelectionTableModel tableModel, SelectInputsStep selectInputsStep) {

        // save references
        this.tableModel = tableModel;
        this.selectInputsStep = selectInputsStep;

        // now setup the default components
        selectionBoxPanel.setLayout(new GridBagLayout());
        selectionBoxPanel.add(selectionBox);
        trafficIcon.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        numberLabel.setHorizontalAlignment(SwingConstants.LEFT);
        numberLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
        numberLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
    }

    /**
     * Returns the cell renderer component for the given (row, column).
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r,
            int c) {
        // Statistics are looked up by model row so that sorting or column moves in the view still
        // read the right attribute; the highlight check further down uses the view row r instead.
        int row = table.convertRowIndexToModel(r);
        int column = table.convertColumnIndexToModel(c);

        double idNess = tableModel.getIDNess(row);
        double idNessThreshold = tableModel.getIDNessThreshold(row);
        double missingNess = tableModel.getMissingNess(row);
        double stability = tableModel.getStability(row);
        double textNess = tableModel.getTextNess(row);
        double labelCorrelation = tableModel.getLabelCorrelation(row);

        // Stays null for model columns beyond 8; such a cell skips the background handling and
        // gets null back.
        JComponent component = null;
        String thresholdString;

        // get the correct component and value for the column and cell
        switch (column) {
            case 0:
                // this is the selection check box
                selectionBox.setSelected((boolean) value);
                selectionBox.setToolTipText("Indicates if this column should be used for modeling.");
                selectionBoxPanel.setToolTipText("Indicates if this column should be used for modeling.");
                component = selectionBoxPanel;
                break;
            case 1:
                // this is the traffic icon
                if (idNess >= idNessThreshold) {
                    // A high ID-ness on a column with text-ness of 0.8 or more is only YELLOW,
                    // since every text value being unique is expected.
                    if (textNess < 0.8) {
                        trafficIcon.setColor(TrafficColor.RED);
                        // The threshold is shown as a whole percentage, e.g. 0.75 becomes 75.
                        thresholdString = Tools.formatIntegerIfPossible((int) Math.round(idNessThreshold * 100));
                        trafficIcon.setToolTipText("ID-ness is higher than " + thresholdString + "%.");
                    } else {
                        trafficIcon.setColor(TrafficColor.YELLOW);
                        thresholdString = Tools.formatIntegerIfPossible((int) Math.round(idNessThreshold * 100));
                        trafficIcon.setToolTipText("ID-ness is higher than " + thresholdString + "%, but this also looks like a text column.");
                    }
                } else if (missingNess >= 0.7) {
                    trafficIcon.setColor(TrafficColor.RED);
                    thresholdString = Tools.formatIntegerIfPossible(Math.round(70));
                    trafficIcon.setToolTipText("Missing value fraction is higher than " + thresholdString + "%.");
                } else if (stability >= 0.9) {
                    trafficIcon.setColor(TrafficColor.RED);
                    thresholdString = Tools.formatIntegerIfPossible(Math.round(90));
                    trafficIcon.setToolTipText("Stability is higher than " + thresholdString + "%.");
                } else if (!Double.isNaN(labelCorrelation) && (labelCorrelation <= 1e-6)) {
                    trafficIcon.setColor(TrafficColor.RED);
                    thresholdString = Tools.formatIntegerIfPossible((int) Math.round(0.01 * 0.01 * 100));
                    trafficIcon.setToolTipText("Correlation is lower than " + thresholdString + "%.");
                } else if (!Double.isNaN(labelCorrelation) && (labelCorrelation >= 0.95)) {
                    trafficIcon.setColor(TrafficColor.RED);
                    thresholdString = Tools.formatIntegerIfPossible((int) Math.round(0.95 * 100));
                    trafficIcon.setToolTipText("Correlation is higher than " + thresholdString + "%.");
                } else if (!Double.isNaN(labelCorrelation) && (labelCorrelation <= 0.01 * 0.01)) {
                    trafficIcon.setColor(TrafficColor.YELLOW);
                    thresholdString = Tools.formatIntegerIfPossible(0.01 * 0.01 * 100);
                    trafficIcon.setToolTipText("Correlation is lower than " + thresholdString + "%.");
                } else if (!Double.isNaN(labelCorrelation) && (labelCorrelation >= 0.4)) {
                    trafficIcon.setColor(TrafficColor.YELLOW);
                    thresholdString = Tools.formatIntegerIfPossible((int) Math.round(0.4 * 100));
                    trafficIcon.setToolTipText("Correlation is higher than " + thresholdString + "%.");
                } else {
                    trafficIcon.setColor(TrafficColor.GREEN);
                    trafficIcon.setToolTipText("Everything looks good.");
                }
                component = trafficIcon;
                break;
            case 2:
                // this is the quality component
                qualityComponent.setQualityMeasures(labelCorrelation, idNess, stability, missingNess, textNess);
                component = qualityComponent;
                break;
            case 3:
                // this is the label saying the attribute name
                nameLabel.setText((String) value);
                nameLabel.setToolTipText(tableModel.getStatisticsToolTip(row));
                // The same label instance renders every name cell, so the icon is cleared first;
                // otherwise a warning icon from an earlier row would stay on this one.
                nameLabel.setIcon(null);
                BiasExplanation potentialBias = tableModel.getPotentialBias(row);
                if (potentialBias != null) {
                    nameLabel.setIcon(WARNING_ICON);
                }
                component = nameLabel;
                break;
            case 4:
                // this is the correlation with the label column
                numberLabel.setText(Tools.formatPercent((double) value));
                numberLabel.setToolTipText("The correlation with the label column (or ? if no label exists).");
                component = numberLabel;
                break;
            case 5:
                // this is the ID-ness
                numberLabel.setText(Tools.formatPercent((double) value));
                numberLabel.setToolTipText("The ID-ness of the column, what is the fraction of unique values");
                component = numberLabel;
                break;
            case 6:
                // this is the stability
                numberLabel.setText(Tools.formatPercent((double) value));
                numberLabel.setToolTipText("The stability of the column, i.e. what is the fraction of constant non-missing values.");
                component = numberLabel;
                break;
            case 7:
                // this is the missingness
                numberLabel.setText(Tools.formatPercent((double) value));
                numberLabel.setToolTipText("The fraction of missing values.");
                component = numberLabel;
                break;
            case 8:
                // this is the text-ness
                numberLabel.setText(Tools.formatPercent((double) value));
                numberLabel.setToolTipText("An indicator how text-like this column is.");
                component = numberLabel;
                break;
        }

        // handle highlighted row if requested
        if (component != null) {
            // Highlighting is keyed on the view row r, not the converted model row.
            if (selectInputsStep.isRowHighlighted(r)) {
                // Painting a highlighted cell also records it as the last highlighted row.
                selectInputsStep.setLastHighlightedRow(r);
                // Highlighted rows get a background slightly darker than white. Opaque is set in
                // both branches so the background is filled for labels as well.
                component.setBackground(SwingTools.darkenColor(Color.WHITE, 0.95f));
                component.setOpaque(true);
            } else {
                component.setBackground(Color.WHITE);
                component.setOpaque(true);
            }
        }

        return component;
    }

    /**
     * A simple JLabel that paints a traffic icon like a software engineering metrics for the quality
     * of the attribute.
     * 
     */
    private class TrafficIcon extends JLabel {

        private static final long serialVersionUID = -5690538597777157046L;

        private TrafficColor trafficColor;

        void setColor(TrafficColor trafficColor) {
            this.trafficColor = trafficColor;
        }

        @Override
        public Dimension getPreferredSize() {
            return TRAFFIC_ICON_PREFERRED_SIZE;
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;

            // some antialiasing
            g2.setRenderingHints(ChartTools.RENDERING_HINTS);
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());

            // trafficColor must be set before the first paint; a switch on a null enum throws a
            // NullPointerException.
            switch (trafficColor) {
                case GREEN:
                    g2.setColor(ChartTools.GREEN_COLOR);
                    break;
                case YELLOW:
                    g2.setColor(ChartTools.YELLOW_COLOR);
                    break;
                case RED:
                    g2.setColor(ChartTools.RED_COLOR);
                    break;
                default:
                    // should not be reachable
                    g2.setColor(ChartTools.NEUTRAL_COLOR);
                    break;
            }

            // This centres the 16 x 16 circle and moves it one pixel down. For example, a height
            // of 20 gives y = 2 + 1 = 3.
            int xPos = (getWidth() - 16) / 2;
            int yPos = (getHeight() - 16) / 2 + 1;

            // draw the round icon
            g2.fillOval(xPos, yPos, 16, 16);
        }
    }

}
