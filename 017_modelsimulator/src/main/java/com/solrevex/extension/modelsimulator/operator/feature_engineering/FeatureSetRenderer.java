/*
 * Builds the Swing view for a feature set: a bold, centred heading sits above a scrollable table
 * filled by FeatureSetTableModel from the same feature set. The heading states total complexity
 * and whether the set is original, and adds fitness when one is known. Each call to
 * getVisualizationComponent builds a new panel. createReportable does not reuse that panel and
 * reports only the object's text form.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Renders the features preview.
 *
 */
public class FeatureSetRenderer extends AbstractRenderer {

    public static final String RENDERER_NAME = "feature_set";

    @Override
    public String getName() {
        return RENDERER_NAME;
    }

    @Override
    public Component getVisualizationComponent(Object model, IOContainer container) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        // The cast assumes this renderer only receives FeatureSetIOObject instances; any other
        // model type throws ClassCastException here.
        FeatureSetIOObject featureSetObject = (FeatureSetIOObject) model;


        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        topPanel.setBackground(Color.WHITE);
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        final double lastFitness = featureSetObject.getLastKnownFitness();

        JLabel label = new JLabel();
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        topPanel.add(label);
        // A NaN fitness means no fitness is known, so the else branch leaves the fitness part out
        // of the heading and shows only complexity and originality.
        if (!Double.isNaN(featureSetObject.getLastKnownFitness())) {
            label.setText("Feature Set (fitness: " + Tools.formatIntegerIfPossible(lastFitness) + "; complexity: " + Tools.formatIntegerIfPossible(featureSetObject.getFeatureSet().getTotalComplexity()) + "; original: " + (featureSetObject.isOriginal() ? "yes" : "no") + ")");
        } else {
            label.setText("Feature Set (complexity: " + Tools.formatIntegerIfPossible(featureSetObject.getFeatureSet().getTotalComplexity()) + "; original: " + (featureSetObject.isOriginal() ? "yes" : "no") + ")");
        }

        panel.add(topPanel, BorderLayout.NORTH);


        ExtendedJTable table = new ExtendedJTable(new FeatureSetTableModel(featureSetObject.getFeatureSet()), true, false, true);
        table.setBackground(Color.WHITE);
        table.setRowHighlighting(true);
        table.setRowHeight(32);
        ExtendedJScrollPane pane = new ExtendedJScrollPane(table);
        pane.setBackground(Color.WHITE);
        // The viewport is whitened separately because it paints the area around a short table,
        // which the pane's own background does not cover.
        pane.getViewport().setBackground(Color.WHITE);
        pane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

        panel.add(pane, BorderLayout.CENTER);


        return panel;
    }


    @Override
    public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
        // Reports are plain text from toString, so desiredWidth and desiredHeight have no effect
        // on the output.
        return new DefaultReadable(renderable.toString());
    }

}
